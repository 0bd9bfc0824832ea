/*
 * Splits a category group into rows of three and wraps each row in a TrainData. A group with more
 * than four rows starts out as able to expand. While it is collapsed, only its first four rows are
 * built.
 */
package com.student.ischool.dataitem;

import android.app.Activity;

import com.student.ischool.model.Category;
import com.student.ischool.model.CategoryGroup;
import com.student.ischool.framework.itemdata.AbstractListItemData;

import java.util.ArrayList;
import java.util.List;

public class TrainGroupData extends SchoolInterfaceGroupItemData
{
	/**
	 * Field initializers run after the superclass constructor, so they read mGroupData as that
	 * constructor left it.
	 */
	private int totaltraincount = mGroupData.items != null ? mGroupData.items.length : 0;
	/**
	 * Rounds up, so 13 categories give 5 rows.
	 */
	private int linecount = totaltraincount % 3 == 0 ? totaltraincount / 3 : totaltraincount / 3 +1;
	private boolean mIsExpandable;
	
	public TrainGroupData(Activity context, CategoryGroup trainGroup)
	{
		super(context, trainGroup);
		if (linecount > 4) {
			mGroupData.canExpanable = true;
		}
	}
	
	public TrainGroupData(Activity context, CategoryGroup trainGroup, boolean canexpanable)
	{
		this(context, trainGroup);
		mGroupData.canExpanable = canexpanable;
	}
	
	@Override
	public List<AbstractListItemData> getDataList()
	{
		List<AbstractListItemData> datas = new ArrayList<AbstractListItemData>();
		int count = linecount;
		// With 13 categories collapsed, count is 4 and 12 categories are shown.
		if (mGroupData.canExpanable && !mGroupData.isExpanable)
			count = Math.min(4, linecount);
		for (int i = 0, index = 0; i < count && index <= totaltraincount-1; i++)
		{
			List<Category> trains = new ArrayList<Category>();
			for (int j = 0; j < 3; j++)
			{
				index = i * 3 + j;
				if (index >= totaltraincount)
					break;
				trains.add(mGroupData.items[index]);
			}
			
			// Only the last built row gets the group, so the expand bar appears once, under the
			// visible rows.
			if (mGroupData.canExpanable && i == count-1) {
				datas.add(new TrainData(mContext, trains, mGroupData));
			}else {
				datas.add(new TrainData(mContext, trains));
			}
		}
		return datas;
	}

}
