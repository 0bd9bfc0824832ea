/*
 * Draws one list row from the empty school-list layout and wires its report button to start the
 * screen given by getLaunchReportSchoolIntent.
 */
package com.student.ischool.datafactory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.student.ischool.R;
import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.framework.itemdata.AbstractListItemData;

public class NoSchoolListItemData extends AbstractListItemData
{
    int mEmptyLogoId;
    int mEmptyMsgId;
    Context mContext;

    public NoSchoolListItemData(Context context)
    {
        mContext = context;
    }

    @Override
    public View getView(int position, ViewGroup parent)
    {
        // The context must be an Activity, because its layout inflater is used. The view is
        // inflated with no parent.
        View view = ((Activity)mContext).getLayoutInflater().inflate(R.layout.schoollist_empty_layout, null);
        updateView(view, position, parent);
        return view;
    }

    @Override
    public void updateView(View view, int position, ViewGroup parent)
    {
        View reportbtn = view.findViewById(R.id.reportbtn);
        // Each updateView sets a new listener that replaces the one from any earlier bind, so a
        // reused view launches from this item's context.
        reportbtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = LaunchActivityManager.getLaunchReportSchoolIntent(mContext);
                mContext.startActivity(intent);
            }

        });
    }
}
