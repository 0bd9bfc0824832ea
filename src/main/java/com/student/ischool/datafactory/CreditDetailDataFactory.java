/*
 * Builds the credit detail screen from one JSON response: a summary bar, and, when there are
 * credit records, a bar over those records plus a placeholder row. Nothing is added unless status
 * is 0, and there is no paging.
 */
package com.student.ischool.datafactory;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.data.CreditDetail;
import com.student.ischool.data.CreditRecord;
import com.student.ischool.framework.model.PageInfo;
import com.student.ischool.dataitem.CreditBarItemData;
import com.student.ischool.dataitem.CreditInfoBarItemData;
import com.student.ischool.dataitem.CreditRecordItemData;
import com.student.ischool.framework.datafactory.AbstractJsonListDataFactory;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.json.JsonObjectReader;
import com.student.ischool.framework.view.NormalTitleBarDecorate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CreditDetailDataFactory extends AbstractJsonListDataFactory {

	public CreditDetailDataFactory(Activity aActivity, Collection aListItems) {
		super(aActivity, aListItems);
	}

	@Override
	public void onActivityCreate(Bundle aSavedInstanceState) {
		super.onActivityCreate(aSavedInstanceState);
		NormalTitleBarDecorate titledecorate = new NormalTitleBarDecorate();
		titledecorate.setup(mCallerActivity);
	}

	@Override
	public List<AbstractListItemData> readItems(JsonObjectReader aReader)
			throws Exception {
		List<AbstractListItemData> datalist = new ArrayList<AbstractListItemData>();
		if (aReader != null) {
			CreditDetail detail = new CreditDetail();
			aReader.readObject(detail);
			// Any status other than 0 leaves the list empty. Status 0 with no records shows only
			// the summary. Status 0 with records gives exactly three rows: summary, records bar
			// and placeholder.
			if (detail.status == 0) {
				datalist.add(new CreditInfoBarItemData(mCallerActivity, detail));
				if (detail.items != null && detail.items.length > 0) {
					datalist.add(new CreditBarItemData(mCallerActivity,
							detail.items));
					datalist.add(new MoreCreditRecordItemData(mCallerActivity,
							null));
				}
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

	/**
	 * Placeholder row built with a null record. updateView skips the base binding: it shows the
	 * hline divider and puts an ellipsis in time, reason and credit.
	 */
	private class MoreCreditRecordItemData extends CreditRecordItemData
			implements OnClickListener {

		public MoreCreditRecordItemData(Activity aActivity,
				CreditRecord aRecord) {
			super(aActivity, aRecord);
		}

		@Override
		public void updateView(View aView, int pos, ViewGroup aParent) {
			aView.findViewById(R.id.hline).setVisibility(View.VISIBLE);
			TextView time = (TextView) aView.findViewById(R.id.time);
			time.setText("……");
			TextView reason = (TextView) aView.findViewById(R.id.reason);
			reason.setText("……");
			TextView credit = (TextView) aView.findViewById(R.id.credit);
			credit.setText("……");
			aView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {

		}

	}

}
