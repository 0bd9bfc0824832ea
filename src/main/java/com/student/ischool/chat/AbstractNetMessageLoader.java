/*
 * Base list loader that ties a list screen to a broadcast action. When the activity is created it
 * sets up an edit title bar, passing this loader as its click listener, and registers a receiver
 * for the action the subclass returns. The receiver is unregistered on destroy. Each matching
 * broadcast calls startLoader, which is empty here, so a subclass overrides it to reload. A click
 * stores the view's Boolean tag as the "iseditmode" extra on the activity's intent and asks the
 * ListBrowserActivity to refresh.
 */
package com.student.ischool.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.student.ischool.framework.model.PageInfo;
import com.student.ischool.framework.activity.ListBrowserActivity;
import com.student.ischool.framework.datafactory.AsyncListDataLoader;
import com.student.ischool.framework.util.AspireUtils;
import com.student.ischool.titlebar.decorate.EditTitleBarDecorate;

/**
 * 封装了网络消息广播监听的ListView加载器
 */
public abstract class AbstractNetMessageLoader extends AsyncListDataLoader implements View.OnClickListener{
	protected BroadcastReceiver mMessageBroadcastReceiver;
	protected EditTitleBarDecorate mTitleDecorate;
		
	public AbstractNetMessageLoader(Activity activity,ListItemListener listener) {
		super(activity, listener);
	}
	
	public void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);
		mTitleDecorate = new EditTitleBarDecorate(this);
		mTitleDecorate.setup(mCallerActivity);
		registerMessageBroadcastReceiver();
	}
	
	/**
	 * Called for each matching broadcast; it does nothing unless a subclass overrides it.
	 */
	public void startLoader() {
		
	}
	
	public void onActivityDestroy(){
		super.onActivityDestroy();
		unregisterMessageBroadcastReceiver();
	}

	public void cancel() {
	}

	public PageInfo getPageInfo() {
		return null;
	}
	
	protected abstract String getActionName();
	
	@Override
	public void onClick(View v) {
		synchronized (AbstractNetMessageLoader.this) {
			// The view's tag must be a Boolean and the caller activity must be a
			// ListBrowserActivity, or the casts throw ClassCastException.
			mCallerActivity.getIntent().putExtra(
					"iseditmode", (Boolean)v.getTag());
			((ListBrowserActivity) mCallerActivity).notifyDataSetChanged();
		}
	}
	
	private void registerMessageBroadcastReceiver(){
		String action = getActionName();
		// A null or empty action means no receiver is registered, and the field stays null, so
		// unregistering on destroy is skipped.
		if(!AspireUtils.isEmpty(action)){
			mMessageBroadcastReceiver = new MessageBroadcastReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(action);
			mCallerActivity.registerReceiver(mMessageBroadcastReceiver, filter);
		}
	}

	private void unregisterMessageBroadcastReceiver() {
		if (mMessageBroadcastReceiver != null) {
			mCallerActivity.unregisterReceiver(mMessageBroadcastReceiver);
		}
	}
	
	private class MessageBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action=null;
            // A null intent leaves the action null, which never equals the registered action, so
            // nothing is loaded.
            if(intent!=null)action=intent.getAction();
            if(getActionName().equals(action)){
            	startLoader();
            }
		}
		
	}
}
