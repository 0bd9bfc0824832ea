/*
 * A title bar with left, center and right areas, inflated from the basetitle layout. ensureInit
 * looks up each child view by id once and caches it. Every setter calls ensureInit first, so
 * setters also work on a bar inflated directly from XML. The getters do not call it, so they
 * return null until ensureInit has run. The title setters switch the center area from the logo to
 * text. The button setters set an optional image and a click action that either runs a listener or
 * starts an Intent with the view's context.
 */
package com.student.ischool.framework.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.student.ischool.R;

public class TitleActionBar extends RelativeLayout {

	// 标题栏控件
	ImageButton mLeftButton;
	ImageButton mRightButton1;
	ImageButton mRightButton2;
	TextView mRightTextView;
	TextView mLeftTextView;
	TextView mTitleView;
	ImageView mCenterLogo;
	
	View mLeftBar;
	View mSearchBar;
	View mCenterBar;
	View mRightBar;
	
	Intent mGotoIntent; //点击左侧之后的intent
	Intent mNavIntent; // 点击右侧之后的intent
	
	public static View CreateTitleBar(Context context) {
		// Inflating with a null root means the layout params of the XML root are not applied. The
		// cast requires the root element of basetitle to be a TitleActionBar.
		TitleActionBar titleview = (TitleActionBar) LayoutInflater.from(context).inflate(R.layout.basetitle, null);
		 // 为了方便把所有控件add进来
		titleview.ensureInit();
		
		return titleview;
	}
	
	public TitleActionBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TitleActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public TitleActionBar(Context context) {
		super(context);
	}

	public void ensureInit() {
		// The null checks make repeated calls cheap, because each lookup happens only until it
		// succeeds. The setters assume these ids exist in the layout.
		if (mLeftButton == null)
			mLeftButton = (ImageButton) findViewById(R.id.left_button);
		if (mRightButton1 == null)
			mRightButton1 = (ImageButton) findViewById(R.id.right_button1);
		if (mRightButton2 == null)
			mRightButton2 = (ImageButton) findViewById(R.id.right_button2);
		if (mRightTextView == null)
			mRightTextView = (TextView) findViewById(R.id.right_text);
		
		// 中间控件
		if (mTitleView == null)
			mTitleView = (TextView) findViewById(R.id.center_text);
		if (mCenterLogo == null)
			mCenterLogo = (ImageView) findViewById(R.id.center_logo);
		
		// left的控件，单纯显示文字并不触发事件
		if (mLeftTextView == null)
			mLeftTextView = (TextView) findViewById(R.id.left_text);
		
		// left/center/right的所有容器（便于控件外增加click）
		if (mLeftBar == null)
			mLeftBar = findViewById(R.id.left_area);
		if (mCenterBar == null)
			mCenterBar = findViewById(R.id.center_area);
		if (mRightBar == null)
			mRightBar = findViewById(R.id.right_area);
	}
	
	//------------------------------ Title Methods ----------------------------------
	public void setTitle(CharSequence title) {
		ensureInit();
		// The title text and the logo are mutually exclusive here; calling showCenterLogo(true)
		// later does not hide the text.
		if (mTitleView.getVisibility() == View.GONE)
			mTitleView.setVisibility(View.VISIBLE);
		if (mCenterLogo.getVisibility() == View.VISIBLE)
			mCenterLogo.setVisibility(View.GONE);
		mTitleView.setText(title);
	}
	
	/**
	 * Setting only the color also switches the center area to text mode.
	 */
	public void setTitleColor(int textColor) {
		ensureInit();
		if (mTitleView.getVisibility() == View.GONE)
			mTitleView.setVisibility(View.VISIBLE);
		if (mCenterLogo.getVisibility() == View.VISIBLE)
			mCenterLogo.setVisibility(View.GONE);
		mTitleView.setTextColor(textColor);
	}
	
	//------------------------------ Button Intent Init -----------------------------
	
	public void setLeftBtnIntent(int bgdrawable_id, final  OnClickListener listener) {
		ensureInit();
		// Any negative id keeps the current image, so passing -1 changes only the listener.
		if (bgdrawable_id > -1)
			mLeftButton.setImageResource(bgdrawable_id);
		// The listener is passed straight through, so null replaces any earlier listener.
		mLeftButton.setOnClickListener(listener);
	}
	
	public void setLeftBtnIntent(int bgdrawable_id, final Intent intent) {
		ensureInit();
		if (bgdrawable_id > -1) 
			mLeftButton.setImageResource(bgdrawable_id);
		// Unlike the listener overload, a null intent leaves any existing click handler in place.
		if (intent != null) {
			mLeftButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					Context context = TitleActionBar.this.getContext();
					context.startActivity(intent);
				}
			});
		}
	}
		
	/**
	 * Both right-side setters act only on mRightButton1; mRightButton2 is reachable only through
	 * showRightButton2 and getRightBtn2.
	 */
	public void setRightBtnIntent(int bgdrawable_id, final Intent intent) {
		ensureInit();

		if (bgdrawable_id > -1) 
			mRightButton1.setImageResource(bgdrawable_id);
		if (intent != null) {
			mRightButton1.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					Context context = TitleActionBar.this.getContext();
					context.startActivity(intent);
				}
			});
		}
	}
	
	
	// TODO 重载特殊的nav，如搜索等

	public void setRightBtnIntent(int bgdrawable_id, final  OnClickListener listener) {
		ensureInit();
		if (bgdrawable_id > -1)
			mRightButton1.setImageResource(bgdrawable_id);
		mRightButton1.setOnClickListener(listener);
	}

	// 左右按钮是否显示
	public void showLeftButton(boolean show) {
		ensureInit();		
		// GONE, rather than INVISIBLE, frees the button's space in the RelativeLayout.
		mLeftButton.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void showRightButton1(boolean show) {
		ensureInit();
		mRightButton1.setVisibility(show ? View.VISIBLE : View.GONE);
	}
	public void showRightButton2(boolean show) {
		ensureInit();
		mRightButton2.setVisibility(show ? View.VISIBLE : View.GONE);
	}
	public void showCenterLogo(boolean show) {
		ensureInit();
		mCenterLogo.setVisibility(show ? View.VISIBLE : View.GONE);
	}
	// 按钮的获取
	public ImageButton getLeftBtn() {
		// Like every getter here, this returns the cached field without calling ensureInit.
		return mLeftButton;
	}

	public ImageButton getRightBtn1() {
		return mRightButton1;
	}

	public ImageButton getRightBtn2() {
		return mRightButton2;
	}
	


	public TextView getTextView() {
		return mLeftTextView;
	}
	// 中间的标题控件
	public TextView getTitleView() {
		return mTitleView;
	}

	public View getSearchBar() {
		return mSearchBar;
	}
	
	public View getLeftBar() {
		return mLeftBar;
	}
	
	public View getCenterBar() {
		return mCenterBar;
	}
	
	public View getRightBar() {
		return mRightBar;
	}

	public TextView getRightTextView() {
		return mRightTextView;
	}
	public ImageView getCenterLogo() {
		return mCenterLogo;
	}

	public TextView getCenterTextView() {
		// Returns the same view as getTitleView.
		return mTitleView;
	}

}
