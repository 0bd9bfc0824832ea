/*
 * Lays out a list of menu entries side by side in one horizontal row, each entry drawn by a fresh
 * SchoolInfoItemData and separated by a vertical line image.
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

public class MultiMenuItemData extends AbstractListItemData
{
    private Activity mContext;
    private List<InfoItem> mMenus;
    public MultiMenuItemData(Activity context, List<InfoItem> menus)
    {
        mMenus = menus;
        mContext = context;
    }

    @Override
    public View getView(int position, ViewGroup parent)
    {
        LinearLayout view = new LinearLayout(mContext);
        view.setOrientation(LinearLayout.HORIZONTAL);
        updateView(view, position, parent);
        return view;
    }

    @Override
    public void updateView(View view, int position, ViewGroup parent)
    {
        // The view is the LinearLayout made in getView; removing every child first means each bind
        // rebuilds the row from mMenus instead of appending to old entries.
        LinearLayout ll = (LinearLayout)view;
        ll.removeAllViews();
        // Width 0 with weight 1.0 gives each entry an equal share of the width left after the
        // splitters; with 3 menus each gets a third.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        for (int i = 0; i < mMenus.size(); i++)
        {
            SchoolInfoItemData infoitemdata = new SchoolInfoItemData(mContext, mMenus.get(i));
            View menuview =  infoitemdata.getView(position, parent);
            ll.addView(menuview, lp);
            // A splitter follows every entry but the last, so 3 menus give 5 children: menu,
            // splitter, menu, splitter, menu. An empty list leaves the row empty.
            if (i < mMenus.size() - 1)
            {
                ImageView splitter = new ImageView(mContext);
                splitter.setBackgroundResource(R.drawable.vertical_line);
                LinearLayout.LayoutParams splitterlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);          
                splitterlp.topMargin = 10;
                splitterlp.bottomMargin = 10;
                ll.addView(splitter, splitterlp);
            }
        }
    }
}
