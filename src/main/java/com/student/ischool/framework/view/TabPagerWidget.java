/*
 * A TabWidget that, inside a TabPagerHost, wraps each added tab in a vertical LinearLayout with an
 * indicator image below it and sizes tabs so at most mMaxVisibleTabNum fit across. It scrolls
 * itself horizontally to follow a ViewPager and draws a selected bar under the current tab,
 * shifted by the swipe offset. On attach it finds the enclosing TabHost and registers a
 * PagerListener, whose onPageScrolled stores position and offset for dispatchDraw and scrolls the
 * strip. Under any other TabHost it mostly defers to TabWidget.
 */
package com.student.ischool.framework.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.student.ischool.R;
import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.ReflectHelper;

public class TabPagerWidget extends TabWidget {
	private final static String TAG = TabPagerWidget.class.getSimpleName();
	
	/**
	 * Height in dp; init scales it by density, so density 2.0 gives 16 px, and the selected bar
	 * defaults to twice that, 32 px.
	 */
	private final int INDICATOR_HEIGHT = 8;
	private final int MAX_VISIBLE_TAB_NUM = 4;
	private boolean mSuperCalled;
	private TabHost mTabHost;
	private Drawable mSelectedIndicatorDrawable;
	private Drawable mUnselectedIndicatorDrawable;
	private int mMaxVisibleTabNum;
	private int mIndicatorHeight;
	private int mSelectedBarHeight;
	private float mLastPositionOffset;
	
	/**
	 * -1 means no position recorded yet, so onLayout still does its first scroll and dispatchDraw
	 * falls back to the current page.
	 */
	private int mLastPosition = -1;

	public TabPagerWidget(Context context) {
		super(context);
		mMaxVisibleTabNum = MAX_VISIBLE_TAB_NUM;
		init(null, 0);
	}

	public TabPagerWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMaxVisibleTabNum = MAX_VISIBLE_TAB_NUM;
		init(attrs, 0);
	}

	public TabPagerWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mMaxVisibleTabNum = MAX_VISIBLE_TAB_NUM;
		init(attrs, defStyle);
	}

	private void init(AttributeSet attrs, int defStyle) {
		Resources res = getResources();
		float density = res.getDisplayMetrics().density;
		mIndicatorHeight = (int)(INDICATOR_HEIGHT * density);
		mSelectedBarHeight = mIndicatorHeight * 2;
		
		if(attrs != null) {
			TypedArray ta = res.obtainAttributes(attrs, R.styleable.TabPagerWidget);
			if(ta != null) {
				mMaxVisibleTabNum = ta.getInt(0, MAX_VISIBLE_TAB_NUM);
				// Values below 4 are raised to 4 and setMaxVisibleTab then caps at 6, so from XML
				// the effective range is 4 to 6.
				if(mMaxVisibleTabNum < MAX_VISIBLE_TAB_NUM) {
					mMaxVisibleTabNum = MAX_VISIBLE_TAB_NUM;
				}
				mIndicatorHeight = ta.getDimensionPixelSize(1, mIndicatorHeight);
				mSelectedBarHeight = ta.getDimensionPixelSize(2, mIndicatorHeight * 2);
				// The attribute may be a drawable reference or a raw color; getResourceId returns
				// 0 for a color, so the color branch builds a ColorDrawable.
				int id = ta.getResourceId(3, 0);
				if(id != 0) {
					mSelectedIndicatorDrawable = res.getDrawable(id);
				}
				else {
					int color = ta.getColor(3, 0);
					mSelectedIndicatorDrawable = new ColorDrawable(color);
				}
				id = ta.getResourceId(4, 0);
				if(id != 0) {
					mUnselectedIndicatorDrawable = res.getDrawable(id);
				}
				else {
					int color = ta.getColor(4, 0);
					mUnselectedIndicatorDrawable = new ColorDrawable(color);
				}
				ta.recycle();
			}
		}
		
		// Reached only when no attributes were given, since the attribute branch always assigns
		// both drawables.
		if(mSelectedIndicatorDrawable == null) {
			mSelectedIndicatorDrawable = res.getDrawable(R.drawable.tab_bg_on);
		}
		if(mUnselectedIndicatorDrawable == null) {
			mUnselectedIndicatorDrawable = res.getDrawable(R.drawable.top_tab_normal);
		}
		
		setMaxVisibleTab(mMaxVisibleTabNum);
		mLastPositionOffset = 0.0f;
	}
	
	@Override
	public void setShowDividers(int showDividers) {
		// mSuperCalled blocks re-entry if the reflective call dispatches back into this override.
		// Whatever value is passed, SHOW_DIVIDER_NONE is applied, falling back to 0 when the field
		// can't be read.
		if(!mSuperCalled && ReflectHelper.methodSupported(LinearLayout.class.getName(), "setShowDividers", new Class[] {int.class})) {
			Integer dividerNone = ((Integer)ReflectHelper.getStaticFieldValue(LinearLayout.class, "SHOW_DIVIDER_NONE"));
			if(dividerNone == null) {
				dividerNone = new Integer(0);
			}
			mSuperCalled = true;
			ReflectHelper.callDeclaredMethod(this, LinearLayout.class.getName(), "setShowDividers", new Class[] {int.class}, new Object[] {dividerNone});
			mSuperCalled = false;
		}
	}
	
	@Override
	public void addView(View child) {
		// Tabs can be added before onAttachedToWindow, so the host is looked up here too.
		ensureTabHost();
		if(mTabHost != null && (mTabHost instanceof TabPagerHost)) {
			// Weight 1 lets the tab fill the wrapper's height, leaving the indicator its fixed
			// mIndicatorHeight.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
			if(lp != null) {
				lp.height = LinearLayout.LayoutParams.MATCH_PARENT;
				lp.weight = 1.0f;
			}
			else {
				lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				lp.weight = 1.0f;
				child.setLayoutParams(lp);
			}
			// Child order matters: the tab is at index 0 and the indicator at index 1, which
			// getChildTabViewAt and getChildTabIndViewAt rely on.
			LinearLayout ll = new LinearLayout(getContext());
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.addView(child);
			ImageView iv = new ImageView(getContext());
			iv.setImageDrawable(mUnselectedIndicatorDrawable);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mIndicatorHeight);
			ll.addView(iv, lp);
			super.addView(ll);
		}
		else {
			super.addView(child);
		}
	}
	
	public void setMaxVisibleTab(int tabcount) {
		// Clamps to 2..6, so 1 becomes 2 and 9 becomes 6.
		if(tabcount < 2) {
			tabcount = 2;
		}
		else if(tabcount > 6) {
			tabcount = 6;
		}
        mMaxVisibleTabNum = tabcount;
	}
	
	/**
	 * Returns the indicator image of a wrapper, or null outside a TabPagerHost or when the wrapper
	 * has no second child.
	 */
	public View getChildTabIndViewAt(int index) {
		View view = null;
		if(mTabHost != null && (mTabHost instanceof TabPagerHost)) {
			View indview = super.getChildTabViewAt(index);
			if(indview instanceof LinearLayout) {
				LinearLayout ll = (LinearLayout)indview;
				if(ll.getChildCount() > 1) {
					view = ll.getChildAt(1);
				}
			}
		}
		return view;
	}
	
	@Override
    public View getChildTabViewAt(int index) {
		View view;
		if(mTabHost != null &&(mTabHost instanceof TabPagerHost)) {
			view = super.getChildTabViewAt(index);
			if(view instanceof LinearLayout) {
				LinearLayout ll = (LinearLayout)view;
				if(ll.getChildCount() > 0) {
					view = ll.getChildAt(0);
				}
			}
		}
		else {
			view = super.getChildTabViewAt(index);
		}
		return view;
	}
	
	private void ensureTabHost() {
		if(mTabHost == null) {
			// Caches the first TabHost ancestor; once set it is never searched again.
			ViewParent parent = getParent();
			while(parent != null) {
				if(parent instanceof TabHost) {
					mTabHost = (TabHost)parent;
					break;
				}
				parent = parent.getParent();
			}
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		ensureTabHost();
		if(mTabHost != null && (mTabHost instanceof TabPagerHost)) {
			((TabPagerHost)mTabHost).setOuterPageChangeListener(new PagerListener());
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if(mTabHost != null && (mTabHost instanceof TabPagerHost)) {
			((TabPagerHost)mTabHost).setOuterPageChangeListener(null);
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// First layout with pages: pages below mMaxVisibleTabNum keep the strip at its start. With
		// max 4, page 2 calls scrollTo(0, 0) while page 5 calls scrollTo(5, 0).
		if(mLastPosition < 0 && getPageCount() > 0) {
			int curpage = getCurrentPage();
			mLastPosition = curpage;
			if(curpage < mMaxVisibleTabNum) {
				curpage = 0;
			}
			scrollTo(curpage, 0.0f);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if(mTabHost != null && (mTabHost instanceof TabPagerHost) && getPageCount() > 0) {
			final int initvisiblecount = mMaxVisibleTabNum;
			// With 720 px inner width, max 4 and 6 pages each tab gets 180 px and the strip is
			// wider than the view; with 3 pages each gets 240 px.
			int visiblecount = Math.min(getPageCount(), initvisiblecount);
			int measuredwidth = MeasureSpec.getSize(widthMeasureSpec);
			int width = measuredwidth - getPaddingLeft() - getPaddingRight();
			int childwidth = width / visiblecount;
			
			for(int k=0; k<getTabCount(); k++) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)super.getChildTabViewAt(k).getLayoutParams();
				lp.width = childwidth;
				// Weight 0 keeps LinearLayout from redistributing the fixed width.
				lp.weight = 0;
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	public void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int tabindex = mLastPosition;
		if(tabindex == -1) {
			tabindex = getCurrentPage();
		}
		// A dummy tab occupies child index 0, shifting each page index by one.
		if(hasDummyTab()) {
			tabindex++;
		}
		View iv = getChildTabIndViewAt(tabindex);
		View tabV = super.getChildTabViewAt(tabindex);
		if(iv != null) {
			Rect bounds = new Rect();
			bounds.left = tabV.getLeft();
			
			// The bar slides by the offset fraction of a tab width: left 180, width 180, offset
			// 0.5 gives a bar from 270 to 450.
			bounds.left += tabV.getWidth() * mLastPositionOffset;
			bounds.right = bounds.left + tabV.getWidth();
			
			bounds.top = tabV.getBottom() - mSelectedBarHeight;
			bounds.bottom = tabV.getBottom();
			mSelectedIndicatorDrawable.setBounds(bounds);
			canvas.save();
			
			// Clipping keeps the drawable from painting outside the bar's bounds.
			canvas.clipRect(bounds);
			mSelectedIndicatorDrawable.draw(canvas);
			
			canvas.restore();
		}
	}
	
	final class PagerListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (mTabHost != null&& (mTabHost instanceof TabPagerHost)) {
				// Called repeatedly while swiping; the stored fields feed dispatchDraw, and
				// scrollTo invalidates to redraw.
				scrollTo(position, positionOffset);
				mLastPosition = position;
				mLastPositionOffset = positionOffset;
			}
		}

		@Override
		public void onPageSelected(int position) {
			AspLog.i(TAG, "onPageScrolled selected position="+position);
		}
	}
	

	protected int getCurrentPage() {
		// Falls back to the plain TabHost's current tab, or 0 with no host.
		return (mTabHost != null && (mTabHost instanceof TabPagerHost)) ? ((TabPagerHost)mTabHost).getCurrentPage() : 
			(mTabHost != null ? mTabHost.getCurrentTab() : 0);
	}
	
	protected int getPageCount() {
		return (mTabHost != null && (mTabHost instanceof TabPagerHost)) ? ((TabPagerHost)mTabHost).getPageCount() : 
			super.getTabCount();
	}
	
	protected boolean hasDummyTab() {
		return (mTabHost != null && (mTabHost instanceof TabPagerHost)) ? ((TabPagerHost)mTabHost).hasDummyTab() : false;
	}
	
	private void scrollTo(int position, float positionOffset) {
		final int width = 0;
		int xoffset = 0;
		boolean needscroll = false;
        // Page 0 scrolls so the first real tab sits at the left padding.
        if (position == 0) {  
            View v = super.getChildTabViewAt(hasDummyTab() ? position+1 : position);
            v.getWidth();
            xoffset = v.getLeft();
            needscroll = true;
        } else if (getPageCount() > mMaxVisibleTabNum && position >= (mMaxVisibleTabNum - 2)) { 
        	if(position+2 < getPageCount()) {
        		// 显示两个
        		position -= (mMaxVisibleTabNum - 2);
        		xoffset = (int)(getTabOffset(hasDummyTab() ? position+1 : position) + width * positionOffset);
        		needscroll = true;
        	}
        	// Near the end the strip scrolls only if the next page's tab is out of view.
        	if((!needscroll) && (position + 1) < getPageCount()) {
        		if(!isInViewPort(position + 1)) {
        			position -= (mMaxVisibleTabNum - 2);
        			xoffset = (int)(getTabOffset(hasDummyTab() ? position+1 : position) + width * positionOffset);
        			needscroll = true;
        		}
        	}
        }
        if(needscroll) {
        	// Subtracting padding puts the target tab at the content edge instead of the view
        	// edge.
        	xoffset -= getPaddingLeft();
        	scrollTo(xoffset, 0);
        }
        // Redraws even without scrolling so the indicator follows the offset.
        invalidate(); 
    } 
	
	/**
	 * Left edge of child position, found by adding the widths of the children before it to child
	 * 0's left; with left 0 and 180 px tabs, position 3 gives 540 and position 0 gives 0.
	 */
	private int getTabOffset(int position) {
		final int N = getTabCount();
		int xoffset = 0;
		int k = 0;
		while(k < position && k < N) {
			View v = super.getChildTabViewAt(k);
			if(k == 0) {
				xoffset = v.getLeft();
			}
			xoffset += v.getWidth();
			k++;
		}
		return xoffset;
	}
	
	private boolean isInViewPort(int pagepos) {
		boolean isInViewPort = false;
		if(pagepos >= 0 && pagepos < getPageCount()) {
			View v = super.getChildTabViewAt(hasDummyTab() ? pagepos+1 : pagepos);
			final int left = v.getLeft();
			final int scbx = getScrollX();
			final int scex = scbx + getWidth();
			// Only the tab's left edge is tested against [scrollX, scrollX + width), so a partly
			// visible tab counts as in view.
			if(left >= scbx && left < scex) {
				isInViewPort = true;
			}
		}
		return isInViewPort;
	}
}
