/*
 * Drives the firmware download screen end to end under Robolectric. A simulated USB controller is
 * attached, and its port is opened from Settings at 9600. The firmware screen then moves the port
 * to 115200 and talks to a ControllerBootloader, which records frames, flash, fuses and lock.
 * Helpers run in a fixed order: startApp, openFirmwareScreen, select, apply (the device check),
 * download (the confirm dialog), then a wait for the result toast. Worker threads hand replies on
 * through the main looper, so every wait idles it in a loop instead of blocking. Static state on
 * UsbConstants, SerialDeviceRegistry and the activities' static instances outlives a test, so
 * tearDown resets it.
 */
package kr.co.brinoto.apps.smartrogic;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import kr.co.brinoto.apps.smartrogic.firmdownloader.FirmDownLoadRun;
import kr.co.brinoto.apps.smartrogic.firmdownloader.UsbConstants;
import kr.co.brinoto.apps.smartrogic.usbserialport.ControllerBootloader;
import kr.co.brinoto.apps.smartrogic.usbserialport.ControllerDevice;
import kr.co.brinoto.apps.smartrogic.usbserialport.SerialDeviceRegistry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Firmware download to the controller over USB, with the controller's bootloader stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class FirmwareTest {

    /** The two firmware files: product, device, version, date, chip, flash size, low/high fuse, lock. */
    private static final Object[][] FILES = {
            {"SchoolRobot", "ATmega8", "1.0", "2024-03-15", ControllerBootloader.ATMEGA8, 8192, 0xE4, 0xD9, 0xFC},
            {"RoboKitUSB", "ATmega48", "1.1", "2024-06-02", ControllerBootloader.ATMEGA48, 4096, 0xE2, 0xDF, 0xFF},
    };

    /**
     * Each controller is kept so tearDown can destroy whatever screens a test left open. Null
     * means the screen was never built, or, for firmController, that closeFirmwareScreen already
     * ended it.
     */
    private ActivityController<MainActivity> mainController;
    private ActivityController<SettingActivity> settingsController;
    private ActivityController<FirmDownLoadActivity> firmController;
    private MainActivity main;
    private FirmDownLoadActivity firm;
    private ControllerDevice controller;
    /**
     * Replaced by every openFirmwareScreen call, so assertions always read the bootloader of the
     * screen opened last.
     */
    private ControllerBootloader bootloader;

    /**
     * Screens are destroyed newest first: firmware, then settings, then main. After that the
     * serial I/O manager is stopped, the port closed, and the shared statics reset, so the next
     * test inherits no open port, received bytes, parsed firmware image or activity instance.
     */
    @After
    public void tearDown() throws IOException {
        if (firmController != null) {
            firmController.pause().stop().destroy();
        }
        if (settingsController != null) {
            settingsController.pause().stop().destroy();
        }
        if (mainController != null) {
            mainController.pause().stop().destroy();
        }
        if (UsbConstants.mSerialIoManager != null) {
            UsbConstants.mSerialIoManager.stop();
        }
        UsbConstants.mSerialIoManager = null;
        if (UsbConstants.sPort != null) {
            try {
                UsbConstants.sPort.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
        UsbConstants.sPort = null;
        UsbConstants.newResponseDataCount = 0;
        // The shared read buffer is zero-filled in place, which keeps the same array object rather
        // than replacing it.
        Arrays.fill(UsbConstants.READ_BYTE, (byte) 0);
        UsbConstants.ARRAYLIST_FIRM.clear();
        UsbConstants.HEXADECIMAL_BODY_BYTE = null;
        UsbConstants.INTERRUPTED_CHECK = false;
        SerialDeviceRegistry.clear();
        FirmDownLoadActivity.firmDownLoadActivity = null;
        SettingActivity.settingActivity = null;
        MainActivity.mMainActivity = null;
    }

    // ---- helpers ----

    /** The app's start with the controller attached, then Settings → USB → connect (port open at 9600). */
    private void startApp() {
        // The registry maps the attached UsbDevice to the simulated ControllerDevice, whose
        // reported baud rate lets tests see what rate the app set on the port.
        UsbDevice device = AppStart.attachController();
        controller = (ControllerDevice) SerialDeviceRegistry.get(device);
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        // Runs the work main posted during startup before the Settings button is clicked.
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.setting).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        settingsController = Robolectric.buildActivity(SettingActivity.class, intent).setup();
        // c_img2 picks the USB tile and bluetooth_area then opens the port. The rate is read back
        // from the device side, so 9600 shows the app really configured the port.
        settingsController.get().findViewById(R.id.c_img2).performClick();
        settingsController.get().findViewById(R.id.bluetooth_area).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(9600, controller.getBaudRate());
    }

    private void openFirmwareScreen(byte[] signature, int flashSize) throws InterruptedException {
        // Builds a plain bootloader for the given chip signature and flash size.
        openFirmwareScreen(new ControllerBootloader(signature, flashSize));
    }

    /** Puts the chip's bootloader on the controller, then Settings → firmdown_area; waits for the list. */
    private void openFirmwareScreen(ControllerBootloader chip) throws InterruptedException {
        bootloader = chip;
        // The bootloader is placed on the controller before the screen starts, so the screen's
        // first traffic already reaches it.
        controller.setSide(ControllerBootloader.BAUD_RATE, bootloader);
        settingsController.get().findViewById(R.id.firmdown_area).performClick();
        Intent intent = shadowOf(settingsController.get()).getNextStartedActivity();
        assertEquals(FirmDownLoadActivity.class.getName(), intent.getComponent().getClassName());
        firmController = Robolectric.buildActivity(FirmDownLoadActivity.class, intent).setup();
        firm = firmController.get();
        // Opening the firmware screen switches the port to 115200 by itself. Tests check that
        // closing the screen brings it back to 9600.
        assertEquals(115200, controller.getBaudRate());
        ListView list = firm.findViewById(R.id.listview);
        // The list fills asynchronously. Waiting for exactly two child rows matches the two
        // entries of FILES.
        idleUntil(() -> list.getAdapter() != null && list.getChildCount() == 2);
    }

    private void closeFirmwareScreen() {
        // Destroying the screen and then idling lets the callbacks it posted run. The tests rely
        // on this to find the port back at 9600.
        firmController.pause().stop().destroy();
        firmController = null;
        ShadowLooper.idleMainLooper();
    }

    /** The list row whose product name is the given one. */
    private int row(String product) {
        // Only attached child views are scanned, which works here because openFirmwareScreen
        // waited for both rows to be laid out. A name not on screen throws an AssertionError.
        ListView list = firm.findViewById(R.id.listview);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (product.equals(text(list.getChildAt(i).findViewById(R.id.firm_info_product_name)))) {
                return i;
            }
        }
        throw new AssertionError("no row " + product);
    }

    private void select(String product) {
        ListView list = firm.findViewById(R.id.listview);
        int i = row(product);
        // The row index is passed as both position and id.
        list.performItemClick(list.getChildAt(i), i, i);
        ShadowLooper.idleMainLooper();
    }

    /** Apply, then waits for the device check's result: the confirm dialog, or a toast. */
    private void apply() throws InterruptedException {
        // The toast is reset and the current dialog remembered, so the wait ends only on a new
        // toast or a new dialog, never on one left from an earlier step.
        ShadowToast.reset();
        Dialog before = ShadowDialog.getLatestDialog();
        firm.findViewById(R.id.btn_apply).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null || ShadowDialog.getLatestDialog() != before);
    }

    /** SchoolRobot is downloaded and the run ends in failure, the lock never written. */
    private void downloadFailsBeforeTheLock() throws InterruptedException {
        // 0xFF is the lock value a bootloader starts with (cancelDuringDownloadStopsIt reads the
        // same for an unwritten fuse), while SchoolRobot's file sets 0xFC.
        select("SchoolRobot");
        apply();
        Dialog progress = download();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(string(R.string.dialog_firmdown_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(progress.isShowing());
        assertEquals(0xFF, bootloader.getLock());
    }

    /** Clicks Download on the confirm dialog; returns the progress dialog once it shows. */
    private Dialog download() throws InterruptedException {
        // The confirm dialog reuses R.id.btn_apply as its Download button. The wait ends when a
        // different dialog, the progress dialog, becomes the latest.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_apply).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != confirm);
        return ShadowDialog.getLatestDialog();
    }

    /** Idles the main looper until done, for at most 30 s of real time. */
    private void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Thirty seconds of wall-clock time, because the worker threads run in real time while the
        // main looper is only advanced by hand here.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            // A short sleep gives the worker threads time to produce their next reply.
            Thread.sleep(2);
        }
        // One more idle runs anything posted after the condition became true.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Waits up to 1 s, without idling the main looper, for FirmDownLoadRun's device check and
     * download threads to end. A download that still runs does not: it waits for replies that
     * the main looper hands on, 2 s for each before that step fails.
     */
    private static boolean workerEnds() throws InterruptedException {
        // Threads are found by their own class name starting with FirmDownLoadRun$, that is,
        // classes nested in FirmDownLoadRun. A worker started as a plain Thread around a Runnable
        // would not be seen.
        long end = System.currentTimeMillis() + 1000;
        while (Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.getClass().getName().startsWith(FirmDownLoadRun.class.getName() + "$"))) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(2);
        }
        return true;
    }

    private static String text(TextView v) {
        return v.getText().toString();
    }

    private String string(int resId) {
        return main.getString(resId);
    }

    // ---- tests ----

    @Test
    public void listShowsBothFilesAndTapSelectsOne() throws Exception {
        startApp();
        openFirmwareScreen(ControllerBootloader.ATMEGA8, 8192);
        ListView list = firm.findViewById(R.id.listview);
        // Indexed in parallel with FILES, so its order has to follow FILES.
        int[] images = {R.drawable.firm_img_schoolrobot, R.drawable.firm_img_robokitusb};
        for (int f = 0; f < FILES.length; f++) {
            int i = row((String) FILES[f][0]);
            assertEquals(FILES[f][1], text(list.getChildAt(i).findViewById(R.id.firm_info_device_type)));
            assertEquals(FILES[f][2], text(list.getChildAt(i).findViewById(R.id.firm_info_version)));
            assertEquals(FILES[f][3], text(list.getChildAt(i).findViewById(R.id.firm_info_release_date)));

            select((String) FILES[f][0]);
            // After each tap, the checked position moves to the tapped row, and the preview image
            // switches to that file's drawable.
            assertEquals(i, list.getCheckedItemPosition());
            ImageView image = firm.findViewById(R.id.imageView_firm);
            assertEquals(images[f], shadowOf(image.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void applyWithNothingSelectedShowsNotSelectToast() throws Exception {
        startApp();
        openFirmwareScreen(ControllerBootloader.ATMEGA8, 8192);
        // A plain click and a single idle are enough here, since no dialog and no worker is
        // expected.
        firm.findViewById(R.id.btn_apply).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(string(R.string.msg_firmdown_list_notselect), ShadowToast.getTextOfLatestToast());
        assertFalse(firm.isFinishing());
        // Zero frames: the empty selection is refused before the bootloader is contacted at all.
        assertEquals(0, bootloader.getFrameCount());
    }

    @Test
    public void matchingDeviceDownloadsTheWholeImageOnBothFiles() throws Exception {
        startApp();
        // Both files run in one test. The screen is reopened with each file's chip, so the second
        // run starts from the 9600 that closeFirmwareScreen restored.
        for (Object[] file : FILES) {
            openFirmwareScreen((byte[]) file[4], (Integer) file[5]);
            select((String) file[0]);
            apply();
            // Sign on, programming mode, three signature bytes: the confirm dialog.
            assertEquals(5, bootloader.getFrameCount());
            Dialog confirm = ShadowDialog.getLatestDialog();
            assertTrue(text(confirm.findViewById(R.id.alert_content)).contains((String) file[0]));

            Dialog progress = download();
            ProgressBar bar = progress.findViewById(R.id.content_progress);
            // Waiting past 10 and then checking below the maximum catches the bar mid-run, which
            // shows it is updated during the download and not only at its end.
            idleUntil(() -> bar.getProgress() > 10);
            assertTrue(bar.getProgress() < bar.getMax());
            assertTrue(text(progress.findViewById(R.id.content_text)).matches("\\d+%"));
            idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);

            assertEquals(string(R.string.dialog_firmdown_complete), ShadowToast.getTextOfLatestToast());
            assertEquals(bar.getMax(), UsbConstants.COUNT_STEP); // the last reply counts 100%
            assertFalse(progress.isShowing());
            // The image length equals the chip's flash size (8192 or 4096), so the next comparison
            // checks the whole flash byte for byte.
            assertEquals((int) (Integer) file[5], UsbConstants.HEXADECIMAL_BODY_BYTE.length);
            assertArrayEquals(UsbConstants.HEXADECIMAL_BODY_BYTE, bootloader.getFlash());
            assertEquals(file[6], bootloader.getLowFuse());
            assertEquals(file[7], bootloader.getHighFuse());
            assertEquals(file[8], bootloader.getLock());
            // Every run has to leave programming mode after writing the lock.
            assertFalse(bootloader.isInProgMode());

            closeFirmwareScreen();
            assertEquals(9600, controller.getBaudRate());
        }
    }

    @Test
    public void readBackPageThatDiffersEndsWithFailure() throws Exception {
        startApp();
        // Only replies with byte 5 equal to 0x14 are altered, so every write is still
        // acknowledged. The failure can therefore come only from the app comparing the data it
        // reads back.
        openFirmwareScreen(new ControllerBootloader(ControllerBootloader.ATMEGA8, 8192) {
            @Override
            public synchronized byte[] read() {
                byte[] answer = super.read();
                if (answer != null && answer[5] == 0x14) { // a read-back page
                    answer[7] ^= 1; // one bit of its first byte flipped
                    answer[answer.length - 1] ^= 1; // checksum kept right
                }
                return answer;
            }
        });
        // Shares its assertions with failedFirstFuseWriteEndsWithFailure: the fail toast, the
        // progress dialog gone, and the lock unwritten.
        downloadFailsBeforeTheLock();
    }

    @Test
    public void otherOrSilentDeviceShowsNotMatch() throws Exception {
        startApp();
        openFirmwareScreen(ControllerBootloader.ATMEGA8, 8192);
        // The RoboKitUSB file is for an ATmega48, while the attached chip is an ATmega8, so the
        // signature check has to reject it.
        select("RoboKitUSB");
        apply();
        assertEquals(string(R.string.dialog_firmdown_not_match), ShadowToast.getTextOfLatestToast());
        // Five frames, the same as for a match, so the whole signature is read before the app
        // rejects it.
        assertEquals(5, bootloader.getFrameCount());
        assertArrayEquals(new byte[8192], bootloader.getFlash()); // not erased

        closeFirmwareScreen();
        // The second bootloader never replies to anything.
        openFirmwareScreen(new ControllerBootloader(ControllerBootloader.ATMEGA8, 8192) {
            @Override
            public synchronized byte[] read() {
                return null; // never answers
            }
        });
        select("SchoolRobot");
        apply();
        assertEquals(string(R.string.dialog_firmdown_not_match), ShadowToast.getTextOfLatestToast());
        // A single frame: after the first unanswered frame the check ends with the mismatch toast
        // and sends nothing more.
        assertEquals(1, bootloader.getFrameCount()); // sign on only
    }

    @Test
    public void cancelDuringDownloadStopsIt() throws Exception {
        startApp();
        // Runs on the smaller ATmega48 chip, so the cancel lands within a 4096-byte image.
        openFirmwareScreen(ControllerBootloader.ATMEGA48, 4096);
        select("RoboKitUSB");
        apply();
        Dialog progress = download();
        ProgressBar bar = progress.findViewById(R.id.content_progress);
        idleUntil(() -> bar.getProgress() > 20);

        ShadowToast.reset();
        progress.findViewById(R.id.btn_cancel).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(string(R.string.dialog_firmdown_stop), ShadowToast.getTextOfLatestToast());
        assertFalse(progress.isShowing());
        // The worker threads must end within one second without the main looper being idled, so
        // the cancel itself has to stop them.
        assertTrue(workerEnds());
        assertEquals(0xFF, bootloader.getLowFuse()); // fuses never written
        assertTrue(bootloader.isInProgMode()); // never left
    }

    // ---- rules and branches the downloads rest on ----

    @Test
    public void confirmCancelStartsNothing() throws Exception {
        startApp();
        openFirmwareScreen(ControllerBootloader.ATMEGA8, 8192);
        select("SchoolRobot");
        apply();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm dialog's cancel button, not its Download button.
        confirm.findViewById(R.id.btn_cancel).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(confirm.isShowing());
        assertTrue(workerEnds());
        // Still the five frames of the device check: nothing was sent after the confirm dialog.
        assertEquals(5, bootloader.getFrameCount());
    }

    @Test
    public void closingTheScreenDuringDownloadStopsItAndGoesBackTo9600() throws Exception {
        startApp();
        openFirmwareScreen(ControllerBootloader.ATMEGA8, 8192);
        select("SchoolRobot");
        apply();
        ProgressBar bar = download().findViewById(R.id.content_progress);
        idleUntil(() -> bar.getProgress() > 10);

        ShadowToast.reset();
        // Destroys the screen while the progress bar is past 10 percent.
        closeFirmwareScreen();
        assertEquals(9600, controller.getBaudRate());
        assertTrue(workerEnds());
        assertNull(ShadowToast.getTextOfLatestToast()); // neither complete nor fail
        assertEquals(0xFF, bootloader.getLowFuse());
    }

    /** The bootloader's answers come one byte per read, as a USB link may split them. */
    @Test
    public void answersInPiecesStillDownload() throws Exception {
        startApp();
        // rest holds the unsent tail of the last reply. A new reply is fetched only once rest is
        // empty, and each call returns a single byte. For example, an 11-byte answer takes 11
        // reads.
        openFirmwareScreen(new ControllerBootloader(ControllerBootloader.ATMEGA8, 8192) {
            private byte[] rest;

            @Override
            public synchronized byte[] read() {
                // rest becomes a zero-length array when copyOfRange has handed out its last byte.
                if (rest == null || rest.length == 0) {
                    rest = super.read();
                    if (rest == null) {
                        return null;
                    }
                }
                byte[] one = {rest[0]};
                rest = Arrays.copyOfRange(rest, 1, rest.length);
                return one;
            }
        });
        select("SchoolRobot");
        apply();
        download();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(string(R.string.dialog_firmdown_complete), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(UsbConstants.HEXADECIMAL_BODY_BYTE, bootloader.getFlash());
    }

    /** The low fuse write fails and the high fuse write succeeds: the download fails. */
    @Test
    public void failedFirstFuseWriteEndsWithFailure() throws Exception {
        startApp();
        // The failed flag limits the forced failure to the first 0x17 reply. The later fuse write
        // is answered as normal.
        openFirmwareScreen(new ControllerBootloader(ControllerBootloader.ATMEGA8, 8192) {
            private boolean failed;

            @Override
            public synchronized byte[] read() {
                byte[] answer = super.read();
                if (answer != null && answer[5] == 0x17 && !failed) { // the first fuse write
                    failed = true;
                    answer[6] = (byte) 0xC0; // STATUS_CMD_FAILED
                    answer[answer.length - 1] ^= (byte) 0xC0; // checksum kept right
                }
                return answer;
            }
        });
        // The lock follows the fuses, so failing the first fuse write has to end the run with the
        // lock still unwritten.
        downloadFailsBeforeTheLock();
    }
}
