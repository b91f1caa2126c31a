/*
 * Drives the main activity under Robolectric on a landscape 1280×800 screen to check each chip's
 * settings dialog. Each test inserts chips through the palette buttons and opens a chip's dialog
 * with two quick item clicks on its list row. It then clicks views inside whichever dialog
 * fragment is on top, and reads back the row's setting text, the chip's stored setting or shared
 * preferences. The helpers share the controller and activity made before each test. press, label
 * and typeIn act on the last added dialog fragment that is still up, so a child picker opened from
 * a chip dialog takes the clicks until it closes. After each test the activity is destroyed and
 * the dialogs' static instance fields are cleared, so no instance carries over into the next test.
 */
package kr.co.brinoto.apps.smartrogic;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kr.co.brinoto.apps.smartrogic.dialog.BluetoothRC10Dialog;
import kr.co.brinoto.apps.smartrogic.dialog.BluetoothRC12Dialog;
import kr.co.brinoto.apps.smartrogic.dialog.CalculatorDialog;
import kr.co.brinoto.apps.smartrogic.dialog.ColorSensorDialog;
import kr.co.brinoto.apps.smartrogic.dialog.ContactSwDialog;
import kr.co.brinoto.apps.smartrogic.dialog.DotMatrixMainDialog;
import kr.co.brinoto.apps.smartrogic.dialog.IRrc5Dialog;
import kr.co.brinoto.apps.smartrogic.dialog.IRrc8Dialog;
import kr.co.brinoto.apps.smartrogic.dialog.IRsensorDialog;
import kr.co.brinoto.apps.smartrogic.dialog.IfDialog;
import kr.co.brinoto.apps.smartrogic.dialog.MagneticDialog;
import kr.co.brinoto.apps.smartrogic.dialog.NewColorSensorDialog;
import kr.co.brinoto.apps.smartrogic.dialog.PIRsensorDialog;
import kr.co.brinoto.apps.smartrogic.dialog.ServoDialog;
import kr.co.brinoto.apps.smartrogic.dialog.TiltsensorDialog;
import kr.co.brinoto.apps.smartrogic.dialog.VariableDialog;
import kr.co.brinoto.apps.smartrogic.dialog.VariableNameDialog;
import kr.co.brinoto.apps.smartrogic.dialog.WhileDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Each chip's dialog, opened by a double tap on its row, grouped by what the
 * dialogs share. Apply changes the chip and its row text, Cancel leaves it, Default resets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ChipDialogTest {

    /**
     * Kept for the whole test so the same activity can be paused, stopped and destroyed
     * afterwards.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void startApp() {
        // setup() takes the activity through create, start and resume, so its views and chip list
        // exist before the first click.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Lets posts delayed during start-up run before the test touches any view.
        idle();
    }

    @After
    public void closeApp() {
        controller.pause().stop().destroy();
        // Static fields outlive the activity in the same test process, so each one is nulled to
        // keep later tests from reaching this test's activity or dialogs.
        MainActivity.mMainActivity = null;
        ServoDialog.servoDialog = null;
        DotMatrixMainDialog.dotMatrixMainFragment = null;
        VariableDialog.variableDialog = null;
        VariableNameDialog.variableNameDialog = null;
        CalculatorDialog.calculatorDialog = null;
        WhileDialog.whileDialog = null;
        IfDialog.ifDialog = null;
        IRrc5Dialog.iRrc5Dialog = null;
        IRrc8Dialog.iRrc8Dialog = null;
        ContactSwDialog.contactSwDialog = null;
        IRsensorDialog.iRsensorDialog = null;
        MagneticDialog.magneticDialog = null;
        PIRsensorDialog.piRsensorDialog = null;
        TiltsensorDialog.tiltsensorDialog = null;
        ColorSensorDialog.colorSensorDialog = null;
        NewColorSensorDialog.newColorSensorDialog = null;
        BluetoothRC10Dialog.bluetoothRC10 = null;
        BluetoothRC12Dialog.bluetoothRC12 = null;
    }

    private void idle() {
        // Moves the clock past the double-tap timeout plus 100 ms, so the next tap is never paired
        // with an earlier one and delayed work such as hiding a palette has already run.
        ShadowLooper.idleMainLooper(ViewConfiguration.getDoubleTapTimeout() + 100, TimeUnit.MILLISECONDS);
    }

    /** Opens the palette and presses the chip button; returns the new chip's row. */
    private int insert(int palette, int chip) {
        activity.findViewById(palette).performClick();
        activity.findViewById(chip).performClick();
        idle();
        // The chip's row is read from the adapter's selected row, which points at the chip just
        // inserted.
        return activity.roboAdapter.nSelectedRow;
    }

    private ListView list() {
        return activity.findViewById(R.id.body_list);
    }

    private String rowText(int position) {
        // Each call asks the adapter for a fresh view with no recycled view, so the text reflects
        // the chip's current setting and not an older on-screen row.
        View row = list().getAdapter().getView(position, null, list());
        return ((TextView) row.findViewById(R.id.setname)).getText().toString();
    }

    /** Double-taps the row and returns the chip dialog it opens. */
    private DialogFragment open(int position) {
        View row = list().getAdapter().getView(position, null, list());
        // The two clicks are made without idling in between, so both fall inside the double-tap
        // timeout and open the dialog, where a single click only selects the row.
        list().performItemClick(row, position, position);
        list().performItemClick(row, position, position);
        // Runs the pending fragment transaction without moving the clock, so the dialog is added
        // before it is looked up.
        ShadowLooper.idleMainLooper();
        // Chip dialogs are shown under the tag "dialog"; the result is null if the double tap
        // opened nothing.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    /** The dialog on top: the last one shown that is still up. */
    private DialogFragment top() {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // The fragment list keeps the order in which fragments were added, so scanning from its
        // end finds a child picker before the chip dialog that opened it; isAdded skips dialogs
        // already dismissed.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i) instanceof DialogFragment && fragments.get(i).isAdded()) {
                return (DialogFragment) fragments.get(i);
            }
        }
        // With no dialog up this gives null, and press, label and typeIn then fail with a
        // NullPointerException.
        return null;
    }

    /** Clicks the views of the dialog on top, one after another. */
    private void press(int... ids) {
        for (int id : ids) {
            top().getView().findViewById(id).performClick();
            // Idling after every click puts a dialog that the click opens or closes into the
            // fragment list before top() looks up the next id.
            ShadowLooper.idleMainLooper();
        }
    }

    private String label(int id) {
        return ((TextView) top().getView().findViewById(id)).getText().toString();
    }

    /** Types a number into a picker of the dialog on top; Apply commits it by clearing focus. */
    private void typeIn(int pickerId, String value) {
        NumberPicker picker = top().getView().findViewById(pickerId);
        // NumberPicker has no public getter for its text field, so the field is found by its
        // platform id name.
        EditText input = picker.findViewById(Resources.getSystem().getIdentifier("numberpicker_input", "id", "android"));
        // The field takes focus before its text is set, so the value stays uncommitted until focus
        // moves away, which Apply or the next typeIn does.
        input.requestFocus();
        input.setText(value);
    }

    /** Types into the text field of the dialog on top and presses its Apply button. */
    private void typeAndApply(int fieldId, String text) {
        ((EditText) top().getView().findViewById(fieldId)).setText(text);
        // The field is filled before Apply is looked up in the same dialog on top.
        press(R.id.btn_apply);
    }

    @Test
    public void checkBoxDialogsApplyCancelAndDefault() {
        // palette, chip, the boxes to tick, the row after Apply, the row after Default
        Object[][] cases = {
                {R.id.chips_btn, R.id.voice, new int[]{R.id.check3}, "Port : 3", "Port : 1"},
                {R.id.chips_btn, R.id.on, new int[]{R.id.check1, R.id.check3}, "1    -    3    -    -", "-    -    -    -    -"},
                {R.id.chips_btn, R.id.off, new int[]{R.id.check2}, "-    2    -    -    -", "-    -    -    -    -"},
                {R.id.chips_btn, R.id.dc_motor, new int[]{R.id.check1, R.id.check4}, "F    -    -    F", "-    -    -    -"},
                {R.id.chips_btn, R.id.servo, new int[]{R.id.check2}, "-    2    -    -    -", "-    -    -    -    -"},
        };
        for (Object[] c : cases) {
            // Each case inserts a new chip after the selected row, so rows checked by earlier
            // cases keep their text.
            int row = insert((int) c[0], (int) c[1]);
            open(row);
            press((int[]) c[2]);
            press(R.id.btn_apply);
            // For the dc_motor case, ticking check1 and check4 gives "F    -    -    F".
            assertEquals(c[3], rowText(row));

            open(row);
            // check4 is toggled only to make a change that Cancel must discard.
            press(R.id.check4);
            press(R.id.btn_cancel);
            assertEquals(c[3], rowText(row));

            open(row);
            // Default resets the controls and Apply writes them to the chip; both are pressed in
            // the same dialog.
            press(R.id.btn_default, R.id.btn_apply);
            assertEquals(c[4], rowText(row));
        }
    }

    @Test
    public void servoTypeDialogStoresTheTypeAndAdjustment() {
        open(insert(R.id.chips_btn, R.id.servo));
        // Opens the servo type dialog over the servo dialog, so the following presses and the text
        // field act on that child.
        press(R.id.layout_servo_type);
        press(R.id.radioButton2, R.id.motor1_switch);
        ((EditText) top().getView().findViewById(R.id.name_label)).setText("9");
        press(R.id.btn_apply);

        // The child's Apply writes the type and the zero adjustment to this preferences file,
        // where they are read back.
        SharedPreferences prefs = activity.getSharedPreferences("PREF_SERVO_DETAILED_SETTINGS", 0);
        assertEquals("DIGITAL", prefs.getString("PREF_SERVO_TYPE", ""));
        assertEquals(-5, prefs.getInt("PREF_SERVO_ZEROADJUSTMENT", 0));
        // Once the child has closed, the servo dialog is on top again, so the child's Apply closed
        // only itself.
        assertTrue(top() instanceof ServoDialog);
    }

    @Test
    public void pickerDialogsTakeTheTypedValue() {
        // palette, chip, the value typed into the first picker, the row after Apply, after Default
        Object[][] cases = {
                {R.id.delay_btn, R.id.delay, "2", "2.1 Second", "0.1 Second"},
                {R.id.ifelse_btn, R.id.rand, "3", "3.1 Second", "0.1 Second"},
                {R.id.while_btn, R.id.loop, "5", "5", "0"},
        };
        for (Object[] c : cases) {
            int row = insert((int) c[0], (int) c[1]);
            open(row);
            // Only the first picker is typed into, so the second keeps its value; for the delay
            // chip, "2" becomes "2.1 Second", and Default brings back "0.1 Second".
            typeIn(R.id.num1, (String) c[2]);
            press(R.id.btn_apply);
            assertEquals(c[3], rowText(row));

            open(row);
            // "7" is typed and then cancelled, so it must not reach the row.
            typeIn(R.id.num1, "7");
            press(R.id.btn_cancel);
            assertEquals(c[3], rowText(row));

            open(row);
            press(R.id.btn_default, R.id.btn_apply);
            assertEquals(c[4], rowText(row));
        }
    }

    @Test
    public void delayApplyWithoutAChangeKeepsTheRedoStep() {
        int delay = insert(R.id.delay_btn, R.id.delay);
        insert(R.id.chips_btn, R.id.on);
        activity.findViewById(R.id.undo).performClick();
        idle();
        // After ON is undone, the list holds the header and the delay chip, and ON waits as a redo
        // step.
        assertEquals(2, activity.chipsList.size());

        // Turned to 2 and back to 0: the delay is unchanged, so Apply takes no undo step.
        open(delay);
        // Each typeIn focuses a new field and so moves focus off the one before; after 2, 1 and
        // then 0, the delay ends equal to its default of 0.1 seconds.
        typeIn(R.id.num1, "2");
        typeIn(R.id.num2, "1");
        typeIn(R.id.num1, "0");
        press(R.id.btn_apply);
        assertEquals("0.1 Second", rowText(delay));
        // Redo brings the ON chip back only if the unchanged Apply left the redo history in place.
        activity.findViewById(R.id.redo).performClick();
        idle();

        assertEquals(3, activity.chipsList.size());
        // The redone ON chip is back at row 2 with its default setting text.
        assertEquals("-    -    -    -    -", rowText(2));
    }

    @Test
    public void portDialogsTakeThePortFromIfPortCheckDialog() {
        // palette, chip, the view opening the port picker, the view switching on/off or a key, the
        // row after Apply, the port label and the port after Default
        Object[][] cases = {
                {R.id.ifelse_btn, R.id.contact, R.id.name_area, R.id.motor1_switch, "Port : 3  OFF", R.id.name_value, "port1"},
                {R.id.sensor_btn, R.id.ir, R.id.name_area, R.id.motor1_switch, "Port : 3  OFF", R.id.name_value, "port1"},
                {R.id.sensor_btn, R.id.magnetic, R.id.name_area, R.id.motor1_switch, "Port : 3  OFF", R.id.name_value, "port1"},
                {R.id.sensor_btn, R.id.pir, R.id.name_area, R.id.motor1_switch, "Port : 3  OFF", R.id.name_value, "port1"},
                {R.id.sensor_btn, R.id.tilt, R.id.name_area, R.id.motor1_switch, "Port : 3  OFF", R.id.name_value, "port1"},
                {R.id.ifelse_btn, R.id.rc5, R.id.area1, R.id.a2, "Port : 3    2", R.id.text1, "port7"},
                {R.id.ifelse_btn, R.id.rc8, R.id.area1, R.id.a8, "Port : 3    8", R.id.text1, "port7"},
                {R.id.ifelse_btn, R.id.ifelse, R.id.area1, R.id.f_img1_b, "Sensor On 3", R.id.text1, "port1"},
        };
        for (Object[] c : cases) {
            int row = insert((int) c[0], (int) c[1]);
            open(row);
            // c[2] opens the port picker, and check3 with the picker's Apply chooses port 3, which
            // c[5] must then show.
            press((int) c[2]);
            press(R.id.check3, R.id.btn_apply);
            assertEquals("port3", label((int) c[5]));
            // In the if case, c[3] is not pressed before Apply, so its row shows only the port:
            // "Sensor On 3".
            if ((int) c[3] != R.id.f_img1_b) {
                press((int) c[3]);
            }
            press(R.id.btn_apply);
            // For the contact chip, port 3 with the switch pressed gives "Port : 3  OFF".
            assertEquals(c[4], rowText(row));

            // The picker opens on the chip's port; a change then Cancel leaves the chip.
            open(row);
            press((int) c[2]);
            // The reopened picker must have check3 ticked, so it starts at the port the chip
            // holds.
            assertTrue(((CheckBox) top().getView().findViewById(R.id.check3)).isChecked());
            // Port 5 is chosen and c[3] pressed again, so Cancel has both a port change and a
            // control change to discard.
            press(R.id.check5, R.id.btn_apply);
            press((int) c[3]);
            press(R.id.btn_cancel);
            assertEquals(c[4], rowText(row));

            open(row);
            press(R.id.btn_default);
            // Default resets the port label to c[6], which is "port7" for the two IR remote chips
            // and "port1" for the rest; Cancel then closes without writing it.
            assertEquals(c[6], label((int) c[5]));
            press(R.id.btn_cancel);
        }
    }

    @Test
    public void colourSensorDialogsTakeTheColourFromTheirSelectDialog() {
        int color = insert(R.id.sensor_btn, R.id.color);
        open(color);
        // color_select_area1 opens the colour picker, where check5 gives "Blue" for this chip.
        press(R.id.color_select_area1);
        press(R.id.check5, R.id.btn_apply);
        assertEquals("Blue", label(R.id.color_text));
        // name_area opens the port picker; check2 puts the chip on port 2.
        press(R.id.name_area);
        press(R.id.check2, R.id.btn_apply);
        press(R.id.btn_apply);
        assertEquals("Port : 2  Blue", rowText(color));

        int newColor = insert(R.id.sensor_btn, R.id.newcolor);
        open(newColor);
        press(R.id.color_select_area1);
        // In the new colour sensor's picker, check3 gives "Blue"; its port is left at the default
        // 1.
        press(R.id.check3, R.id.btn_apply);
        assertEquals("Blue", label(R.id.color_text));
        press(R.id.btn_apply);
        assertEquals("Port : 1  Blue", rowText(newColor));

        open(newColor);
        press(R.id.btn_default);
        // Default brings the colour back to "Red" before Apply writes it.
        assertEquals("Red", label(R.id.color_text));
        press(R.id.btn_apply);
        assertEquals("Port : 1  Red", rowText(newColor));
    }

    @Test
    public void remoteDialogsToggleTheirKeys() {
        int rc12 = insert(R.id.ifelse_btn, R.id.rc12);
        open(rc12);
        press(R.id.lt, R.id.rv, R.id.btn_apply);
        // With lt and rv on, the row shows "  Up  V".
        assertEquals("  Up  V", rowText(rc12));
        open(rc12);
        press(R.id.btn_default, R.id.lt, R.id.btn_apply);
        // Only "  Up" remains, so Default cleared rv as well as lt, and the lt press then turned
        // lt back on.
        assertEquals("  Up", rowText(rc12));

        int rc10 = insert(R.id.ifelse_btn, R.id.rc10);
        open(rc10);
        press(R.id.lb, R.id.r1, R.id.btn_apply);
        assertEquals("  2  R", rowText(rc10));
        open(rc10);
        press(R.id.ll);
        press(R.id.btn_cancel);
        assertEquals("  2  R", rowText(rc10));
        open(rc10);
        press(R.id.btn_default, R.id.btn_apply);
        // With no key set, the row shows "-".
        assertEquals("-", rowText(rc10));
    }

    @Test
    public void variableDialogsTakeNamesAndValuesFromTheirChildDialogs() {
        int variable = insert(R.id.chips_btn, R.id.variable);
        open(variable);
        // name_area opens the name list; its header row opens a dialog in which a new variable
        // name is declared.
        press(R.id.name_area);
        pressNameListHeader();
        typeAndApply(R.id.alert_content, "a");
        // The name was declared as "a" but is picked from the list as "A".
        pickName("A");
        press(R.id.value_area);
        press(R.id.motor1_switch);
        // motor1_switch flips the sign, so typing 5 stores -5 and the row reads "A = -5".
        typeAndApply(R.id.name_label, "5");
        press(R.id.btn_apply);
        assertEquals("A = -5", rowText(variable));

        int calculate = insert(R.id.chips_btn, R.id.calculate);
        open(calculate);
        // area4 and area1 each open the name list, and A is picked in both.
        press(R.id.area4);
        pickName("A");
        press(R.id.area1);
        pickName("A");
        press(R.id.area2);
        // In this operator picker, check3 gives "*"; the number entry opened by area3 then takes
        // 4.
        press(R.id.check3, R.id.btn_apply);
        press(R.id.motor2_switch, R.id.area3);
        typeAndApply(R.id.name_label, "4");
        press(R.id.btn_apply);
        assertEquals("A  =  A  *  4", rowText(calculate));

        int loop = insert(R.id.while_btn, R.id.while1);
        open(loop);
        press(R.id.area2);
        // In the While dialog's operator picker, check3 gives "<".
        press(R.id.check3, R.id.btn_apply);
        press(R.id.area1);
        pickName("A");
        press(R.id.motor2_switch, R.id.area3);
        typeAndApply(R.id.name_label, "9");
        press(R.id.btn_apply);
        assertEquals("A  <  9", rowText(loop));

        int ifRow = insert(R.id.ifelse_btn, R.id.ifelse);
        open(ifRow);
        press(R.id.b_img1_b, R.id.area2);
        // In the If dialog's operator picker, check3 gives "==".
        press(R.id.check3, R.id.btn_apply);
        press(R.id.area1);
        pickName("A");
        press(R.id.motor2_switch, R.id.area3);
        typeAndApply(R.id.name_label, "3");
        press(R.id.btn_apply);
        assertEquals("A  ==  3", rowText(ifRow));
    }

    @Test
    public void aVariableNameIsDeclaredOnce() {
        open(insert(R.id.chips_btn, R.id.variable));
        press(R.id.name_area);
        pressNameListHeader();
        EditText name = top().getView().findViewById(R.id.alert_content);
        name.setText("B");
        // The name is set and then appended to, so the field holds "B1" through two separate
        // edits.
        name.append("1");
        press(R.id.btn_apply);
        pressNameListHeader();
        // Declaring B1 a second time must be refused with a toast.
        typeAndApply(R.id.alert_content, "B1");

        assertEquals("이미 선언된 변수입니다.", ShadowToast.getTextOfLatestToast());
        // The name store in "pref" under "variable" must hold B1 just once after the refused
        // duplicate.
        assertEquals("B1", activity.getSharedPreferences("pref", 0).getString("variable", ""));
    }

    @Test
    public void dotMatrixDialogCancelLeavesTheDotsAndApplyKeepsThem() {
        int row = insert(R.id.chips_btn, R.id.dot_matrix);
        // A dot matrix chip starts with 35 dots, each with colour value 0.
        List<Integer> white = Collections.nCopies(35, 0);
        open(row);
        press(R.id.color_select_area3);
        press(R.id.sample_a);
        press(R.id.img1);
        press(R.id.btn_cancel);
        // After Cancel the chip's stored dots must still match all 35 zeros, whatever was pressed
        // in the dialog.
        assertEquals(white, activity.chipsList.get(row).getSetting().getArrayColorList());

        open(row);
        // img1 sets the first dot, and color_select_area2 opens the port picker, where check4
        // chooses port 4.
        press(R.id.img1, R.id.color_select_area2);
        press(R.id.check4, R.id.btn_apply);
        press(R.id.btn_apply);
        assertEquals("Port : 4", rowText(row));
        assertEquals(1, (int) activity.chipsList.get(row).getSetting().getArrayColorList().get(0));
        // Only the first dot changed: it holds 1 and the other 34 stay 0.
        assertEquals(34, Collections.frequency(activity.chipsList.get(row).getSetting().getArrayColorList(), 0));
    }

    private void pressNameListHeader() {
        ListView names = top().getView().findViewById(R.id.name_listview);
        // Position 0 is the list's header; the click goes to the view the adapter builds for it,
        // so the listener set on that view runs rather than the list's item click.
        names.getAdapter().getView(0, null, names).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void pickName(String name) {
        ListView names = top().getView().findViewById(R.id.name_listview);
        // Starts at 1 to skip the header, and compares each row's shown name with the name sought.
        for (int i = 1; i < names.getAdapter().getCount(); i++) {
            View row = names.getAdapter().getView(i, null, names);
            if (name.equals(((TextView) row.findViewById(R.id.variable_name_tv)).getText().toString())) {
                row.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Fails the test when no row shows the name.
        throw new AssertionError("no variable " + name);
    }
}
