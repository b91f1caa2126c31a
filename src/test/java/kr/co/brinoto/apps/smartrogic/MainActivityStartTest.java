/*
 * Starts MainActivity on its own, with no USB device attached, and checks its first screen and the
 * two-press back exit.
 */
package kr.co.brinoto.apps.smartrogic;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class MainActivityStartTest {

    @Test
    public void startsWithMainTabAndPalettes() {
        // setup() takes the activity through create, start and resume before any assertion.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(activity.getApplication() instanceof MainApplication);
        // The static MainActivity.mMainActivity, set during startup, refers to an activity on the
        // same application object.
        assertTrue(activity.getApplication() == MainActivity.mMainActivity.getApplication());
        ListView list = activity.findViewById(R.id.body_list);
        // The body list starts with one entry, the chip named "main".
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("main", activity.chipsList.get(0).getName());
        for (int id : new int[]{R.id.func_btn, R.id.chips_btn, R.id.delay_btn, R.id.while_btn,
                R.id.ifelse_btn, R.id.sensor_btn, R.id.dc_motor, R.id.download, R.id.viewer}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
    }

    @Test
    public void backLeavesOnlyOnASecondPressWithinTwoSeconds() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // A full press is a down event and then an up event. The first press only shows the exit
        // toast.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(activity.getString(R.string.msg_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // No time passes between the two presses here, so the second falls within the two-second
        // window and finishes the activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
