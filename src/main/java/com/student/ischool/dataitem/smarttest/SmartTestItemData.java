/*
 * A list cell for one test in the test menu: a logo, the test name, and a click that opens that
 * test's detail screen. The image loader is passed in by the caller, so cells can share it.
 * updateView shows a placeholder drawable chosen from the test name while the logo URL loads, then
 * rescales the cell from a 480 baseline. A click first goes through the activity's login check and
 * launches the detail intent, with the test id and name, only after login succeeds.
 */
package com.student.ischool.dataitem.smarttest;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.data.smarttest.SmartTestItem;
import com.student.ischool.framework.activity.BaseFrameActivity;
import com.student.ischool.login.LoginResultHandler;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.loader.ViewDrawableLoader;
import com.student.ischool.framework.loader.ViewImageLoader;
import com.student.ischool.framework.util.ScaleHelper;

public class SmartTestItemData extends AbstractListItemData implements View.OnClickListener {

	private Activity mCallerActivity;
	private SmartTestItem mInfo;
	/**
	 * Supplied by the constructor rather than created here.
	 */
	private ViewImageLoader mBitmapLoader;
	
	private float scaleRate;
	
	public SmartTestItemData(Activity perantactivity, ViewImageLoader imgloader, SmartTestItem info){
		mCallerActivity = perantactivity;
		mBitmapLoader = imgloader;
		mInfo = info;
		//从屏幕分辨率480切换到手机实际分辨率
        scaleRate = ScaleHelper.calcScaleRate(mCallerActivity, 480);
	}
	
	@Override
	public View getView(int position, ViewGroup parent) {
		View view = mCallerActivity.getLayoutInflater().inflate(R.layout.smarttest_menu_item_layout, null);
		updateView(view, position, parent);
		return view;
	}

	@Override
	public void updateView(View view, int position, ViewGroup parent) {
		ImageView logoview = (ImageView)view.findViewById(R.id.smarttest_logo);
		TextView nameview = (TextView)view.findViewById(R.id.smarttest_name);
		if(!ViewDrawableLoader.isMyViewBitmap(logoview, mInfo.logourl))
        {
        	// The placeholder comes from getDefaultLogoid; for an unknown name it returns 0, which
        	// removes any background.
        	logoview.setBackgroundResource(getDefaultLogoid(mInfo.name));
        	mBitmapLoader.startBackgroundImageLoader(logoview, mInfo.logourl, null, true);
        }
        nameview.setText(mInfo.name);
        // The cell itself is the click target, handled by onClick below.
        view.setOnClickListener(this);
        
      //根据分辨率改变界面UI尺寸
        if(Float.compare(scaleRate, 1.0f)!=0){
			ScaleHelper.scaleViewsExcludeId(view, scaleRate);
		}
        
	}
	
	/**
	 * 获取测试默认Logoid
	 */
	public int getDefaultLogoid(String testname){
		// Maps each of eight known test names to its drawable by exact string match; null or any
		// other name gives 0. For example a name equal to the 逻辑数学 string yields math_logo.
		return "视觉空间".equals(testname) ? R.drawable.view_untest :
			"语言智能".equals(testname) ? R.drawable.launage_logo :
			"逻辑数学".equals(testname) ? R.drawable.math_logo :
			"音乐智能".equals(testname) ? R.drawable.music_logo :
			"身体动觉".equals(testname) ? R.drawable.body_logo :
			"人际智能".equals(testname) ? R.drawable.communicate_logo :
			"自我认知".equals(testname) ? R.drawable.autognosis_logo :
			"自然认知".equals(testname) ? R.drawable.natural_logo : 0;
	}

	@Override
	public void onClick(View view) {
		//确保用户已经登录
		((BaseFrameActivity)mCallerActivity).ensureLoggedUserUsing(new LoginResultHandler() {
			
			@Override
			public void onLoggedSuccess() {
				Intent intent = LaunchActivityManager.getLaunchSmartTestDetailIntent(mCallerActivity, mInfo.id, mInfo.name);
		        mCallerActivity.startActivity(intent);
			}
			
			@Override
			public void onLoggedFail() {
				
			}
		});
	}

}
