/*
 * An ExpandableListView that pins the header of the group at the top of the visible rows. The
 * header sits in a floating FrameLayout panel added to the list's FrameLayout parent, so it
 * overlays the list. onTouchEvent and dispatchDraw (the latter only once the panel exists) call
 * drawFirstVisibleGroupView. That method finds the topmost visible row and puts the adapter's
 * group view for that row's group into the panel. It then scrolls the panel's content up as the
 * next group's row approaches, so the pinned header appears to be pushed out. setAdapter, scrollTo
 * and setVisibility keep the panel in step with the list.
 */
package com.student.ischool.framework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

public class IPhoneStyleListView extends ExpandableListView {

	/**
	 * This is set only when the list's parent is a FrameLayout; while it is null, nothing is
	 * pinned.
	 */
	private FrameLayout mParentView;
	private FrameLayout mPanelView;
	private int mCurrentY;
	/**
	 * -1 means no group is shown, which forces the panel to be rebuilt on the next pass.
	 */
	private int mCurrentGroupPos = -1;
	/**
	 * The group view currently in the panel; it is passed back to the adapter as convertView for
	 * reuse.
	 */
	private View mBuddyGroupView;
	
	public IPhoneStyleListView(Context context) {
		super(context);
	}
	public IPhoneStyleListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public IPhoneStyleListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		ViewParent parent = this.getParent();
		if (parent instanceof FrameLayout)
			mParentView = (FrameLayout) this.getParent();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		
		// The panel is created only in drawFirstVisibleGroupView, and draws call that only once a
		// panel exists, so the first touch is what creates it.
		if (mPanelView != null)
			drawFirstVisibleGroupView();
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		// The panel is removed and its state reset, so the next pass builds a header from the new
		// adapter.
		if (mParentView != null && mPanelView != null)
			mParentView.removeView(mPanelView);
		mPanelView = null;
		mBuddyGroupView = null;
		mCurrentGroupPos = -1;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 发生onTouchEvent时，此时slide的效果也在前进，因此绘制顶部的悬挂view
		drawFirstVisibleGroupView();
		return super.onTouchEvent(event);
	}
	
	@Override
	public void scrollTo(int x, int y) {
		if (mPanelView != null)
			mPanelView.scrollTo(x, y);
		super.scrollTo(x, y);
	}
	@Override
	public void setVisibility(int visibility) {
		if (mPanelView != null)
			mPanelView.setVisibility(visibility);
		super.setVisibility(visibility);
	}
	
	/****************      create the surface group, should be invoked lazily **************************/
	
	private void createGroupPanelViewIfNeed() {
		if (mPanelView == null) {
			// 初始化
			mPanelView = new FrameLayout(getContext());
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT); 
			mPanelView.setLayoutParams(lp);
			// 把PanelView插入ParentView中
			mParentView.addView(mPanelView);
			mPanelView.setVisibility(View.VISIBLE);
		}
	}

	private View getNextGroupView(int frompos) {
		int childcount = getChildCount();
		View view;
		// A negative frompos is clamped to 0. The loop returns the first child at or after frompos
		// whose packed position is a group row, or null if there is none.
		for(int k = frompos<0 ? 0 : frompos; k<childcount; k++) {
			view = getChildAt(k);
			int pos = getPositionForView(view);
			long listpos = getExpandableListPosition(pos);
			int type = getPackedPositionType(listpos);
			if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP)
				return view;
		}
		return null;
	}
	private void drawFirstVisibleGroupView() {
	     
		 int childcount = getChildCount();
		 int headercount = this.getHeaderViewsCount();
		 
		 ExpandableListAdapter adapter = this.getExpandableListAdapter();
		 
		 if (childcount < 1 || mParentView == null || adapter == null)
			 return;
		 
		 // 当前可见的view的父容器，是否发生过变化
		 ViewParent parent= getParent();
		 // If the list has moved to another parent, the cached state is reset so that a new panel
		 // is created inside the new parent.
		 if (parent != mParentView) {
			 mParentView = (FrameLayout) parent;
			mPanelView = null;
			mBuddyGroupView = null;
			mCurrentGroupPos = -1;
		 }

		 // 寻找顶部的可显示的view，循环结束后k指向其后一个子view
		 View topview = null;
		 int bottom = 0;
		 int k = headercount;
		 // Skips the header views and any row whose bottom is at or above 0. For example, with
		 // headercount 1, if child 1 has bottom -5 and child 2 has bottom 40, then topview is
		 // child 2 and k ends at 3.
		 for(; bottom<=0 && k<childcount; k++) {
			topview = getChildAt(k);
			// TODO 希望能找到一种更快的方式来计算
			bottom = topview.getBottom();
		 }
		 if (bottom <= 0)
			 return;

		 int firstpos = getPositionForView(topview);
		 long listpos = getExpandableListPosition(firstpos);
		 // 获取group和child的位置
		 int group = getPackedPositionGroup(listpos);
		 int child = getPackedPositionChild(listpos);

		 createGroupPanelViewIfNeed();
		 
		 // The panel is rebuilt only when the top group changes; scrolling within a group just
		 // adjusts the offset below.
		 if (group != mCurrentGroupPos) {
			 mCurrentGroupPos = group;
			 if (mBuddyGroupView != null)
				 mPanelView.removeView(mBuddyGroupView);
			 
			 // 先创建
			 View groupView = adapter.getGroupView(group, true, mBuddyGroupView, null);
			 // groupView已被其他容器使用时，隐藏悬挂面板
			 if (groupView.getParent() != null) {
				 mPanelView.setVisibility(View.GONE);
				 return;
			 }
			 
			 mBuddyGroupView = groupView;
			 
			 // 优化体验, 添加一个半透明效果
			 AlphaAnimation alphaAnim = new AlphaAnimation(0.85f, 0.85f);  
			 alphaAnim.setFillBefore(true);
			 alphaAnim.setFillAfter(true);  
			 mPanelView.setAnimation(alphaAnim);
			 mPanelView.addView(groupView);
		
			 // start the animation effect
			 alphaAnim.start();
		 }
         if (mPanelView.getVisibility() != View.VISIBLE)
        	 mPanelView.setVisibility(View.VISIBLE);
		 
		 // group为顶部item的组，为-1标识没有数据
		 if (group != -1) {
			 int toY = 0;
			 // child == -1 means the top row is itself a group header.
			 if (child == -1) {		// 表明当前的顶部为GroupView，在没有子ChildView被推出时，不应该有滑动效果
				 toY = 0;	
			 } else {		// 如果全部滑出了，展示完第一个悬挂View，紧邻的那个View
				 int panelHeight = mPanelView.getHeight();
				 View sibing = getNextGroupView(k);
				 // 找到之后，进一步转换感念
				 if (sibing != null) {
					 int siby = sibing.getTop();
					 // Worked example: with a 48 px panel and the next group's top at 30, toY is
					 // 18 and the panel's content shifts up 18 px; with the top at 60, toY is 0.
					 toY = siby > panelHeight ? 0 : (panelHeight - siby);
				 }
			 }
			 
			 // The panel is scrolled only when the offset actually changes.
			 if (mCurrentY != toY) {
				mCurrentY = toY;
				mPanelView.scrollTo(0, toY);
				// modify the edge scroll's problem
				if (child == -1 && toY == 0 && topview.getTop() == 0) {
					mPanelView.setVisibility(View.GONE);
				}
			 }
		 }
		 	 
	 }
	
}
