/*
 * Builds the detail list of a smart test from JSON: a header row, then either one row per question
 * plus a submit row, or a single retest row, depending on details.istest. The parsed details stay
 * in a field, so reTest can clear istest and rebuild the list without another read. The retest row
 * receives this factory so that it can call reTest.
 */
package com.student.ischool.datafactory.smarttest;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.student.ischool.R;
import com.student.ischool.framework.model.PageInfo;
import com.student.ischool.data.smarttest.Question;
import com.student.ischool.data.smarttest.SmartTestDetails;
import com.student.ischool.dataitem.smarttest.QuestionItemData;
import com.student.ischool.dataitem.smarttest.SmartTestDetailHeaderItemData;
import com.student.ischool.dataitem.smarttest.SmartTestReTestItemData;
import com.student.ischool.dataitem.smarttest.SmartTestSubmitItemData;
import com.student.ischool.framework.activity.ListBrowserActivity;
import com.student.ischool.framework.datafactory.AbstractJsonListDataFactory;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.json.JsonObjectReader;
import com.student.ischool.framework.view.TitleActionBar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SmartTestDetailDataFactory extends AbstractJsonListDataFactory implements View.OnClickListener{
    private ImageButton  mShareBtn;
    private SmartTestDetails details;

	public SmartTestDetailDataFactory(Activity activity, Collection viewList) {
		super(activity, viewList);
	}

	@Override
	public void onActivityCreate(Bundle bundle) {
		super.onActivityCreate(bundle);
		
        TitleActionBar titlebar = getTitleActionBar();
        mShareBtn = titlebar.getRightBtn2();
        mShareBtn.setImageResource(R.drawable.information_detail);
        mShareBtn.setOnClickListener(this);
	}

	@Override
	public List<AbstractListItemData> readItems(JsonObjectReader jsonObjRead)throws Exception {
        // With a null reader, the previously parsed details are reused.
        if(jsonObjRead != null) {
            details = new SmartTestDetails();
            jsonObjRead.readObject(details);
        }
        return readItems();
    }
	
	@Override
    public List<AbstractListItemData> readItems() {
        List<AbstractListItemData> datalist = new ArrayList<AbstractListItemData>();
        // Requires a successful earlier read, since details is dereferenced without a null check.
        if(details.item != null) {
            datalist.add(new SmartTestDetailHeaderItemData(mCallerActivity, details.item.logourl, details.item.infos));

            // Example: with istest false and three questions, the list is header, three question
            // rows and submit, five rows in all; with istest true it is header and retest, two
            // rows.
            if (!details.istest) {
                if (details.item.items != null) {
                    for (Question question : details.item.items) {
                        datalist.add(new QuestionItemData(mCallerActivity, question));
                    }
                }
                datalist.add(new SmartTestSubmitItemData(mCallerActivity));
            }else {
                datalist.add(new SmartTestReTestItemData(mCallerActivity,this));
            }
        }
        return datalist;
    }

	@Override
	public PageInfo getPageInfo() {
		return null;
	}

	@Override
	public void onClick(View v) {}
	
	/**
	 * Clears istest and hands the rebuilt question list to the activity with true, reusing the
	 * cached details instead of fetching again.
	 */
	public void reTest(){
		ListBrowserActivity listactivity = (ListBrowserActivity)mCallerActivity;
		details.istest = false;
		listactivity.addListView(readItems(), true);
	}
}
