/*
 * Hosts the nearby-schools list as the single tab of a tab activity whose tab strip is hidden,
 * with three selector buttons (category, sort, distance) above it. Clicking a selector flips an
 * expanded flag kept in the button's tag and opens a picker as a local activity. The picker's
 * window is laid over the pages at half the screen height. Clicking the button again, pressing
 * back, or calling doSelectSchool closes it; mSearchTag names the open picker and is null when
 * none is open. doSelectSchool turns mSelector into post data on the list tab's intent and
 * refreshes the list page.
 */
package com.student.ischool.datafactory;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import android.support.design.widget.TabLayout;

import com.student.ischool.R;
import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.data.SchoolSelector;
import com.student.ischool.framework.activity.ListBrowserActivity;
import com.student.ischool.framework.activity.MMIntent;
import com.student.ischool.framework.activity.TabBrowserActivity;
import com.student.ischool.framework.datafactory.SecondaryTabCreateFactory;
import com.student.ischool.framework.datafactory.TabCreateSpec;
import com.student.ischool.framework.view.TitleActionBar;
import com.student.ischool.framework.loader.NetRequestGlobal;
import java.util.Arrays;
import java.util.List;

public class SchoolTabCreateFactory extends SecondaryTabCreateFactory
		implements TabHost.OnTabChangeListener, View.OnClickListener {

	/**
	 * Intent extra key for the SchoolSelector. getLaunchMeIntent writes it, and the constructor
	 * and onActivityCreate read it.
	 */
	public static final String FIELD_SELECTOR = "school.selector";
	protected String mSearchTag = null;
	protected SchoolSelector mSelector;

	/**
	 * Parallel arrays: the button with ids[k] is labelled selectornames[k]. Each id must exist in
	 * the layout, or findViewById yields null.
	 */
	private int ids[] = { R.id.category_selector, R.id.sort_selector,
			R.id.distance_selector };
	private String selectornames[] = { "分类", "排序", "距离" };
	private int focusid = -1;

	/**
	 * Kept from createTabCreateSpec so that doSelectSchool can put new post data on the list tab's
	 * intent.
	 */
	private Intent mSchoolListIntent;
	
	/**
	 * The current tab's activity, which doSelectSchool casts to ListBrowserActivity in order to
	 * refresh it.
	 */
	private Activity mCurActivity;

	protected SchoolTabCreateFactory(TabBrowserActivity activity) {
		super(activity);
		TitleActionBar titlebar = (TitleActionBar) this.getTitleActionBar();
		titlebar.getTextView().setVisibility(View.GONE);
		titlebar.getRightBtn2().setImageResource(R.drawable.locate_map);
		titlebar.getRightBtn2().setTag(false);
		// The tab host asks for the tabs before onActivityCreate; the list tab needs the selector.
		mSelector = (SchoolSelector) mCallerActivity.getIntent()
				.getParcelableExtra(SchoolTabCreateFactory.FIELD_SELECTOR);
	}

	public static Intent getLaunchMeIntent(Context context,
			SchoolSelector selector) {
		// The factory is named by its class, so the tab activity builds this class. The layout
		// must hold the three selector ids. When there is no selector the extra is left out, and
		// onActivityCreate falls back to an empty SchoolSelector.
		Intent intent = TabBrowserActivity.getLaunchMeIntent(context,
				SchoolTabCreateFactory.class.getName(), new int[1]);
		MMIntent.setLayoutID(intent, R.layout.school_tab_layout);
		intent.putExtra("com.zentezo.mm.titletext", "附近学校");
		if (selector != null)
			intent.putExtra(FIELD_SELECTOR, selector);

		return intent;
	}

	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
		mSelector = (SchoolSelector) mCallerActivity.getIntent()
				.getParcelableExtra(SchoolTabCreateFactory.FIELD_SELECTOR);

		// read the selector before super so the tab intent can use it
		super.onActivityCreate(savedInstanceState);
		// Without one the list loads unfiltered, and the selector buttons start from an empty one.
		if (mSelector == null) mSelector = new SchoolSelector();
		mCurActivity = mCallerActivity.getCurrentActivity();
		initUI();
		
		// Hidden because there is only one tab.
		TabLayout tabwidget = mCallerActivity.getTabWidget();
		tabwidget.setVisibility(View.GONE);		
	}

	protected void initUI() {
		// Each selector starts collapsed (tag false) and sends its clicks to onClick.
		for (int k = 0; k < ids.length; ++k) {
			View selectorview = mCallerActivity.findViewById(ids[k]);
			TextView selectornameview = (TextView) selectorview
					.findViewById(R.id.toptab_text);

			selectornameview.setText(selectornames[k]);
			selectorview.setOnClickListener(this);
			selectorview.setTag(false);
		}
	}

	@Override
	public void onActivityPostCreate(Bundle savedInstanceState) {
		super.onActivityPostCreate(savedInstanceState);
	}

	@Override
	public void onActivityResume() {
		super.onActivityResume();

	}

	@Override
	public void onActivityPause() {
		super.onActivityPause();
	}

	@Override
	public void onActivityDestroy() {
		super.onActivityDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only while a picker is open. The buttons are reset and the picker is
		// destroyed. Then, when the tab strip lacks focus, the current tab's activity is started
		// again with its own intent under the same tag. Without an open picker, the key goes to
		// the base class.
		boolean rv = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& !TextUtils.isEmpty(mSearchTag)) {
			// handle the back key event;
			setSelectorButtonState(-1);

			finishLocalActivity(mSearchTag);
			mSearchTag = null;
			rv = true;

			LocalActivityManager lam = mCallerActivity
					.getLocalActivityManager();
			if (lam != null && !mCallerActivity.getTabWidget().hasFocus()) {
				String actTag = mCallerActivity.getCurrentTabTag();
				if (actTag == null)
					actTag = "";
				Activity activity = lam.getActivity(actTag);
				if (activity != null) {
					Intent intent = activity.getIntent();
					// restart the current tab's activity
					lam.startActivity(actTag, intent);
					mCallerActivity.getWindow().getDecorView().requestFocus();
				}
			}
		} else {
			rv = super.onKeyDown(keyCode, event);			
		}

		return rv;
	}

	void finishLocalActivity(String localActivityTag) {
		// Destroying with finish set to true returns the picker's window. Its decor view is then
		// removed from the parent it was added to in loadSearchResultUI, which takes the overlay
		// off the screen.
		Window window = mCallerActivity.getLocalActivityManager()
				.destroyActivity(localActivityTag, true);
		if (window != null) {
			View wd = window.getDecorView();
			if (wd != null) {
				ViewParent parent = wd.getParent();
				if (parent != null && parent instanceof ViewGroup) {
					((ViewGroup) parent).removeView(wd);
				}
			}
		}
	}

	void loadSearchResultUI(Intent intent) {
		View wd = null;
		LocalActivityManager lam = mCallerActivity.getLocalActivityManager();

		// At most one picker is open at a time, so any earlier one is closed first. The tag is
		// always this class's name, so every picker reuses one tag.
		if (!TextUtils.isEmpty(mSearchTag)) {
			finishLocalActivity(mSearchTag);
			mSearchTag = null;
		}
		mSearchTag = this.getClass().getName();
		Window window = lam.startActivity(mSearchTag, intent);
		if (window != null) {
			wd = window.getDecorView();
		}

		if (wd != null) {
			wd.setVisibility(View.VISIBLE);
			wd.setFocusableInTouchMode(true);
			((ViewGroup) wd)
					.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

			// A view can have only one parent, so the decor is detached from wherever the local
			// activity manager put it before being added to the tab host's parent.
			ViewGroup vg = (ViewGroup) wd.getParent();
			if (vg != null) {
				vg.removeView(wd);
			}
			// The picker lies over the pages, in the view that holds the pager.
			ViewGroup tabhost = (ViewGroup) mCallerActivity.getTabHost().getParent();
			DisplayMetrics dm = new DisplayMetrics();
			mCallerActivity.getWindowManager().getDefaultDisplay()
					.getMetrics(dm);

			wd.setBackgroundColor(0);
			// The overlay spans the full width and half the display height; on a screen 1920
			// pixels high it is 960 pixels high. Background colour 0 makes it transparent.
			tabhost.addView(wd, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, (dm.heightPixels / 2)));

			if (!mCallerActivity.getTabWidget().hasFocus()) {
				// move focus to the selector view
				wd.requestFocus();
			}
		}
	}

	@Override
	public List<TabCreateSpec> createTabCreateSpec() {
		String tabName = "学校列表";

		mSchoolListIntent = LaunchActivityManager.getLaunchNearSchoolIntent(
				mCallerActivity, mSelector);

		TabCreateSpec[] tabs = new TabCreateSpec[] {
				new TabCreateSpec(tabName, -1, mSchoolListIntent),
				 };

		return Arrays.asList(tabs);
	}

	@Override
	public void onTabChanged(String tabId) {
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();

		// The tag is read before setSelectorButtonState flips it. A collapsed button (false)
		// becomes expanded and opens its picker; an expanded one (true) becomes collapsed and its
		// picker closes. Clicking a different button while a picker is open collapses the old
		// button, and loadSearchResultUI swaps in the new picker.
		boolean isexpand = (Boolean) view.getTag();

		setSelectorButtonState(id);

		if (!isexpand) {
			// expand the select
			showSelectorView(id);
		} else {
			// dismiss the select
			finishLocalActivity(mSearchTag);
			mSearchTag = null;
		}

		focusid = id;

	}

	/**
	 * The button matching id flips its tag and shows the up icon when now expanded, or the down
	 * icon when now collapsed. Every other button is collapsed. Passing -1 matches no button, so
	 * all of them collapse.
	 */
	private void setSelectorButtonState(int id) {

		for (int k = 0; k < ids.length; ++k) {
			View selectorview = mCallerActivity.findViewById(ids[k]);
			ImageView selectorlogoview = (ImageView) selectorview
					.findViewById(R.id.back);

			if (id == ids[k]) {
				boolean isexpand = (Boolean) selectorview.getTag();
				selectorlogoview
						.setImageResource(isexpand ? R.drawable.down_icon
								: R.drawable.up_icon);
				selectorview.setTag(!isexpand);
			} else
			{
				selectorview.setTag(false);
				selectorlogoview
						.setImageResource(R.drawable.down_icon);
			}
		}
	}

	private void showSelectorView(int id)
	{		
		Intent intent = null;
		// The category picker starts from the current mSelector.type. An id outside the three
		// leaves intent null, so nothing opens.
		switch (id) {
		case R.id.category_selector:
			intent = LaunchActivityManager.getLaunchAllCategoryIntent(
					mCallerActivity, mSelector.type);
			break;
		case R.id.sort_selector:
			intent = LaunchActivityManager.getLaunchSortSelectIntent(mCallerActivity);
			break;
		case R.id.distance_selector:
			intent = LaunchActivityManager.getLauchAreaSelectIntent(mCallerActivity,true);
			break;
		default:
			break;
		}

		if (intent != null)
			loadSearchResultUI(intent);
	}

	
	public SchoolSelector getSchoolSelector()
	{
		// Returns the field itself, not a copy, so changes a caller makes to it are what
		// doSelectSchool posts next.
		return mSelector;
	}
	
	/**
	 * 执行选择学校操作
	 */
	public void doSelectSchool()
	{
		   // Closes any open picker and collapses all buttons before the list reloads.
		   setSelectorButtonState(-1);
		   finishLocalActivity(mSearchTag);
		   mSearchTag = null;
			
		   String postdatastr = mSelector.generatePostData(mCallerActivity);
		   // The post data rides on the list tab's intent built in createTabCreateSpec. The
		   // category id goes separately onto the list page's own intent before doRefresh reloads
		   // it.
		   MMIntent.setPostData(mSchoolListIntent, postdatastr);
		   		   
		   // The list page is made when the pager first lays it out, after onActivityCreate.
		   if (mCurActivity == null) mCurActivity = mCallerActivity.getCurrentActivity();
		   Intent intent = mCurActivity.getIntent();
		   intent.putExtra(NetRequestGlobal.EXTRA_CATEGORYID, mSelector.categoryid);
		   ((ListBrowserActivity)mCurActivity).doRefresh();
	}
}
