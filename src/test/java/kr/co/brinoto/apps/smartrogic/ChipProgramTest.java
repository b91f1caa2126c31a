/*
 * Drives the main activity under Robolectric on a landscape 1280×800 screen to check how a program
 * is built on the main screen: palette panels, inserting chips with their end rows, function tabs,
 * edit mode, undo and redo, and the C view. Tests click views by id, idling the looper after each,
 * and read results from the chip types in activity.chipsList, from row views built fresh from the
 * list's adapter, from toasts, and from the latest dialog. Each test starts from a newly set-up
 * activity that is destroyed afterwards, and MainActivity's static instance is cleared so no test
 * reaches another's activity.
 */
package kr.co.brinoto.apps.smartrogic;

import android.app.Dialog;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Building a program on the main screen, from the app's start, by clicking its views.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ChipProgramTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void startApp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    @After
    public void closeApp() {
        controller.pause().stop().destroy();
        // The static instance would otherwise still point at the destroyed activity in the next
        // test.
        MainActivity.mMainActivity = null;
    }

    /** Runs the main looper past the double-tap timeout and the palettes' 100 ms hide. */
    private void idle() {
        ShadowLooper.idleMainLooper(ViewConfiguration.getDoubleTapTimeout() + 100, TimeUnit.MILLISECONDS);
    }

    private void click(int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
            // Idling after each click lets its delayed effects land, and keeps two clicks in a row
            // from counting as a double tap.
            idle();
        }
    }

    private ListView list() {
        return activity.findViewById(R.id.body_list);
    }

    private View row(int position) {
        return list().getAdapter().getView(position, null, list());
    }

    /** A chip row as the list shows it: its name and its setting text. */
    private String rowText(int position) {
        View row = row(position);
        // The name and the setting are joined with "|", so a row with no setting text reads like
        // "main|".
        return ((TextView) row.findViewById(R.id.name)).getText() + "|"
                + ((TextView) row.findViewById(R.id.setname)).getText();
    }

    private void tap(int position) {
        // A single item click, then idling past the double-tap timeout so it is never paired with
        // a later click.
        list().performItemClick(row(position), position, position);
        idle();
    }

    private void doubleTap(int position) {
        list().performItemClick(row(position), position, position);
        // The second click comes before any time passes, so the pair falls inside the double-tap
        // timeout.
        list().performItemClick(row(position), position, position);
        ShadowLooper.idleMainLooper();
    }

    private List<Integer> types() {
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < activity.chipsList.size(); i++) {
            // Types are collected in list order; the header row at position 0 gives -1 in these
            // tests.
            types.add(activity.chipsList.get(i).getType());
        }
        return types;
    }

    private String string(int id) {
        return activity.getString(id);
    }

    /** Types the name into the open tab dialog and presses its Apply button. */
    private void enterName(String name) {
        // The tab name dialog is the latest dialog shown, since the click that opened it was the
        // last action.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.alert_content)).setText(name);
        dialog.findViewById(R.id.btn_apply).performClick();
        idle();
    }

    private void addFunction(String name) {
        click(R.id.add);
        enterName(name);
    }

    private ViewGroup tabs() {
        return activity.findViewById(R.id.add_area);
    }

    @Test
    public void palettesShowTheirPanelAndHideTheOthers() {
        int[] buttons = {R.id.func_btn, R.id.chips_btn, R.id.delay_btn, R.id.while_btn, R.id.ifelse_btn, R.id.sensor_btn};
        int[] panels = {R.id.func_area, R.id.chips_area, R.id.delay_area, R.id.while_area, R.id.ifelse_area, R.id.sensor_area};

        click(R.id.func_btn);
        // With no function defined, the function palette only shows a warning toast, and its panel
        // stays hidden.
        assertEquals(string(R.string.msg_warning_function_not_exist), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.func_area).getVisibility());

        // A function is added so that the function panel can open, and the main tab is selected
        // again.
        addFunction("walk");
        click(R.id.tabMain);
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            for (int j = 0; j < panels.length; j++) {
                // Each palette button must show only its own panel, so only the entry with i equal
                // to j is visible.
                assertEquals("after button " + i + ", panel " + j,
                        i == j ? View.VISIBLE : View.GONE, activity.findViewById(panels[j]).getVisibility());
            }
        }
        click(R.id.sensor_btn);
        // Pressing the sensor button again while its panel shows hides that panel.
        assertEquals(View.GONE, activity.findViewById(R.id.sensor_area).getVisibility());
    }

    @Test
    public void chipButtonsInsertAfterTheSelectedRowWithTheirEndRows() {
        click(R.id.chips_btn, R.id.dc_motor, R.id.servo, R.id.voice, R.id.dot_matrix, R.id.on, R.id.off,
                R.id.variable, R.id.calculate);
        click(R.id.delay_btn, R.id.delay);
        click(R.id.while_btn, R.id.while1, R.id.break1, R.id.loop);
        click(R.id.ifelse_btn, R.id.ifelse, R.id.rc5, R.id.rc8, R.id.rc12, R.id.rc10, R.id.contact, R.id.rand);
        click(R.id.sensor_btn, R.id.ir, R.id.magnetic, R.id.pir, R.id.tilt, R.id.color, R.id.newcolor);

        // Each chip goes in after the one before it, so the blocks nest and their ends close in
        // reverse order.
        assertEquals(Arrays.asList(-1, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 12, 13, 15, 18, 20, 22, 24, 26, 28,
                30, 32, 34, 36, 38, 40, 41, 39, 37, 35, 33, 31, 29, 27, 25, 23, 21, 19, 16, 17, 14, 11), types());
        // Rows are checked by position in the nested list; for example, row 11 is the Break end
        // row with no setting text.
        assertEquals("DC Motor|-    -    -    -", rowText(1));
        assertEquals("Break|", rowText(11));
        assertEquals("IR R/C 5|Port : 7  -", rowText(14));
        assertEquals("New Color Sensor|Port : 1  Red", rowText(25));
        assertEquals("Else|", rowText(38));
        // The if chip at row 13 sits inside the While block (type 10) and the Loop block (type
        // 13), so its depth lists those types in order.
        assertEquals(Arrays.asList(10, 13), activity.chipsList.get(13).getArrayDepth());

        // A single tap only selects the row; inserting after it puts the chip right below it.
        tap(1);
        // A single tap opens no dialog; it only selects the row.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
        click(R.id.chips_btn, R.id.on);
        assertEquals("ON|-    -    -    -    -", rowText(2));
        // The chip inserted after row 1 lands at row 2 and becomes the selected row.
        assertEquals(2, activity.roboAdapter.nSelectedRow);
        assertEquals("main|", rowText(0));
        // The header row holds no setting.
        assertNull(activity.chipsList.get(0).getSetting());
    }

    @Test
    public void breakOutsideAWhileIsRefused() {
        click(R.id.while_btn, R.id.loop);
        int count = activity.chipsList.size();

        // The only block is a Loop, so Break is refused: a warning dialog shows and no chip is
        // added.
        click(R.id.break1);

        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertEquals(string(R.string.msg_warning_break),
                ((TextView) warning.findViewById(R.id.alert_content)).getText().toString());
        assertEquals(count, activity.chipsList.size());
        warning.findViewById(R.id.btn_apply).performClick();
        assertFalse(warning.isShowing());
    }

    @Test
    public void functionPanelInsertsACallChipOnlyOnTheMainTab() {
        addFunction("walk");
        click(R.id.tabMain);
        click(R.id.func_btn);
        ViewGroup functions = activity.findViewById(R.id.func_add_area);
        // The panel holds one button for each function, so it has one here.
        assertEquals(1, functions.getChildCount());

        functions.getChildAt(0).performClick();
        idle();
        // On the main tab the function's button inserts a call chip of type 0, shown with the
        // function's name.
        assertEquals(Arrays.asList(-1, 0), types());
        assertEquals("walk|", rowText(1));

        // After switching to the function's tab, the same button gives a warning toast and the tab
        // keeps only its header.
        tabs().getChildAt(0).performClick();
        idle();
        functions.getChildAt(0).performClick();
        idle();
        assertEquals(string(R.string.msg_warning_function_cannot_create), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(-1), types());
    }

    @Test
    public void doubleTapOnACallChipOpensItsTabAndOnTheHeaderRenamesIt() {
        addFunction("walk");
        click(R.id.tabMain);
        click(R.id.func_btn);
        ((ViewGroup) activity.findViewById(R.id.func_add_area)).getChildAt(0).performClick();
        idle();

        // Double tapping the call chip switches to its function tab, whose header shows the
        // function's name.
        doubleTap(1);
        idle();
        assertEquals(0, activity.nSelectedTabIndex);
        assertEquals("walk|", rowText(0));

        doubleTap(0);
        // Double tapping the header opens the rename dialog; the new name reaches the header, the
        // tab title and the call chip on the main tab.
        enterName("run");
        assertEquals("run|", rowText(0));
        assertEquals("run", ((TextView) tabs().getChildAt(0).findViewById(R.id.tab_title)).getText().toString());
        click(R.id.tabMain);
        assertEquals("run|", rowText(1));
    }

    @Test
    public void editModeCopiesCutsPastesAndDeletesWholeBlocks() {
        click(R.id.chips_btn, R.id.on);
        click(R.id.while_btn, R.id.loop);
        tap(2);
        click(R.id.chips_btn, R.id.off);
        // Tapping the Loop row before adding OFF puts OFF inside the Loop, between the Loop row
        // (13) and its end row (14).
        assertEquals(Arrays.asList(-1, 5, 13, 6, 14), types());

        click(R.id.minimap_edit);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.minimap_linear).getVisibility());
        // In edit mode the header row has no toggle, so it cannot be checked.
        assertEquals(View.GONE, row(0).findViewById(R.id.toggle_area).getVisibility());
        // Checking the Loop row takes its whole block along.
        row(2).findViewById(R.id.toggle_on).performClick();
        click(R.id.copy_area);
        assertEquals(string(R.string.edit_btn_copy), ShadowToast.getTextOfLatestToast());
        tap(4);
        click(R.id.paste_area);
        // The copied block is pasted after the tapped end row, so Loop, OFF and its end appear
        // again at rows 5 to 7.
        assertEquals(Arrays.asList(-1, 5, 13, 6, 14, 13, 6, 14), types());
        // The pasted OFF at row 6 sits inside the pasted Loop, so its depth is just the Loop's
        // type 13.
        assertEquals(Arrays.asList(13), activity.chipsList.get(6).getArrayDepth());

        row(1).findViewById(R.id.toggle_on).performClick();
        click(R.id.cut_area);
        assertEquals(Arrays.asList(-1, 13, 6, 14, 13, 6, 14), types());
        tap(6);
        click(R.id.paste_area);
        // Cut removes the ON row, and pasting after row 6 puts it back at the end of the list.
        assertEquals(Arrays.asList(-1, 13, 6, 14, 13, 6, 14, 5), types());

        row(4).findViewById(R.id.toggle_on).performClick();
        click(R.id.delete_area);
        assertEquals(string(R.string.edit_btn_delete), ShadowToast.getTextOfLatestToast());
        // Checking the second Loop at row 4 takes rows 4 to 6 with it, so Delete leaves five rows.
        assertEquals(Arrays.asList(-1, 13, 6, 14, 5), types());

        click(R.id.done_area);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.minimap_edit).getVisibility());
        assertFalse(activity.roboAdapter.isSetMode);
        // After edit mode ends, the moved ON chip shows at row 4 with its default text.
        assertEquals("ON|-    -    -    -    -", rowText(4));
    }

    @Test
    public void undoAndRedoStepThroughTheChipsAdded() {
        click(R.id.undo);
        // Undo with nothing to undo gives a warning toast and no change.
        assertEquals(string(R.string.msg_warning_cannot_undo), ShadowToast.getTextOfLatestToast());

        click(R.id.chips_btn, R.id.on, R.id.off);
        assertEquals(Arrays.asList(-1, 5, 6), types());

        click(R.id.undo);
        assertEquals(Arrays.asList(-1, 5), types());
        click(R.id.undo);
        assertEquals(Arrays.asList(-1), types());
        // With every chip undone, the list shows just the header row.
        assertEquals(1, list().getAdapter().getCount());

        click(R.id.redo, R.id.redo);
        assertEquals(Arrays.asList(-1, 5, 6), types());
        assertEquals("OFF|-    -    -    -    -", rowText(2));
        click(R.id.redo);
        // A third redo, past the two steps available, gives a warning toast.
        assertEquals(string(R.string.msg_warning_cannot_redo), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void functionTabsAreAddedRenamedSwitchedAndDeleted() {
        addFunction("walk");
        assertEquals(1, tabs().getChildCount());
        // Adding a function opens its tab at index 0, and chips then go into that tab.
        assertEquals(0, activity.nSelectedTabIndex);
        assertEquals("walk|", rowText(0));
        click(R.id.chips_btn, R.id.on);

        // The name field keeps letters only and at most six of them.
        addFunction("jumping");
        assertEquals("jumpin", ((TextView) tabs().getChildAt(1).findViewById(R.id.tab_title)).getText().toString());
        for (String refused : new String[]{"main", "walk"}) {
            addFunction(refused);
            assertEquals(string(R.string.msg_warning_same_function), ShadowToast.getTextOfLatestToast());
            // A refused name leaves the dialog open, so it is dismissed by hand before the next
            // try.
            ShadowDialog.getLatestDialog().dismiss();
        }
        addFunction("");
        // An empty name leaves the dialog showing and adds no tab.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(2, tabs().getChildCount());

        // A long click on a tab opens the rename dialog for that tab.
        tabs().getChildAt(0).performLongClick();
        enterName("run");
        assertEquals("run", ((TextView) tabs().getChildAt(0).findViewById(R.id.tab_title)).getText().toString());

        tabs().getChildAt(0).performClick();
        idle();
        assertEquals("run|", rowText(0));
        assertEquals("ON|-    -    -    -    -", rowText(1));

        click(R.id.delete);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Delete asks for confirmation in a dialog titled with the selected tab's name.
        assertEquals("run", ((TextView) confirm.findViewById(R.id.alert_title)).getText().toString());
        confirm.findViewById(R.id.btn_apply).performClick();
        idle();
        assertEquals(1, tabs().getChildCount());
        // After "run" is deleted, "jumpin" moves to index 0.
        assertEquals("jumpin", ((TextView) tabs().getChildAt(0).findViewById(R.id.tab_title)).getText().toString());

        click(R.id.tabMain);
        // The main tab is selected as index -1.
        assertEquals(-1, activity.nSelectedTabIndex);
        assertEquals("main|", rowText(0));
    }

    @Test
    public void cViewShowsTheCTextOfTheTabAndBlocksChipButtons() {
        click(R.id.while_btn, R.id.loop);
        int countWithChips = list().getAdapter().getCount();

        click(R.id.viewer);
        assertTrue(list().getAdapter() instanceof CViewerAdapter);
        // The expected lines come from parsing the same chip list, so each shown row must equal
        // the parser's line at the same position.
        ArrayList<String> expected = new CViewerParsing(activity, activity.chipsList).roboChipParsing();
        assertEquals(expected.size(), list().getAdapter().getCount());
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            shown.add(((TextView) row(i).findViewById(R.id.name)).getText().toString());
        }
        assertEquals(expected, shown);
        assertTrue(shown.contains("int main ( void )"));
        // Opening the C view hides the panel that was open.
        assertEquals(View.GONE, activity.findViewById(R.id.while_area).getVisibility());

        click(R.id.chips_btn);
        assertEquals(string(R.string.msg_warning_cviewer_cannot_add_chip), ShadowToast.getTextOfLatestToast());
        // In the C view, a palette button gives a warning toast and its panel stays hidden, and
        // undo is refused too.
        assertEquals(View.GONE, activity.findViewById(R.id.chips_area).getVisibility());
        click(R.id.undo);
        assertEquals(string(R.string.msg_warning_cviewer_cannot_use), ShadowToast.getTextOfLatestToast());

        click(R.id.viewer);
        assertTrue(list().getAdapter() instanceof RoboAdapter);
        // Switching back restores the chip adapter with the same row count as before the C view,
        // and the Loop keeps its setting text "0".
        assertEquals(countWithChips, list().getAdapter().getCount());
        assertEquals("Loop|0", rowText(1));
    }
}
