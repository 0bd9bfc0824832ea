/*
 * Wraps a full-width drop-down PopupWindow holding a list of item data, shown below an anchor
 * view. The constructor builds the window, list and adapter at once, so a dismiss listener set
 * afterwards through setOnDismissListener is pushed onto the existing window. Touching the content
 * area closes the window. Show and dismiss both check whether the window is showing, so repeated
 * calls do nothing extra.
 */
package com.student.ischool.scorefollow;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.student.ischool.R;
import com.student.ischool.framework.activity.MMListAdapter;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.view.BookOrdersContentView;

import java.util.List;

/**
 * popupwindow管理类
 */
public class PopupWindowManager {

	/** 调用者 */
	private Activity mCallerActivity;
	/** 父控件  */
	private View mParentView;
	/** PopupWindow的显示内容*/
	private BookOrdersContentView mContentView;
	/** PopupWindow*/
	private PopupWindow mPopupWindow;
	/** 适配类 */
	private BaseAdapter mAdapter;
	/**
	 * Null until setOnDismissListener is called, so the constructor installs null on the window.
	 */
	private PopupWindow.OnDismissListener mOnDismissListener;
	/**PopupWindow的数据 */
	private List<AbstractListItemData> mDataList;
	/**
	 * The list goes straight to the adapter built in initPopupWindow, and the window exists as
	 * soon as the constructor returns.
	 */
	public PopupWindowManager(Activity activity, List<AbstractListItemData> datalist) {
		mCallerActivity = activity;
		mDataList=datalist;
		initPopupWindow();
	}

	/**
	 * 
	 * 设置popupwindow的dismissListener
	 * 
	 * @param dismissListener
	 */
	public void setOnDismissListener(PopupWindow.OnDismissListener dismissListener) {
		mOnDismissListener = dismissListener;
		// 窗口已在构造时创建，需要同步设置到窗口上
		if (mPopupWindow != null) {
			mPopupWindow.setOnDismissListener(mOnDismissListener);
		}
	}
	

	/**
	 * 初始化popupwindow及其列表
	 */
	private void initPopupWindow() {
		// 获得屏幕的宽和高
		DisplayMetrics dm = new DisplayMetrics();
		// Screen metrics supply the pixel width used for both the content and the list, so both
		// span the full display.
		mCallerActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		// popupview content view
		mContentView = (BookOrdersContentView) mCallerActivity
				.getLayoutInflater().inflate(R.layout.testtype_popup_layout,
						null);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(dm.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
		mContentView.setLayoutParams(params);

		ListView listview = (ListView) mContentView.findViewById(R.id.menulistView);
		ViewGroup.LayoutParams listparams = new LinearLayout.LayoutParams(
				dm.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
		listview.setLayoutParams(listparams);

		int width = ViewGroup.LayoutParams.MATCH_PARENT;
		int height = ViewGroup.LayoutParams.WRAP_CONTENT;
		mPopupWindow = new PopupWindow(mContentView, width, height);

		// Outside touches and focus let the window close on taps outside it and receive key events
		// such as back.
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mContentView.setPopWindow(mPopupWindow);
		mContentView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 如果按下屏幕时，窗口处于打开状态，则关闭popupwindow
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
				// Returning false leaves the touch unconsumed, so it still goes on to any other
				// handling.
				return false;
			}
		});
		mPopupWindow.setOnDismissListener(mOnDismissListener);
		mAdapter = new MMListAdapter(mDataList);
		listview.setAdapter(mAdapter);
	}

	/**
	 * 
	 * 显示popupwindow
	 * 
	 * @param v
	 *            显示popupwindow位置基于该view控件
	 */
	public void showPopupWindow(View v) {
		// Showing is skipped while the window is already visible; after showing, the adapter is
		// told to refresh so that changed item data is redrawn.
		if (!mPopupWindow.isShowing()) {
			mPopupWindow.showAsDropDown(v);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 
	 * 关闭窗口
	 * 
	 */
	public void dismissPopupWindow() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

}
