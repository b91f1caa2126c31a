package kr.co.brinoto.apps.smartrogic.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows short toasts. Callable from any thread: off the main thread the toast is posted to the
 * main looper.
 */
public class MakeToast {

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public MakeToast(Context context) {
        mContext = context;
    }

    public void viewMessage(final String message) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
