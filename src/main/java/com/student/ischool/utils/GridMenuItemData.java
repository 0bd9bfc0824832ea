/*
 * Supplies one grid menu cell, an icon drawn as a background plus a label, for the adapter-style
 * item framework; getView inflates the cell and updateView fills it.
 */
package com.student.ischool.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.framework.datafactory.AbstractListItemData;

public class GridMenuItemData extends AbstractListItemData
{
	private Context mContext;

	private String menuname;

	private int menuimgid;

	private View.OnClickListener mOnClickListener;

	public GridMenuItemData(Context context, int imgid, String menuname,
			View.OnClickListener onclicklistener)
	{
		mContext = context;
		this.menuimgid = imgid;
		this.menuname = menuname;
		mOnClickListener = onclicklistener;
	}

	@Override
	public View getView(int position, ViewGroup parent)
	{
		// Inflated with a null root, so the layout's root params are not resolved against parent.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.grid_menu_item_layout, null);
		updateView(view, position, parent);
		return view;
	}

	@Override
	public void updateView(View view, int position, ViewGroup parent)
	{
		ImageView menuimgview = (ImageView) view.findViewById(R.id.menuimg);
		TextView menunameview = (TextView) view.findViewById(R.id.menuname);
		menuimgview.setBackgroundResource(menuimgid);
		menunameview.setText(menuname);
		// The position is stored as the view's tag so that the shared click listener can tell
		// which cell was tapped.
		view.setTag(position);
		view.setOnClickListener(mOnClickListener);
	}

}
