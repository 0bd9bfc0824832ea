/*
 * Plain text row. getView builds a TextView in code with id text1, fixed padding, a dark grey
 * colour and 18dip text, then updateView sets mName as the text, so a reused view only needs its
 * text changed.
 */
package com.student.ischool.dataitem;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.student.ischool.framework.itemdata.AbstractListItemData;

public class AbstractTwoListItemData extends AbstractListItemData
{

	protected String mName;
	protected Context mContext;

	public AbstractTwoListItemData(Context context, String name)
	{
		mContext = context;
		mName = name;
	}

	@Override
	public View getView(int position, ViewGroup parent)
	{
		TextView textview = new TextView(mContext);
		textview.setId(android.R.id.text1);
		// The padding is in raw pixels, unlike the text size, which is in dip.
		textview.setPadding(15, 15, 0, 15);
		// Opaque ARGB dark grey.
		textview.setTextColor(0xff282828);
		textview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);

		updateView(textview, position, parent);
		return textview;
	}

	@Override
	public void updateView(View view, int position, ViewGroup parent)
	{
		TextView textview = (TextView) view;
		textview.setText(mName);

	}

}
