/*
 * Base for a search screen's list factory: it wires a search bar into the host activity and keeps
 * a search history in the default shared preferences. The history is one string stored under
 * SEARCHHISTORY_KEY_NAME, with the words joined by SEPERATE_WORD. onActivityCreate must run first,
 * because it finds the views that the button listener, the text watcher and onTextchange use
 * afterwards. The search button appends the trimmed word to the history. Each edit of the text
 * travels from the watcher through a Handler to onTextchange, which toggles the hint and the clear
 * button. getKeyWords reads and splits the history, and ClearSearchHistoryItemData gives
 * subclasses a row that wipes it and refreshes the list.
 */
package com.student.ischool.datafactory;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.student.ischool.R;
import com.student.ischool.model.TextItem;
import com.student.ischool.dataitem.TextItemData;
import com.student.ischool.framework.activity.ListBrowserActivity;
import com.student.ischool.framework.activity.MMIntent;
import com.student.ischool.framework.datafactory.AbstractMemListDataFactory;
import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.AspireUtils;

import java.util.Collection;

public abstract class SearchBaseDataFactory extends AbstractMemListDataFactory {
    protected EditText mSearchEditTextView;
    protected ImageButton mClearButton;
    protected Button mSearchButton;
    /**
     * Holds the raw stored history after getKeyWords, or the new string built by the search
     * button; the append branch below depends on it holding the value just read.
     */
    protected String searchkeywordstr;
    protected String SEARCHHISTORY_KEY_NAME = "searchhistory";
    /**
     * The separator is passed to String.split, so it is treated as a regular expression, and a
     * saved word that contains it comes back as several entries; subclasses may reassign it and
     * the key in their constructors.
     */
    protected String SEPERATE_WORD = "key";// 分离key

    private String mSearchHint = "";
    private String mSearchBtnText = "";
    private LinearLayout mSearchBar = null;

    protected SharedPreferences sp = null;

    public SearchBaseDataFactory(Activity activity, Collection columnsMap) {
        super(activity, columnsMap);
        // Uses the caller activity's default preferences file, the same store that getKeyWords and
        // the clear row read and write.
        sp = PreferenceManager.getDefaultSharedPreferences(mCallerActivity);
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        ((ListBrowserActivity) mCallerActivity).hideTitleBar();
        mCallerActivity.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mCallerActivity.finish();
            }
        });
        mSearchEditTextView = (EditText) mCallerActivity.findViewById(R.id.searchText);
        mClearButton = (ImageButton) mCallerActivity.findViewById(R.id.button_cleaner);
        mSearchButton = (Button) mCallerActivity.findViewById(R.id.searchButton);
        mSearchHint = MMIntent.getSearchHint(mCallerActivity.getIntent());
        mSearchBar = (LinearLayout) mCallerActivity.findViewById(R.id.titlesearchbar);

        // An intent without a hint falls back to the keyword-empty message, which is also the hint
        // shown after an empty search.
        if (TextUtils.isEmpty(mSearchHint)) {
            mSearchHint = mCallerActivity.getResources().getString(R.string.toast_keywordisnull);
        }
        if (TextUtils.isEmpty(mSearchBtnText)) {
            mSearchBtnText = mCallerActivity.getResources().getString(R.string.search_button_text);
        }
        if (mSearchButton != null) {
            mSearchButton.setText(mSearchBtnText);
            mSearchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only text that is left after trimming is saved, so whitespace-only input
                    // takes the empty branch.
                    String searchWord = "";
                    if (mSearchEditTextView != null) {
                        searchWord = mSearchEditTextView.getText().toString().trim();
                    }
                    if (!TextUtils.isEmpty(searchWord)) {
                        // getKeyWords also reloads searchkeywordstr from storage, and the append
                        // branch below relies on that.
                        String[] searchkeywords = getKeyWords();
                        // With more than 10 entries, entry 0 (the oldest) is dropped and the rest
                        // are rejoined before the new word is added. For example, with 12 saved,
                        // entries 1 to 11 are kept and the new word makes 12 again, so the count
                        // never grows past this point.
                        if (searchkeywords != null && searchkeywords.length > 10) {
                            searchkeywordstr = "";
                            for (int i = 1; i < searchkeywords.length; i++) {
                                if (i == 1)
                                    searchkeywordstr = searchkeywordstr + searchkeywords[i]; // 当searchkeywordstr为空的时候，直接放第一个位置
                                else
                                    searchkeywordstr = searchkeywordstr + SEPERATE_WORD + searchkeywords[i]; // 当searchkeywordstr不为空的时候，就把后面的值替换前面的
                            }
                            searchkeywordstr = searchkeywordstr + SEPERATE_WORD + searchWord; // 为了保证这的值是最后进来的，所以特意在最后把这个值在放进去

                        } else if (searchkeywords != null && searchkeywords.length != 0)
                            searchkeywordstr = searchkeywordstr + SEPERATE_WORD + searchWord;
                        else
                            searchkeywordstr = searchWord;

                        // Every branch replaces the whole history string, and commit writes it
                        // synchronously. An empty or missing history stores the word alone. No
                        // duplicate check is made here, so repeating a search saves the word
                        // again.
                        sp.edit().putString(SEARCHHISTORY_KEY_NAME, searchkeywordstr).commit();
                    } else {
                        if (mSearchEditTextView != null) {
                            // Empty input turns the hint red and shows mSearchHint, a toast
                            // appears and the search bar shakes; nothing is saved.
                            mSearchEditTextView.setHintTextColor(Color.RED);
                            mSearchEditTextView.setHint(mSearchHint);
                            Toast.makeText(mCallerActivity, mCallerActivity.getResources().getString(R.string.toast_keywordisnull), Toast.LENGTH_SHORT).show();

                            Animation shake = AnimationUtils.loadAnimation(mCallerActivity, R.anim.shake);
                            mSearchBar.startAnimation(shake);
                        }
                    }
                }

            });
        }
        if (mSearchEditTextView != null)
            mSearchEditTextView.setHint(mSearchHint);

        // The clear button starts hidden; onTextchange shows it once the field has text.
        mClearButton.setVisibility(View.GONE);

        mSearchEditTextView.addTextChangedListener(mTextWatcher);
    }

    /**
     * Each change to the field's text is sent to mHandler as a String inside a Message rather than
     * handled inline.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            AspLog.v(TAG, "onTextChanged");
            Message msg = new Message();
            msg.obj = s.toString();
            mHandler.sendMessage(msg);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            AspLog.v(TAG, "beforeTextChanged");
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Built with the no-argument constructor, so it handles messages on the Looper of the thread
     * that constructs this factory; each message it receives carries the new text in obj.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            onTextchange(msg.obj.toString());
            super.handleMessage(msg);
        }
    };

    /**
     * Empty text restores the grey hint and hides the clear button. Any other text, or null, shows
     * the button and blanks the hint. Exceptions, such as those from views that were never found,
     * are printed and swallowed.
     */
    protected void onTextchange(String textstr) {
        AspLog.v(TAG, "onTextchange=" + textstr);
        try {
            if (textstr != null && textstr.length() == 0) {
                mSearchEditTextView.setHintTextColor(0xff8c8c8c);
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
     * Returns null when nothing is stored, otherwise the stored string split by SEPERATE_WORD. As
     * a side effect it leaves the raw stored string in searchkeywordstr. split drops trailing
     * empty pieces, so a value that ends with the separator gives no empty last entry.
     */
    protected String[] getKeyWords() {
        String[] searchkeywords = null;
        searchkeywordstr = sp.getString(SEARCHHISTORY_KEY_NAME, "");
        if (!AspireUtils.isEmpty(searchkeywordstr))
            searchkeywords = searchkeywordstr.split(SEPERATE_WORD);

        return searchkeywords;
    }

    /**
     * 最后一行 清空记录的适配器
     */
    final class ClearSearchHistoryItemData extends TextItemData {

        /**
         * A listener already on the item is kept; only an item without one gets the clearing
         * listener.
         */
        public ClearSearchHistoryItemData(Context cotext, TextItem item) {
            super(cotext, item);

            if (item.mListener == null) {
                item.mListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Writing an empty string makes getKeyWords return null next time; the
                        // field is reset as well, and the host then reloads the list.
                        sp.edit().putString(SEARCHHISTORY_KEY_NAME, "").commit();
                        searchkeywordstr = "";

                        ((ListBrowserActivity) mCallerActivity).doRefresh();
                    }

                };
            }
        }

        @Override
        public void updateView(View view, int position, ViewGroup parent) {
            super.updateView(view, position, parent);
            TextView textview = (TextView) view.findViewById(R.id.groupname);
            textview.setTextColor(mCallerActivity.getResources().getColor(R.color.blue));
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) textview.getLayoutParams();
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            textview.setLayoutParams(lp);
        }
    }
}
