/*
 * Button row for a bottom menu dialog. Each row shows its label and carries its list position as
 * its tag. On a click it first dismisses the dialog, if one was given, and then hands the click to
 * the caller's listener.
 */
package com.student.ischool.dataitem;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.student.ischool.R;
import com.student.ischool.framework.itemdata.AbstractListItemData;

public class BottomMenuItemData extends AbstractListItemData implements OnClickListener
{
	private Context mContext;
	private String menuname;
	private Dialog mDialog;
	private OnClickListener mOnClickListener;
	
	public BottomMenuItemData(Context context,Dialog dialog, String menu,OnClickListener l)
	{
		mContext = context;
		mDialog = dialog;
		menuname = menu;
		mOnClickListener = l;
	}

	@Override
	public View getView(int position, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.bottom_menu_item, null);
		updateView(view,position,parent);
		return view;
	}

	@Override
	public void updateView(View view, int position, ViewGroup parent) {
		// The inflated layout's root must be a Button, because the view itself is cast.
		Button menuview = (Button)view;
		menuview.setText(menuname);
		// The position tag lets one shared listener tell the rows apart.
		view.setTag(position);
		view.setOnClickListener(this);
	}

	@Override
	public void onClick(View view)
	{
		if(mDialog != null)
			mDialog.dismiss();
		
		// No null check is made here, so callers must supply a listener.
		mOnClickListener.onClick(view);
	}
	
	
}
