/*
 * Builds an in-memory list of explanation entries from two string array resources, pairing each
 * title with the content at the same index. Each pair is wrapped in an AnalysisResultGroup and
 * shown as an AnalysisResultTitleItemData row. No JSON is read, and getPageInfo returns null.
 */
package com.student.ischool.datafactory.smarttest;

import android.app.Activity;
import android.os.Bundle;

import com.student.ischool.R;
import com.student.ischool.framework.model.PageInfo;
import com.student.ischool.data.score.AnalysisResultGroup;
import com.student.ischool.dataitem.smarttest.AnalysisResultTitleItemData;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.datafactory.AbstractMemListDataFactory;
import com.student.ischool.framework.view.NormalTitleBarDecorate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SmartTestExplainDataFactory extends AbstractMemListDataFactory {
	private String[] mExplainTitles;
	private String[] mExplainContents;
	
	public SmartTestExplainDataFactory(Activity activity,
			Collection viewList) {
		super(activity, viewList);
		
        // Both arrays are read once here; readItems walks the titles array and indexes contents by
        // the same position, so the contents array needs at least as many entries as there are
        // titles.
        mExplainTitles = activity.getResources().getStringArray(R.array.smarttest_explain_title);
        mExplainContents = activity.getResources().getStringArray(R.array.smarttest_explain_content);
	}
	
    @Override
    public void onActivityCreate(Bundle bundle) {
        super.onActivityCreate(bundle);

        NormalTitleBarDecorate titledecorate = new NormalTitleBarDecorate();
        titledecorate.setup(mCallerActivity);
        
        // Adds 20 pixels of padding above and below the list; this needs a view with
        // android.R.id.list in the layout.
        mCallerActivity.findViewById(android.R.id.list).setPadding(0, 20, 0, 20);
    }

    @Override
    public List<AbstractListItemData> readItems() {
        List<AbstractListItemData> datalist = new ArrayList<AbstractListItemData>();
        // Example: four titles and four contents produce four rows, in resource order.
        for(int i = 0; i < mExplainTitles.length; i++) {
        	AnalysisResultGroup group = new AnalysisResultGroup();
        	group.title = mExplainTitles[i];
        	group.result = mExplainContents[i];
            datalist.add(new AnalysisResultTitleItemData(mCallerActivity, group));
        }
        return datalist;
    }

	@Override
	public PageInfo getPageInfo() {
		return null;
	}

}
