/*
 * Base for popup menu rows: getView inflates the pop_menu_item layout and updateView keeps its
 * text view in mMenuTextView, leaving text and behavior to subclasses.
 */
package com.student.ischool.dataitem;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.framework.itemdata.AbstractListItemData;

public abstract class PopMenuItemData extends AbstractListItemData
{
    protected Activity mCallerActivity;
    protected TextView mMenuTextView;
    public PopMenuItemData(Activity activity)
    {
        mCallerActivity = activity;
    }

    @Override
    public View getView(int position, ViewGroup parent)
    {
        LinearLayout view = (LinearLayout)mCallerActivity.getLayoutInflater().inflate(R.layout.pop_menu_item, null);
        updateView(view, position, parent);
        return view;
    }

    @Override
    public void updateView(View view, int position, ViewGroup parent)
    {
        // Subclasses that call this first in their own updateView can then fill mMenuTextView; the
        // field points at the view bound last.
        mMenuTextView = (TextView)view.findViewById(R.id.menutext);
    }
}
