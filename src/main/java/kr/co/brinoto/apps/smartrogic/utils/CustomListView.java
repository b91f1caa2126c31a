package kr.co.brinoto.apps.smartrogic.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A ListView that tells a single tap on a row from a double tap. It listens to item clicks, so
 * views inside a row that handle their own clicks keep them. A tap is reported as single once the
 * double-tap timeout passes without a second tap on the same row; a second tap on the same row
 * within it is reported as a double tap instead.
 */
public class CustomListView extends ListView {

    public interface OnItemTapLister {
        void OnSingleTap(AdapterView<?> parent, View view, int position, long id);

        void OnDoubleTap(AdapterView<?> parent, View view, int position, long id);
    }

    private OnItemTapLister mTapListener;
    private PendingTap mPendingTap;

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemTap(parent, view, position, id);
            }
        });
    }

    public void setOnItemTapListener(OnItemTapLister listener) {
        mTapListener = listener;
    }

    private void onItemTap(AdapterView<?> parent, View view, int position, long id) {
        PendingTap first = mPendingTap;
        if (first != null) {
            removeCallbacks(first);
            mPendingTap = null;
            if (first.position == position) {
                if (mTapListener != null) {
                    mTapListener.OnDoubleTap(parent, view, position, id);
                }
                return;
            }
            // A tap on another row: the first one was a single tap.
            first.run();
        }
        mPendingTap = new PendingTap(parent, view, position, id);
        postDelayed(mPendingTap, ViewConfiguration.getDoubleTapTimeout());
    }

    private class PendingTap implements Runnable {
        final AdapterView<?> parent;
        final View view;
        final int position;
        final long id;

        PendingTap(AdapterView<?> parent, View view, int position, long id) {
            this.parent = parent;
            this.view = view;
            this.position = position;
            this.id = id;
        }

        @Override
        public void run() {
            if (mPendingTap == this) {
                mPendingTap = null;
            }
            if (mTapListener != null) {
                mTapListener.OnSingleTap(parent, view, position, id);
            }
        }
    }
}
