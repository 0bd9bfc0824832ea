package com.student.ischool.framework.activity;

import android.app.LocalActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

/**
 * Base of the tab hosts: a frame activity that also owns a LocalActivityManager, so tab pages that
 * are activities (a TabCreateSpec with an intent) run embedded in it.
 */
public class TabBaseActivity extends IschoolFrameActivity {

    /**
     * The bundle key under which the embedded activities' states are saved.
     */
    private static final String STATES_KEY = "android:states";

    protected LocalActivityManager mLocalActivityManager;

    /**
     * An empty tab view; a tab host whose first tab view is one of these treats that tab as a
     * placeholder that has no page.
     */
    public static class DummyView extends View {
        public DummyView(Context context) {
            super(context);
        }

        public DummyView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }

    public TabBaseActivity() {
        // Created in the constructor so the manager exists before onCreate dispatches to it. In
        // single-activity mode, as under a TabHost, the page on screen is the resumed one; the
        // others stay alive, paused.
        mLocalActivityManager = new LocalActivityManagerBugFixed(this, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle states = savedInstanceState != null ? savedInstanceState.getBundle(STATES_KEY) : null;
        mLocalActivityManager.dispatchCreate(states);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mLocalActivityManager.dispatchResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle state = mLocalActivityManager.saveInstanceState();
        if (state != null) {
            outState.putBundle(STATES_KEY, state);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mLocalActivityManager.dispatchPause(isFinishing());
    }

    @Override
    protected void onStop() {
        super.onStop();
        mLocalActivityManager.dispatchStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mLocalActivityManager.dispatchDestroy(isFinishing());
    }

    public LocalActivityManager getLocalActivityManager() {
        return mLocalActivityManager;
    }
}
