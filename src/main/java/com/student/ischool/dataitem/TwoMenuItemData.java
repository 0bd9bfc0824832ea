/*
 * Lays out any number of menu items side by side in one bar, building each item through
 * SingleMenuItemData. The items share the width equally and are separated by vertical lines.
 */
package com.student.ischool.dataitem;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.student.ischool.R;
import com.student.ischool.data.InfoItem;
import com.student.ischool.framework.itemdata.AbstractListItemData;

import java.util.List;

public class TwoMenuItemData extends AbstractListItemData
{

	private List<InfoItem> mMenus;
	private Activity mContext;
	public TwoMenuItemData(Activity context, List<InfoItem> menus)
	{
		super();
		mMenus = menus;
		mContext = context;
	}
	
	@Override
	public View getView(int position, ViewGroup parent)
	{
		View view = mContext.getLayoutInflater().inflate(R.layout.two_menu_item, null);
		updateView(view, position, parent);
		return view;
	}

	@Override
	public void updateView(View view, int position, ViewGroup parent)
	{
		LinearLayout ll = (LinearLayout)view.findViewById(R.id.contentbar);
		// The bar is rebuilt from scratch on each update, so children left from an earlier use of
		// the view are cleared first.
		ll.removeAllViews();
		// Zero width with weight 1 splits the width equally, so three items each get a third.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
		for (int i = 0; i < mMenus.size(); i++)
		{
			SingleMenuItemData menuitem = new SingleMenuItemData(mContext, mMenus.get(i));
			View menuview = menuitem.getView(position, parent);
			ll.addView(menuview, lp);
			
			// Splitters go only between items, so n items get n-1 splitters and an empty list adds
			// nothing.
			if(i < mMenus.size()-1){
				ImageView splitter = new ImageView(mContext);
				splitter.setBackgroundResource(R.drawable.vertical_line);
				LinearLayout.LayoutParams splitterlp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
				splitterlp.topMargin = 10;
				splitterlp.bottomMargin = 10;
				ll.addView(splitter,splitterlp);
			}
		}	
	}
}
