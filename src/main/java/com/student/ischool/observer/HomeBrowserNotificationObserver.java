/*
 * Listens for the "refresh_home" broadcast on behalf of either a fragment or an activity, and
 * refreshes that host, optionally after setting a new content URL. The constructor used decides
 * the host, and every method checks mFragment and mActivity for null and acts on whichever is set.
 * registerNotification must run before broadcasts can arrive, and unRegisterNotification pairs
 * with it.
 */
package com.student.ischool.observer;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.student.ischool.Manifest;
import com.student.ischool.framework.activity.BaseFrameActivity;
import com.student.ischool.framework.activity.ISchoolIntent;
import com.student.ischool.framework.fragment.BaseFragment;
import com.student.ischool.framework.observer.AbstractNotificationObserver;
import com.student.ischool.framework.util.IschoolUtil;

public class HomeBrowserNotificationObserver extends AbstractNotificationObserver {
	public HomeBrowserNotificationObserver(BaseFragment baseFragment) {
		super(baseFragment);
	}

	public HomeBrowserNotificationObserver(BaseFrameActivity baseFrameActivity) {
		super(baseFrameActivity);
	}

	@Override
	public void registerNotification() {
		IntentFilter filter = new IntentFilter(
				"refresh_home");
		if (mFragment != null)
			registerLocalReceiver(mFragment.getContext(), filter);
		if (mActivity != null)
			registerLocalReceiver(mActivity, filter);
	}

	/**
	 * From API 33 a runtime receiver needs an explicit export flag; RECEIVER_NOT_EXPORTED limits
	 * delivery to broadcasts from this app.
	 */
	private void registerLocalReceiver(Context context, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			// Below API 33 the app's signature permission keeps out other apps' broadcasts.
			context.registerReceiver(this, filter, Manifest.permission.OWN_BROADCAST, null);
	}

	@Override
	public void unRegisterNotification() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not registered
		// on that context, so this call must follow registerNotification.
		if (mFragment != null)
			mFragment.getContext().unregisterReceiver(this);
		if (mActivity != null)
			mActivity.unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null
				&& "refresh_home".equals(intent.getAction())) {
			String url = intent.getStringExtra("refresh_url");
			// A non-empty "refresh_url" extra is written into the host intent's content URL before
			// doRefresh runs. A missing or empty extra leaves the URL as it was.
			if (!IschoolUtil.isEmpty(url)){
				if (mFragment != null)
					ISchoolIntent.setContentUrl(mFragment.getIntent(), url);
				if (mActivity != null)
					ISchoolIntent.setContentUrl(mActivity.getIntent(), url);
			}
			if (mFragment != null){
				mFragment.doRefresh();
				// Only the fragment path is also flagged with setResumeRefresh(true); the activity
				// path just calls doRefresh.
				mFragment.setResumeRefresh(true);
			}
			if (mActivity != null)
				mActivity.doRefresh();
		}
	}
}
