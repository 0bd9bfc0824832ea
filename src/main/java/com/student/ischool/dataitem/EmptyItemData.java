/*
 * Puts a fixed placeholder layout in a list with no data bound to it; getView only inflates it and
 * updateView does nothing, so a reused view stays exactly as it was inflated.
 */
package com.student.ischool.dataitem;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.student.ischool.R;
import com.student.ischool.framework.itemdata.AbstractListItemData;

public class EmptyItemData extends AbstractListItemData
{
    private Activity mCallerActivity;
    public EmptyItemData(Activity callerActivity)
    {
        mCallerActivity = callerActivity;
    }
    @Override
    public View getView(int position, ViewGroup parent)
    {
        View viewitem = mCallerActivity.getLayoutInflater().inflate(R.layout.empty_scoe_layout, null);

        return viewitem;
    }

    @Override
    public void updateView(View view, int position, ViewGroup parent)
    {
    }
}
