package com.student.ischool.framework.loader;

import android.content.Context;
import android.widget.AbsListView;

import com.bumptech.glide.Glide;
import com.student.ischool.framework.util.AspLog;

/**
 * Pauses image loading while a list flings and resumes it when the list slows down or stops, so
 * rows flying past do not start loads.
 */
public class FlingObserver {
    private static final String TAG = "FlingObserver";

    private static FlingObserver sInstance;

    private boolean mFlinging = false;

    private FlingObserver() {
    }

    public static synchronized FlingObserver getInstance() {
        if (sInstance == null) {
            sInstance = new FlingObserver();
        }
        return sInstance;
    }

    /**
     * 是否正在快速滑动
     */
    public boolean isFlinging() {
        return mFlinging;
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (view == null) {
            return;
        }
        Context context = view.getContext();
        try {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                if (!mFlinging) {
                    mFlinging = true;
                    Glide.with(context).pauseRequests();
                }
            } else if (mFlinging) {
                mFlinging = false;
                Glide.with(context).resumeRequests();
            }
        } catch (Exception e) {
            // Glide refuses a destroyed activity; the list is going away then.
            mFlinging = false;
            AspLog.w(TAG, "onScrollStateChanged fail, e=" + e);
        }
    }
}
