/*
 * Drives the settings screens under Robolectric in a 1280x800 landscape configuration. Each screen
 * is started from the intent the app itself queued: MainActivity is built, its setting button is
 * pressed, and the requested activity is built from that intent. Taps and swipes are sent as real
 * MotionEvents to the root view, and the main looper is idled between steps so that layout and
 * posted work settle before the next one. Dialogs are reached through ShadowDialog's latest
 * dialog, and the lock is read back from the PREF_JSON_LOCK shared preference. Static activity
 * references and Constants fields that outlive one test are cleared after each test.
 */
package kr.co.brinoto.apps.smartrogic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import kr.co.brinoto.apps.smartrogic.bean.LockBean;
import kr.co.brinoto.apps.smartrogic.bean.RoboChipBean;
import kr.co.brinoto.apps.smartrogic.tutorial.HelpViewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings menus reached from the app's start: examples, the teacher lock, language, help and
 * about.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class SettingsMenuTest {

    /**
     * Built on the first openSettings call and reused by later calls in the same test, so a second
     * visit to Settings comes from the same main screen whose project earlier steps changed.
     */
    private MainActivity main;

    /**
     * The static activity fields and the Constants save and load fields outlive a single test, so
     * they are set back here before the next test builds its screens.
     */
    @After
    public void tearDown() {
        SettingActivity.settingActivity = null;
        ExampleActivity.exampleActivity = null;
        LocaleActivity.localeActivity = null;
        MainActivity.mMainActivity = null;
        Constants.FLAG_SAVE_IN_EXAMPLE_DIALOG = false;
        Constants.mSaveFileName = null;
        Constants.mFilePath = null;
        Constants.mLoadExampleFile = null;
        // A language test changes the default locale, and this resets it so the next test does not
        // inherit that locale.
        Locale.setDefault(Locale.US);
    }

    /** Starts MainActivity once, presses its setting button and starts the SettingActivity asked for. */
    private SettingActivity openSettings() {
        if (main == null) {
            // setup runs create, start, resume and the first layout, so the setting button exists
            // and can be clicked.
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        main.findViewById(R.id.setting).performClick();
        // The click only records an intent in the shadow, and next builds the activity from that
        // intent.
        return next(main, SettingActivity.class);
    }

    /** Takes the started intents off the queue up to the first one for {@code type}; null if none. */
    private static Intent started(Activity from, Class<?> type) {
        // Each getNextStartedActivity call removes one intent, so intents before the match are
        // dropped for good, and intents with no component are skipped.
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) return i;
        }
        return null;
    }

    /** Starts the activity of {@code type} that {@code from} has just asked for. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = started(from, type);
        // Fails the test here when the expected screen was never asked for, instead of building an
        // activity from a null intent.
        assertNotNull(intent);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Lets pending layout passes run, the way the screen settles between two taps. */
    private static void settle() {
        // Advances the main looper clock by 50 ms and runs the tasks that come due in that span.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    /** Scrolls v into sight, then a finger pressed and lifted on its centre, sent to its window. */
    private static void touch(View v) {
        settle();
        // The immediate flag asks scrolling parents to bring the whole view on screen at once, so
        // a tile below the fold gets a location inside the window before its centre is computed.
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        settle();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The same x is passed as start and end, so drag sends only a down and an up. For a view
        // at (100, 40) sized 200x80, both events land at (200, 80).
        drag(v.getRootView(), at[0] + v.getWidth() / 2f, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f);
    }

    /** A finger pressed at (fromX, y), moved in steps to (toX, y) and lifted, in root's window. */
    private static void drag(View root, float fromX, float toX, float y) {
        long t = SystemClock.uptimeMillis();
        // A tap gets no move steps and a swipe gets five, so a swipe is one down, five moves and
        // one up.
        int steps = fromX == toX ? 0 : 5;
        for (int i = 0; i <= steps + 1; i++) {
            // With steps 5, i = 0 is the down, i = 1 to 5 are moves and i = 6 is the up. With
            // steps 0, i = 0 is the down and i = 1 is the up.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i > steps ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Math.min holds the up at toX, and Math.max avoids dividing by zero on a tap. From
            // 900 to 100 in five steps, the moves fall at 740, 580, 420, 260 and 100.
            float x = fromX + (toX - fromX) * Math.min(i, steps) / Math.max(steps, 1);
            // All events share one down time, and each event time is 20 ms later than the last,
            // which makes one gesture with a measurable speed. The last argument is the meta
            // state.
            MotionEvent e = MotionEvent.obtain(t, t + 20 * i, action, x, y, 0);
            root.dispatchTouchEvent(e);
            // obtain takes events from a shared pool, so each one is handed back once it has been
            // dispatched.
            e.recycle();
        }
        // Runs what the gesture posted, such as the click that a View posts when the finger is
        // lifted.
        ShadowLooper.idleMainLooper();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Types into the password dialog's fields (null leaves a field alone) and presses OK. */
    private static void enter(Dialog dialog, String old, String pass, String confirm) {
        // A null argument leaves that field as it was, so the same dialog can be filled again
        // after a refused try, changing only the fields given.
        if (old != null) ((TextView) dialog.findViewById(R.id.old_pass_content)).setText(old);
        if (pass != null) ((TextView) dialog.findViewById(R.id.new_pass_content)).setText(pass);
        if (confirm != null) ((TextView) dialog.findViewById(R.id.confirm_pass_content)).setText(confirm);
        dialog.findViewById(R.id.btn_apply).performClick();
        settle();
    }

    /**
     * Both this text and the saved file are trimmed, so they compare equal even when only
     * surrounding whitespace differs.
     */
    private String raw(int id) throws Exception {
        try (InputStream in = main.getResources().openRawResource(id)) {
            return new String(in.readAllBytes(), "UTF-8").trim();
        }
    }

    private static LockBean storedLock(Activity activity) {
        // The file name and the key are the same string. A missing entry reads as the text null
        // and maps to no lock, and so does a stored text null.
        String json = activity.getSharedPreferences("PREF_JSON_LOCK", 0).getString("PREF_JSON_LOCK", "null");
        return json.equals("null") ? null : new Gson().fromJson(json, LockBean.class);
    }

    /** The title bar is released; image taps stay ignored until its 300 ms reset thread has run. */
    private static void back(ExampleActivity examples) {
        touch(examples.findViewById(R.id.title_area));
        // Waits at most 5 s of real time, yielding so the app's reset thread can run. After the
        // timeout it returns even if the flag is still set, and the next assertion then fails.
        long end = System.currentTimeMillis() + 5000;
        // The field is private, so it is read by reflection, and the boxed value is cast to
        // Boolean.
        while ((Boolean) ReflectionHelpers.getField(examples, "isBackPressed") && System.currentTimeMillis() < end) {
            Thread.yield();
        }
    }

    /** Opens the examples from Settings, then taps a menu tile and a tile on the page it opens. */
    private static ExampleActivity openExample(SettingActivity settings, int menuTile, int tile) {
        // Each touch settles the looper first, so the page a tile opens has been laid out before a
        // tile on it is tapped.
        touch(settings.findViewById(R.id.example_area));
        ExampleActivity examples = next(settings, ExampleActivity.class);
        touch(examples.findViewById(menuTile));
        touch(examples.findViewById(tile));
        return examples;
    }

    @Test
    public void exampleWithRemoteKeyLoadsIntoMainScreen() {
        SettingActivity settings = openSettings();
        touch(settings.findViewById(R.id.example_area));
        ExampleActivity examples = next(settings, ExampleActivity.class);
        assertEquals("Example Project", text(examples, R.id.alert_title));

        // Tile 9 opens the old examples page, and tile 1 there opens one of its steps. Each back
        // then climbs one level, as the titles show.
        touch(examples.findViewById(R.id.exam_img9));
        assertEquals("Old Example Project", text(examples, R.id.alert_title));
        touch(examples.findViewById(R.id.exam_img1));
        assertEquals("Old Project : Step01", text(examples, R.id.alert_title));
        back(examples);
        assertEquals("Old Example Project", text(examples, R.id.alert_title));
        back(examples);
        assertEquals("Example Project", text(examples, R.id.alert_title));

        touch(examples.findViewById(R.id.exam_img2));
        assertEquals("Example Project : Step02", text(examples, R.id.alert_title));
        touch(examples.findViewById(R.id.exam_img1));
        // Tapping a step's tile opens the key choice dialog. For this example its linear2 row is
        // hidden, so check2 is the choice that can be made.
        Dialog keys = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, keys.findViewById(R.id.linear2).getVisibility());
        keys.findViewById(R.id.check2).performClick();
        keys.findViewById(R.id.btn_apply).performClick();
        // OK on the key dialog brings up another dialog, and that dialog's OK loads the example.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_apply).performClick();

        // step02_01_kartbot_ir5: the 5-key remote's chips, not the 8-key ones of the preselected key
        boolean ir5 = false;
        // Every chip is scanned because the remote chip may sit at any position, and |= keeps a
        // match once one is found.
        for (RoboChipBean chip : main.chipsList) ir5 |= chip.getName().equals("IR R/C 5");
        assertTrue(ir5);
        // Loading finishes both the examples screen and Settings, leaving the main screen in
        // front.
        assertTrue(settings.isFinishing());
        assertTrue(examples.isFinishing());
    }

    @Test
    public void exampleSaveKeepsOpenProjectBeforeLoading() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);   // as on a device
        // The first load puts a project on the main screen, so the second example has an open
        // project to save first.
        openExample(openSettings(), R.id.exam_img1, R.id.exam_img3);                // step01_03_housebot
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_apply).performClick();   // Load
        // Opens Settings again from the same MainActivity, whose chips now hold housebot.
        SettingActivity settings = openSettings();
        ExampleActivity examples = openExample(settings, R.id.exam_img1, R.id.exam_img4);   // helicopterbot
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_default).performClick();   // Save
        // Choosing Save finishes the examples screen before the save name is asked for.
        assertTrue(examples.isFinishing());

        Dialog saveAs = ShadowDialog.getLatestDialog();
        ((TextView) saveAs.findViewById(R.id.alert_content)).setText("mine");
        saveAs.findViewById(R.id.btn_apply).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_apply).performClick();   // Save mine.rpj
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_save).performClick();    // in the save folder
        assertTrue(settings.isFinishing());

        // Robolectric does not pass a finished activity's result back by itself, so the Settings
        // result code and intent are handed to main as if Settings had returned.
        shadowOf(main).receiveResult(new Intent(main, SettingActivity.class),
                shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        // the open project, housebot, is in mine.rpj; the main screen now shows helicopterbot
        File saved = new File(main.getExternalFilesDir(null), "save/mine.rpj");
        // The saved file must match the raw resource of the housebot example, so the project is
        // written as it was before the new load.
        assertEquals(raw(R.raw.step01_03_housebot_none), new String(Files.readAllBytes(saved.toPath())).trim());
        assertEquals("Loop", main.chipsList.get(1).getName());
    }

    @Test
    public void teacherLockKeepsLoadRowAndChosenStepShut() {
        SettingActivity settings = openSettings();
        touch(settings.findViewById(R.id.load_area));
        assertNotNull(started(settings, LoadActivity.class));   // open before the lock
        touch(settings.findViewById(R.id.pass_area));
        // A first password needs only the new and confirm fields. Afterwards the row's label shows
        // the lock_pass_unused text.
        enter(ShadowDialog.getLatestDialog(), null, "abcd", "abcd");
        assertEquals(settings.getString(R.string.lock_pass_unused), text(settings, R.id.pass_text));

        touch(settings.findViewById(R.id.lock_area));
        // Opening the lock menu first asks for the current password, and the step list dialog
        // appears after it is accepted.
        enter(ShadowDialog.getLatestDialog(), "abcd", null, null);
        Dialog lock = ShadowDialog.getLatestDialog();
        ExpandableListView list = lock.findViewById(R.id.lock_new_step_list);
        // Lets the list lay out its rows, because getChildAt has nothing for rows that are not yet
        // laid out.
        settle();
        // Nothing above group 0 is expanded, so child view 0 is its row.
        list.getChildAt(0).findViewById(R.id.group_check).performClick();   // Load
        list.expandGroup(2);                                                 // new steps
        settle();
        // getChildAt counts from the first visible row, so the flat position of group 2's child 1
        // is turned into a visible index. Children count from 0, so child 1 is Step 02.
        list.getChildAt(list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 1))
                - list.getFirstVisiblePosition()).findViewById(R.id.child_name).performClick();   // Step 02
        lock.findViewById(R.id.btn_apply).performClick();

        LockBean stored = storedLock(settings);
        // The choices are stored by index: listCheck 0 for the Load row, and newStepCheck 1 for
        // Step 02, with Step 01 at index 0 left open.
        assertTrue(stored.getListCheck().get(0));
        assertTrue(stored.getNewStepCheck().get(1));
        assertFalse(stored.getNewStepCheck().get(0));

        touch(settings.findViewById(R.id.load_area));
        // The same Load row that started LoadActivity before the lock now starts nothing.
        assertNull(started(settings, LoadActivity.class));

        touch(settings.findViewById(R.id.example_area));
        ExampleActivity examples = next(settings, ExampleActivity.class);
        // Tile 2 is Step 02. While it is locked the title stays on the menu, but tile 1's unlocked
        // Step01 still opens.
        assertEquals(View.VISIBLE, examples.findViewById(R.id.lock_img2).getVisibility());
        touch(examples.findViewById(R.id.exam_img2));
        assertEquals("Example Project", text(examples, R.id.alert_title));
        touch(examples.findViewById(R.id.exam_img1));
        assertEquals("Example Project : Step01", text(examples, R.id.alert_title));
    }

    @Test
    public void passwordRulesRefuseShortMismatchedAndWrongOnes() {
        SettingActivity settings = openSettings();
        touch(settings.findViewById(R.id.lock_area));
        // With no password set, the lock row only shows a toast asking for one.
        assertEquals(settings.getString(R.string.lock_pass_ask), ShadowToast.getTextOfLatestToast());

        touch(settings.findViewById(R.id.pass_area));
        Dialog make = ShadowDialog.getLatestDialog();
        // abc is refused while abcd passes the length rule, so four letters is the shortest length
        // that gets through here.
        enter(make, null, "abc", "abc");
        assertEquals(settings.getString(R.string.lock_pass_letter), ShadowToast.getTextOfLatestToast());
        enter(make, null, "abcd", "abce");
        assertEquals(settings.getString(R.string.lock_pass_discord), ShadowToast.getTextOfLatestToast());
        // A refused entry keeps the dialog open and stores nothing.
        assertTrue(make.isShowing());
        assertNull(storedLock(settings));
        // A 13-letter entry is stored as its first 12 letters, so longer text is cut rather than
        // refused.
        enter(make, null, "abcdefghijklm", "abcdefghijklm");
        assertEquals("abcdefghijkl", storedLock(settings).getPasssword());

        touch(settings.findViewById(R.id.passchange_area));
        Dialog change = ShadowDialog.getLatestDialog();
        // A wrong old password leaves the stored one in place. Giving the stored 12 letters then
        // replaces it with efgh.
        enter(change, "wxyz", "efgh", "efgh");
        assertEquals(settings.getString(R.string.lock_pass_wrong), ShadowToast.getTextOfLatestToast());
        enter(change, "abcdefghijkl", "efgh", "efgh");
        assertEquals("efgh", storedLock(settings).getPasssword());

        touch(settings.findViewById(R.id.pass_area));
        Dialog remove = ShadowDialog.getLatestDialog();
        // With a password set, the pass row removes it. A wrong current password leaves the dialog
        // open, and the right one clears the stored lock.
        enter(remove, "abcd", null, null);
        assertTrue(remove.isShowing());
        enter(remove, "efgh", null, null);
        assertNull(storedLock(settings));
        assertEquals(settings.getString(R.string.lock_pass_used), text(settings, R.id.pass_text));
        // Once no password is stored, the change row is hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.passchange_area).getVisibility());
    }

    @Test
    public void languagePickIsStoredAndShownOnSettings() {
        SettingActivity settings = openSettings();
        // Read before the switch, to compare with the same label afterwards.
        String english = text(settings, R.id.pass_text);
        touch(settings.findViewById(R.id.locale_area));
        LocaleActivity locale = next(settings, LocaleActivity.class);
        ListView languages = locale.findViewById(R.id.listview);

        // performItemClick with a null view still reaches the list's item listener for that
        // position.
        languages.performItemClick(null, 0, 0);   // en, the current one
        assertEquals(locale.getString(R.string.dialog_language), ShadowToast.getTextOfLatestToast());
        assertFalse(locale.isFinishing());

        // Picking another language stores its code and finishes both the language screen and
        // Settings.
        languages.performItemClick(null, 1, 1);   // ko
        assertTrue(locale.isFinishing());
        assertTrue(settings.isFinishing());
        assertEquals("ko", locale.getSharedPreferences("PREF_LANGUAGE", 0).getString("PREF_LANGUAGE", null));

        // A device configuration change puts the resources back to the system language; Settings
        // must take the stored choice again (it once read it from the PREF_JSON_LOCK file).
        RuntimeEnvironment.setQualifiers("en");
        // Presses main's setting button again and builds a new SettingActivity under the en
        // qualifiers.
        SettingActivity again = openSettings();
        // The resources' locale follows the stored code, not the qualifier.
        assertEquals("ko", again.getResources().getConfiguration().locale.getLanguage());
        assertEquals(again.getString(R.string.lock_pass_used), text(again, R.id.pass_text));
        assertNotEquals(english, text(again, R.id.pass_text));
    }

    @Test
    public void helpPagesSwipeAndJumpFromTitleList() {
        SettingActivity settings = openSettings();
        touch(settings.findViewById(R.id.i_area));
        HelpViewer help = next(settings, HelpViewer.class);
        ViewPager pager = help.findViewById(R.id.viewpager);
        assertEquals("1", text(help, R.id.current_count));
        // The labels count pages from 1, and the pager holds 35 pages.
        assertEquals("35", text(help, R.id.max_count));

        int[] at = new int[2];
        pager.getLocationInWindow(at);
        // A swipe from 90% to 10% of the pager's width at mid height turns one page forward. On a
        // 1000-pixel pager at x 0 it runs from 900 to 100.
        drag(pager.getRootView(), at[0] + pager.getWidth() * 0.9f, at[0] + pager.getWidth() * 0.1f,
                at[1] + pager.getHeight() / 2f);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2", text(help, R.id.current_count));

        help.findViewById(R.id.button_list).performClick();
        Dialog list = ShadowDialog.getLatestDialog();
        ListView titles = list.findViewById(R.id.help_title);
        // There is one title row per page, so row 34 is the last of the 35 pages.
        assertEquals(pager.getAdapter().getCount(), titles.getAdapter().getCount());
        titles.performItemClick(null, 34, 34);
        assertEquals(34, pager.getCurrentItem());
        // The count shows position plus one, so item 34 reads 35. Choosing a title also closes the
        // list.
        assertEquals("35", text(help, R.id.current_count));
        assertFalse(list.isShowing());

        help.findViewById(R.id.button_close).performClick();
        assertTrue(help.isFinishing());
    }

    @Test
    @Config(qualifiers = "+fr")
    public void helpPageEightOpensInALanguageWithoutItsOwnPictures() {
        SettingActivity settings = openSettings();
        touch(settings.findViewById(R.id.i_area));
        HelpViewer help = next(settings, HelpViewer.class);
        // Only the count is asserted, so the test shows that item 7 opens as page 8 under French
        // resources without an error.
        help.findViewById(R.id.button_list).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.help_title)).performItemClick(null, 7, 7);
        assertEquals("8", text(help, R.id.current_count));
    }

    @Test
    public void aboutShowsVersionAndCopyrightDialog() {
        SettingActivity settings = openSettings();
        // The version label shows the build's version name.
        assertEquals(BuildConfig.VERSION_NAME, text(settings, R.id.version));
        touch(settings.findViewById(R.id.x_area));
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals("CopyRight", ((TextView) about.findViewById(R.id.alert_title)).getText().toString());
        // The dismiss area closes the dialog.
        about.findViewById(R.id.dismissArea).performClick();
        assertFalse(about.isShowing());
    }
}
