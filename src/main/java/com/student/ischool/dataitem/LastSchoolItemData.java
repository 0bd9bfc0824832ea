/*
 * Closing row of a school list with one behavior, a report button that starts the report-school
 * activity through the intent LaunchActivityManager builds for the caller activity.
 */
package com.student.ischool.dataitem;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.student.ischool.R;
import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.framework.itemdata.AbstractListItemData;

public class LastSchoolItemData extends AbstractListItemData
{
    private Activity mCallerActivity;
    public LastSchoolItemData(Activity context)
    {
        mCallerActivity = context;
    }

    @Override
    public View getView(int position, ViewGroup parent)
    {
        View viewitem = mCallerActivity.getLayoutInflater().inflate(R.layout.schoo_lastitem_layout, null);
        updateView(viewitem, position, parent);
        return viewitem;
    }

    @Override
    public void updateView(View view, int position, ViewGroup parent)
    {
        View reportbtn = view.findViewById(R.id.reportbtn);
        // The listener is set again on each bind; it holds only the activity, so it is the same
        // for every position, and reused views need nothing cleared.
        reportbtn.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                Intent i = LaunchActivityManager.getLaunchReportSchoolIntent(mCallerActivity);        
                mCallerActivity.startActivity(i);
                
            }
        });
    }
}
