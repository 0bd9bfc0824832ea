package com.student.ischool.framework.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.student.ischool.R;
import com.student.ischool.framework.datafactory.AbstractTabCreateFactory;
import com.student.ischool.framework.datafactory.TabCreateSpec;
import com.student.ischool.framework.fragment.BaseFragment;
import com.student.ischool.framework.loader.IMakeHttpHead;
import com.student.ischool.framework.loader.MakeHttpHead;
import com.student.ischool.framework.util.ReflectHelper;
import com.student.ischool.login.LoginResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Activity that shows tab pages in a ViewPager with a TabLayout as tab bar. The pages and their tab
 * views come from an AbstractTabCreateFactory named in the launching intent; lifecycle, key and
 * login callbacks are forwarded to that factory. A page is a fragment, or an activity run inside
 * this one when its spec carries an intent.
 */
public class TabBrowserActivity extends TabBaseActivity {

    private static final String PAGE_ACTIVITY_TAG = "tabpage";

    private AbstractTabCreateFactory mTabCreateFactory;
    private List<TabCreateSpec> mTabSpecs = new ArrayList<TabCreateSpec>();
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private IMakeHttpHead mMakeHttpHead;

    /**
     * factoryClassName must name an AbstractTabCreateFactory subclass with a constructor taking a
     * TabBrowserActivity. selectedTabIds[0] is the tab shown first; the rest are passed on to that
     * tab's page.
     */
    public static Intent getLaunchMeIntent(Context context, String factoryClassName, int[] selectedTabIds) {
        ISchoolIntent intent = new ISchoolIntent();
        intent.setClass(context, TabBrowserActivity.class);
        intent.setContentFactoryClass(factoryClassName);
        if (selectedTabIds != null) {
            ISchoolIntent.setSelectedTabIds(intent, selectedTabIds);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTabCreateFactory = (AbstractTabCreateFactory) ReflectHelper.newInstance(
                ISchoolIntent.getContentFactoryClass(getIntent()),
                new Class[]{TabBrowserActivity.class}, new Object[]{this});
        if (null == mTabCreateFactory) {
            throw new RuntimeException("Your TabCreateFactory must no be null");
        }
        List<TabCreateSpec> specs = mTabCreateFactory.createTabCreateSpec();
        if (specs != null) {
            mTabSpecs.addAll(specs);
        }
        createTabViews();
        // The factory sees the tab bar and the pager before the tabs are added, so listeners it
        // registers also get the first page selection.
        mTabCreateFactory.onActivityCreate(savedInstanceState);
        addTabs();
    }

    /**
     * Uses the layout named in the intent: its ViewPager and TabLayout, or else the tab bar takes
     * the place of its @android:id/tabs view and the pager fills its @android:id/tabcontent
     * frame. Without such a layout, a pager with the tab bar below it (tabs with icons) or above it
     * (text tabs) is the content.
     */
    private void createTabViews() {
        int layoutId = ISchoolIntent.getLayoutID(getIntent());
        if (layoutId > 0) {
            View content = LayoutInflater.from(this).inflate(layoutId, null);
            mViewPager = findView(content, ViewPager.class);
            mTabLayout = findView(content, TabLayout.class);
            View tabs = content.findViewById(android.R.id.tabs);
            View tabContent = content.findViewById(android.R.id.tabcontent);
            if ((mViewPager == null || mTabLayout == null) && tabs != null
                    && tabs.getParent() instanceof ViewGroup && tabContent instanceof ViewGroup) {
                ViewGroup tabsParent = (ViewGroup) tabs.getParent();
                int index = tabsParent.indexOfChild(tabs);
                ViewGroup.LayoutParams params = tabs.getLayoutParams();
                tabsParent.removeView(tabs);
                mTabLayout = new TabLayout(this);
                mTabLayout.setTabMode(mTabSpecs.size() > 4 ? TabLayout.MODE_SCROLLABLE : TabLayout.MODE_FIXED);
                mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                tabsParent.addView(mTabLayout, index, params);
                mViewPager = new ViewPager(this);
                mViewPager.setId(R.id.viewpager);
                ((ViewGroup) tabContent).addView(mViewPager, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            if (mViewPager != null && mTabLayout != null) {
                setContentView(content);
                return;
            }
        }
        mViewPager = new ViewPager(this);
        mViewPager.setId(R.id.viewpager);
        mTabLayout = new TabLayout(this);
        setContentView(tabColumn(this, mViewPager, mTabLayout, mTabSpecs));
    }

    /**
     * The pager and the tab bar in a column: the bar at the bottom when the tabs have icons, on top
     * (scrolling past four tabs) when they are text only. The fragment host lays its tabs out the same way.
     */
    public static LinearLayout tabColumn(Context context, ViewPager pager, TabLayout tabs, List<TabCreateSpec> specs) {
        boolean bottomBar = !specs.isEmpty() && specs.get(0).mTabIconRes > 0;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        tabs.setTabMode(!bottomBar && specs.size() > 4 ? TabLayout.MODE_SCROLLABLE : TabLayout.MODE_FIXED);
        tabs.setTabGravity(TabLayout.GRAVITY_FILL);
        if (bottomBar) {
            tabs.setSelectedTabIndicatorHeight(0);
        }
        LinearLayout.LayoutParams pagerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);
        LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (bottomBar) {
            root.addView(pager, pagerParams);
            root.addView(tabs, tabParams);
        } else {
            root.addView(tabs, tabParams);
            root.addView(pager, pagerParams);
        }
        return root;
    }

    private static <T extends View> T findView(View view, Class<T> clazz) {
        if (clazz.isInstance(view)) {
            return clazz.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = findView(group.getChildAt(i), clazz);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Adds a tab per spec (the factory's indicator view, else the spec's name) and binds the pager and
     * the tab bar to each other. The fragment host (TabBrowserFragment) builds its tabs the same way.
     */
    public static void bindTabs(TabLayout tabs, final ViewPager pager, AbstractTabCreateFactory factory,
            List<TabCreateSpec> specs, FragmentManager fm) {
        for (int i = 0; i < specs.size(); i++) {
            TabCreateSpec spec = specs.get(i);
            TabLayout.Tab tab = tabs.newTab();
            View indicator = factory.createIndicatorView(spec, i);
            if (indicator != null) {
                tab.setCustomView(indicator);
            } else if (!TextUtils.isEmpty(spec.mTabName)) {
                tab.setText(spec.mTabName);
            } else if (spec.mTabNameRes > 0) {
                tab.setText(spec.mTabNameRes);
            }
            tabs.addTab(tab, false);
        }
        // All pages stay alive, so switching tabs never rebuilds a page.
        pager.setOffscreenPageLimit(Math.max(1, specs.size() - 1));
        pager.setAdapter(new TabPagerAdapter(fm, specs));
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (pager.getCurrentItem() != tab.getPosition()) {
                    pager.setCurrentItem(tab.getPosition(), false);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private void addTabs() {
        bindTabs(mTabLayout, mViewPager, mTabCreateFactory, mTabSpecs, getSupportFragmentManager());
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showActivityPage(position);
            }
        });

        int index = 0;
        int[] tabIds = ISchoolIntent.getSelectedTabIds(getIntent());
        if (tabIds != null && tabIds.length > 0 && tabIds[0] >= 0 && tabIds[0] < mTabSpecs.size()) {
            index = tabIds[0];
            passSelectedTabIds(mTabSpecs.get(index), tabIds);
        }
        if (mTabSpecs.size() > 0) {
            mViewPager.setCurrentItem(index, false);
            TabLayout.Tab tab = mTabLayout.getTabAt(index);
            if (tab != null && !tab.isSelected()) {
                tab.select();
            }
        }
    }

    /**
     * Starts the activity of the page at position in that page's view, as a TabHost does with its tab
     * activities: created when its tab is first shown, resumed each time it is shown again, while the
     * page left behind is paused. A page whose view is not made yet is started when it is.
     */
    void showActivityPage(int position) {
        Fragment page = pageFragment(position);
        if (!(page instanceof ActivityPageFragment) || !(page.getView() instanceof ViewGroup)) {
            return;
        }
        ViewGroup container = (ViewGroup) page.getView();
        Window window = getLocalActivityManager().startActivity(PAGE_ACTIVITY_TAG + position,
                mTabSpecs.get(position).mIntent);
        View decor = (window != null) ? window.getDecorView() : null;
        if (decor != null && decor.getParent() != container) {
            if (decor.getParent() instanceof ViewGroup) {
                ((ViewGroup) decor.getParent()).removeView(decor);
            }
            container.removeAllViews();
            container.addView(decor, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * The fragment the pager's adapter made for the page at position, or null before it is made.
     */
    private Fragment pageFragment(int position) {
        return getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + mViewPager.getId() + ":" + position);
    }

    /**
     * The ids after the first select the tabs of a page that has tabs of its own.
     */
    private static void passSelectedTabIds(TabCreateSpec spec, int[] tabIds) {
        Intent pageIntent = null;
        if (spec.mFragment instanceof BaseFragment) {
            pageIntent = ((BaseFragment) spec.mFragment).getIntent();
        } else if (spec.mIntent != null) {
            pageIntent = spec.mIntent;
        }
        if (pageIntent != null) {
            if (tabIds.length > 1) {
                ISchoolIntent.setSelectedTabIds(pageIntent, Arrays.copyOfRange(tabIds, 1, tabIds.length));
            } else {
                ISchoolIntent.removeSelectedTabIds(pageIntent);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        int[] tabIds = ISchoolIntent.getSelectedTabIds(intent);
        if (tabIds != null && tabIds.length > 0 && tabIds[0] >= 0 && tabIds[0] < mTabSpecs.size()) {
            passSelectedTabIds(mTabSpecs.get(tabIds[0]), tabIds);
            mViewPager.setCurrentItem(tabIds[0], false);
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
     * True when the first tab view is a placeholder (TabBaseActivity.DummyView).
     */
    public boolean hasDummyTab() {
        if (mTabLayout == null || mTabLayout.getTabCount() == 0) {
            return false;
        }
        TabLayout.Tab first = mTabLayout.getTabAt(0);
        return first != null && first.getCustomView() instanceof TabBaseActivity.DummyView;
    }

    /**
     * The fragment of the page on screen, or null when that page is an activity.
     */
    public Fragment getCurrentFragment() {
        if (mViewPager == null || mTabSpecs.isEmpty()) {
            return null;
        }
        int index = mViewPager.getCurrentItem();
        Fragment fragment = pageFragment(index);
        if (fragment == null && index < mTabSpecs.size()) {
            fragment = mTabSpecs.get(index).mFragment;
        }
        return (fragment instanceof ActivityPageFragment) ? null : fragment;
    }

    /**
     * The LocalActivityManager id of the page on screen; a page that is an activity runs under it.
     */
    public String getCurrentTabTag() {
        return (mViewPager != null) ? PAGE_ACTIVITY_TAG + mViewPager.getCurrentItem() : null;
    }

    /**
     * The activity of the page on screen, or null when that page is a fragment.
     */
    public Activity getCurrentActivity() {
        if (mViewPager == null) {
            return null;
        }
        return getLocalActivityManager().getActivity(getCurrentTabTag());
    }

    public IMakeHttpHead getMakeHttpHead() {
        if (mMakeHttpHead == null) {
            mMakeHttpHead = new MakeHttpHead(this, getTokenInfo());
        }
        return mMakeHttpHead;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mTabCreateFactory.onActivityPostCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTabCreateFactory.onActivityResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mTabCreateFactory.onActivityPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mTabCreateFactory.onActivityDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mTabCreateFactory.onActivityResult(requestCode, resultCode, data);
        // Pages that start a screen through this root get its result too; results a page started
        // itself carry a routing id in the top byte and reached that page above.
        Activity current = getCurrentActivity();
        if (current != null && (requestCode >> 24) == 0) {
            ReflectHelper.callDeclaredMethod(current, "android.app.Activity", "onActivityResult",
                    new Class[]{int.class, int.class, Intent.class}, new Object[]{requestCode, resultCode, data});
        }
    }

    @Override
    protected void onNetworkAvailable(NetworkInfo info) {
        super.onNetworkAvailable(info);
        mTabCreateFactory.onNetworkAvailable(info);
    }

    @Override
    public void doRefresh() {
        super.doRefresh();
        mTabCreateFactory.doRefresh(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The factory goes first, then the page on screen; default handling gets the rest.
        if (mTabCreateFactory.onKeyDown(keyCode, event)) {
            return true;
        }
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof BaseFragment && ((BaseFragment) fragment).onKeyDown(keyCode, event)) {
            return true;
        }
        Activity activity = getCurrentActivity();
        if (activity != null && activity.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mTabCreateFactory.onKeyUp(keyCode, event)) {
            return true;
        }
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof BaseFragment && ((BaseFragment) fragment).onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onStartLogin() {
        if (mTabCreateFactory != null) {
            mTabCreateFactory.onStartLogin();
        }
    }

    @Override
    public void onLoginSuccess(LoginResponse response) {
        // The http head carries the token, so it is made again with the new one.
        mMakeHttpHead = null;
        if (mTabCreateFactory != null) {
            mTabCreateFactory.onLoginSuccess(response);
        }
    }

    @Override
    public void onLoginFail(String msg) {
        if (mTabCreateFactory != null) {
            mTabCreateFactory.onLoginFail(msg);
        }
    }

    @Override
    public void onStartLogout() {
        if (mTabCreateFactory != null) {
            mTabCreateFactory.onStartLogout();
        }
    }

    @Override
    public void onLogoutSuccess() {
        mMakeHttpHead = null;
        if (mTabCreateFactory != null) {
            mTabCreateFactory.onLogoutSuccess();
        }
    }

    @Override
    public void onLogoutFail(String msg) {
        if (mTabCreateFactory != null) {
            mTabCreateFactory.onLogoutFail(msg);
        }
    }

    /**
     * One page per spec: the spec's fragment, or a page that runs the spec's intent as an embedded
     * activity.
     */
    private static final class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<TabCreateSpec> mSpecs;

        TabPagerAdapter(FragmentManager fm, List<TabCreateSpec> specs) {
            super(fm);
            mSpecs = specs;
        }

        @Override
        public Fragment getItem(int position) {
            TabCreateSpec spec = mSpecs.get(position);
            if (spec.mFragment != null) {
                return spec.mFragment;
            }
            return ActivityPageFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return mSpecs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mSpecs.get(position).mTabName;
        }
    }

    /**
     * A page showing the window of an activity started through the host's LocalActivityManager
     * when its tab is shown (TabBrowserActivity.showActivityPage).
     */
    public static class ActivityPageFragment extends Fragment {
        private static final String ARG_POSITION = "pageposition";

        static ActivityPageFragment newInstance(int position) {
            ActivityPageFragment fragment = new ActivityPageFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_POSITION, position);
            fragment.setArguments(args);
            return fragment;
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                 @Nullable Bundle savedInstanceState) {
            return new FrameLayout(inflater.getContext());
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            Activity host = getActivity();
            int position = getArguments() != null ? getArguments().getInt(ARG_POSITION, -1) : -1;
            if (host instanceof TabBrowserActivity
                    && ((TabBrowserActivity) host).getTabHost().getCurrentItem() == position) {
                ((TabBrowserActivity) host).showActivityPage(position);
            }
        }
    }
}
