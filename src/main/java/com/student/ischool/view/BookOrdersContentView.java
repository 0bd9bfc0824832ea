/*
 * A LinearLayout that takes over the back and menu keys so that they close the PopupWindow set
 * through setPopWindow and notify an optional KeyEventListener, instead of reaching its children.
 * When no popup is set or none is showing, both keys are still consumed on the first down and on
 * the up. Every other key goes through the normal dispatch.
 */
package com.student.ischool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public class BookOrdersContentView extends LinearLayout {

	private PopupWindow mPopupWindow;

	private KeyEventListener mListener;

	public BookOrdersContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BookOrdersContentView(Context context) {
		super(context);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back and menu events are answered true whether or not a popup is showing, so children
		// never see the first down or the up. A repeated down (repeat count above 0) falls through
		// to the default dispatch.
		boolean result = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				|| event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (event.getRepeatCount() == 0) {
					if (mPopupWindow != null) {
						boolean isshow = mPopupWindow.isShowing();
						if (isshow) {
							// The listener is called before the posted dismissal runs, so the
							// popup is still showing when it is notified.
							dismissDropDown();
							if (mListener != null) {
								mListener.doKeyEvent();
							}
							return result;
						}
					}
					return result;
				}
			} else if (event.getAction() == KeyEvent.ACTION_UP) {
				if (mPopupWindow != null) {
					boolean isshow = mPopupWindow.isShowing();
					if (isshow) {
						dismissDropDown();
						if (mListener != null) {
							mListener.doKeyEvent();
						}
						return result;
					}
				}
				return result;
			}
		}

		result = super.dispatchKeyEvent(event);
		return result;
	}

	public void setPopWindow(PopupWindow window) {
		mPopupWindow = window;
	}

	/**
	 * 关闭PopupWindow
	 */
	private void dismissDropDown() {
		// The dismissal is posted to the view's queue instead of being done inside key dispatch.
		// The isShowing check covers a popup already dismissed in the meantime, for example by the
		// up event that follows the down.
		post(new Runnable() {

			@Override
			public void run() {
				if (mPopupWindow != null) {
					if (mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					}
				}

			}
		});
	}

	public void setListener(KeyEventListener listener) {
		mListener = listener;
	}

	public interface KeyEventListener {
		public void doKeyEvent();
	}

}
