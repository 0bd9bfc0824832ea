/*
 * Supplies autocomplete suggestions from the search history, which is stored as one string in the
 * default shared preferences. It uses the same key and separator defaults as
 * SearchBaseDataFactory. A non-empty query yields every saved word plus a final clear row; the
 * query text does not filter the words. saveCacheSearchWord appends new words that are not already
 * saved, with a cap of 11 entries. Row taps are reported to an optional OnMyClickLister set
 * through setOnMyClickLister. Each row wraps a TextItemData that builds its view.
 */
package com.student.ischool.datafactory;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.model.TextItem;
import com.student.ischool.dataitem.TextItemData;
import com.student.ischool.framework.itemdata.AutoCompleteListItemData;
import com.student.ischool.framework.util.AspireUtils;
import com.student.ischool.framework.view.SearchSuggestionAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchSchoolSuggestionFactory implements SearchSuggestionAdapter.SearchSuggestionFactory {
    private Context mContext;
    private String searchkeywordstr;
    private String SEARCHHISTORY_KEY_NAME = "searchhistory";
    private String SEPERATE_WORD = "key";// 分离key

    private OnMyClickLister mMyClickLister;

    public SearchSchoolSuggestionFactory(Context context) {
        mContext = context;

    }

    @Override
    public boolean hasQueried(CharSequence constraint) {
        return false;
    }

    @Override
    public void cancelQuery(CharSequence queryString) {
    }

    @Override
    public List<AutoCompleteListItemData> runQueryOnBackgroundThread(CharSequence queryString) {
        // An empty or null query returns null rather than an empty list; any other query returns a
        // list, which is empty when no history is saved.
        if (!TextUtils.isEmpty(queryString)) {
            List<AutoCompleteListItemData> datalist = new ArrayList<AutoCompleteListItemData>();

            String[] searchkeywords = getCacheSearchWord();
            // no saved history yet
            if (searchkeywords == null) {
                return datalist;
            }

            for (String key : searchkeywords) {
                TextItem item = new TextItem();
                item.mText = key;

                SearchHistoryItemData itemData = new SearchHistoryItemData(mContext, item);
                datalist.add(itemData);
            }

            // When the stored string splits into nothing, no clear row is added.
            if (searchkeywords.length > 0) {
                TextItem item = new TextItem();
                item.mText = mContext.getString(R.string.clear_search_history);
                ClearSearchHistoryItemData clearItemData = new ClearSearchHistoryItemData(mContext, item);
                datalist.add(clearItemData);
            }

            return datalist;
        }
        return null;
    }

    /**
     * Callbacks for row taps: onKeySubitSearch receives the tapped word, and onClearSearch fires
     * before the history is wiped.
     */
    public interface OnMyClickLister {
        public void onKeySubitSearch(CharSequence key);

        public void onClearSearch();
    }

    public void setOnMyClickLister(OnMyClickLister mMyClickLister) {
        this.mMyClickLister = mMyClickLister;
    }

    /**
     * Returns null when nothing is stored, otherwise the split history. It also leaves the raw
     * stored string in searchkeywordstr for the append branch of saveCacheSearchWord.
     */
    private String[] getCacheSearchWord() {
        String[] searchkeywords = null;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        searchkeywordstr = sp.getString(SEARCHHISTORY_KEY_NAME, "");
        if (!AspireUtils.isEmpty(searchkeywordstr))
            searchkeywords = searchkeywordstr.split(SEPERATE_WORD);

        return searchkeywords;
    }

    /**
     * Stores an empty string, so the next getCacheSearchWord returns null.
     */
    private void clearCacheSearchWord() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        sp.edit().putString(SEARCHHISTORY_KEY_NAME, "").commit();
        searchkeywordstr = "";
    }

    /**
     * Empty keywords are ignored. A keyword that is already saved, compared exactly, leaves the
     * history unchanged. Any other keyword is appended and written with commit.
     */
    public void saveCacheSearchWord(String keyword) {
        if (!AspireUtils.isEmpty(keyword)) {
            String[] searchkeywords = getCacheSearchWord();
            if (searchkeywords != null)
                for (String key : searchkeywords) {
                    if (keyword.equals(key)) {
                        return;
                    }
                }

            // Above 10 entries, the first (oldest) entry is dropped and the new word goes last. For
            // example, 11 saved a..k become b..k plus the new word, which is still 11.
            if (searchkeywords != null && searchkeywords.length > 10) {
                // Starts directly from entry 1, so no leading separator is written.
                searchkeywordstr = searchkeywords[1];
                for (int i = 2; i < searchkeywords.length; i++) {
                    searchkeywordstr = searchkeywordstr + SEPERATE_WORD + searchkeywords[i]; // 当searchkeywordstr不为空的时候，就把后面的值替换前面的
                }
                searchkeywordstr = searchkeywordstr + SEPERATE_WORD + keyword;
            } else if (searchkeywords != null && searchkeywords.length != 0)
                searchkeywordstr = searchkeywordstr + SEPERATE_WORD + keyword;
            else
                searchkeywordstr = keyword;

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
            sp.edit().putString(SEARCHHISTORY_KEY_NAME, searchkeywordstr).commit();
        }
    }

    /**
     * 最后一行 清空记录的适配器
     */
    class ClearSearchHistoryItemData extends SearchHistoryItemData {

        public ClearSearchHistoryItemData(Context cotext, TextItem item) {
            super(cotext, item);

            // Replaces the submit listener that the SearchHistoryItemData constructor just put on
            // the same item, so this row clears the history instead of searching.
            item.mListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback runs before the stored history is cleared.
                    if (mMyClickLister != null)
                        mMyClickLister.onClearSearch();
                    clearCacheSearchWord();
                }
            };
        }

        @Override
        public void updateView(View view, int position, ViewGroup parent) {
            super.updateView(view, position, parent);

            TextView textview = (TextView) view.findViewById(R.id.groupname);
            textview.setTextColor(mContext.getResources().getColor(R.color.blue));
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) textview.getLayoutParams();
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            textview.setLayoutParams(lp);
        }
    }

    /**
     * Adapts a TextItemData to the autocomplete item type: building and binding the view are
     * delegated to it, and its text is what convertToString returns.
     */
    class SearchHistoryItemData extends AutoCompleteListItemData {
        private TextItemData mTextItemData;

        public SearchHistoryItemData(Context cotext, TextItem item) {

            mTextItemData = new TextItemData(cotext, item);

            // The tap reports the word to the callback; when no callback is set, taps do nothing.
            item.mListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mMyClickLister != null)
                        mMyClickLister.onKeySubitSearch(mTextItemData.getText());
                }
            };
        }

        @Override
        public CharSequence convertToString() {
            return mTextItemData.getText();
        }

        @Override
        public View getView(int position, ViewGroup parent) {
            View view = mTextItemData.getView(position, parent);
            updateView(view, position, parent);
            return view;
        }

        @Override
        public void updateView(View view, int position, ViewGroup parent) {
            mTextItemData.updateView(view, position, parent);

        }
    }
}
