/*
 * Hosts a ViewPager inside the tab content area so pages can be changed by swiping as well as by
 * tapping tabs. Each added TabSpec is wrapped in a TabPagerSpec, which keeps the spec's original
 * content strategy and gives TabHost only an empty placeholder. The adapter attaches the real
 * content view to the pager when its page becomes primary. onTabChanged and onPageSelected keep
 * tab and page in step, with mPageSelected stopping the echo, and a DummyView at tab 0 shifts page
 * indexes down by one. setup must run before addTab, since it attaches the pager and addTab relies
 * on the tab widget.
 */
package com.student.ischool.framework.view;

import android.app.LocalActivityManager;
import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.student.ischool.R;
import com.student.ischool.framework.activity.TabBaseActivity;
import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.ReflectHelper;

import java.util.ArrayList;
import java.util.List;

public class TabPagerHost extends TabHost implements
		TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {

	static final String TAG = TabPagerHost.class.getSimpleName();
	TabPagerAdapter mTabsAdapter;
	LayoutInflater mLayoutInflater;

	ViewPager mViewPager;
	InputMethodManager mInputMethodManager;
	LocalActivityManager mMyLocalActivityManager;
	OnTabChangeListener mOuterTabChangeListener;
	ViewPager.OnPageChangeListener mOuterPageChangeListener;
	int mLoadingIndicatorRes = -1;
	/**
	 * Content view last attached by setPrimaryItem; MyViewPager uses it to decide whether a touch
	 * belongs to a nested pager.
	 */
	View mCurrentContentView = null;
	/**
	 * One entry per page, in addTab order; the adapter's count and positions come straight from
	 * this list.
	 */
	private List<TabPagerSpec> mTabSpecs = new ArrayList<TabPagerSpec>(2);
	/**
	 * True only while onPageSelected is switching the tab, so onTabChanged does not push the same
	 * position back into the pager.
	 */
	boolean mPageSelected = false;
	/**
	 * Stays false until a tab above 0 is requested while a dummy tab exists; until then
	 * setPrimaryItem ignores page 0.
	 */
	boolean mAddTabFinished = false;

	public TabPagerHost(Context context) {
		super(context);
		mLayoutInflater = LayoutInflater.from(context);
		mViewPager = new ViewPager(context);
		mViewPager.setId(R.id.innerviewpager);

		mTabsAdapter = new TabPagerAdapter();
		mViewPager.setAdapter(mTabsAdapter);
		mViewPager.setOnPageChangeListener(this);
		// Registers this host as TabHost's only listener; the public setOnTabChangedListener below
		// just stores an outer listener that onTabChanged forwards to.
		super.setOnTabChangedListener(this);
	}

	public TabPagerHost(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLayoutInflater = LayoutInflater.from(context);
		// Only the attribute constructor uses MyViewPager with its nested-pager touch handling;
		// the context-only constructor uses a plain ViewPager.
		mViewPager = new MyViewPager(context, attrs);
		mViewPager.setId(R.id.innerviewpager);

		mTabsAdapter = new TabPagerAdapter();
		mViewPager.setAdapter(mTabsAdapter);
		mViewPager.setOnPageChangeListener(this);
		super.setOnTabChangedListener(this);
	}

	public void setLoadingIndicator(int resid) {
		mLoadingIndicatorRes = resid;
	}

	public void setOnTabChangedListener(TabHost.OnTabChangeListener l) {
		mOuterTabChangeListener = l;
	}

	public void setup(LocalActivityManager activityGroup) {
		mMyLocalActivityManager = activityGroup;
		super.setup(activityGroup);

		FrameLayout contentview = getTabContentView();
		// The pager fills the content frame, on top of the placeholder views TabHost adds there.
		contentview.addView(mViewPager, new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void addTab(TabSpec tabSpec) {
		// Wrapping runs before super.addTab because TabPagerSpec swaps the spec's content for the
		// empty factory, so TabHost builds only placeholders.
		mTabSpecs.add(new TabPagerSpec(tabSpec));

		if (mTabSpecs.size() > 1) {
			// Keeps every page instantiated, e.g. with 3 tabs the limit becomes 2.
			mViewPager.setOffscreenPageLimit(mTabSpecs.size() - 1);
		}

		super.addTab(tabSpec);
		if (!hasDummyTab()) {
			mTabsAdapter.notifyDataSetChanged();
		} else {
			TabWidget tabWidget = getTabWidget();
			// A first tab that is the dummy gets no page, so its entry is dropped and later tabs
			// map to page index = tab index - 1.
			if (tabWidget.getTabCount() == 1) {
				mTabSpecs.clear();
				// 这里不再回调notify了
			} else {
				mTabsAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void setCurrentTab(int index) {
		if (hasDummyTab() && index > 0) {
			if (!mAddTabFinished) {
				mAddTabFinished = true;
			}
		}
		super.setCurrentTab(index);
	}

	public void setOuterPageChangeListener(
			ViewPager.OnPageChangeListener listener) {
		mOuterPageChangeListener = listener;
	}

	protected boolean hasDummyTab() {
		boolean ret = false;
		TabWidget tabWidget = getTabWidget();
		if (tabWidget.getTabCount() != 0) {
			View dummytab = tabWidget.getChildTabViewAt(0);
			if (dummytab instanceof TabBaseActivity.DummyView) {
				ret = true;
			}
		}
		return ret;
	}

	public void clearAllTabs() {
		mTabSpecs.clear();
		// super.clearAllTabs empties the content frame, taking the pager with it, so the pager is
		// added back.
		super.clearAllTabs();
		FrameLayout contentview = getTabContentView();
		contentview.addView(mViewPager, new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mTabsAdapter.notifyDataSetChanged();
	}

	@Override
	public View getCurrentView() {
		// The pager's index selects the spec; if its content has not been built yet, TabHost's
		// placeholder view is returned instead.
		int position = mViewPager.getCurrentItem();
		int N = mTabSpecs.size();
		View currentView = null;
		if (N > 0) {
			TabPagerSpec tabspec = mTabSpecs.get(position);
			if (tabspec == null || tabspec.mContentView == null) {
				currentView = super.getCurrentView();
			} else {
				currentView = tabspec.mContentView;
			}
		} else {
			currentView = super.getCurrentView();
		}
		return currentView;
	}

	final class MyViewPager extends ViewPager {

		public MyViewPager(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public MyViewPager(Context context) {
			super(context);
		}

		/**
		 * Moves the event into the content view's parent coordinates, e.g. x=50 with left=10 and
		 * scrollX=20 gives 40. If the point lands inside a ViewPagerDecor, this pager declines to
		 * intercept so the inner pager gets the swipe. The original location is restored on both
		 * paths.
		 */
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			if (mCurrentContentView != null) {

				View child = mCurrentContentView;

				float oldx = ev.getX();
				float oldy = ev.getY();
				// 此ev的坐标为相对于当前view的坐标
				// 而isInChildViewPager里是用child的坐标系来计算
				// 因此要做换算
				float newx = child.getLeft() + ev.getX() - child.getScrollX();
				float newy = child.getTop() + ev.getY() - child.getScrollY();
				ev.setLocation(newx, newy);
				if (isInChildViewPager(child, ev)) {
					// 这里可能有个逻辑问题，由于ev是同一个对象，被改动地方，到这里是同一个对象
					// 例如到了j=0才匹配ret为true，那么实际上此ev是在左边界为0的坐标系
					// 但是所有的里面j>0的儿子，都已经被修改左边界了，因此就会出现不正确的负值
					// 这里又要被迫修改成原样
					ev.setLocation(oldx, oldy);
					return false;
				}
				ev.setLocation(oldx, oldy);
			}
			return super.onInterceptTouchEvent(ev);
		}

		// 判断触摸点是否落在某个子ViewPager(ViewPagerDecor)范围内
		private boolean isInChildViewPager(View vg, MotionEvent ev) {
			// Undoes vg's position and scroll to get the point in vg's own coordinates.
			float x = ev.getX() + vg.getScrollX() - vg.getLeft();
			float y = ev.getY() + vg.getScrollY() - vg.getTop();
			boolean ret = false;
			if (vg == null) {
				return ret;
			}
			if (!(vg instanceof ViewGroup)) {
				return ret;
			}

			if (vg.getVisibility() != VISIBLE) {
				return ret;
			}

			if (!(vg instanceof ViewPagerDecor)) {
				int N = ((ViewGroup) vg).getChildCount();

				float oldx = x;
				float oldy = y;
				// Children are scanned last to first, so the topmost drawn child is tested first.
				for (int k = N - 1; k >= 0; k--) {
					View child = ((ViewGroup) vg).getChildAt(k);
					// 此x,y是我们倒推上去的参数，为此ev最初的原始值。
					// 传递原始值过去，由于在内部是传引用，ev被改动，下次参数就不对了。
					// 因此每次我们调用的时候都要改以，用isInChildViewPager的体系
					x = oldx - child.getLeft();
					y = oldy - child.getTop();
					ev.setLocation(x, y);
					if (isInChildViewPager(child, ev)) {
						ev.setLocation(oldx, oldy);
						return true;
					}
				}

				ev.setLocation(oldx, oldy);

			} else {
				Rect bound = new Rect();
				vg.getHitRect(bound);

				// Coordinates are truncated to int before the hit-rect test.
				ret = bound.contains((int) x, (int) y);
				AspLog.i(TAG, "isInChildViewPager ret=" + ret + ",loc="
						+ bound.toString() + ",x=" + x + ",y=" + y);

				return ret;
			}
			return ret;
		}

	}

	/**
	 * Page objects are the TabPagerSpec entries themselves; views are attached only in
	 * setPrimaryItem.
	 */
	public class TabPagerAdapter extends PagerAdapter {
		TabPagerSpec mCurrentPager;

		@Override
		public int getCount() {
			return mTabSpecs.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			TabPagerSpec tabspec = (TabPagerSpec) object;
			// A spec with no content strategy is never matched to any view.
			if (tabspec == null || tabspec.mContentStrategy == null)
				return false;
			return tabspec.isMyView(view);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Only the spec is returned as the page key; no view is added to the container here.
			TabPagerSpec tabspec = mTabSpecs.get(position);
			if (tabspec.mContentView == null) {
				View loading = tabspec.mLoadingIndicatorView;
			}
			return tabspec;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Lets the strategy close its content and detaches the spec's views from their
			// parents.
			TabPagerSpec tabspec = (TabPagerSpec) object;
			if (tabspec != null) {
				tabspec.tabClosed();
			}
		}

		@Override
		public int getItemPosition(Object object) {
			// Matching is by identity; specs no longer in the list report POSITION_NONE, so
			// notifyDataSetChanged removes their pages.
			int i = POSITION_NONE;
			for (TabPagerSpec tabspec : mTabSpecs) {
				if (tabspec == object) {
					i = POSITION_UNCHANGED;
					break;
				}
			}
			return i;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			// Ignores positions the list no longer has, e.g. right after clearAllTabs.
			if (mTabSpecs.size() == 0 || position >= mTabSpecs.size()) {
				return;
			}
			TabPagerSpec tabspec = mTabSpecs.get(position);
			if (mCurrentPager == tabspec) {
				return;
			}
			// While the dummy tab is present and no real tab has been chosen, page 0's content is
			// not built.
			if (hasDummyTab() && position == 0) {
				if (!mAddTabFinished) {
					AspLog.i(TAG, "setPrimaryItem mAddTabFinished="
							+ mAddTabFinished + ",position=" + position);
					return;
				}
			}

			// Captured before focus moves, so the keyboard opened from the old page can be hidden
			// below.
			View prevFocusedView = mViewPager.findFocus();
			mCurrentPager = tabspec;
			// 首先一定要做，否则去除不掉
			tabspec.detachLoadingView();

			// Asks the strategy again each time, refreshing the cached mContentView.
			View current = tabspec.getContentView();

			if (current == null) {
				AspLog.e(TAG, "setPrimaryItem fatal, current=null");
				return;
			}

			// 内容view可能仍挂在其他父容器上，需先移除再加入ViewPager
			ViewParent vp = current.getParent();
			boolean hasadded = false;
			if (vp != null) {
				// A view already in the pager is only brought to front; one held by another parent
				// is removed first, since a view can have only one parent.
				if (vp != mViewPager) {
					ViewGroup vg = (ViewGroup) vp;
					vg.removeView(current);
				} else {
					hasadded = true;
				}
			}
			if (!hasadded) {
				mViewPager.addView(current, new ViewPager.LayoutParams());
			} else {
				current.bringToFront();
			}
			mCurrentContentView = current;

			TabWidget tabwidget = getTabWidget();
			// Focus moves into the content only if the tab strip does not hold focus, so keyboard
			// navigation on the tabs is not interrupted.
			if (!tabwidget.hasFocus()) {
				current.requestFocus();
			}
			mViewPager.findFocus();
			if (mInputMethodManager == null) {
				mInputMethodManager = (InputMethodManager) getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);

			}
			// Hides the soft keyboard opened from the previously focused view.
			if (mInputMethodManager != null && prevFocusedView != null) {
				mInputMethodManager.hideSoftInputFromWindow(
						prevFocusedView.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}

		}

	}

	public void onPageScrollStateChanged(int state) {
		AspLog.i(TAG, "onPageScrollStateChanged state=" + state);
		if (mOuterPageChangeListener != null) {
			mOuterPageChangeListener.onPageScrollStateChanged(state);
		}
	}

	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		AspLog.i(TAG, "onPageScrolled position=" + position + ",offset="
				+ positionOffset + ",offsetpx=" + positionOffsetPixels);
		if (mOuterPageChangeListener != null) {
			mOuterPageChangeListener.onPageScrolled(position, positionOffset,
					positionOffsetPixels);
		}
	}

	/**
	 * Page to tab: with a dummy tab page 0 becomes tab 1. Descendant focus on the tab widget is
	 * blocked during setCurrentTab so tab views do not take focus, then restored.
	 */
	public void onPageSelected(int position) {
		mPageSelected = true;
		if (hasDummyTab()) {
			position++;
		}
		if (mOuterPageChangeListener != null) {
			mOuterPageChangeListener.onPageSelected(position);
		}
		TabWidget widget = getTabWidget();
		int oldFocusability = widget.getDescendantFocusability();
		widget.setDescendantFocusability(TabWidget.FOCUS_BLOCK_DESCENDANTS);
		setCurrentTab(position);
		widget.setDescendantFocusability(oldFocusability);
		mPageSelected = false;
	}

	/**
	 * Tab to page: dummy tab 0 has no page and is ignored, and tab 2 becomes page 1. The outer
	 * listener is told of every change, including the dummy tab.
	 */
	public void onTabChanged(String tabId) {
		int position = getCurrentTab();
		if (mOuterTabChangeListener != null) {
			mOuterTabChangeListener.onTabChanged(tabId);
		}
		if (hasDummyTab()) {
			if (position == 0) {
				return;
			} else {
				position--;
			}
		}
		if (!mPageSelected) {
			mViewPager.setCurrentItem(position);
		}
	}

	public int getCurrentPage() {
		return mViewPager.getCurrentItem();
	}

	public int getPageCount() {
		return mViewPager.getAdapter().getCount();
	}

	/**
	 * Gives each TabSpec an empty view with zero minimum size, so TabHost's own content adds
	 * nothing visible beside the pager.
	 */
	static class DummyTabFactory implements TabHost.TabContentFactory {
		private final Context mContext;

		public DummyTabFactory(Context context) {
			mContext = context;
		}

		@Override
		public View createTabContent(String tag) {
			View v = new View(mContext);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}
	}

	/**
	 * Pairs a TabSpec with the content strategy read by reflection from TabHost.TabSpec's private
	 * mContentStrategy field.
	 */
	class TabPagerSpec {
		TabSpec mTabSpec;
		Object mContentStrategy;
		View mContentView;
		View mLoadingIndicatorView;

		TabPagerSpec(TabSpec tabspec) {
			mTabSpec = tabspec;
			mContentStrategy = ReflectHelper.getDeclaredFieldValue(mTabSpec,
					"android.widget.TabHost$TabSpec", "mContentStrategy");

			// Must follow the reflective read, since setContent replaces that strategy.
			mTabSpec.setContent(new DummyTabFactory(getContext()));

		}

		/**
		 * Calls the strategy's getContentView by reflection and caches the result; with no
		 * strategy the cached value is returned.
		 */
		View getContentView() {
			if (mContentStrategy != null) {
				mContentView = (View) ReflectHelper.callMethod(
						mContentStrategy, "getContentView", null, null);
			}
			return mContentView;
		}

		/**
		 * Does nothing to the strategy unless content was built; the loading view is detached in
		 * every case.
		 */
		void tabClosed() {
			if (mContentView != null) {
				if (mContentStrategy != null) {
					ReflectHelper.callMethod(mContentStrategy, "tabClosed",
							null, null);
				}
				ViewParent vp = mContentView.getParent();
				if (vp != null) {
					ViewGroup vg = (ViewGroup) vp;
					vg.removeView(mContentView);
				}
				mContentView = null;
			}
			detachLoadingView();
		}

		void attachLoadingView(View loading) {
			mLoadingIndicatorView = loading;
		}

		void detachLoadingView() {
			if (mLoadingIndicatorView != null) {
				ViewParent vp = mLoadingIndicatorView.getParent();
				if (vp != null) {
					ViewGroup vg = (ViewGroup) vp;
					vg.removeView(mLoadingIndicatorView);
				}
				mLoadingIndicatorView = null;
			}
		}

		/**
		 * Lets isViewFromObject match either the real content or the loading indicator.
		 */
		boolean isMyView(View view) {
			return mContentView == view || mLoadingIndicatorView == view;
		}
	}
}
