/*
 * Exits on a double back press: the first press shows a toast and records the time, and a second
 * press within 2000 ms finishes the activity and cancels the toast.
 */
package kr.co.brinoto.apps.smartrogic;

import android.app.Activity;
import android.widget.Toast;

public class ExitController {

    private Toast mToast;
    private Activity mActivity;
    private long mBackKeyPressedTime = 0;

    public ExitController(Activity activity) {
        mActivity = activity;
    }

    public void onBackPressed() {
        // Example: a press at 10000 ms records the time and shows the toast; a press at 11500 is
        // not after 12000, so the activity finishes.
        if(System.currentTimeMillis() > mBackKeyPressedTime + 2000)
        {
            mBackKeyPressedTime = System.currentTimeMillis();
            showGuide();
            return;
        }
        if(System.currentTimeMillis() <= mBackKeyPressedTime + 2000){
            mActivity.finish();
            // mToast is set here, because the first press always goes through showGuide.
            mToast.cancel();
        }
    }

    public void showGuide() {
        // The toast is created once and then reused, with only its text refreshed.
        if(mToast == null)
            mToast = Toast.makeText(mActivity, MainActivity.mMainActivity.getResources().getString(R.string.msg_exit), Toast.LENGTH_SHORT);
        else
            mToast.setText(MainActivity.mMainActivity.getResources().getString(R.string.msg_exit));
        mToast.show();
    }
}
