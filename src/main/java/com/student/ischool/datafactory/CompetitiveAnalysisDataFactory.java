/*
 * Turns a competitive analysis JSON response into one list row per result group, under a plain
 * title bar. The list has a single page, since getPageInfo returns null.
 */
package com.student.ischool.datafactory;

import android.app.Activity;
import android.os.Bundle;

import com.student.ischool.data.CompetitiveAnalysisResult;
import com.student.ischool.data.CompetitiveAnalysisResultGroup;
import com.student.ischool.framework.model.PageInfo;
import com.student.ischool.dataitem.CompetitiveAnalysisItemData;
import com.student.ischool.framework.datafactory.AbstractJsonListDataFactory;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.json.JsonObjectReader;
import com.student.ischool.framework.view.NormalTitleBarDecorate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CompetitiveAnalysisDataFactory extends AbstractJsonListDataFactory {

	public CompetitiveAnalysisDataFactory(Activity aActivity,
			Collection aListItems) {
		super(aActivity, aListItems);
	}

	@Override
	public void onActivityCreate(Bundle aSavedInstanceState) {
		super.onActivityCreate(aSavedInstanceState);
		NormalTitleBarDecorate titledecorate = new NormalTitleBarDecorate();
		titledecorate.setup(mCallerActivity);

	}

	/**
	 * A null reader or a response without items gives an empty list rather than null. For example,
	 * a result with two groups gives two CompetitiveAnalysisItemData rows in the same order.
	 */
	@Override
	public List<AbstractListItemData> readItems(JsonObjectReader aReader)
			throws Exception {
		List<AbstractListItemData> datalist = new ArrayList<AbstractListItemData>();
		if (aReader != null) {
			CompetitiveAnalysisResult result = new CompetitiveAnalysisResult();
			aReader.readObject(result);
			if (result.items != null) {
				for (CompetitiveAnalysisResultGroup item : result.items) {
					datalist.add(new CompetitiveAnalysisItemData(
							mCallerActivity, item));
				}
				return datalist;
			}
		}
		return datalist;
	}

	@Override
	public List<AbstractListItemData> readItems() {
		return null;
	}

	@Override
	public PageInfo getPageInfo() {
		return null;
	}

}
