/*
 * Tab factory for swipeable tabs that pairs a TabLayout with a ViewPager: on creation it sets the
 * tab strip height for an activity caller and registers itself as the pager's page listener. Each
 * indicator is inflated from the top bar tab layout with the tab's title and a new-item flag that
 * is shown when the spec's mHaveNew is set; selecting a page hides that flag on the matching tab.
 * createTabCreateSpec returns null here, so subclasses provide the specs.
 */
package com.student.ischool.framework.datafactory;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.framework.activity.TabBrowserActivity;
import com.student.ischool.framework.fragment.TabBrowserFragment;
import com.student.ischool.framework.util.UItools;

import java.util.List;

public abstract class SlideTabCreateFactory extends SimpleTabCreateFactory
        implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener
{

    protected SlideTabCreateFactory(TabBrowserActivity activity)
    {
        super(activity);

    }

    protected SlideTabCreateFactory(TabBrowserFragment fragment)
    {
        super(fragment);

    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState)
    {
        super.onActivityCreate(savedInstanceState);
        // Only an activity caller gets the height change; the tab widget's layout params are cast
        // to LinearLayout params, so the widget must sit in a LinearLayout.
        if (null != mCallerActivity)
        {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mCallerActivity
                    .getTabWidget().getLayoutParams();
            params.height = UItools.dip2px(mCallerActivity, 40.0F);
            mCallerActivity.getTabWidget().setLayoutParams(params);
        }
        // The pager comes from the activity, or otherwise from the fragment; registering this
        // factory lets onPageSelected follow swipes.
        ViewPager tabHost = null;
        if (null != mCallerActivity)
            tabHost = mCallerActivity.getTabHost();
        else
            tabHost = mCallerFragment.getTabHost();
        if (null != tabHost)
        {
            tabHost.addOnPageChangeListener(this);
        }

    }

    @Override
    public void onPageSelected(int position)
    {
        TabLayout curTabWidget = null;
        if (null != mCallerActivity)
            curTabWidget = mCallerActivity.getTabWidget();
        else if (null != mCallerFragment)
            curTabWidget = mCallerFragment.getTabWidget();
        if (null != curTabWidget)
        {
            // A tab with a custom view must exist at the selected position, as the indicators
            // built here provide; the new-item flag is hidden once its page is reached.
            View v = curTabWidget.getTabAt(position).getCustomView();
            if (v.findViewById(R.id.havenewflag) != null)
                v.findViewById(R.id.havenewflag).setVisibility(View.GONE);
        }
    }

    @Override
    public View createIndicatorView(TabCreateSpec tabCreateSpec, int num)
    {
        View viewIndicator = null;
        if (null != mCallerActivity)
            viewIndicator = mCallerActivity.getLayoutInflater().inflate(
                    R.layout.topbar_tab, null);
        else if (null != mCallerFragment)
            viewIndicator = mCallerFragment
                    .getActivity()
                    .getLayoutInflater()
                    .inflate(R.layout.topbar_tab, null);
        if (null != viewIndicator)
        {
            TextView tv = (TextView) viewIndicator
                    .findViewById(R.id.toptab_text);
            // An exception while setting the title, such as a missing string resource, is printed
            // and the indicator is still returned.
            try
            {
                if (TextUtils.isEmpty(tabCreateSpec.mTabName))
                {
                    tv.setText(tabCreateSpec.mTabNameRes);
                }
                else
                {
                    tv.setText(tabCreateSpec.mTabName);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // The layout must contain havenewflag; it is visible only when the spec marks new
            // content.
            viewIndicator.findViewById(R.id.havenewflag).setVisibility(
                    tabCreateSpec.mHaveNew ? View.VISIBLE : View.GONE);

        }
        return viewIndicator;
    }

    @Override
    public List<TabCreateSpec> createTabCreateSpec()
    {
        // Returns no specs; a subclass supplies them by overriding this.
        return null;
    }

    /**
     * Scroll progress and scroll state changes are ignored; only page selection is handled.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {

    }

    @Override
    public void onPageScrollStateChanged(int state)
    {

    }

}
