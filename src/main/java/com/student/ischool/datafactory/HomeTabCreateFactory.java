/*
 * Builds the four-tab home screen: it sizes the tab bar, lists the tab specs with their fragments,
 * inflates each tab's indicator view, and hides the tools tab's new-item marker when that page is
 * selected. onActivityCreate registers this factory as the page-change listener, which is how
 * onPageSelected gets called. The order of the list from createTabCreateSpec fixes the tab
 * positions, and onPageSelected depends on that order through its index check.
 */
package com.student.ischool.datafactory;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.datafactory.setting.SettingDataFactory;
import com.student.ischool.fragment.HomeFragment;
import com.student.ischool.framework.activity.ISchoolIntent;
import com.student.ischool.framework.activity.TabBrowserActivity;
import com.student.ischool.framework.datafactory.AbstractTabCreateFactory;
import com.student.ischool.framework.datafactory.TabCreateSpec;
import com.student.ischool.framework.fragment.BaseFragment;
import com.student.ischool.framework.fragment.BrowserWapFragment;
import com.student.ischool.framework.fragment.ListBrowserFragment;
import com.student.ischool.framework.fragment.TabBrowserFragment;
import com.student.ischool.framework.loader.NetRequestGlobal;
import com.student.ischool.framework.model.Size;
import com.student.ischool.framework.util.UItools;
import com.student.ischool.observer.HomeBrowserNotificationObserver;
import com.student.ischool.observer.OtherBrowserNotificationObserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeTabCreateFactory extends AbstractTabCreateFactory implements ViewPager.OnPageChangeListener {
    protected HomeTabCreateFactory(TabBrowserActivity activity) {
        super(activity);
    }

    protected HomeTabCreateFactory(TabBrowserFragment fragment) {
        super(fragment);
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) mCallerActivity.getTabWidget().getLayoutParams();
        // The tab bar is 50 dp tall, converted to pixels for the current screen density.
        param.height = UItools.dip2px(mCallerActivity, 50);
        mCallerActivity.getTabWidget().setLayoutParams(param);
        //选中的时候的点击监听
        mCallerActivity.getTabHost().addOnPageChangeListener(this);
    }

    @Override
    public List<TabCreateSpec> createTabCreateSpec() {
        // The settings page is built first but placed last in the returned list; it is a list page
        // driven by SettingDataFactory and is passed an empty list.
        Fragment setting = ListBrowserFragment.getLaunchMeIntent(mCallerActivity, null, "https://user.school-portal.example", SettingDataFactory.class.getName(), new ArrayList<>());
        Fragment main = HomeFragment.getLaunchMeIntent(mCallerActivity,NetRequestGlobal.BASEURL,null);
        // The home, article and tools pages each get setCanPullRefresh set to true and an observer
        // class name. Only home uses HomeBrowserNotificationObserver; the other two share
        // OtherBrowserNotificationObserver.
        ISchoolIntent.setCanPullRefresh(((BaseFragment) main).getIntent(),true);
        ISchoolIntent.setObserverName(((BaseFragment) main).getIntent(), HomeBrowserNotificationObserver.class.getName());
        Fragment article = BrowserWapFragment.getLaunchMeIntent(mCallerActivity,NetRequestGlobal.BASEURL+"/article/list",null);
        ISchoolIntent.setCanPullRefresh(((BaseFragment) article).getIntent(),true);
        ISchoolIntent.setObserverName(((BaseFragment) article).getIntent(), OtherBrowserNotificationObserver.class.getName());
        Fragment tools = BrowserWapFragment.getLaunchMeIntent(mCallerActivity, NetRequestGlobal.BASEURL + "/tools/index", null);
        ISchoolIntent.setCanPullRefresh(((BaseFragment) tools).getIntent(),true);
        ISchoolIntent.setObserverName(((BaseFragment) tools).getIntent(), OtherBrowserNotificationObserver.class.getName());

        // Positions are 0 首页 (home), 1 攻略 (articles), 2 工具 (tools), 3 我的 (mine), and each icon is
        // 48 by 28 dp.
        return Arrays.asList(
                new TabCreateSpec("首页", R.drawable.ic_tab_home_selector,
                        main, new Size(UItools.dip2px(mCallerActivity, 48),
                        UItools.dip2px(mCallerActivity, 28))),
                new TabCreateSpec("攻略", R.drawable.ic_tab_school_selector,
                        article, new Size(UItools.dip2px(mCallerActivity, 48),
                        UItools.dip2px(mCallerActivity, 28))),
                new TabCreateSpec("工具", R.drawable.ic_tab_tool_selector,
                        tools, new Size(UItools.dip2px(mCallerActivity, 48),
                        UItools.dip2px(mCallerActivity, 28))),
                new TabCreateSpec("我的", R.drawable.ic_tab_mine_selector,
                        setting, new Size(UItools.dip2px(mCallerActivity, 48),
                        UItools.dip2px(mCallerActivity, 28)))
        );
    }

    @Override
    public View createIndicatorView(TabCreateSpec spec, int index) {
        LayoutInflater inflater = mCallerActivity.getLayoutInflater();
        // Each item is inflated without a parent, and its text uses the bottom-tab color selector
        // so it follows the selected state.
        View indicatorView = inflater.inflate(R.layout.vertical_tab_item_layout, null);

        TextView tab_itemTextView = (TextView) indicatorView.findViewById(R.id.toptab_text);
        tab_itemTextView.setText(spec.mTabName);
        ColorStateList colorStateList = mCallerActivity.getResources().getColorStateList(R.color.bottomtab_textcolor_selector);
        if (colorStateList != null) {
            tab_itemTextView.setTextColor(colorStateList);
        }
        ImageView imageView = (ImageView) indicatorView.findViewById(R.id.toptab_img);
        // The icon selector is set as the background and sized from spec.mLogoSize.
        imageView.setBackgroundResource(spec.mTabIconRes);
        ViewGroup.LayoutParams para = imageView.getLayoutParams();
        para.width = spec.mLogoSize.width;
        para.height = spec.mLogoSize.height;
        imageView.setLayoutParams(para);
        View view = indicatorView.findViewById(R.id.havenewflag);
        // The havenewflag marker is shown only when the spec's mHaveNew is set.
        if (spec.mHaveNew) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
        return indicatorView;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Index 2 is the tools tab in createTabCreateSpec's order; selecting it hides its marker,
        // and nothing here shows it again.
        if (position == 2){
            View v = mCallerActivity.getTabWidget().getTabAt(position).getCustomView();
            View view = v.findViewById(R.id.havenewflag);
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
