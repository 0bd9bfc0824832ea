/*
 * Tab factory whose indicators use the driver tab layout: on creation it pads the tab strip, and
 * each indicator is inflated from that layout and given the tab's title. Subclasses still supply
 * the tab specs.
 */
package com.student.ischool.framework.datafactory;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.framework.activity.TabBrowserActivity;

public abstract class DriverTabCreateFactory extends SimpleTabCreateFactory
{
    @Override
    public void onActivityCreate(Bundle savedInstanceState)
    {
        super.onActivityCreate(savedInstanceState);
        // The TabLayout comes from the caller activity, or else from the caller fragment; if
        // neither yields one, no padding is applied.
        TabLayout tab = null;
        if (null != mCallerActivity)
            tab = mCallerActivity.getTabWidget();
        else if (null != mCallerFragment)
            tab = mCallerFragment.getTabWidget();
        if (null != tab)
        {
            // Adds 10 above and below the tabs; setPadding takes raw pixels, not dp.
            tab.setPadding(0, 10, 0, 10);
        }
    }

    protected DriverTabCreateFactory(TabBrowserActivity activity)
    {
        super(activity);
    }

    @Override
    public View createIndicatorView(TabCreateSpec tabCreateSpec, int num)
    {
        View viewIndicator = null;
        // Inflated without a parent view; a fragment caller uses its host activity's inflater. If
        // neither caller is set, null is returned.
        if (null != mCallerActivity)
            viewIndicator = mCallerActivity.getLayoutInflater().inflate(
                    R.layout.driver_tab_layout, null);
        else if (null != mCallerFragment)
        {
            viewIndicator = mCallerFragment
                    .getActivity()
                    .getLayoutInflater()
                    .inflate(R.layout.driver_tab_layout, null);
        }

        if (null != viewIndicator)
        {
            TextView tv = (TextView) viewIndicator
                    .findViewById(R.id.toptab_text);
            // An empty or null mTabName falls back to the string resource in mTabNameRes.
            if (TextUtils.isEmpty(tabCreateSpec.mTabName))
            {
                tv.setText(tabCreateSpec.mTabNameRes);
            }
            else
            {
                tv.setText(tabCreateSpec.mTabName);
            }
        }
        return viewIndicator;
    }

}
