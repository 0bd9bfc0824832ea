/*
 * Section header row: getView inflates comment_group_title, and updateView sets the title TextView
 * to the text given at construction.
 */
package com.student.ischool.dataitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.framework.itemdata.AbstractListItemData;

public class CommentGroupTitleItemData extends AbstractListItemData{
	private Context mContext;
	private String mTitle;
	
	public CommentGroupTitleItemData(Context context,String title)
	{
		mContext = context;
		mTitle = title;
	}
	
	@Override
	public View getView(int position, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.comment_group_title, null);
		updateView(view,position,parent);
		return view;
	}

	@Override
	public void updateView(View view, int position, ViewGroup parent) {
		// Looking up the TextView on each bind lets a recycled header view show a different title.
		TextView titleview = (TextView)view.findViewById(R.id.title);
		titleview.setText(mTitle);
		
	}

}
