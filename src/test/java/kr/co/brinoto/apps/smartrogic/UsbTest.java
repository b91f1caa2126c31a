/*
 * Exercises the app's USB path under Robolectric. A device and a ControllerDevice are bound in
 * SerialDeviceRegistry before MainActivity is built, and the port is opened through the Settings
 * connect row. Download, run, stop and servo actions are then checked against the bytes the
 * controller received. Expected download bytes are rebuilt from the app's private makeHexForChips,
 * called by reflection, and framed in 16-byte blocks with a one-byte sum. Work on background
 * threads is waited for by idling the main looper until a condition holds. The port, IO manager,
 * reply buffer, registry and activity references are statics, so tearDown closes and clears them
 * after every test.
 */
package kr.co.brinoto.apps.smartrogic;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import kr.co.brinoto.apps.smartrogic.bean.RoboChipBean;
import kr.co.brinoto.apps.smartrogic.dialog.ServoDialog;
import kr.co.brinoto.apps.smartrogic.firmdownloader.UsbConstants;
import kr.co.brinoto.apps.smartrogic.usbserialport.ControllerDevice;
import kr.co.brinoto.apps.smartrogic.usbserialport.SerialDeviceRegistry;
import kr.co.brinoto.apps.smartrogic.usbserialport.UsbSerialPort;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** USB connect, download, run and stop, servo realtime and detach, with the controller stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class UsbTest {

    /**
     * Three-byte frames compared byte for byte with what the controller received. The tests fix
     * their order, such as START then RUN for run, and START then STOP twice for stop.
     */
    private static final byte[] START = {(byte) 0x8C, (byte) 0xA4, 0x73};
    private static final byte[] DN_START = {0x20, (byte) 0x8A, 0x4F};
    private static final byte[] DN_END = {(byte) 0x8F, 0x2A, 0x40};
    private static final byte[] DN_ACK = {0x3C, 0x76, (byte) 0xA5};
    private static final byte[] RUN = {(byte) 0xE1, (byte) 0x9A, (byte) 0xB5};
    private static final byte[] STOP = {(byte) 0xDA, (byte) 0xB8, (byte) 0x83};

    private MainActivity main;
    private UsbDevice device;
    private ControllerDevice controller;

    /**
     * Kept so tearDown can take MainActivity through pause, stop and destroy. It stays null in a
     * test that never builds it.
     */
    private ActivityController<MainActivity> mainController;

    @After
    public void tearDown() throws IOException {
        if (mainController != null) {
            mainController.pause().stop().destroy();
        }
        if (UsbConstants.mSerialIoManager != null) {
            // The manager is stopped before the port it uses is closed.
            UsbConstants.mSerialIoManager.stop();
        }
        UsbConstants.mSerialIoManager = null;
        if (UsbConstants.sPort != null) {
            try {
                // A port already closed by a detach or a second connect may throw here, and that
                // is ignored because only the reset to null matters.
                UsbConstants.sPort.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
        UsbConstants.sPort = null;
        // The reply count and buffer are statics, so a reply left by one test would otherwise be
        // seen by the next test's download.
        UsbConstants.newResponseDataCount = 0;
        Arrays.fill(UsbConstants.READ_BYTE_PROGRAM_DOWN_RESPONSE, (byte) 0);
        // Unbinds every device, so each test starts with no controller unless it attaches one.
        SerialDeviceRegistry.clear();
        SettingActivity.settingActivity = null;
        ServoDialog.servoDialog = null;
        MainActivity.mMainActivity = null;
        MainActivity.FLAG_DOWN_SUCCESS = false;
    }

    // ---- helpers ----

    private void startApp(boolean withController) {
        if (withController) {
            // The device is attached and bound to the controller before MainActivity is built.
            device = AppStart.attachController();
            controller = new ControllerDevice();
            SerialDeviceRegistry.attach(device, controller);
        }
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        // Runs the work MainActivity posted during setup.
        ShadowLooper.idleMainLooper();
    }

    /** Settings → USB → connect (which opens or closes the port); returns the settings screen, still open. */
    private ActivityController<SettingActivity> openSettingsAndConnect() {
        main.findViewById(R.id.setting).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class, intent).setup();
        // c_img2 is clicked before the connect row. Pressing that row again while the port is open
        // closes it instead.
        settings.get().findViewById(R.id.c_img2).performClick();
        settings.get().findViewById(R.id.bluetooth_area).performClick();
        // Lets the connect's posted work, its toast included, run before the caller checks.
        ShadowLooper.idleMainLooper();
        return settings;
    }

    /** Connects through the settings screen and goes back to the main screen. */
    private void connect() {
        ActivityController<SettingActivity> settings = openSettingsAndConnect();
        assertNotNull(UsbConstants.sPort);
        // Settings is torn down, but the port stays open in the statics for the main screen to
        // use.
        settings.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Idles the main looper until done, for at most 20 s of real time. */
    private void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Real time bounds the wait because the awaited work runs on other threads. Each pass runs
        // pending main-thread work, then sleeps 5 ms to give those threads time.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        // One more idle runs anything posted just before the condition turned true.
        ShadowLooper.idleMainLooper();
    }

    private String text(int resId) {
        return main.getString(resId);
    }

    /** Adds a function tab through the tab add dialog. */
    private void addFunction(String name) {
        click(R.id.add);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.alert_content)).setText(name);
        dialog.findViewById(R.id.btn_apply).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }

    @SuppressWarnings("unchecked")
    private byte[] compile(ArrayList<RoboChipBean> chips, int start) {
        // Compiles one tab's chips at a given start address. Jump targets in the result are
        // absolute, so the same chips give other bytes at another start.
        ArrayList<Byte> hex = ReflectionHelpers.callInstanceMethod(main, "makeHexForChips",
                ReflectionHelpers.ClassParameter.from(ArrayList.class, chips),
                ReflectionHelpers.ClassParameter.from(int.class, start));
        // Unboxes the list into an array for the byte-array assertions.
        byte[] out = new byte[hex.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = hex.get(i);
        }
        return out;
    }

    private ArrayList<RoboChipBean> tab(int index) {
        // Loads a tab's chips through the private loader: -1 is the main tab and 0 the first added
        // function.
        return ReflectionHelpers.callInstanceMethod(main, "loadSelectedTabOnView",
                ReflectionHelpers.ClassParameter.from(int.class, index));
    }

    // ---- tests ----

    @Test
    public void settingsConnectOpensPortAt9600AndConnectAgainClosesIt() throws Exception {
        startApp(true);
        ActivityController<SettingActivity> settings = openSettingsAndConnect();

        assertEquals(text(R.string.msg_usb_port_connect), ShadowToast.getTextOfLatestToast());
        assertNotNull(UsbConstants.sPort);
        assertNotNull(UsbConstants.mSerialIoManager);
        // The controller reports the baud rate the port was opened with.
        assertEquals(9600, controller.getBaudRate());
        TextView label = settings.get().findViewById(R.id.connect_tv);
        assertEquals(text(R.string.btn_disconnect_usb), label.getText().toString());

        // A second press on the same row closes the port, drops the IO manager and restores the
        // connect label.
        settings.get().findViewById(R.id.bluetooth_area).performClick();
        assertNull(UsbConstants.sPort);
        assertNull(UsbConstants.mSerialIoManager);
        assertEquals(text(R.string.btn_usb), label.getText().toString());
    }

    @Test
    public void settingsConnectWithoutControllerShowsNotFound() {
        startApp(false);
        openSettingsAndConnect();
        assertEquals(text(R.string.msg_usb_port_cannot_find), ShadowToast.getTextOfLatestToast());
        assertNull(UsbConstants.sPort);

        // A USB device of another vendor is not taken for the controller.
        UsbDevice other = AppStart.attachController();
        // Only the vendor id is changed, through the private field, so the device matches the
        // controller in everything else, yet the connect still finds nothing.
        ReflectionHelpers.setField(other, "mVendorId", 1234);
        // Clears earlier toasts so the assertion reads only this connect's message.
        ShadowToast.reset();
        openSettingsAndConnect();
        assertEquals(text(R.string.msg_usb_port_cannot_find), ShadowToast.getTextOfLatestToast());
        assertNull(UsbConstants.sPort);
        assertNull(UsbConstants.mSerialIoManager);
    }

    @Test
    public void downloadSendsCompiledProgramInBuffSenderFraming() throws Exception {
        startApp(true);
        // Function "walk": ON, delay, loop; main: a call of walk, delay, OFF, loop.
        addFunction("walk");
        // Chips go onto the tab that is open, which is walk right after it is added.
        click(R.id.on);
        click(R.id.delay);
        click(R.id.loop);
        // Back on main, func_btn shows the functions, and the first one, walk, is placed as a
        // call.
        click(R.id.tabMain);
        click(R.id.func_btn);
        ((LinearLayout) main.findViewById(R.id.func_add_area)).getChildAt(0).performClick();
        click(R.id.delay);
        click(R.id.off);
        click(R.id.loop);
        connect();

        click(R.id.download);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The button stays disabled while the sender runs, and its return to enabled marks the end
        // of the download.
        assertFalse(main.findViewById(R.id.download).isEnabled());
        idleUntil(() -> main.findViewById(R.id.download).isEnabled());

        assertEquals(text(R.string.msg_complete_down), ShadowToast.getTextOfLatestToast());
        assertFalse(progress.isShowing());
        assertEquals("100%", ((TextView) progress.findViewById(R.id.content_text)).getText().toString());
        ProgressBar bar = progress.findViewById(R.id.content_progress);
        assertEquals(bar.getMax(), bar.getProgress());
        assertTrue(main.findViewById(R.id.run).isEnabled());

        // Expected: header, function "walk" with its return, main, footer (no variables).
        byte[] walk = compile(tab(0), 3);
        // Main starts after the function and the single return byte that ends it. For a 10-byte
        // walk that is 3 + 10 + 1 = 14.
        byte[] mainCode = compile(tab(-1), 3 + walk.length + 1);
        byte[] body = concat(new byte[]{1, 0, (byte) (3 + walk.length + 1)}, walk, new byte[]{49},
                mainCode, new byte[]{31});
        assertTrue(walk.length > 0 && mainCode.length > 0);
        assertEquals(48, mainCode[0]); // the call of walk at address 3
        assertEquals(3, mainCode[2]);

        // Rounds the body up to whole 16-byte blocks with zero bytes, so a 37-byte body becomes 48
        // bytes.
        byte[] padded = Arrays.copyOf(body, (body.length + 15) / 16 * 16);
        ByteArrayOutputStream framed = new ByteArrayOutputStream();
        framed.write(START, 0, 3);
        framed.write(DN_START, 0, 3);
        // The length is sent high byte first, so 48 goes out as 0 then 48.
        framed.write(padded.length >> 8);
        framed.write(padded.length & 0xFF);
        for (int i = 0; i < padded.length; i += 16) {
            int sum = 0;
            for (int j = i; j < i + 16; j++) {
                // Adding signed bytes gives the same low eight bits as adding them unsigned, so
                // the & 0xFF below is the block's sum modulo 256. Sixteen bytes of 0x10 give 0.
                sum += padded[j];
            }
            framed.write(padded, i, 16);
            framed.write(sum & 0xFF);
        }
        // DN_END and two DN_ACK frames follow the last block.
        byte[] expected = concat(framed.toByteArray(), DN_END, DN_ACK, DN_ACK);
        assertArrayEquals(expected, controller.getReceived());
        // The program the controller decoded must equal the padded body, padding included.
        assertArrayEquals(padded, controller.getProgram());
    }

    @Test
    public void runAndStopSendTheirCommands() throws Exception {
        startApp(true);
        connect();

        click(R.id.run);
        assertEquals(text(R.string.msg_btn_run), ShadowToast.getTextOfLatestToast());
        // Run disables its button while the command is sent, so the test waits for it to return.
        idleUntil(() -> main.findViewById(R.id.run).isEnabled());
        assertArrayEquals(concat(START, RUN), controller.getReceived());
        assertTrue(controller.isRunning());

        click(R.id.stop);
        assertEquals(text(R.string.msg_btn_stop), ShadowToast.getTextOfLatestToast());
        idleUntil(() -> main.findViewById(R.id.stop).isEnabled());
        // The received record keeps growing, so stop's bytes follow run's: START, then STOP twice.
        assertArrayEquals(concat(START, RUN, START, STOP, STOP), controller.getReceived());
        assertFalse(controller.isRunning());
    }

    @Test
    public void tooLargeProgramShowsVolumeNoticeAndSendsNothing() {
        startApp(true);
        connect();
        for (int i = 0; i < 27; i++) { // 27 loops of 18 bytes: a 490-byte body
            // 3 header bytes, 27 loops of 18 bytes (486) and 1 closing byte give the 490.
            click(R.id.loop);
        }

        click(R.id.download);

        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals(text(R.string.msg_fail_download),
                ((TextView) notice.findViewById(R.id.alert_content)).getText().toString());
        // The size check comes before any byte is written, so nothing reached the controller and
        // the button is enabled again.
        assertEquals(0, controller.getReceived().length);
        assertTrue(main.findViewById(R.id.download).isEnabled());
    }

    @Test
    public void downloadRunStopWithoutPortShowNotConnected() {
        startApp(true);
        connect();
        openSettingsAndConnect().pause().stop().destroy(); // connect again closes the port
        assertNull(UsbConstants.sPort);

        for (int id : new int[]{R.id.download, R.id.run, R.id.stop}) {
            // The toast is reset before each button, so each button's own message is checked, and
            // none of them stays disabled.
            ShadowToast.reset();
            click(id);
            assertEquals(text(R.string.msg_usb_port_connect_dont), ShadowToast.getTextOfLatestToast());
            assertTrue(main.findViewById(id).isEnabled());
        }
        assertEquals(0, controller.getReceived().length);
    }

    @Test
    public void servoRealtimeSendsServoModePackets() throws Exception {
        startApp(true);
        click(R.id.servo);
        connect();
        ListView list = main.findViewById(R.id.body_list);
        list.performItemClick(list.getChildAt(1), 1, 1);
        list.performItemClick(list.getChildAt(1), 1, 1);
        ShadowLooper.idleMainLooper();
        ServoDialog servo = ServoDialog.servoDialog;
        // servoDialog is a static field that is read after both item clicks and must be set by
        // then.
        assertNotNull(servo);
        View v = servo.getView();

        v.findViewById(R.id.check1).performClick();
        v.findViewById(R.id.angle_on).performClick();
        // With check1 and angle_on pressed, one increase sends a single three-byte packet.
        v.findViewById(R.id.btn_increase1).performClick();
        // Position 1 maps to 5 on the default servo type.
        idleUntil(() -> controller.getReceived().length == 3);
        assertArrayEquals(new byte[]{97, 1, 5}, controller.getReceived());

        // OFF sends the stop sequence once, and so does Default.
        v.findViewById(R.id.angle_off).performClick();
        // Counts are cumulative. The step leaves 3 bytes and OFF brings the total to 12, so OFF's
        // stop sequence is nine bytes. Default adds nine more, to 21.
        idleUntil(() -> controller.getReceived().length == 12);
        v.findViewById(R.id.angle_on).performClick();
        v.findViewById(R.id.btn_default).performClick();
        idleUntil(() -> controller.getReceived().length == 21);
        v.findViewById(R.id.angle_on).performClick();
        // Cancel sends the stop sequence, and the dismiss sends it once more while realtime is on.
        v.findViewById(R.id.btn_cancel).performClick();
        // Cancel and the dismiss add two nine-byte sequences, taking the total from 21 to 39.
        idleUntil(() -> controller.getReceived().length == 39);
        // Each packet goes out on its own thread, so these may come in any order.
        int starts = 0;
        int stops = 0;
        // Frames are read from byte 3, past the servo packet, three bytes at a time. The 36 bytes
        // make 12 frames, four START and eight STOP, which is four sequences of one START and two
        // STOPs.
        for (int i = 3; i < 39; i += 3) {
            byte[] frame = Arrays.copyOfRange(controller.getReceived(), i, i + 3);
            starts += Arrays.equals(frame, START) ? 1 : 0;
            stops += Arrays.equals(frame, STOP) ? 1 : 0;
        }
        assertEquals(4, starts);
        assertEquals(8, stops);
    }

    @Test
    public void everyBreakInAWhileJumpsPastItsEnd() {
        // No controller is attached, because the bytes come straight from the compiler.
        startApp(false);
        click(R.id.while1);
        click(R.id.break1);
        click(R.id.break1);

        // A while without condition: two breaks (JUMP and a two-byte address each), then the
        // jump back to the head at 3.
        byte[] code = compile(tab(-1), 3);
        // exit is the address just past the code. Nine bytes starting at 3 give 12.
        byte exit = (byte) (3 + code.length);
        assertArrayEquals(new byte[]{3, 0, exit, 3, 0, exit, 3, 0, 3}, code);
    }

    @Test
    public void detachingTheDeviceClosesThePort() {
        startApp(true);
        ActivityController<SettingActivity> settings = openSettingsAndConnect();
        UsbSerialPort port = UsbConstants.sPort;
        // A receiver for the detach action must already be registered, or the broadcast below
        // would reach nothing.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(w -> w.intentFilter.hasAction(UsbManager.ACTION_USB_DEVICE_DETACHED)));

        UsbManager usbManager = (UsbManager) main.getSystemService(android.content.Context.USB_SERVICE);
        // The device leaves the USB manager before the broadcast, as when it is unplugged.
        shadowOf(usbManager).removeUsbDevice(device);
        main.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
        ShadowLooper.idleMainLooper();

        assertNull(UsbConstants.sPort);
        assertNull(UsbConstants.mSerialIoManager);
        // The old port object now rejects reads, so it was closed and not only cleared from the
        // static.
        assertThrows(IOException.class, () -> port.read(new byte[1], 0));
        TextView label = settings.get().findViewById(R.id.connect_tv);
        assertEquals(text(R.string.btn_usb), label.getText().toString());
    }

    /** The controller first sends three bytes that are none of the replies; the download still completes. */
    @Test
    public void strayReplyBeforeAnAnswerIsDropped() throws Exception {
        device = AppStart.attachController();
        // On the first real answer, read returns three bytes that match no reply. It then hands
        // that answer back on the next call, so the real replies keep their order behind one extra
        // frame.
        controller = new ControllerDevice() {
            private byte[] held;
            private boolean strayed;

            // Synchronized so that held and strayed change together when read is called from
            // another thread.
            @Override
            public synchronized byte[] read() {
                if (held != null) {
                    byte[] answer = held;
                    held = null;
                    return answer;
                }
                byte[] answer = super.read();
                if (answer != null && !strayed) {
                    strayed = true;
                    held = answer;
                    return new byte[]{0x11, 0x22, 0x33};
                }
                return answer;
            }
        };
        SerialDeviceRegistry.attach(device, controller);
        // The same steps as startApp(true), but with the subclassed controller.
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        ShadowLooper.idleMainLooper();
        click(R.id.loop);
        connect();

        click(R.id.download);
        idleUntil(() -> main.findViewById(R.id.download).isEnabled());
        assertEquals(text(R.string.msg_complete_down), ShadowToast.getTextOfLatestToast());
    }

    /** Unplugging the controller mid-download ends the sender thread without a success. */
    @Test
    public void detachDuringDownloadEndsTheSender() throws Exception {
        startApp(true);
        click(R.id.loop);
        connect();

        // Clicked without idling, so the sender thread is taken while it still runs.
        main.findViewById(R.id.download).performClick();
        // The sender's thread is read before the detach, since it is what the test waits on.
        Thread send = ReflectionHelpers.getField(ReflectionHelpers.getField(main, "mBuffSender"), "mThread");
        UsbManager usbManager = (UsbManager) main.getSystemService(android.content.Context.USB_SERVICE);
        shadowOf(usbManager).removeUsbDevice(device);
        main.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
        ShadowLooper.idleMainLooper();

        // Waits up to 5 s for the thread to end on its own after the detach.
        send.join(5000);
        assertFalse(send.isAlive());
        ShadowLooper.idleMainLooper();
        // The success flag stays false and the button is enabled again, so the download ended
        // without completing.
        assertFalse(MainActivity.FLAG_DOWN_SUCCESS);
        assertTrue(main.findViewById(R.id.download).isEnabled());
    }
}
