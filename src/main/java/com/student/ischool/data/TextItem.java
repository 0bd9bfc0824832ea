/*
 * Base row holding display text and a click listener.
 */
package com.student.ischool.data;

import android.view.View;

public class TextItem {
	public String mText; // 展示的文字内容
	public View.OnClickListener mListener;



}
