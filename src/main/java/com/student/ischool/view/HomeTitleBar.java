/*
 * A home title bar that, as the page scrolls, slides the city button to the left, narrows the
 * search box and then fades in a tool bar. CreateTitleBar inflates it and calls ensureInit to look
 * up the children. onMeasure and onLayout capture the search box's starting width and offset once,
 * and animate maps a scroll offset onto those values.
 */
package com.student.ischool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.UItools;
import com.student.ischool.framework.view.ITitleActionBar;

public class HomeTitleBar extends RelativeLayout implements ITitleActionBar{
	private final String TAG=HomeTitleBar.class.getSimpleName();
	
	private ImageButton mMbBtn;
	private ImageButton mGbBtn;
	private ImageButton mGJBtn;

	private View mChangeCityBtn;
	private TextView mCityTextView;
	
	private ViewGroup mSearchbtn;
	private ViewGroup mToolBar;
	/**
	 * 1E11f marks a value as not yet captured; the first measure or layout pass replaces it, and
	 * later passes keep that first value.
	 */
	private float translatestep=1E11f;
	private float orgwidth=1E11f;
	private float paddingleft=1E11f;
	
	
	public HomeTitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public HomeTitleBar(Context context,AttributeSet attrs){
		super(context, attrs);
	}
	
	public HomeTitleBar(Context context){
		super(context);
	}
	
	public static ITitleActionBar CreateTitleBar(Context context){
		HomeTitleBar bar = (HomeTitleBar)LayoutInflater.from(context).inflate(R.layout.home_title_bar, null);
		bar.ensureInit();
		return bar;
	}
	
	/**
	 * Each lookup runs only while its field is null; the constructors do not call this method.
	 */
	public void ensureInit(){
		if(mMbBtn == null){
			mMbBtn = (ImageButton) findViewById(R.id.mb_btn);
		}
		if(mGbBtn == null){
			mGbBtn = (ImageButton) findViewById(R.id.gb_btn);
		}
		if(mGJBtn == null){
			mGJBtn = (ImageButton) findViewById(R.id.gj_btn);
		}
		if(mChangeCityBtn==null){
			mChangeCityBtn=findViewById(R.id.changecitybtn);
		}
		if(mCityTextView==null){
			mCityTextView=(TextView)findViewById(R.id.city);
		}
		if(mSearchbtn==null){
			mSearchbtn=(ViewGroup)findViewById(R.id.searchbtn);
		}
		if(mToolBar==null){
			mToolBar=(ViewGroup)findViewById(R.id.toolbar);
		}
	}
	
	/**
	 * Expects a non-zero animateHeight and a completed layout. Example: offset 30 of 100 gives
	 * 0.3, so the first stage is at 0.5: the city button is pulled left by half of translatestep,
	 * the search box is halfway between its original width and 198dp, and the tool bar stays gone.
	 */
	public void animate(float offsetY,float animateHeight){
		float precent = offsetY/animateHeight*1.0f;
		
		float changecitybtnpre=precent/0.6f;
		float deltawidth = orgwidth-UItools.dip2px(getContext(), 198);
		
		if(changecitybtnpre>=1.0){
			changecitybtnpre = 1.0f;
		}
		if(changecitybtnpre<0){
			changecitybtnpre = 0;
		}
		RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)mChangeCityBtn.getLayoutParams();
		params.leftMargin=-(int)(translatestep*changecitybtnpre);
		mChangeCityBtn.setLayoutParams(params);
		
		RelativeLayout.LayoutParams params2=(RelativeLayout.LayoutParams)mSearchbtn.getLayoutParams();
		params2.width=(int)(orgwidth-deltawidth*changecitybtnpre);
		mSearchbtn.setLayoutParams(params2);
		
		AspLog.e(TAG, "margin:"+params2.leftMargin+",width:"+params2.width);
		
		// The second stage starts at 60% of the height; offset 80 of 100 gives alpha (0.8-0.6)/0.4
		// = 0.5.
		if(changecitybtnpre>=1){
			mToolBar.setVisibility(View.VISIBLE);
			float toolbarpre=(precent-0.6f)/0.4f;
			if(toolbarpre>=1.0f){
				toolbarpre=1.0f;
			}
			mToolBar.setAlpha(toolbarpre);
		}else{
			mToolBar.setVisibility(View.GONE);
			mToolBar.setAlpha(0.0f);
		}
	}
	
	/**
	 * 获取宽度
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Exceptions, such as mSearchbtn still being null before ensureInit, are logged and
		// swallowed.
		try{super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			if(orgwidth==1E11f){
				orgwidth=mSearchbtn.getMeasuredWidth();
			}
		}
		catch(Exception e){
			AspLog.e(TAG, e.toString());
		}
	}
	/**
	 * 需要获取动画移动距离
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		try{super.onLayout(changed, l, t, r, b);
			if(translatestep==1E11f){
				translatestep=mSearchbtn.getLeft()-this.getPaddingLeft();
			}
			if(paddingleft==1E11f){
				paddingleft=this.getPaddingLeft();
			}
		}
		catch(Exception e){
			AspLog.e(TAG, e.toString());
		}
	}
	
	public View getChangeCityBtn(){
		return mChangeCityBtn;
	}
	
	/**
	 * The title is ignored, and getTitle returns null.
	 */
	@Override
	public void setTitle(CharSequence title) {
	}

	@Override
	public void setTitleColor(int color) {
	}

	@Override
	public CharSequence getTitle() {
		return null;
	}
	
}
