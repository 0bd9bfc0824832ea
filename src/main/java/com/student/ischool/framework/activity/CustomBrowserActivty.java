/*
 * Runs an activity whose behaviour comes from a factory class named in the launching intent.
 * onCreate builds that factory by reflection, passing this activity to its constructor. After
 * that, every lifecycle step, activity result, key event and login or logout callback is handed to
 * the factory. Activity results also go to the Sina SSO handler whenever SinaLoginTask holds one.
 */
package com.student.ischool.framework.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.student.ischool.framework.datafactory.AbstractCustomCreateFactory;
import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.ReflectHelper;
import com.student.ischool.login.LoginResponse;
import com.student.ischool.login.SinaLoginTask;

public class CustomBrowserActivty extends IschoolFrameActivity {
	
	/**
	 * Set once in onCreate, which throws if it is null, so the lifecycle and key methods call it
	 * without a null check.
	 */
	private AbstractCustomCreateFactory mCustomCreateFactory;
	
	/**
	 * The named factory class needs a constructor taking a CustomBrowserActivty, because that is
	 * the only signature onCreate asks ReflectHelper for.
	 */
	public static ISchoolIntent getLaunchMeIntent(Context context,String contentFactoryClass){
		ISchoolIntent intent = new ISchoolIntent();
		intent.setClass(context, CustomBrowserActivty.class);
		intent.setContentFactoryClass(contentFactoryClass);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A null result from the reflective creation is turned into a RuntimeException here,
		// rather than failing later in a lifecycle call.
		mCustomCreateFactory = (AbstractCustomCreateFactory) ReflectHelper.newInstance(ISchoolIntent.getContentFactoryClass(getIntent()), 
				new Class[]{CustomBrowserActivty.class}, new Object[]{this});
		if(null == mCustomCreateFactory){
			throw new RuntimeException("Your CustomCreateFactory must no be null");
		}
		// Runs after super.onCreate, so the base activity's setup is already in place when the
		// factory's create hook runs.
		mCustomCreateFactory.onActivityCreate(savedInstanceState);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The factory sees the result first. The static SSO handler then gets every result while
		// it is set, whatever the requestCode.
		mCustomCreateFactory.onActivityResult(requestCode, resultCode, data);
		if(SinaLoginTask.mSsoHandler != null){
			AspLog.v(TAG,"sinal sso authorizecallback");
			SinaLoginTask.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mCustomCreateFactory.onActivityPostCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mCustomCreateFactory.onActivityResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mCustomCreateFactory.onActivityPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mCustomCreateFactory.onActivityDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The factory gets the first chance at a key. Returning true consumes it; otherwise the
		// default handling, such as the back key, applies.
		if(mCustomCreateFactory.onKeyDown(keyCode, event)){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(mCustomCreateFactory.onKeyUp(keyCode, event)){
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	@Override
	public void onStartLogin() {
		// Unlike the lifecycle methods, the login and logout callbacks check for null and silently
		// drop the event when no factory exists.
		if(mCustomCreateFactory != null){
			mCustomCreateFactory.onStartLogin();
		}
	}

	@Override
	public void onLoginSuccess(LoginResponse response) {
		if(mCustomCreateFactory != null){
			mCustomCreateFactory.onLoginSuccess(response);
		}
	}

	@Override
	public void onLoginFail(String msg) {
		if(mCustomCreateFactory != null){
			mCustomCreateFactory.onLoginFail(msg);
		}
	}

	@Override
	public void onStartLogout() {
		if(mCustomCreateFactory != null){
			mCustomCreateFactory.onStartLogout();
		}
	}

	@Override
	public void onLogoutSuccess() {
		if(mCustomCreateFactory != null){
			mCustomCreateFactory.onLogoutSuccess();
		}
	}

	@Override
	public void onLogoutFail(String msg) {
		if(mCustomCreateFactory != null){
			mCustomCreateFactory.onLogoutFail(msg);
		}
	}
	
}
