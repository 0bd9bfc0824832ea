/*
 * Lists saved school searches as rows that can be tapped to reuse them, and keeps them apart from
 * other history by using its own preference key and separator. readItems builds one row per saved
 * word, all handled by this class's onClick, and adds the base class's clear row at the end when
 * any word exists. Tapping a word copies it into the search field.
 */
package com.student.ischool.datafactory;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.framework.model.PageInfo;
import com.student.ischool.model.TextItem;
import com.student.ischool.dataitem.TextItemData;
import com.student.ischool.framework.itemdata.AbstractListItemData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SearchSchoolDataFactory extends SearchBaseDataFactory implements View.OnClickListener {

    public SearchSchoolDataFactory(Activity activity, Collection columnsMap) {
        super(activity, columnsMap);
        // Assigned after super returns, so these override the base defaults before any history is
        // read or written.
        SEPERATE_WORD = "school";// 分离key
        SEARCHHISTORY_KEY_NAME = "searchhistory_school";
    }

    @Override
    public List<AbstractListItemData> readItems() {
        List<AbstractListItemData> items = null;
        String[] searchkeywords = getKeyWords();

        items = new ArrayList<AbstractListItemData>();

        if (searchkeywords != null) {

            for (String key : searchkeywords) {
                TextItem item = new TextItem();
                item.mText = key;
                item.mListener = this;
                TextItemData itemData = new TextItemData(mCallerActivity, item);
                items.add(itemData);
            }

            // A stored value made only of separators splits to an empty array, so no clear row is
            // added; when nothing is stored at all, getKeyWords gives null and the list stays
            // empty.
            if (searchkeywords.length > 0) {
                TextItem item = new TextItem();
                item.mText = mCallerActivity.getString(R.string.clear_search_history);
                ClearSearchHistoryItemData itemData = new ClearSearchHistoryItemData(mCallerActivity, item);
                items.add(itemData);
            }
        }

        return items;
    }

    @Override
    public PageInfo getPageInfo() {
        return null;
    }

    /**
     * 点击搜索历史
     */
    @Override
    public void onClick(View v) {
        if (v instanceof TextView) {
            // Setting the text fires the base text watcher, which then shows the clear button.
            mSearchEditTextView.setText(((TextView) v).getText());
        }
    }
}
