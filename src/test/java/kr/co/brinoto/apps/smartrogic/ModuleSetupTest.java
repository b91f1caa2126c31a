/*
 * Exercises the Bluetooth module setup screens reached from Settings. The Socket below is
 * registered as the serial device behind the simulated USB device. Tests plug ClassicModule,
 * BleModule or MicroModule objects into it, and swap modules mid-flow to play the second module of
 * a pairing. Each test starts from the port opened in @Before. check() runs the module probe and
 * starts whichever pairing screen it asked for; the test then clicks buttons and dialogs and reads
 * results from toasts, dialogs and the modules' own state. The screens work on background threads
 * that post to the main looper, so waitFor keeps idling it until a condition gives a value.
 */
package kr.co.brinoto.apps.smartrogic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

import kr.co.brinoto.apps.smartrogic.BluetoothPairing.BLEPairingActivity;
import kr.co.brinoto.apps.smartrogic.BluetoothPairing.BTPairingActivity;
import kr.co.brinoto.apps.smartrogic.firmdownloader.UsbConstants;
import kr.co.brinoto.apps.smartrogic.usbserialport.BleModule;
import kr.co.brinoto.apps.smartrogic.usbserialport.ClassicModule;
import kr.co.brinoto.apps.smartrogic.usbserialport.MicroModule;
import kr.co.brinoto.apps.smartrogic.usbserialport.SerialDevice;
import kr.co.brinoto.apps.smartrogic.usbserialport.SerialDeviceRegistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Bluetooth module on the robot, set up over the USB-serial port from Settings. The
 * module stand-ins sit in a socket behind the controller's USB device, one at a time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ModuleSetupTest {

    /** The robot's module socket behind the USB-serial chip; the test plugs one module in. */
    private static final class Socket implements SerialDevice {
        /**
         * Null means an empty socket: writes are dropped and reads return null, as from a module
         * that never answers.
         */
        private SerialDevice module;
        /**
         * Remembered so a module plugged in later starts at the port's current rate. Tests also
         * read it to see the rate the app left the port at.
         */
        private int baudRate;

        /**
         * Synchronized like write and read, because the screens' threads use the socket while the
         * test thread swaps modules.
         */
        synchronized void plug(SerialDevice newModule) {
            module = newModule;
            if (module != null) {
                module.setBaudRate(baudRate);
            }
        }

        @Override
        public synchronized void setBaudRate(int rate) {
            baudRate = rate;
            if (module != null) {
                module.setBaudRate(rate);
            }
        }

        @Override
        public synchronized void write(byte[] data) {
            if (module != null) {
                module.write(data);
            }
        }

        @Override
        public synchronized byte[] read() {
            return module == null ? null : module.read();
        }
    }

    /**
     * One socket per test instance, shared by every module a test plugs in.
     */
    private final Socket socket = new Socket();
    /**
     * Kept in start order, so tearDown can destroy the screens newest first.
     */
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    private SettingActivity settings;

    /** App start, Settings, USB selected and the port opened there. */
    @Before
    public void openPortFromSettings() {
        UsbDevice usb = AppStart.attachController();
        // From here on, the app's port traffic reaches whichever module is plugged into the
        // socket.
        SerialDeviceRegistry.attach(usb, socket);
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.setting).performClick();
        settings = start(SettingActivity.class, shadowOf(main).getNextStartedActivity());
        settings.findViewById(R.id.c_img2).performClick();
        settings.findViewById(R.id.bluetooth_area).performClick();
        // The port must be open before any test starts its module check.
        assertNotNull(UsbConstants.sPort);
    }

    @After
    public void tearDown() {
        // Newest first, then an idle so callbacks posted during destruction run before the statics
        // are cleared.
        for (int i = controllers.size() - 1; i >= 0; i--) {
            controllers.get(i).pause().stop().destroy();
        }
        idle();
        SerialDeviceRegistry.clear();
        BLEPairingActivity.blePairingActivity = null;
        BTPairingActivity.btPairingActivity = null;
        SettingActivity.settingActivity = null;
        MainActivity.mMainActivity = null;
        UsbConstants.sPort = null;
        UsbConstants.mSerialIoManager = null;
    }

    @Test
    public void moduleCheckOpensTheScreenOfTheModuleKind() {
        // With no module plugged, check() returns the connect-error toast text instead of a
        // screen.
        assertEquals(str(R.string.ble_pairing_error_connect), check(null));

        // The module starts at 19200, and the screen shows that rate, so the probe found it at a
        // rate other than 9600.
        BTPairingActivity bt = check(new ClassicModule("00-1A-7D-DA-71-13", "ROBOT7", "1234", 19200, ""));
        assertEquals("ROBOT7 19200 1234", fields(bt, R.id.modulename_text, R.id.baudrate_text, R.id.password_text));
        close(bt);

        // Both BleModule and MicroModule lead to BLEPairingActivity. Only ClassicModule opens
        // BTPairingActivity.
        BLEPairingActivity ble = check(new BleModule("ROBO-1", 115200, "0"));
        assertEquals("ROBO-1 115200", fields(ble, R.id.modulename_text, R.id.baudrate_text));
        close(ble);

        ble = check(new MicroModule("801F12B4C2A1", "ROBO2", 57600, ""));
        assertEquals("ROBO2 57600", fields(ble, R.id.modulename_text, R.id.baudrate_text));
    }

    @Test
    public void classicScreenAppliesUnpairsResetsAndPairsMaster() {
        // The master starts already paired to a remote address, so the later unpair has something
        // to clear.
        ClassicModule master = new ClassicModule("00-1A-7D-DA-71-13", "ROBOT7", "1234", 9600, "001A7DDA7199");
        BTPairingActivity bt = check(master);

        type(bt, R.id.modulename_text, "ROBOT8");
        type(bt, R.id.password_text, "5678");
        pickBaudRate(bt, R.id.check2);
        // btn_default applies the typed name and password and the picked rate to the module. The
        // assertion below reads them back from the module object.
        assertEquals(str(R.string.ble_pairing_setting_module_complete), toastAfter(() -> click(bt, R.id.btn_default)));
        assertEquals("ROBOT8 5678 57600", all(master.getName(), master.getPassword(), master.getBaudRate()));

        pickBaudRate(bt, R.id.check3);
        // Without master mode selected, btn_apply unpairs. It clears the remote address and
        // applies the newly picked 115200.
        assertEquals(str(R.string.ble_pairing_unpairing_complete), toastAfter(() -> click(bt, R.id.btn_apply)));
        assertEquals("", master.getRemoteAddress());
        assertEquals("115200 1", all(master.getBaudRate(), master.getRole()));

        reset(bt);
        // The module getters list name, password and rate, while the screen fields list name, rate
        // and password, so the two strings differ in order.
        assertEquals("BRINOTO 0000 9600", all(master.getName(), master.getPassword(), master.getBaudRate()));
        assertEquals("BRINOTO 9600 0000", fields(bt, R.id.modulename_text, R.id.baudrate_text, R.id.password_text));

        // Step 1 on the master, step 2 on the device module, step 3 on the master again.
        ClassicModule device = new ClassicModule("00-1A-7D-DA-80-01", "CAR1", "0000", 9600, "");
        // c_img1 selects master mode, so btn_apply now starts pairing instead of unpairing.
        click(bt, R.id.c_img1);
        Dialog step2 = dialogAfter(() -> click(bt, R.id.btn_apply));
        // The device module is plugged in only once the step 2 dialog shows, as a user would swap
        // modules between steps.
        socket.plug(device);
        Dialog step3 = dialogAfter(() -> click(step2, R.id.btn_apply));
        socket.plug(master);
        assertEquals(str(R.string.ble_pairing_pairing_complete), toastAfter(() -> click(step3, R.id.btn_apply)));
        // Each module stores the other's address with the dashes removed, for example
        // 00-1A-7D-DA-80-01 becomes 001A7DDA8001. The master ends with role 0 and the device with
        // role 1.
        assertEquals("001A7DDA8001 0 0 9600",
                all(master.getRemoteAddress(), master.getRole(), master.getAutoConnect(), master.getBaudRate()));
        assertEquals("001A7DDA7113 1 9600", all(device.getRemoteAddress(), device.getRole(), device.getBaudRate()));
    }

    @Test
    public void bleScreenAppliesUnpairsResetsAndPairsBothKinds() {
        BleModule ble = new BleModule("ROBO-1", 9600, "PAD-0");
        BleModule pad = new BleModule("PAD-1", 9600, "0");
        BLEPairingActivity screen = check(ble);
        // Runs the same apply, unpair, reset and pairing sequence on the BLE screen, first with
        // BleModule and then with MicroModule.
        runBleScreen(screen, ble::getBaudRate, pad);
        // After the reset and pairing, the module has its default name and 9600 again, and its
        // central field is back to "0". The pad's central is set to that default name.
        assertEquals("ROBO-### 9600 0", all(ble.getName(), ble.getBaudRate(), ble.getCentral()));
        assertEquals("stream", ble.get("bu i"));
        assertEquals("ROBO-###", pad.getCentral());
        close(screen);

        MicroModule micro = new MicroModule("801F12B4C2A1", "ROBO2", 57600, "");
        MicroModule second = new MicroModule("801F12B4C2B2", "RN4870", 115200, "");
        screen = check(micro);
        runBleScreen(screen, micro::getBaudRate, second);
        // Unlike BleModule, which ends at 9600, the MicroModule keeps the 57600 from the unpair
        // step, and the second module is moved to that rate.
        assertEquals(57600, micro.getBaudRate());
        assertEquals("@PW_ON\nc,0,801F12B4C2A1\n@DISCON\nc,0,801F12B4C2A1\n", second.getScript());
        assertEquals(57600, second.getBaudRate());
    }

    /** The BT screen still gets the module's replies after a BLE screen was open. */
    @Test
    public void classicScreenWorksAfterABleScreenClosed() {
        // A BLE screen is opened and closed first, so the classic check runs after another screen
        // has used the port.
        close(check(new BleModule("ROBO-1", 9600, "0")));
        ClassicModule classic = new ClassicModule("00-1A-7D-DA-71-13", "ROBOT7", "1234", 9600, "");
        BTPairingActivity bt = check(classic);
        type(bt, R.id.modulename_text, "ROBOT8");
        assertEquals(str(R.string.ble_pairing_setting_module_complete), toastAfter(() -> click(bt, R.id.btn_default)));
        assertEquals("ROBOT8", classic.getName());
    }

    /** A password under 4 digits is refused; a module that stops answering leads to the re-check. */
    @Test
    public void classicScreenRefusesShortPasswordAndAsksForRecheckWhenModuleGone() {
        ClassicModule classic = new ClassicModule("00-1A-7D-DA-71-13", "ROBOT7", "1234", 9600, "");
        BTPairingActivity bt = check(classic);
        type(bt, R.id.password_text, "567");
        // A three-digit password is refused with a toast before anything is written. The module
        // keeps its old password.
        assertEquals(str(R.string.ble_pairing_password_minletter), toastAfter(() -> click(bt, R.id.btn_default)));
        assertEquals("1234", classic.getPassword());

        type(bt, R.id.password_text, "5678");
        // The socket is emptied so the apply gets no reply. The screen finishes and leaves the
        // re-check dialog.
        socket.plug(null);
        Dialog recheck = dialogAfter(() -> click(bt, R.id.btn_default));
        assertTrue(bt.isFinishing());
        socket.plug(classic);
        // The re-check dialog's button runs the module probe again, and the new screen shows the
        // module's unchanged values.
        BTPairingActivity again = screenAfter(() -> click(recheck, R.id.btn_apply));
        assertEquals("ROBOT7 1234", fields(again, R.id.modulename_text, R.id.password_text));
    }

    /** Step 2 finds the device module at another rate; "change" pairs it at the master's rate. */
    @Test
    public void masterPairingChangesTheRateOfADeviceModuleAtAnotherRate() {
        ClassicModule master = new ClassicModule("00-1A-7D-DA-71-13", "ROBOT7", "1234", 9600, "");
        ClassicModule device = new ClassicModule("00-1A-7D-DA-80-01", "CAR1", "0000", 57600, "");
        Dialog unequal = rateQuestion(master, device);
        // btn_default on the rate question is the change choice. It moves the device module to the
        // master's 9600 before step 3.
        Dialog step3 = dialogAfter(() -> click(unequal, R.id.btn_default));
        socket.plug(master);
        assertEquals(str(R.string.ble_pairing_pairing_complete), toastAfter(() -> click(step3, R.id.btn_apply)));
        assertEquals("001A7DDA8001", master.getRemoteAddress());
        assertEquals("001A7DDA7113 9600", all(device.getRemoteAddress(), device.getBaudRate()));
    }

    /** Bluetooth stored, then the USB tile picked with the port still open: the module check runs. */
    @Test
    public void moduleCheckRunsAfterTheUsbTileWhenBluetoothWasStored() {
        // Writes the stored connection choice to the same preference file and key that Settings
        // reads. A fresh SettingActivity is started so it loads the value.
        settings.getSharedPreferences("PREF_CONNECT_SELECT", 0).edit().putString("PREF_CONNECT_SELECT", "Bluetooth").commit();
        MainActivity main = MainActivity.mMainActivity;
        main.findViewById(R.id.setting).performClick();
        settings = start(SettingActivity.class, shadowOf(main).getNextStartedActivity());
        click(settings, R.id.c_img2);
        Object screen = check(new ClassicModule("00-1A-7D-DA-71-13", "ROBOT7", "1234", 19200, ""));
        // The message holds the returned value, so a toast string coming back instead of a screen
        // shows up in the failure.
        assertTrue(String.valueOf(screen), screen instanceof BTPairingActivity);
    }

    /** Step 1 renames the module and changes its rate; step 2 pairs the other module with them. */
    @Test
    public void blePairingUsesTheNameAndRateSetInStep1() {
        BleModule ble = new BleModule("ROBO-1", 9600, "0");
        BleModule pad = new BleModule("PAD-1", 57600, "0");
        BLEPairingActivity screen = check(ble);
        type(screen, R.id.modulename_text, "ROBO4");
        pickBaudRate(screen, R.id.check2);
        click(screen, R.id.c_img1);
        // Step 1 runs when step 2's dialog appears, so the new name and rate are already on the
        // module at that point.
        Dialog step2 = dialogAfter(() -> click(screen, R.id.btn_apply));
        assertEquals("ROBO4 57600", all(ble.getName(), ble.getBaudRate()));
        socket.plug(pad);
        assertEquals(str(R.string.ble_pairing_pairing_complete), toastAfter(() -> click(step2, R.id.btn_apply)));
        // The pad takes the name and rate set in step 1, not the module's starting values.
        assertEquals("ROBO4 57600", all(pad.getCentral(), pad.getBaudRate()));
    }

    /** Step 2 finds the other module at another rate; "continue" pairs it at its own rate. */
    @Test
    public void blePairingContinuesAtTheOtherModulesRate() {
        BleModule ble = new BleModule("ROBO-1", 9600, "0");
        BleModule pad = new BleModule("PAD-1", 57600, "0");
        Dialog unequal = rateQuestion(ble, pad);
        // btn_apply on the rate question is the continue choice: the pad keeps its own 57600 and
        // still records the module as central.
        assertEquals(str(R.string.ble_pairing_pairing_complete), toastAfter(() -> click(unequal, R.id.btn_apply)));
        assertEquals("ROBO-1 57600", all(pad.getCentral(), pad.getBaudRate()));
    }

    /** Cancelling step 2's rate question leaves no progress dialog on screen. */
    @Test
    public void cancellingTheRateQuestionLeavesNoProgressDialog() {
        ClassicModule master = new ClassicModule("00-1A-7D-DA-71-13", "ROBOT7", "1234", 9600, "");
        ClassicModule device = new ClassicModule("00-1A-7D-DA-80-01", "CAR1", "0000", 57600, "");
        click(rateQuestion(master, device), R.id.btn_cancel);
        idle();
        // Checks every dialog shown during the test, not only the latest one.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof android.app.ProgressDialog && dialog.isShowing());
        }
    }

    /** A screen closed while step 2 still looks for the other module: the port stays at 9600. */
    @Test
    public void closingAScreenDuringPairingLeavesThePortAt9600() {
        SerialDevice[] modules = {new BleModule("ROBO-1", 9600, "0"),
                new ClassicModule("00-1A-7D-DA-71-13", "ROBOT7", "1234", 9600, "")};
        // Runs once for each screen type: a BleModule opens the BLE screen and a ClassicModule
        // opens the classic one.
        for (SerialDevice module : modules) {
            Activity screen = check(module);
            click(screen, R.id.c_img1);
            Dialog step2 = dialogAfter(() -> click(screen, R.id.btn_apply));
            // An empty socket means step 2's search never finds the other module, so the pairing
            // thread is still running when the screen closes.
            socket.plug(null);
            click(step2, R.id.btn_apply);
            close(screen);
            // Waits for every thread nested in the pairing activities to end before reading the
            // rate they left on the port.
            waitFor(() -> pairingRunning() ? null : true);
            assertEquals(9600, socket.baudRate);
        }
    }

    /** A module at 19200 is told 9600 when unpaired, and the port follows it there. */
    @Test
    public void classicUnpairingAtStartRate19200EndsAt9600() {
        ClassicModule classic = new ClassicModule("00-1A-7D-DA-71-13", "ROBOT7", "1234", 19200, "001A7DDA7199");
        BTPairingActivity bt = check(classic);
        assertEquals(str(R.string.ble_pairing_unpairing_complete), toastAfter(() -> click(bt, R.id.btn_apply)));
        assertEquals("", classic.getRemoteAddress());
        // With no rate picked, unpairing a module found at 19200 leaves it at 9600, while the port
        // follows it there.
        assertEquals("9600 1", all(classic.getBaudRate(), classic.getRole()));
    }

    /** Settings applied to a module at 19200 leave it at 9600, and the next apply still finds it. */
    @Test
    public void classicApplyAtStartRate19200ThenApplyAgain() {
        ClassicModule classic = new ClassicModule("00-1A-7D-DA-71-13", "ROBOT7", "1234", 19200, "");
        BTPairingActivity bt = check(classic);
        type(bt, R.id.modulename_text, "ROBOT8");
        assertEquals(str(R.string.ble_pairing_setting_module_complete), toastAfter(() -> click(bt, R.id.btn_default)));
        assertEquals(9600, classic.getBaudRate());
        type(bt, R.id.modulename_text, "ROBOT9");
        ShadowToast.reset();
        click(bt, R.id.btn_default);
        // Returns "closed" if the screen finishes. A second apply that lost the module then fails
        // on a clear value instead of waiting out the timeout.
        Object result = waitFor(() -> bt.isFinishing() ? "closed" : ShadowToast.getTextOfLatestToast());
        assertEquals(str(R.string.ble_pairing_setting_module_complete), result);
        assertEquals("ROBOT9", classic.getName());
    }

    /**
     * Apply (name ROBO3, 115200), unpair (57600), reset, then pairing: step 1 on the module, step
     * 2 on the second module.
     */
    private void runBleScreen(BLEPairingActivity screen, IntSupplier moduleRate, SerialDevice second) {
        type(screen, R.id.modulename_text, "ROBO3");
        pickBaudRate(screen, R.id.check3);
        assertEquals(str(R.string.ble_pairing_setting_module_complete), toastAfter(() -> click(screen, R.id.btn_default)));
        // The rate is read through the supplier, because BleModule and MicroModule have no shared
        // type here.
        assertEquals(115200, moduleRate.getAsInt());

        pickBaudRate(screen, R.id.check2);
        assertEquals(str(R.string.ble_pairing_unpairing_complete), toastAfter(() -> click(screen, R.id.btn_apply)));
        assertEquals(57600, moduleRate.getAsInt());

        reset(screen);
        // After the reset, the rate field shows whatever rate the module now reports.
        assertEquals(String.valueOf(moduleRate.getAsInt()), text(screen, R.id.baudrate_text));

        click(screen, R.id.c_img1);
        Dialog step2 = dialogAfter(() -> click(screen, R.id.btn_apply));
        socket.plug(second);
        assertEquals(str(R.string.ble_pairing_pairing_complete), toastAfter(() -> click(step2, R.id.btn_apply)));
    }

    // --- helpers ---

    /** Checks the module, picks master mode and runs step 2 on the other one; returns the rate question. */
    private Dialog rateQuestion(SerialDevice module, SerialDevice other) {
        // Master mode, then step 2 with the other module plugged in. Its rate must differ from the
        // first module's so that the speed question appears.
        Activity screen = check(module);
        click(screen, R.id.c_img1);
        Dialog step2 = dialogAfter(() -> click(screen, R.id.btn_apply));
        socket.plug(other);
        Dialog unequal = dialogAfter(() -> click(step2, R.id.btn_apply));
        assertEquals(str(R.string.ble_pairing_error_module_speed), text(unequal, R.id.alert_content));
        return unequal;
    }

    /** Plugs the module in and runs the module check (Settings, pairing_area). */
    private <T> T check(SerialDevice module) {
        // The module is plugged in before the click, so the probe talks to it from its first
        // frame. T is unchecked: the caller's expected type is cast at the call site.
        socket.plug(module);
        return screenAfter(() -> click(settings, R.id.pairing_area));
    }

    /** The pairing screen the action opens, started as the system would; or else its toast. */
    @SuppressWarnings("unchecked")
    private <T> T screenAfter(Runnable action) {
        // Resetting first keeps a toast from an earlier step from passing as the probe's result.
        ShadowToast.reset();
        action.run();
        Object result = waitFor(() -> {
            Intent intent = shadowOf(settings).getNextStartedActivity();
            // Started intents with no component are permission requests. They are skipped until a
            // screen intent or none is left.
            while (intent != null && intent.getComponent() == null) { // the permission request
                intent = shadowOf(settings).getNextStartedActivity();
            }
            return intent != null ? intent : ShadowToast.getTextOfLatestToast();
        });
        // The probe thread sets the port back to 9600 after it opened the screen.
        waitFor(() -> probeRunning() ? null : true);
        if (result instanceof Intent) {
            Intent intent = (Intent) result;
            // Any class name other than BTPairingActivity is started as BLEPairingActivity.
            Class<? extends Activity> screen =
                    intent.getComponent().getClassName().equals(BTPairingActivity.class.getName())
                            ? BTPairingActivity.class : BLEPairingActivity.class;
            // Robolectric only records started intents, so the screen is built here from that
            // intent and tracked like the others.
            return (T) start(screen, intent);
        }
        return (T) result;
    }

    /** Whether a live thread's class name passes the test. */
    private static boolean running(Predicate<String> threadClass) {
        // Matches on the thread's own class name, so only threads of a named subclass are found,
        // and only live ones count.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (threadClass.test(thread.getClass().getName()) && thread.isAlive()) {
                return true;
            }
        }
        return false;
    }

    private static boolean probeRunning() {
        // The probe thread is recognised by its class name ending in DeviceProbeThread.
        return running(name -> name.endsWith("DeviceProbeThread"));
    }

    private static boolean pairingRunning() {
        // Counts threads whose class is nested in either pairing activity.
        return running(name -> name.startsWith(BLEPairingActivity.class.getName() + "$")
                || name.startsWith(BTPairingActivity.class.getName() + "$"));
    }

    private <A extends Activity> A start(Class<A> type, Intent intent) {
        // setup() runs the whole lifecycle to resume. Every screen is recorded so tearDown can end
        // it.
        ActivityController<A> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** The screen's cancel button, then the system ends it. */
    private void close(Activity screen) {
        // The cancel click comes first, then the lifecycle end. The controller is removed so
        // tearDown does not destroy it again, and the break stops the loop right after the
        // removal.
        screen.findViewById(R.id.btn_cancel).performClick();
        for (ActivityController<? extends Activity> c : controllers) {
            if (c.get() == screen) {
                c.pause().stop().destroy();
                controllers.remove(c);
                break;
            }
        }
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The baud-rate field, then a rate (check1 9600, check2 57600, check3 115200), then apply. */
    private static void pickBaudRate(Activity screen, int checkId) {
        // The rate dialog opens from the rate field. Its check button is clicked and then
        // confirmed with btn_apply.
        click(screen, R.id.baudrate_text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog, checkId);
        click(dialog, R.id.btn_apply);
    }

    /** The toast shown after the action (the screens' threads report with a toast). */
    private static String toastAfter(Runnable action) {
        ShadowToast.reset();
        action.run();
        // Waits for the first toast after the action. The reset just before it keeps an earlier
        // toast from counting.
        return waitFor(ShadowToast::getTextOfLatestToast);
    }

    /** The message dialog (title and buttons) the action leads to. */
    private static Dialog dialogAfter(Runnable action) {
        Dialog before = ShadowDialog.getLatestDialog();
        action.run();
        return waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A new dialog only counts once it is showing and has an alert_title, which excludes
            // dialogs without that title view, such as progress dialogs.
            return dialog != before && dialog.isShowing() && dialog.findViewById(R.id.alert_title) != null
                    ? dialog : null;
        });
    }

    /** Long press on the option button, then the reset dialog's button. */
    private static void reset(Activity screen) {
        // A long press on the option button opens the reset dialog. Its btn_apply confirms, and
        // the completion toast is awaited.
        screen.findViewById(R.id.btn_default).performLongClick();
        assertEquals(screen.getString(R.string.ble_pairing_module_initialization_complete),
                toastAfter(() -> click(ShadowDialog.getLatestDialog(), R.id.btn_apply)));
    }

    /** The texts of the views, joined by spaces. */
    private static String fields(Activity activity, int... ids) {
        Object[] texts = new Object[ids.length];
        for (int i = 0; i < ids.length; i++) {
            texts[i] = text(activity, ids[i]);
        }
        return all(texts);
    }

    private static String all(Object... values) {
        StringBuilder sb = new StringBuilder();
        for (Object value : values) {
            // A space goes in only after the first value. For example, all("ROBOT8", "5678",
            // 57600) gives "ROBOT8 5678 57600".
            sb.append(sb.length() > 0 ? " " : "").append(value);
        }
        return sb.toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String str(int id) {
        return settings.getString(id);
    }

    private static void idle() {
        // Runs every task the main looper has due, including those posted by background threads so
        // far.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the supplier gives a value, for at most two minutes. */
    private static <T> T waitFor(Supplier<T> condition) {
        // Two minutes of wall-clock time, since the background threads run in real time.
        long end = System.currentTimeMillis() + 120_000;
        while (System.currentTimeMillis() < end) {
            idle();
            T value = condition.get();
            if (value != null) {
                return value;
            }
            try {
                // A short pause lets the background threads move on between idles.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // Rethrown unchecked because the helper is called from lambdas that cannot throw
                // checked exceptions.
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }
}
