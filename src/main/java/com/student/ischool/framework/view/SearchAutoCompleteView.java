/*
 * Search box that spaces out suggestion queries and sends them to a SearchSuggestionAdapter built
 * around a factory the caller supplies. Each text change records a time in mLastCheckFilterTimer.
 * performFiltering compares that time with the clock and either posts a delayed message to
 * MyHandler, or cancels the previous query and runs the real filter. mPrevQuery remembers which
 * query to cancel next. replaceText sets mIsStopQuery around setText so that text set in code
 * starts no query. showDropDown may resize a wrap-content list before showing it, and the dropdown
 * offset is read and written through reflection.
 */
package com.student.ischool.framework.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;

import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.view.SearchSuggestionAdapter.SearchSuggestionFactory;
import com.student.ischool.framework.util.ReflectHelper;

public class SearchAutoCompleteView extends AutoCompleteTextView {
	private final String TAG = "SearchAutoCompleteView";
	/**
	 * Time in ms of the last text change or real query. It is zero after the delayed message
	 * fires, which makes the next interval exceed the window.
	 */
	private long mLastCheckFilterTimer;
	private SearchSuggestionAdapter mSearchSuggestionAdapter;
	/**
	 * Window in ms, used both as the threshold and as the delay of the posted message.
	 */
	private static final int MAX_PERFORM_FILTER_INTERVAL = 300;
	private static final int MSG_PERFORM_FILTER = 1;
	private Handler mHandler;
	private boolean mIsStopQuery = false;
	/**
	 * Text of the last query actually run. It is cancelled through the factory before the next
	 * query starts, or when the factory is swapped.
	 */
	private CharSequence mPrevQuery;
	private boolean mBarcodeShownOnce = false;

	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PERFORM_FILTER:
				// enoughToFilter always returns true in this class, so this check never skips.
				if (enoughToFilter()) {
					// Zeroing the time makes the interval in performFiltering large, so the call
					// below runs the real query instead of posting again.
					mLastCheckFilterTimer = 0L;
					performFiltering(getText(), 0);
				}
				break;
			}
		}
	}

	public SearchAutoCompleteView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public SearchAutoCompleteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SearchAutoCompleteView(Context context) {
		super(context);
		init();
	}

	private void init() {
		// The time starts at construction, so a query requested within 300 ms of creation for
		// unqueried text is deferred as well.
		mLastCheckFilterTimer = System.currentTimeMillis();
		mHandler = new MyHandler();
		addTextChangedListener(mTextWatcher);

		// called through reflection, the method may not exist on every platform version.
		ReflectHelper.callMethod(this, "setForceIgnoreOutsideTouch", new Class[] { boolean.class }, new Object[] { true });
		setMyDropDownVerticalOffset(0);
	}

	public void setSuggestionFactory(SearchSuggestionFactory factory) {
		// The comparison is by reference, so setting the same factory again keeps the current
		// adapter and its items.
		if (mSearchSuggestionAdapter == null || mSearchSuggestionAdapter.getSuggestionFactory() != factory) {
			if (mSearchSuggestionAdapter != null) {
				SearchSuggestionFactory fac = mSearchSuggestionAdapter.getSuggestionFactory();
				if (fac != null && mPrevQuery != null) {
					// The last query started with the old factory is cancelled before the adapter
					// is replaced.
					fac.cancelQuery(mPrevQuery);
				}
			}

			mSearchSuggestionAdapter = new SearchSuggestionAdapter(factory);
			super.setAdapter(mSearchSuggestionAdapter);
		}
	}

	OnTouchListener mTouchInfoListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			AspLog.i(TAG, "onTouch");
			return false;
		}
	};

	private void onSearchTextChanged(CharSequence text) {
	}

	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Every edit restarts the window that performFiltering measures.
			mLastCheckFilterTimer = System.currentTimeMillis();
			onSearchTextChanged(s);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	public boolean enoughToFilter() {
		return true;
	}

	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);

		/*
		 * need to do this because sometime keyboard covers and drop down list.
		 */
		if (isPopupShowing()) {
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
			imm.hideSoftInputFromInputMethod(getWindowToken(), 0);
		}

		// This runs at most once per view. The first time focus is gained with empty text, the
		// flag is set and the text is set to empty again, which passes through the text watcher
		// and resets the time.
		if (focused && !mBarcodeShownOnce) {
			CharSequence editStr = getText();
			if (TextUtils.isEmpty(editStr)) {
				mBarcodeShownOnce = true;
				setText("");
			}
		}
	}

	private void setIsStopQuery(boolean isStopQuey) {
		mIsStopQuery = isStopQuey;
	}

	@Override
	protected void performFiltering(CharSequence text, int keyCode) {
		// While replaceText holds the flag, every request is dropped, including one that arrives
		// from a delayed message.
		if (mIsStopQuery == false) {
			AspLog.i(TAG, "performFiltering=" + text + "," + keyCode);
			// Any pending delayed query is removed, so only the latest request in a burst
			// survives.
			mHandler.removeMessages(MSG_PERFORM_FILTER);

			/* delay new queries typed in quick succession. */
			final long timeInterval = System.currentTimeMillis() - mLastCheckFilterTimer;
			// Example: the text changed 120 ms ago and has not been queried, so it is deferred by
			// 300 ms. A keystroke before then removes that message and posts a new one. Text the
			// factory has already queried skips the delay.
			if (mSearchSuggestionAdapter.hasQueried(text) == false && timeInterval < MAX_PERFORM_FILTER_INTERVAL) {
				Message msg = mHandler.obtainMessage(MSG_PERFORM_FILTER);
				mHandler.sendMessageDelayed(msg, MAX_PERFORM_FILTER_INTERVAL);
			} else {
				// On the first real query, mPrevQuery is still null, and that null is passed on to
				// the factory's cancelQuery.
				mSearchSuggestionAdapter.cancelQuery(mPrevQuery);
				mPrevQuery = text;
				mLastCheckFilterTimer = System.currentTimeMillis();
				super.performFiltering(text, keyCode);
			}
		}
	}

	@Override
	public void showDropDown() {
		if (this.getDropDownHeight() == ViewGroup.LayoutParams.WRAP_CONTENT) {
			adjustWrapContentHeight();
		}
		super.showDropDown();
	}

	@Override
	public void dismissDropDown() {
		// If the root view holds a tab host, it is scrolled back to its origin before the list
		// closes.
		View tabhost = this.getRootView().findViewById(android.R.id.tabhost);
		if (tabhost != null) {
			tabhost.scrollTo(0, 0);
		}

		super.dismissDropDown();
	}

	public void replaceText(CharSequence text) {
		// Closing the list first and blocking queries while the text is set keeps the new text
		// from starting a query. A null text only closes the list.
		this.dismissDropDown();
		this.setIsStopQuery(true);
		if (text != null) {
			this.setText(text);
		}
		this.setIsStopQuery(false);
	}

	/*
	 * Copied from auto complete view, modified to snap to the bottom if there
	 * is not enough room.
	 */
	private void adjustWrapContentHeight() {
		View dropDownList = this.getRootView();
		int anchorId = this.getDropDownAnchor();
		// If an anchor id is set but not found under the root, this view is used as the anchor.
		View anchorView = anchorId != -1 ? dropDownList.findViewById(anchorId) : null;

		if (anchorView == null) {
			anchorView = this;
		}

		int[] dropDownPos = new int[2];
		anchorView.getLocationOnScreen(dropDownPos);

		int[] rootViewPos = new int[2];
		dropDownList.getLocationOnScreen(rootViewPos);

		int rootViewBottom = rootViewPos[1] + dropDownList.getHeight();
		// Both bottoms are in screen coordinates, and the list opens below the anchor's bottom
		// edge.
		int dropDownBottom = dropDownPos[1] + anchorView.getHeight();

		int yOffset = this.getMyDropDownVerticalOffset();
		// Example: root top 0, root bottom 1920, anchor top 1700, anchor height 100, offset 0 gives
		// roomBelow 120 and hitTop 1700, so the height becomes 1700.
		int roomBelow = rootViewBottom - dropDownBottom - yOffset;

		// Compare the room below and above dropdown list
		int hitTop = dropDownPos[1] - rootViewPos[1] - yOffset;
		// Once a fixed height is set, getDropDownHeight no longer reports WRAP_CONTENT, so later
		// showDropDown calls skip this adjustment.
		int returnedHeight = Math.max(roomBelow, hitTop);

		// Use the new computed height only if the room below is short
		if (roomBelow < 200)
			this.setDropDownHeight(returnedHeight);
	}

	/**
	 * Calls AutoCompleteTextView.setDropDownVerticalOffset through reflection.
	 * 
	 * @param offset
	 */
	public void setMyDropDownVerticalOffset(int offset) {
		ReflectHelper.callMethod(this, "setDropDownVerticalOffset", new Class[] { int.class }, new Object[] { offset });
	}

	public int getMyDropDownVerticalOffset() {
		Integer integer = (Integer) ReflectHelper.callMethod(this, "getDropDownVerticalOffset", null, null);
		// A null result from the reflective call is treated as an offset of 0.
		return integer != null ? integer : 0;
	}

}
