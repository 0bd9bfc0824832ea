/*
 * Tab factory for segmented-style tabs: each indicator is inflated from the pktab layout with the
 * tab's title, and its background depends on the tab's position, so the first, middle and last
 * tabs use left, center and right selectors.
 */
package com.student.ischool.framework.datafactory;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.framework.activity.TabBrowserActivity;
import com.student.ischool.framework.fragment.TabBrowserFragment;

public abstract class SecondaryTabCreateFactory extends SimpleTabCreateFactory
{
    protected SecondaryTabCreateFactory(TabBrowserActivity activity)
    {
        super(activity);
    }

    protected SecondaryTabCreateFactory(TabBrowserFragment fragment)
    {
        super(fragment);
    }

    @Override
    public View createIndicatorView(TabCreateSpec tabCreateSpec, int num)
    {
        View viewIndicator = null;
        if (null != mCallerActivity)
            viewIndicator = mCallerActivity.getLayoutInflater().inflate(
                    R.layout.pktab_layout, null);
        else if (null != mCallerFragment)
        {
            viewIndicator = mCallerFragment
                    .getActivity()
                    .getLayoutInflater()
                    .inflate(R.layout.pktab_layout, null);
        }
        if (null != viewIndicator)
        {
            TextView tv = (TextView) viewIndicator
                    .findViewById(R.id.toptab_text);
            // A non-empty mTabName takes precedence over the mTabNameRes resource.
            if (TextUtils.isEmpty(tabCreateSpec.mTabName))
            {
                tv.setText(tabCreateSpec.mTabNameRes);
            }
            else
            {
                tv.setText(tabCreateSpec.mTabName);
            }

            // num is the tab's index and the first check wins: with three tabs, index 0 gets the
            // left, 1 the center and 2 the right background, while a single tab gets the left one.
            // The last index comes from calling createTabCreateSpec again, so it must return the
            // same number of specs on each call.
            if (num == 0)
            {
                viewIndicator
                        .setBackgroundResource(R.drawable.pktab_bg_selector_left);
            }
            else if (this.createTabCreateSpec().size() - 1 == num)
            {
                viewIndicator
                        .setBackgroundResource(R.drawable.pktab_bg_selector_right);
            }
            else
            {
                viewIndicator
                        .setBackgroundResource(R.drawable.pktab_bg_selector_center);
            }

        }
        return viewIndicator;
    }
}
