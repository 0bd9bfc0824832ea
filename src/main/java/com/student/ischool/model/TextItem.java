/*
 * Describes how one text element is drawn: text, size, style, colors, gravity, spacing, a
 * right-hand text, an intro, a count, a size and a corner radius, and a click listener. getGravity
 * turns the class's own gravity constants into android.view.Gravity values.
 */
package com.student.ischool.model;

import android.view.Gravity;
import android.view.View;

public class TextItem {
	
	public static final int GRAVITY_LEFT=0;
	public static final int GRAVITY_CENTER=1;
	public static final int GRAVITY_RIGHT=2;

	
	public String mText;
	public int mTextSize=14;
	public int mTexStyle=0;
	public int mTitleTexStyle=0;
	public int mBgColor=0;
	public int mTextColor=0xFF000000;
	public int mGravity=GRAVITY_LEFT;
	
	public int linespacing=4;   //行间距 
	
	public int mRightTextColor=0xFF000000;
	public int mRightTextSize=14;
	public int mRightTexStyle=0;
	public String mRightText;
	
	public Object tag;
	
	public String mIntro;
	public int mCount;
	
	public View.OnClickListener mListener;
	
    public int width;
    public int height;
    public float corner;

	
	/**
	 * LEFT maps to Gravity.LEFT and CENTER maps to Gravity.CENTER; any other value, even one
	 * outside 0 to 2, falls through to Gravity.RIGHT.
	 */
	public int getGravity()
	{
		int gravity=GRAVITY_LEFT;
		
		if(mGravity==GRAVITY_LEFT)
		{
			gravity=Gravity.LEFT;
		}
		else if(mGravity==GRAVITY_CENTER)
		{
			gravity=Gravity.CENTER;
		}
		else
		{
			gravity=Gravity.RIGHT;
		}
		
		return gravity;
		
	}

}
