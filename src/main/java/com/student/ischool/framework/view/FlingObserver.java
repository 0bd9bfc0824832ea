package com.student.ischool.framework.view;

import android.widget.AbsListView;

/**
 * Scroll-state hook of the list screens: pauses image loading while the list flings and resumes
 * it afterwards (the work is done by framework.loader.FlingObserver).
 */
public class FlingObserver {
    private static FlingObserver sInstance;

    private FlingObserver() {
    }

    public static synchronized FlingObserver getInstance() {
        if (sInstance == null) {
            sInstance = new FlingObserver();
        }
        return sInstance;
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        com.student.ischool.framework.loader.FlingObserver.getInstance().onScrollStateChanged(view, scrollState);
    }
}
