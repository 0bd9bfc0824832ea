/*
 * Shows a fixed title string in a header row: getView inflates the comment_title_bar layout, and
 * updateView writes the stored title into its title view.
 */
package com.student.ischool.dataitem;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.framework.itemdata.AbstractListItemData;

public class CommentTitleItemData  extends AbstractListItemData{
	
	private Activity mActivity;
	
	/**
	 * Set once in the constructor, so every bind shows the same text whatever the position.
	 */
	private String mTitle;
	
	public CommentTitleItemData(Activity activity,String title){
		mActivity = activity;
		mTitle = title;
	}

	@Override
	public View getView(int position, ViewGroup parent) {
		View view = mActivity.getLayoutInflater().inflate(R.layout.comment_title_bar, null);
		updateView(view, position, parent);
		return view;
	}

	@Override
	public void updateView(View view, int position, ViewGroup parent) {
		TextView titleview = (TextView)view.findViewById(R.id.title);
		titleview.setText(mTitle);
	}

}
