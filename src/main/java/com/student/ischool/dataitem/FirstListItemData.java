/*
 * A row in the first list of a two-list screen that highlights itself when selected and loads the
 * second list when tapped.
 */
package com.student.ischool.dataitem;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.student.ischool.activity.AbstractTwoListActivity;

public class FirstListItemData extends AbstractTwoListItemData
{

    public FirstListItemData(AbstractTwoListActivity context, String name)
    {
        super(context, name);
    }

    @Override
    public void updateView(View view, final int position, ViewGroup parent)
    {
        super.updateView(view, position, parent);
        // Only the row whose position equals the activity's selected index turns white; all others
        // are reset to transparent, because a reused view may still carry an old highlight.
        if (position == ((AbstractTwoListActivity)mContext).getFirstSelectedIndex())
        {
            view.setBackgroundColor(Color.WHITE);
        }
        else
        {
            view.setBackgroundColor(Color.TRANSPARENT);
        }
        // A click records the position first and then loads the second list, so the load sees the
        // new index.
        view.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                ((AbstractTwoListActivity)mContext).setFirstSelectedIndex(position);
                ((AbstractTwoListActivity)mContext).loadSecondListData();
            }
        });
    }
}
