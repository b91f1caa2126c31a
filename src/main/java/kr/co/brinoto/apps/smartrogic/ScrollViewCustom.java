package kr.co.brinoto.apps.smartrogic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that reports when scrolling stops. startScrollerTask (called on touch
 * up) checks the scroll position again after a short delay, and repeats until it no longer
 * changes; then the listener is called.
 */
public class ScrollViewCustom extends HorizontalScrollView {

    private static final int CHECK_DELAY_MILLIS = 100;

    public interface OnScrollStopListener {
        void onScrollStopped();
    }

    private OnScrollStopListener mOnScrollStopListener;
    private int mLastScrollX;

    private final Runnable mScrollerTask = new Runnable() {
        @Override
        public void run() {
            int scrollX = getScrollX();
            if (scrollX == mLastScrollX) {
                if (mOnScrollStopListener != null) {
                    mOnScrollStopListener.onScrollStopped();
                }
            } else {
                mLastScrollX = scrollX;
                postDelayed(mScrollerTask, CHECK_DELAY_MILLIS);
            }
        }
    };

    public ScrollViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollStopListner(OnScrollStopListener listener) {
        mOnScrollStopListener = listener;
    }

    public void startScrollerTask() {
        mLastScrollX = getScrollX();
        removeCallbacks(mScrollerTask);
        postDelayed(mScrollerTask, CHECK_DELAY_MILLIS);
    }
}
