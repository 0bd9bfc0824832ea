/*
 * Base for broadcast receivers owned by an activity or a fragment. Each constructor stores only
 * its own owner, and subclasses supply onReceive plus their own registration and unregistration.
 */
package com.student.ischool.framework.observer;

import android.content.BroadcastReceiver;

import com.student.ischool.framework.activity.BaseFrameActivity;
import com.student.ischool.framework.fragment.BaseFragment;

/**
 * mmframework Observer
 */
public abstract class AbstractNotificationObserver extends BroadcastReceiver {
    /**
     * Set only by the activity constructor; null when built for a fragment.
     */
    protected BaseFrameActivity mActivity;
    
    /**
     * Set only by the fragment constructor; null when built for an activity.
     */
    protected BaseFragment mFragment;
    
    /**
     * mmframework Observer
     * @param activity
     */
    public AbstractNotificationObserver(BaseFrameActivity activity) {
        mActivity = activity;
    }
    
    /**
     * mmframework Observer
     * @param fragment
     */
    public AbstractNotificationObserver(BaseFragment fragment) {
        mFragment = fragment;
    }
    
    public abstract void registerNotification();

    public abstract void unRegisterNotification();
}
