/*
 * Runs an activity that shows one fragment supplied by a factory named in the launching intent.
 * onCreate creates the factory by reflection and puts its fragment into R.id.frameview, tagged
 * with the factory's fragment name. getCurrentFragment uses that same tag to find the fragment
 * again, and key events go to it when it is a BaseFragment. Lifecycle, activity-result and login
 * or logout callbacks are forwarded to the factory.
 */
package com.student.ischool.framework.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.student.ischool.R;
import com.student.ischool.framework.datafactory.AbstractFragmentCreateFactory;
import com.student.ischool.framework.fragment.BaseFragment;
import com.student.ischool.framework.util.ReflectHelper;
import com.student.ischool.login.LoginResponse;

public class FragmentBrowserActivity extends IschoolFrameActivity {

	/**
	 * Created in onCreate and never null afterwards, since a null result throws there.
	 */
	private AbstractFragmentCreateFactory mFragmentCreateFactory;
	
	
	/**
	 * The factory class named here must have a constructor taking a FragmentBrowserActivity, the
	 * signature requested in onCreate.
	 */
	public static ISchoolIntent getLaunchMeIntent(Context context,String contentFactoryClass){
		ISchoolIntent intent = new ISchoolIntent();
		intent.setClass(context, FragmentBrowserActivity.class);
		intent.setContentFactoryClass(contentFactoryClass);
		return intent;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mFragmentCreateFactory = (AbstractFragmentCreateFactory) ReflectHelper.newInstance(ISchoolIntent.getContentFactoryClass(getIntent()), 
				new Class[]{FragmentBrowserActivity.class}, new Object[]{this});
		if(null == mFragmentCreateFactory){
			throw new RuntimeException("Your TabCreateFactory must no be null");
		}
		// This runs on every create, including recreation with saved state, and replace removes
		// any fragment already in frameview. commit only schedules the transaction, so the
		// fragment may not be attached yet when onActivityCreate runs below.
		final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// The tag must equal what getFragmentName returns later, or getCurrentFragment cannot find
		// the fragment.
		transaction.replace(R.id.frameview, mFragmentCreateFactory.getFragment(),mFragmentCreateFactory.getFragmentName());
		transaction.commit();
		
		mFragmentCreateFactory.onActivityCreate(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mFragmentCreateFactory.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Whatever loading indicator the base class shows stays up until post-create, and is
		// hidden before the factory's post-create hook runs.
		hideLoadingIndicator();
		mFragmentCreateFactory.onActivityPostCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mFragmentCreateFactory.onActivityResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mFragmentCreateFactory.onActivityPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mFragmentCreateFactory.onActivityDestroy();
	}
	
	/**
	 * Looks the fragment up by the tag used in onCreate. It returns null if the transaction has
	 * not run yet.
	 */
	public Fragment getCurrentFragment(){
		return getSupportFragmentManager().findFragmentByTag(mFragmentCreateFactory.getFragmentName());
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A null or non-BaseFragment result fails the instanceof test, so the key goes straight to
		// the default handling.
		Fragment fragment = getCurrentFragment();
		if(fragment instanceof BaseFragment){
			if(((BaseFragment) fragment).onKeyDown(keyCode, event)){
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Fragment fragment = getCurrentFragment();
		if(fragment instanceof BaseFragment){
			if(((BaseFragment) fragment).onKeyUp(keyCode, event)){
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onStartLogin() {
		// The login and logout callbacks skip forwarding when the factory is null.
		if(mFragmentCreateFactory != null){
			mFragmentCreateFactory.onStartLogin();
		}
	}

	@Override
	public void onLoginSuccess(LoginResponse response) {
		if(mFragmentCreateFactory != null){
			mFragmentCreateFactory.onLoginSuccess(response);
		}
	}

	@Override
	public void onLoginFail(String msg) {
		if(mFragmentCreateFactory != null){
			mFragmentCreateFactory.onLoginFail(msg);
		}
	}

	@Override
	public void onStartLogout() {
		if(mFragmentCreateFactory != null){
			mFragmentCreateFactory.onStartLogout();
		}
	}

	@Override
	public void onLogoutSuccess() {
		if(mFragmentCreateFactory != null){
			mFragmentCreateFactory.onLogoutSuccess();
		}
	}

	@Override
	public void onLogoutFail(String msg) {
		if(mFragmentCreateFactory != null){
			mFragmentCreateFactory.onLogoutFail(msg);
		}
	}

}
