/*
 * Robolectric tests that drive the landscape main screen through SettingActivity, LoadActivity and
 * their dialogs, then check the project files written under the app's external "save" folder and
 * the chips shown afterwards. Each test builds a fresh MainActivity. The helpers click views and
 * idle the main looper, so posted work finishes before the next lookup. Dialogs are always reached
 * as the latest one shown, so the helpers must be called in the order the screens open. Static
 * fields on the activities and Constants outlive each test and are cleared after it.
 */
package kr.co.brinoto.apps.smartrogic;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kr.co.brinoto.apps.smartrogic.dialog.FilePathDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** New, save, save as and open of projects, and the project browser, from the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ProjectTest {

    /** A program in the text MainActivity.makeStringForChips writes: one function and several chip types. */
    private static final String PROJECT = "RogicCode\n004\n"
            + "FUNCTION turn\n{\nDIRECTION\nON 1 F 10\nOFF\nOFF\nON 4 B 7\n\n}\n"
            + "MAIN\n{\n        CALL     turn\nDELAY    1.5\nVAR    a = 3\n"
            + "    LOOP    2\n    {\nPORT_ON    1  3  \n    }\nVOICE    2\n\n}\n";

    private MainActivity main;
    private File root;
    /**
     * Set by settings() and read by returnResult(), so returnResult() delivers the result to the
     * request of the Settings screen opened last.
     */
    private Intent settingRequest;

    @Before
    public void startApp() {
        // Set before the activity is built, so whatever the activity does with storage while
        // starting sees a mounted state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // as on a device
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The folder every test writes into; firstStartSaveOverSameNameStaysInSaveFolder checks
        // that the save path preference holds exactly this path.
        root = new File(main.getExternalFilesDir(null), "save");
    }

    @After
    public void resetStatics() {
        // These statics survive from one test to the next in the same JVM; without clearing them,
        // a later test could see an earlier project's name, folder or save flags.
        MainActivity.mMainActivity = null;
        SettingActivity.settingActivity = null;
        LoadActivity.loadActivity = null;
        Constants.mSaveFileName = null;
        Constants.mFilePath = null;
        Constants.mLoadFileName = null;
        Constants.mLoadExampleFile = null;
        Constants.FLAG_SAVE_IN_LOAD_DIALOG = false;
        Constants.FLAG_SAVE_IN_EXAMPLE_DIALOG = false;
        Constants.FLAG_SAVE_IN_NEW_PROJECT_DIALOG = false;
    }

    // ---- helpers ----

    private SettingActivity settings() {
        // Robolectric only records the activity started for a result, so the test takes the
        // recorded intent and builds SettingActivity from it itself.
        main.findViewById(R.id.setting).performClick();
        settingRequest = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(SettingActivity.class, settingRequest).setup().get();
    }

    /** Hands the finished SettingActivity's result back to the main screen, as the system does. */
    private void returnResult(SettingActivity setting) {
        // A result code and intent are read from the shadow, so SettingActivity must already have
        // finished when this runs.
        assertTrue(setting.isFinishing());
        shadowOf(main).receiveResult(settingRequest, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
        // Runs anything posted while the main screen handles the result, such as toasts, before
        // the caller asserts on them.
        ShadowLooper.idleMainLooper();
    }

    private LoadActivity browser(SettingActivity setting) {
        setting.findViewById(R.id.load_area).performClick();
        // The Load tap on Settings only records an intent; building LoadActivity from it gives a
        // live browser whose tiles can be read and tapped.
        return Robolectric.buildActivity(LoadActivity.class, shadowOf(setting).getNextStartedActivity()).setup().get();
    }

    private static Dialog dialog() {
        // Always the dialog shown most recently, so a click on it acts on whatever the previous
        // step opened.
        return ShadowDialog.getLatestDialog();
    }

    private static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        // Idling after the click lets posted handlers run, so the next dialog() call finds the
        // dialog this click opened.
        ShadowLooper.idleMainLooper();
    }

    private static void click(LoadActivity l, int id) {
        l.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Types into the dialog's text field and presses its apply button. */
    private static void enterName(String name) {
        Dialog d = dialog();
        ((EditText) d.findViewById(R.id.alert_content)).setText(name);
        click(d, R.id.btn_apply);
    }

    private static List<String> rows(Dialog filePath) {
        ListView list = filePath.findViewById(R.id.list_item_area);
        List<String> names = new ArrayList<>();
        // Adapter items are cast to String, so the names come back in the adapter's order.
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add((String) list.getAdapter().getItem(i));
        return names;
    }

    private static List<String> sorted(List<String> names) {
        // Comparisons sort both sides, so the tests do not depend on the order the folder listing
        // comes in.
        List<String> copy = new ArrayList<>(names);
        Collections.sort(copy);
        return copy;
    }

    private static void openRow(Dialog filePath, String name) {
        ListView list = filePath.findViewById(R.id.list_item_area);
        int i = rows(filePath).indexOf(name);
        // getView builds a fresh row with no recycled view; position and id are both passed as the
        // index.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    /** Settings → Save as → name → Save → FilePathDialog, entered into the given folders. */
    private SettingActivity saveAsUpTo(String name, String... folders) {
        SettingActivity setting = settings();
        setting.findViewById(R.id.save_as_area).performClick();
        // Types the name and applies; the second apply below is pressed on the dialog that this
        // step opens, and that press leads to FilePathDialog.
        enterName(name);
        click(dialog(), R.id.btn_apply);
        Dialog filePath = dialog();
        assertTrue(filePath instanceof FilePathDialog);
        // Each folder is opened inside the previous one, so ("a", "b") ends in a/b.
        for (String folder : folders) openRow(filePath, folder);
        return setting;
    }

    /** The browser's tiles in order: even ones in the upper row, odd ones in the lower. */
    private static List<String> tiles(LoadActivity l) {
        LinearLayout upper = l.findViewById(R.id.item_area_l), lower = l.findViewById(R.id.item_area_r);
        List<String> names = new ArrayList<>();
        // Tile i sits in row i % 2 at column i / 2. With five tiles the upper row holds 0, 2 and 4
        // and the lower row holds 1 and 3, so i = 3 reads child 1 of the lower row.
        for (int i = 0; i < upper.getChildCount() + lower.getChildCount(); i++) {
            names.add((String) (i % 2 == 0 ? upper : lower).getChildAt(i / 2).getTag());
        }
        return names;
    }

    private static void tap(LoadActivity l, String name) {
        int i = tiles(l).indexOf(name);
        // Fails with the list shown, instead of tapping at index -1.
        if (i < 0) fail(name + " not in " + tiles(l));
        LinearLayout row = l.findViewById(i % 2 == 0 ? R.id.item_area_l : R.id.item_area_r);
        row.getChildAt(i / 2).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Settings → Load → folders → tap the file → Load. */
    private LoadActivity open(String file, String... folders) {
        // A new Settings screen is opened each time, so settingRequest is replaced.
        LoadActivity l = browser(settings());
        for (String folder : folders) tap(l, folder);
        tap(l, file);
        // Tapping a file opens a dialog titled with its name; applying it starts the load.
        click(dialog(), R.id.btn_apply);
        return l;
    }

    private static void write(File file, String text) throws IOException {
        // Makes nested paths such as box/inner.rpj possible; a folder that already exists is fine,
        // since the return value is ignored.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    private String chipsJson() {
        Gson gson = new Gson();
        // Serialises the view for -1 and then for each tab index, prefixed by the tab titles, so
        // two strings are equal only when the titles and every view's chips match.
        StringBuilder s = new StringBuilder(gson.toJson(main.loadSelectedTabOnView(-1)));
        for (int i = 0; i < main.tabTitleList.size(); i++) s.append(gson.toJson(main.loadSelectedTabOnView(i)));
        return main.tabTitleList + s.toString();
    }

    // ---- tests ----

    @Test
    public void newProjectOpenEmptiesTheProject() throws IOException {
        write(new File(root, "robot.rpj"), PROJECT);
        open("robot.rpj");
        assertEquals(Arrays.asList("turn"), main.tabTitleList);

        SettingActivity setting = settings();
        setting.findViewById(R.id.new_area).performClick();
        // New on Settings first shows a warning, and the project is emptied only after it is
        // applied.
        assertEquals(main.getString(R.string.msg_warning_new_project),
                ((TextView) dialog().findViewById(R.id.alert_content)).getText().toString());
        click(dialog(), R.id.btn_apply);
        assertEquals(SettingActivity.RESULT_NEW_PROJECT, shadowOf(setting).getResultCode());
        returnResult(setting);

        // After the reset only the single "main" chip is left, there are no tab titles, no tab
        // views and no save name.
        assertEquals(1, main.chipsList.size());
        assertEquals("main", main.chipsList.get(0).getName());
        assertTrue(main.tabTitleList.isEmpty());
        assertEquals(0, ((LinearLayout) main.findViewById(R.id.add_area)).getChildCount());
        assertNull(Constants.getSaveFileName());
    }

    @Test
    public void saveWithoutNameAsksForOneAndWithNameSavesOverIt() throws IOException {
        SettingActivity setting = settings();
        setting.findViewById(R.id.save_area).performClick();
        // With no project name yet, Save shows the Save as dialog, which is cancelled here.
        assertEquals("Save as", ((TextView) dialog().findViewById(R.id.alert_title)).getText().toString());
        click(dialog(), R.id.btn_cancel);

        File robot = new File(root, "robot.rpj");
        write(robot, PROJECT);
        open("robot.rpj");
        // The file is deleted, so reading it later proves that Save wrote it again.
        assertTrue(robot.delete());

        setting = settings();
        setting.findViewById(R.id.save_area).performClick();
        // With a name known, Save asks about that file; apply and then Save in the next dialog
        // confirm it.
        assertTrue(((TextView) dialog().findViewById(R.id.alert_content)).getText().toString().contains("robot.rpj"));
        click(dialog(), R.id.btn_apply);
        click(dialog(), R.id.btn_save);
        assertEquals(SettingActivity.RESULT_SAVE_FILE_NAME, shadowOf(setting).getResultCode());
        returnResult(setting);

        assertEquals(PROJECT, read(robot));
        // The file name and the saved message are joined by two spaces.
        assertEquals("robot.rpj  " + main.getString(R.string.edit_btn_save), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveAsChecksTheNameAndBrowsesFolders() throws IOException {
        new File(root, "box").mkdirs();
        SettingActivity setting = settings();
        setting.findViewById(R.id.save_as_area).performClick();
        Dialog nameDialog = dialog();
        // An empty name is refused with a toast and the name dialog stays showing.
        enterName("");
        assertEquals(main.getString(R.string.edit_btn_name_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(nameDialog.isShowing());
        // Twelve letters entered, ten kept: "kl" is dropped, which gives abcdefghij.rpj below.
        enterName("abcdefghijkl");             // the field keeps 10 characters
        click(dialog(), R.id.btn_apply);

        Dialog filePath = dialog();
        TextView title = filePath.findViewById(R.id.alert_title);
        View back = filePath.findViewById(R.id.back);
        // At this point the save folder holds only the box folder.
        assertEquals(sorted(Arrays.asList("box")), sorted(rows(filePath)));
        openRow(filePath, "box");
        assertEquals("box", title.getText().toString());
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        // Back at the top level, the title is "SmartRogic" and the back button is hidden.
        assertEquals("SmartRogic", title.getText().toString());
        assertEquals(View.GONE, back.getVisibility());
        // New folder asks for a name; "sub" then appears next to box.
        click(filePath, R.id.btn_new);
        enterName("sub");
        assertEquals(sorted(Arrays.asList("box", "sub")), sorted(rows(filePath)));
        openRow(filePath, "sub");
        click(filePath, R.id.btn_save);
        returnResult(setting);

        File saved = new File(root, "sub/abcdefghij.rpj");
        // The project is empty, so the file holds only the header and the start of the MAIN block.
        assertTrue(read(saved).startsWith("RogicCode\n004\nMAIN\n{\n"));
        // The chosen folder becomes the current path, and the save name is kept without its
        // extension.
        assertEquals(new File(root, "sub").getPath(), Constants.mFilePath);
        assertEquals("abcdefghij", Constants.getSaveFileName());
    }

    @Test
    public void loadBrowsesFoldersOpensAProjectAndRefusesTheOpenOne() throws IOException {
        write(new File(root, "robot.rpj"), PROJECT);
        write(new File(root, "box/inner.rpj"), PROJECT);
        SettingActivity setting = settings();
        LoadActivity load = browser(setting);
        assertEquals(sorted(Arrays.asList("box", "robot.rpj")), sorted(tiles(load)));
        // Tapping a folder tile lists its contents; back returns to the top level and is hidden
        // there.
        tap(load, "box");
        assertEquals(sorted(Arrays.asList("inner.rpj")), sorted(tiles(load)));
        click(load, R.id.back);
        assertEquals(sorted(Arrays.asList("box", "robot.rpj")), sorted(tiles(load)));
        assertEquals(View.GONE, load.findViewById(R.id.back).getVisibility());
        tap(load, "robot.rpj");
        assertEquals("robot.rpj", ((TextView) dialog().findViewById(R.id.alert_title)).getText().toString());
        click(dialog(), R.id.btn_apply);

        assertTrue(load.isFinishing());
        assertTrue(setting.isFinishing());
        assertEquals("robot.rpj " + main.getString(R.string.msg_complete_load), ShadowToast.getTextOfLatestToast());
        // These are the main program's eight chip types in order; tapping the turn tab shows that
        // function's two chips instead.
        assertEquals(Arrays.asList(-1, 0, 9, 7, 13, 5, 14, 3), types(main.chipsList));
        LinearLayout tabs = main.findViewById(R.id.add_area);
        assertEquals("turn", ((TextView) tabs.getChildAt(0).findViewById(R.id.tab_title)).getText().toString());
        tabs.getChildAt(0).performClick();
        assertEquals(Arrays.asList(-1, 1), types(main.chipsList));

        // Opening the project that is already open is refused with a toast, and the browser stays
        // open.
        LoadActivity again = open("robot.rpj");
        assertEquals(main.getString(R.string.msg_load_current_project), ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
    }

    @Test
    public void browserEditModeCopiesCutsDeletesMovesAndRenames() throws IOException {
        write(new File(root, "a.rpj"), PROJECT);
        LoadActivity l = browser(settings());
        // New in the browser creates a folder named by the dialog.
        click(l, R.id.btn_new);
        enterName("box");
        assertEquals(sorted(Arrays.asList("box", "a.rpj")), sorted(tiles(l)));

        // copy a.rpj, paste in box, again (a clash: rename), and back in its own folder (" (1)")
        click(l, R.id.btn_setting);
        tap(l, "a.rpj");
        click(l, R.id.btn_copy);
        tap(l, "box");
        click(l, R.id.btn_paste);
        // The second paste clashes with the a.rpj just pasted; apply picks renaming, and "b" gives
        // b.rpj.
        click(l, R.id.btn_paste);
        click(dialog(), R.id.btn_apply);
        enterName("b");
        assertEquals(sorted(Arrays.asList("a.rpj", "b.rpj")), sorted(tiles(l)));
        click(l, R.id.back);
        // A copy pasted into its own folder is kept under the name with " (1)" appended.
        click(l, R.id.btn_paste);
        assertEquals(sorted(Arrays.asList("box", "a (1).rpj", "a.rpj")), sorted(tiles(l)));

        // cut a (1).rpj: refused in its own folder, pasted in box
        click(l, R.id.btn_setting);
        tap(l, "a (1).rpj");
        click(l, R.id.btn_cut);
        // A cut file pasted into its own folder is refused with the current-directory toast.
        click(l, R.id.btn_paste);
        assertEquals(main.getString(R.string.dialog_file_currentdirectory), ShadowToast.getTextOfLatestToast());
        tap(l, "box");
        click(l, R.id.btn_paste);
        assertEquals(sorted(Arrays.asList("a (1).rpj", "a.rpj", "b.rpj")), sorted(tiles(l)));

        // delete b.rpj after confirming, rename a (1).rpj to c
        click(l, R.id.btn_setting);
        tap(l, "b.rpj");
        // Delete removes the file only after its confirm dialog is applied.
        click(l, R.id.btn_delete);
        click(dialog(), R.id.btn_apply);
        click(l, R.id.btn_setting);
        tap(l, "a (1).rpj");
        // Rename keeps the .rpj extension: "c" gives c.rpj.
        click(l, R.id.btn_rename);
        enterName("c");
        assertEquals(sorted(Arrays.asList("a.rpj", "c.rpj")), sorted(tiles(l)));

        // move c.rpj up to the save folder through FilePathDialog
        click(l, R.id.btn_setting);
        tap(l, "c.rpj");
        click(l, R.id.btn_move);
        click(dialog(), R.id.btn_save);        // FilePathDialog opens at the save folder
        assertEquals(sorted(Arrays.asList("a.rpj")), sorted(tiles(l)));
        assertTrue(new File(root, "c.rpj").exists());

        // move a.rpj up too, where an a.rpj is: a name taken up there is refused, d moves it up
        click(l, R.id.btn_setting);
        tap(l, "a.rpj");
        click(l, R.id.btn_move);
        click(dialog(), R.id.btn_save);
        click(dialog(), R.id.btn_apply);       // change the name
        // Clears earlier toasts, so the check below sees only the toast from this name attempt.
        ShadowToast.reset();
        enterName("c");
        // "c" is refused because c.rpj was moved up to the save folder earlier.
        assertEquals(main.getString(R.string.dialog_file_samename), ShadowToast.getTextOfLatestToast());
        enterName("d");
        // After both moves the box folder is empty.
        assertTrue(tiles(l).isEmpty());
        assertEquals("RogicCode", read(new File(root, "d.rpj")).substring(0, 9));

        // cancel leaves edit mode
        click(l, R.id.btn_setting);
        // The setting button shows the edit buttons; cancel hides them and brings back the normal
        // buttons.
        assertEquals(View.VISIBLE, l.findViewById(R.id.edit_btn_area).getVisibility());
        click(l, R.id.btn_cancel);
        assertEquals(View.GONE, l.findViewById(R.id.edit_btn_area).getVisibility());
        assertEquals(View.VISIBLE, l.findViewById(R.id.btn_area).getVisibility());
    }

    @Test
    public void programWithFunctionsSavedAndOpenedAgainGivesTheSameChips() throws IOException {
        write(new File(root, "robot.rpj"), PROJECT);
        open("robot.rpj");
        String chips = chipsJson();

        returnResult(saveAsUp("copy"));
        // Saving the opened project writes text equal to the file it was loaded from.
        assertEquals(PROJECT, read(new File(root, "copy.rpj")));

        SettingActivity setting = settings();
        setting.findViewById(R.id.new_area).performClick();
        click(dialog(), R.id.btn_apply);
        returnResult(setting);
        open("copy.rpj");
        // After New and reopening the copy, every view's chips and the tab titles match those
        // taken from the first load.
        assertEquals(chips, chipsJson());
    }

    @Test
    public void loadAfterSavingFirstIntoAnotherFolderOpensTheChosenProject() throws IOException {
        write(new File(root, "robot.rpj"), PROJECT);
        write(new File(root, "box/walk.rpj"), PROJECT.replace("turn", "walk"));
        write(new File(root, "box/junk.rpj"), "junk");
        new File(root, "keep").mkdirs();
        open("robot.rpj");

        saveFirstThenLoad("walk.rpj");
        // Picking to save first writes the open project into keep before walk.rpj is loaded, and
        // the current path then becomes box.
        assertEquals(PROJECT, read(new File(root, "keep/robot.rpj")));
        assertEquals(Arrays.asList("walk"), main.tabTitleList);
        assertEquals(new File(root, "box").getPath(), Constants.mFilePath);

        saveFirstThenLoad("junk.rpj");         // a load that fails leaves nothing for a later save to load
        returnResult(saveAsUp("c"));
        // After the failed load of junk.rpj, Save as still saves c normally, as the toast shows.
        assertEquals("c.rpj  " + main.getString(R.string.edit_btn_save), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openingAFileThatIsNoProjectKeepsTheOpenOne() throws IOException {
        write(new File(root, "robot.rpj"), PROJECT);
        write(new File(root, "junk.rpj"), "junk");
        open("robot.rpj");
        open("junk.rpj");

        // A file without the project text is refused with a toast; the chips and tabs from
        // robot.rpj stay.
        assertEquals(main.getString(R.string.edit_btn_failed_load), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(-1, 0, 9, 7, 13, 5, 14, 3), types(main.chipsList));
        assertEquals(Arrays.asList("turn"), main.tabTitleList);
        // The save name is null afterwards, even though robot.rpj had been open.
        assertNull(Constants.getSaveFileName());
    }

    @Test
    public void browserOpensEmptyWhenStorageIsNotMounted() {
        // Unmounted only after the activity is built, and the browser then shows no tiles at all.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertTrue(tiles(browser(settings())).isEmpty());
    }

    // ---- rules and faults the project files rest on ----

    @Test
    public void firstStartSaveOverSameNameStaysInSaveFolder() throws IOException {
        // On first start the save path preference already points at the save folder.
        assertEquals(root.getPath(), main.getSharedPreferences(Constants.PREF_SAVE_FILE_PATH, 0)
                .getString(Constants.PREF_SAVE_FILE_PATH, null));
        File a = new File(root, "a.rpj");
        write(a, "old");
        SettingActivity setting = saveAsUpTo("a");
        click(dialog(), R.id.btn_save);
        click(dialog(), R.id.btn_apply);        // same name: save over it
        returnResult(setting);

        // The old file content "old" is replaced by project text.
        assertTrue(read(a).startsWith("RogicCode"));
    }

    @Test
    public void sameNameAsksToOverwriteChangeOrCancel() throws IOException {
        File inBox = new File(root, "box/a.rpj");
        write(inBox, "old");
        returnResult(saveAsUp("b"));           // the previous folder is now the save folder

        SettingActivity setting = saveAsUpTo("a", "box");
        click(dialog(), R.id.btn_save);
        // Saving into box, where a.rpj exists, asks whether to overwrite it.
        assertEquals(main.getString(R.string.msg_save_overlap),
                ((TextView) dialog().findViewById(R.id.alert_content)).getText().toString());
        click(dialog(), R.id.btn_cancel);
        // Cancel leaves no save-as name set, and Settings stays open.
        assertNull(setting.saveAsFileName);
        assertFalse(setting.isFinishing());

        setting = saveAsUpTo("a", "box");
        click(dialog(), R.id.btn_save);
        click(dialog(), R.id.btn_default);      // change name: the Save as dialog again
        assertEquals("Save as", ((TextView) dialog().findViewById(R.id.alert_title)).getText().toString());
        click(dialog(), R.id.btn_cancel);

        setting = saveAsUpTo("a", "box");
        click(dialog(), R.id.btn_save);
        click(dialog(), R.id.btn_apply);        // overwrite: into box, not the previous folder
        returnResult(setting);
        assertTrue(read(inBox).startsWith("RogicCode"));
        // The overwrite goes into box only; nothing named a.rpj is written to the save folder.
        assertFalse(new File(root, "a.rpj").exists());
    }

    @Test
    public void browserRefusesEmptySelectionsTakenNamesAndMovesIntoTheSameFolder() throws IOException {
        write(new File(root, "box/a.rpj"), PROJECT);
        LoadActivity l = browser(settings());
        click(l, R.id.btn_setting);
        // Copy with nothing selected is refused with a toast.
        click(l, R.id.btn_copy);
        assertEquals(main.getString(R.string.dialog_file_unselected), ShadowToast.getTextOfLatestToast());

        click(l, R.id.btn_cancel);
        click(l, R.id.btn_new);
        // "BOX" is refused next to the folder "box", so the name check ignores letter case.
        enterName("BOX");
        assertEquals(main.getString(R.string.dialog_file_samename), ShadowToast.getTextOfLatestToast());
        click(dialog(), R.id.btn_cancel);

        tap(l, "box");
        click(l, R.id.btn_setting);
        tap(l, "a.rpj");
        click(l, R.id.btn_move);
        // Moving a.rpj into box, the folder it is already in, is refused and the file stays where
        // it was.
        openRow(dialog(), "box");
        click(dialog(), R.id.btn_save);
        assertEquals(main.getString(R.string.dialog_currentpath), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(root, "box/a.rpj").exists());
    }

    /** Settings → Load → box → tap the file → Save → Save → FilePathDialog → keep → Save. */
    private void saveFirstThenLoad(String file) {
        SettingActivity setting = settings();
        LoadActivity l = browser(setting);
        tap(l, "box");
        tap(l, file);
        // Picks saving first in the dialog shown for the tapped file; the apply that follows leads
        // on to FilePathDialog.
        click(dialog(), R.id.btn_default);
        click(dialog(), R.id.btn_apply);
        // The keep folder must already exist at the top level of the save folder.
        openRow(dialog(), "keep");
        click(dialog(), R.id.btn_save);
        returnResult(setting);
    }

    private SettingActivity saveAsUp(String name) {
        // No folders are opened, so the project is saved in the folder FilePathDialog opens at.
        SettingActivity setting = saveAsUpTo(name);
        click(dialog(), R.id.btn_save);
        return setting;
    }

    private static List<Integer> types(List<kr.co.brinoto.apps.smartrogic.bean.RoboChipBean> chips) {
        List<Integer> types = new ArrayList<>();
        // Collects each chip's getType() in list order, so the tests compare chips by type
        // sequence.
        for (kr.co.brinoto.apps.smartrogic.bean.RoboChipBean chip : chips) types.add(chip.getType());
        return types;
    }
}
