/*
 * Shows a row of tab pages whose content comes from a factory class named in the fragment's
 * intent. onCreateView builds the factory by reflection, passing this fragment to its constructor,
 * collects its TabCreateSpec list, builds the pager and tab bar, and binds them through
 * TabBrowserActivity's shared helpers with the child fragment manager. The intent's selected tab
 * ids choose the first page, and the remaining ids are passed down to that page's own intent so
 * nested tab browsers can open deeper tabs. Lifecycle calls, results, network and refresh events
 * go to the factory; key events try the factory first, then the page on screen.
 */
package com.student.ischool.framework.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.student.ischool.R;
import com.student.ischool.framework.activity.ISchoolIntent;
import com.student.ischool.framework.activity.TabBrowserActivity;
import com.student.ischool.framework.datafactory.AbstractTabCreateFactory;
import com.student.ischool.framework.datafactory.TabCreateSpec;
import com.student.ischool.framework.loader.IMakeHttpHead;
import com.student.ischool.framework.loader.MakeHttpHead;
import com.student.ischool.framework.util.ReflectHelper;
import com.student.ischool.login.LoginHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Fragment version of TabBrowserActivity: tab pages in a ViewPager with a TabLayout as tab bar,
 * made by an AbstractTabCreateFactory named in the fragment's intent. Pages are fragments.
 */
public class TabBrowserFragment extends IschoolFragment {

    /**
     * Set once in onCreateView. The lifecycle methods below, except onDestroy, call it without a
     * null check, so they rely on onCreateView having run first.
     */
    private AbstractTabCreateFactory mTabCreateFactory;
    /**
     * Filled once from the factory. A tab's position in this list is its pager position and the
     * value a selected tab id refers to.
     */
    private List<TabCreateSpec> mTabSpecs = new ArrayList<TabCreateSpec>();
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private IMakeHttpHead mMakeHttpHead;

    /**
     * factoryClassName must name an AbstractTabCreateFactory subclass with a constructor taking a
     * TabBrowserFragment.
     */
    public static Fragment getLaunchMeIntent(Context context, String factoryClassName, int[] selectedTabIds) {
        // onCreateView and addTabs read this intent back. With null ids nothing is stored, so the
        // first tab is shown.
        Intent intent = new Intent();
        ISchoolIntent.setContentFactoryClass(intent, factoryClassName);
        if (selectedTabIds != null) {
            ISchoolIntent.setSelectedTabIds(intent, selectedTabIds);
        }
        TabBrowserFragment fragment = new TabBrowserFragment();
        fragment.setIntent(intent);
        return fragment;
    }

    /**
     * Everything is built only while the factory is still null, so a later call returns super's
     * view without making new tabs. The specs must be collected before createTabViews lays them
     * out, and the factory's onActivityCreate runs after the views exist but before tabs are bound
     * and selected. A null result from ReflectHelper is fatal.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        if (mTabCreateFactory == null) {
            mTabCreateFactory = (AbstractTabCreateFactory) ReflectHelper.newInstance(
                    ISchoolIntent.getContentFactoryClass(getIntent()),
                    new Class[]{TabBrowserFragment.class}, new Object[]{this});
            if (null == mTabCreateFactory) {
                throw new RuntimeException("Your TabCreateFactory must no be null");
            }
            List<TabCreateSpec> specs = mTabCreateFactory.createTabCreateSpec();
            if (specs != null) {
                mTabSpecs.addAll(specs);
            }
            createTabViews(inflater.getContext());
            mTabCreateFactory.onActivityCreate(savedInstanceState);
            addTabs();
        }
        return v;
    }

    private void createTabViews(Context context) {
        mViewPager = new ViewPager(context);
        // The pager's id is part of the child fragment tags that getCurrentFragment looks up.
        mViewPager.setId(R.id.viewpager);
        mTabLayout = new TabLayout(context);
        setContentView(TabBrowserActivity.tabColumn(context, mViewPager, mTabLayout, mTabSpecs));
    }

    private void addTabs() {
        TabBrowserActivity.bindTabs(mTabLayout, mViewPager, mTabCreateFactory, mTabSpecs, getChildFragmentManager());

        int index = 0;
        int[] tabIds = ISchoolIntent.getSelectedTabIds(getIntent());
        // Tab 0 is the default. The first id is used only when it lies in 0..size-1, so {5} with
        // three tabs shows tab 0 and leaves every page intent alone.
        if (tabIds != null && tabIds.length > 0 && tabIds[0] >= 0 && tabIds[0] < mTabSpecs.size()) {
            index = tabIds[0];
            Fragment page = mTabSpecs.get(index).mFragment;
            if (page instanceof BaseFragment) {
                Intent pageIntent = ((BaseFragment) page).getIntent();
                // The rest of the path goes to the chosen page: {2,0} opens tab 2 and hands {0} to
                // its page, while {2} clears any ids the page's intent still held so the page
                // opens at its own default.
                if (tabIds.length > 1) {
                    ISchoolIntent.setSelectedTabIds(pageIntent, Arrays.copyOfRange(tabIds, 1, tabIds.length));
                } else {
                    ISchoolIntent.removeSelectedTabIds(pageIntent);
                }
            }
        }
        if (mTabSpecs.size() > 0) {
            // The pager switches without animation, and the matching tab is then selected only if
            // it isn't already, keeping the bar in step. With no specs nothing is selected.
            mViewPager.setCurrentItem(index, false);
            TabLayout.Tab tab = mTabLayout.getTabAt(index);
            if (tab != null && !tab.isSelected()) {
                tab.select();
            }
        }
    }

    public AbstractTabCreateFactory getTabCreateFactory() {
        return mTabCreateFactory;
    }

    public ViewPager getTabHost() {
        return mViewPager;
    }

    public TabLayout getTabWidget() {
        return mTabLayout;
    }

    /**
     * The fragment of the page on screen.
     */
    public Fragment getCurrentFragment() {
        // Returns null before the views exist or when there are no tabs.
        if (mViewPager == null || mTabSpecs.isEmpty()) {
            return null;
        }
        int index = mViewPager.getCurrentItem();
        // First looks for the live child fragment under the tag form FragmentPagerAdapter gives a
        // page (android:switcher:<pager id>:<position>). When this fragment is not added or no
        // such page exists yet, the spec's fragment for that position is used instead.
        Fragment fragment = isAdded() ? getChildFragmentManager().findFragmentByTag(
                "android:switcher:" + mViewPager.getId() + ":" + index) : null;
        if (fragment == null && index < mTabSpecs.size()) {
            fragment = mTabSpecs.get(index).mFragment;
        }
        return fragment;
    }

    public IMakeHttpHead getMakeHttpHead() {
        // Built on the first call from the token info LoginHelper holds at that moment; later
        // calls return the same object.
        if (mMakeHttpHead == null) {
            mMakeHttpHead = new MakeHttpHead(getContext(), LoginHelper.getInstance(getContext()).getTokenInfo());
        }
        return mMakeHttpHead;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mTabCreateFactory.onActivityPostCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        mTabCreateFactory.onActivityResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mTabCreateFactory.onActivityPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroy can run even when onCreateView never did, so the factory may still be null
        // here.
        if (mTabCreateFactory != null) {
            mTabCreateFactory.onActivityDestroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the low 24 bits of the request code reach the factory; for example, 0x01000005
        // arrives as 5.
        mTabCreateFactory.onActivityResult(requestCode & 0xffffff, resultCode, data);
    }

    @Override
    protected void onNetworkAvailable(NetworkInfo ni) {
        super.onNetworkAvailable(ni);
        mTabCreateFactory.onNetworkAvailable(ni);
    }

    @Override
    public void doRefresh() {
        super.doRefresh();
        mTabCreateFactory.doRefresh(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The factory sees the key first, then the page on screen if it is a BaseFragment, and
        // only a key neither handles reaches super. onKeyUp follows the same order.
        if (mTabCreateFactory != null && mTabCreateFactory.onKeyDown(keyCode, event)) {
            return true;
        }
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof BaseFragment && ((BaseFragment) fragment).onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mTabCreateFactory != null && mTabCreateFactory.onKeyUp(keyCode, event)) {
            return true;
        }
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof BaseFragment && ((BaseFragment) fragment).onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
