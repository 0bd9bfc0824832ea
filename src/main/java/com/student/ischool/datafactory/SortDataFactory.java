/*
 * Shows a fixed in-memory list of two sort options. Clicking a row writes the matching sort id
 * into the SchoolSelector of the parent tab host and calls doSelectSchool on it. Row i shows
 * sortnames[i] and uses sortids[i], so the two arrays must stay the same length and in the same
 * order.
 */
package com.student.ischool.datafactory;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.student.ischool.R;
import com.student.ischool.data.InfoItem;
import com.student.ischool.framework.model.PageInfo;
import com.student.ischool.data.SchoolSelector;
import com.student.ischool.dataitem.SchoolInfoItemData;
import com.student.ischool.framework.activity.ListBrowserActivity;
import com.student.ischool.framework.activity.TabBrowserActivity;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.datafactory.AbstractMemListDataFactory;
import com.student.ischool.framework.datafactory.AbstractTabCreateFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SortDataFactory extends AbstractMemListDataFactory implements
		View.OnClickListener {
	private String[] sortnames = new String[] { "按评价分数排序", "按家长会人数排序" };
	/**
	 * Matched by index to sortnames: row 0 uses "2" and row 1 uses "3".
	 */
	private String[] sortids = new String[] { "2", "3" };

	public SortDataFactory(Activity activity, Collection list) {
		super(activity, list);
		ListBrowserActivity listactivity = (ListBrowserActivity) mCallerActivity;
		listactivity.getListView().setDivider(
				new ColorDrawable(0xffe0e0e0));
		listactivity.getListView().setDividerHeight(1);
	}

	@Override
	public List<AbstractListItemData> readItems() {
		List<AbstractListItemData> datalist = new ArrayList<AbstractListItemData>();

		for (int i = 0; i < sortnames.length; i++) {
			InfoItem sortinfo = new InfoItem();
			sortinfo.mText = sortnames[i];
			sortinfo.mListener = this;
			sortinfo.lefticonresid = -1;
			sortinfo.righticonresid = -1;
			// The row index; onClick reads the clicked view's tag as this index.
			sortinfo.mIndex = i;
			sortinfo.backgroupres = R.color.white;
			SchoolInfoItemData sortitem = new SchoolInfoItemData(mCallerActivity,sortinfo);
			datalist.add(sortitem);
		}
		return datalist;
	}

	@Override
	public PageInfo getPageInfo() {
		// No page info is given for this fixed two-row list.
		return null;
	}

	@Override
	public void onClick(View view) {
		// The tag must be an Integer that is a valid index into sortids; a tag of 1 sets sortid
		// "3".
		int sortindex = (Integer) view.getTag();
		Activity parentActivity = mCallerActivity.getParent();
		// The click does nothing unless the parent is a TabBrowserActivity whose factory is a
		// SchoolTabCreateFactory.
		if (parentActivity != null
				&& parentActivity instanceof TabBrowserActivity) {
			AbstractTabCreateFactory tabCreateFactory = ((TabBrowserActivity) parentActivity)
					.getTabCreateFactory();
			if (tabCreateFactory instanceof SchoolTabCreateFactory) {
				SchoolSelector selector = ((SchoolTabCreateFactory) tabCreateFactory)
						.getSchoolSelector();
				selector.sortid = sortids[sortindex];
				((SchoolTabCreateFactory) tabCreateFactory).doSelectSchool();
			}
		}

	}

}
