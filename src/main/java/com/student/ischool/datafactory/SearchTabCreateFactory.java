/*
 * Builds a search screen hosted in a tab browser, with a back button, a search field that shows
 * auto-complete suggestions, a clear button and a search button. Each keystroke is sent as a
 * Message to mHandler, which calls onTextchange to switch between the grey hint and the visible
 * clear button. A search with non-empty trimmed text saves the raw word to the suggestion history,
 * URL-encodes it into the inherited selector's keyword and calls doSelectSchool. Empty input
 * instead shows a red hint, a toast and a shake animation. Choosing a suggestion fills the field
 * and clicks the search button, so both paths run the same search code.
 */
package com.student.ischool.datafactory;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.student.ischool.R;
import com.student.ischool.data.SchoolSelector;
import com.student.ischool.framework.activity.MMIntent;
import com.student.ischool.framework.activity.TabBrowserActivity;
import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.AspireUtils;
import com.student.ischool.framework.view.SearchAutoCompleteView;
import com.student.ischool.statistics.BaiduStatisticsWrapper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SearchTabCreateFactory extends SchoolTabCreateFactory {
	// 搜索输入框
	protected SearchAutoCompleteView mSearchEditTextView = null;
	// 清空按钮
	protected ImageButton mClearButton = null;
	// 搜索按钮
	protected Button mSearchButton = null;

	private SearchSchoolSuggestionFactory mSuggestionFactory;

	// 保存到sharepreference的key值
	protected String SEARCHHISTORY_KEY_NAME = "searchhistory";

	protected String searchkeywordstr;
	// 分割传入的缓存历史词语的字串
	protected String SEPERATE_WORD = "key";
	protected SharedPreferences sp;

	private String mSearchHint = "";
	private String mSearchBtnText = "";
	private LinearLayout mSearchBar = null;

	/**
	 * Only onTextChanged does work; it sends the full current text, not just the changed range.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			AspLog.v(TAG, "beforeTextChanged");
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			AspLog.v(TAG, "onTextChanged");
			// The text goes through mHandler, so onTextchange runs later from the handler's queue
			// rather than inside the watcher callback. The no-argument Handler is bound to the
			// looper of the thread that created this factory.
			Message msg = new Message();
			msg.obj = s.toString();
			mHandler.sendMessage(msg);
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			onTextchange(msg.obj.toString());
			super.handleMessage(msg);
		}
	};

	protected SearchTabCreateFactory(TabBrowserActivity activity) {
		super(activity);
	}

	/**
	 * The intent opens TabBrowserActivity with this factory's class name and a one-element int
	 * array whose single entry is 0. It sets search_tab_layout as the layout and passes the
	 * selector under "school.selector".
	 */
	public static Intent getLaunchMeIntent(Context context,
			SchoolSelector selector) {
		Intent intent = TabBrowserActivity.getLaunchMeIntent(context,
				SearchTabCreateFactory.class.getName(), new int[1]);

		MMIntent.setLayoutID(intent, R.layout.search_tab_layout);
		intent.putExtra("school.selector", selector);
		return intent;
	}

	@Override
	protected void initUI() {
		super.initUI();
		// ADJUST_RESIZE shrinks the window when the keyboard opens, and STATE_VISIBLE opens the
		// keyboard when the screen appears.
		mCallerActivity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		mCallerActivity.hideTitleBar();

		mCallerActivity.findViewById(R.id.back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						mCallerActivity.finish();

					}
				});

		mSearchEditTextView = (SearchAutoCompleteView) mCallerActivity
				.findViewById(R.id.searchText);

		// Gives the field focus so the keyboard that is opened on entry types into it.
		mSearchEditTextView.requestFocus();

		mClearButton = (ImageButton) mCallerActivity
				.findViewById(R.id.button_cleaner);
		mSearchButton = (Button) mCallerActivity
				.findViewById(R.id.searchButton);
		mSearchHint = MMIntent.getSearchHint(mCallerActivity.getIntent());
		mSearchBar = (LinearLayout) mCallerActivity
				.findViewById(R.id.titlesearchbar);
		// If the launching intent carries no hint, the hint falls back to the same string the
		// empty-keyword toast uses.
		if (TextUtils.isEmpty(mSearchHint)) {
			mSearchHint = mCallerActivity.getResources().getString(
					R.string.toast_keywordisnull);
		}

		// mSearchBtnText starts as "" and nothing in this file assigns it, so the button text
		// comes from the resource.
		if (TextUtils.isEmpty(mSearchBtnText)) {
			mSearchBtnText = mCallerActivity.getResources().getString(
					R.string.search_button_text);
		}

		if (mSearchButton != null) {
			mSearchButton.setText(mSearchBtnText);
			mSearchButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					BaiduStatisticsWrapper.onEvent(mCallerActivity,
							"SearchSchool");
					String searchWord = "";
					if (mSearchEditTextView != null)
						searchWord = mSearchEditTextView.getText().toString()
								.trim();
					if (!TextUtils.isEmpty(searchWord)) {
						// The history is saved before encoding, so suggestions show the readable
						// word and not its percent-encoded form.
						mSuggestionFactory.saveCacheSearchWord(searchWord);
						try {
							// Spaces become "+" and non-ASCII characters become %XX bytes; for
							// example, "a b" is stored as "a+b". If encoding fails, the unencoded
							// word is kept.
							searchWord = URLEncoder.encode(searchWord, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							AspLog.e(TAG, "encode error, text = " + searchWord,
									e);
						}

						mSelector.keyword = searchWord;

						// Closes the suggestion popup so it does not stay over the results while
						// doSelectSchool runs.
						mSearchEditTextView.dismissDropDown();
						doSelectSchool();
					} else {
						// Empty input: the hint turns red, a toast appears and mSearchBar shakes.
						// onTextchange sets the hint back to grey once the text is cleared again.
						if (mSearchEditTextView != null) {
							mSearchEditTextView.setHintTextColor(Color.RED);
							mSearchEditTextView.setHint(mSearchHint);
							Toast.makeText(
									mCallerActivity,
									mCallerActivity.getResources().getString(
											R.string.toast_keywordisnull),
									Toast.LENGTH_SHORT).show();
							Animation mLoadAnimation = AnimationUtils
									.loadAnimation(mCallerActivity,
											R.anim.shake);
							mSearchBar.startAnimation(mLoadAnimation);
						}
					}

				}

			});
		}

		if (mSearchEditTextView != null) {
			mSearchEditTextView.setHint(mSearchHint);
		}
		mClearButton.setVisibility(View.GONE);
		mSearchEditTextView.addTextChangedListener(mTextWatcher);

		// A threshold of 1 shows suggestions after the first typed character.
		mSearchEditTextView.setThreshold(1);

		// The click listener above reads mSuggestionFactory only when it fires, which is after
		// initUI has assigned it here.
		mSuggestionFactory = new SearchSchoolSuggestionFactory(mCallerActivity);
		mSuggestionFactory
				.setOnMyClickLister(new SearchSchoolSuggestionFactory.OnMyClickLister() {

					@Override
					public void onKeySubitSearch(CharSequence constraint) {
						mSearchEditTextView.replaceText(constraint);
						mSearchEditTextView.setSelection(constraint.length());
						// performClick reuses the search button's handler, so a picked suggestion
						// is also saved to history, encoded and searched.
						mSearchButton.performClick();
					}

					@Override
					public void onClearSearch() {
						mSearchEditTextView.dismissDropDown();
					}
				});
		mSearchEditTextView.setSuggestionFactory(mSuggestionFactory);

	}

	/**
	 * An empty string brings back the grey hint and hides the clear button. Any other text, and
	 * also null, shows the clear button and removes the hint. Exceptions are printed and ignored.
	 */
	protected void onTextchange(String str) {
		AspLog.v(TAG, "onTextchange=" + str);
		try {
			if (str != null && str.length() == 0) {
				// Resets the red colour set by an empty search back to grey.
				mSearchEditTextView.setHintTextColor(0xFF8C8C8C);
				mSearchEditTextView.setHint(mSearchHint);
				mClearButton.setVisibility(View.GONE);
			} else {
				mClearButton.setVisibility(View.VISIBLE);
				mSearchEditTextView.setHint("");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Reads the stored history string and splits it on SEPERATE_WORD; for example, "北京key上海" gives
	 * ["北京", "上海"]. Returns null when nothing is stored.
	 */
	protected String[] getKeyWords() {
		String[] searchkeywords = null;
		searchkeywordstr = sp.getString(SEARCHHISTORY_KEY_NAME, "");
		if (!AspireUtils.isEmpty(searchkeywordstr)) {
			searchkeywords = searchkeywordstr.split(SEPERATE_WORD);
		}

		return searchkeywords;
	}

}
