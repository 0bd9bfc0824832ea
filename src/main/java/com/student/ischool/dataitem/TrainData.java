/*
 * Renders one list row of up to three category cells, hiding unused cells, and changes what a cell
 * tap does according to flags read from the hosting activity's intent. With neither selector nor
 * correction flag set, a tap opens the school list for that category. In selector mode it pushes
 * the category into the parent tab's school selector. In correction mode it toggles the category's
 * selected state and its text color. A row built with a group that can expand also shows an expand
 * bar, which flips the group's expanded state and asks the activity to rebuild the list.
 */
package com.student.ischool.dataitem;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.model.Category;
import com.student.ischool.model.CategoryGroup;
import com.student.ischool.data.SchoolSelector;
import com.student.ischool.datafactory.SchoolTabCreateFactory;
import com.student.ischool.framework.activity.ActivityRequestCode;
import com.student.ischool.framework.activity.ExpandableListBrowserActivity;
import com.student.ischool.framework.activity.TabBrowserActivity;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.datafactory.AbstractTabCreateFactory;

import java.util.List;

public class TrainData extends AbstractListItemData
{
	/**
	 * Categories for this row; only the first three are drawn.
	 */
	private List<Category> mTrains;
	private Activity mContext;
	private boolean isSelectorShow = false;
	private boolean isPkSelectSchool;
	private boolean isSchoolInfoCorrect;
	private CategoryGroup mGroup;
	
	/**
	 * The three flags are read once, here, so later changes to the activity's intent have no
	 * effect on this row.
	 */
	public TrainData(Activity context, List<Category> trains)
	{
		mContext = context;
		mTrains = trains;
		Intent intent = mContext.getIntent();
		isSelectorShow = intent.getBooleanExtra("selector.show", false);
		isPkSelectSchool = intent.getBooleanExtra("school.select", false);
		isSchoolInfoCorrect = intent.getBooleanExtra("school.info.correct", false);
	}
	
	/**
	 * TrainGroupData passes the group only for the last row it builds, so only that row can show
	 * the expand bar.
	 */
	public TrainData(Activity context, List<Category> trains, CategoryGroup group)
	{
		this(context, trains);
		mGroup = group;
	}
	
	@Override
	public View getView(int position, ViewGroup parent)
	{
		View view = LayoutInflater.from(mContext).inflate(R.layout.train_category, null);
		updateView(view, position, parent);
		return view;
	}
	
	@Override
	public void updateView(View view, int position, ViewGroup parent)
	{
		// Separator i-1 sits just before cell i, so cell 0 has no separator and cell 2 uses the
		// second one.
		int[] trainids = {R.id.train1, R.id.train2, R.id.train3};
		int[] seperatelineids = {R.id.seperateline1, R.id.seperateline2};
		for (int i = 0; i < trainids.length; i++)
		{
			LinearLayout trainview = (LinearLayout)view.findViewById(trainids[i]);
			TextView traintextview = (TextView)trainview.getChildAt(1);
			int index;
			
			View ishotview = trainview.getChildAt(0);  //is hot
			
			View seperatelineview = null;
			if ((index = i-1) >= 0)
			{
				seperatelineview =  view.findViewById(seperatelineids[index]);
				seperatelineview.setVisibility(View.VISIBLE);
			}
			// A view can be passed in again for a different row, so every cell is made visible
			// first and then hidden if unused.
			trainview.setVisibility(View.VISIBLE);
			// With two categories, cell 2 and the second separator become INVISIBLE rather than
			// GONE, so they still take their space and cells stay aligned with full rows.
			if ( i > mTrains.size()-1)
			{
				trainview.setVisibility(View.INVISIBLE);
				if (seperatelineview != null)
					seperatelineview.setVisibility(View.INVISIBLE);
			}else {
				final Category category = mTrains.get(i);
				if (category.ishot) {
					ishotview.setVisibility(View.VISIBLE);
				}else {
					ishotview.setVisibility(View.GONE);
				}
				traintextview.setText(mTrains.get(i).name);
				// Text color is only set in correction mode; otherwise the cell keeps whatever
				// color the view already has.
				if (isSchoolInfoCorrect) {
					if (category.isselected == true) {
						traintextview.setTextColor(mContext.getResources().getColor(R.color.blue));
					}else
						traintextview.setTextColor(-9539986);
				}
				trainview.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						// If both flags are set, selector mode wins. With neither set, the school
						// list opens with request code REQUESTCODE_SCHOOLTAB.
						if (isSelectorShow == false && !isSchoolInfoCorrect)
						{
							SchoolSelector schoolTabSelector = new SchoolSelector();
							
							schoolTabSelector.categoryid = category.id;
							schoolTabSelector.type = 1;
							Intent intent = SchoolTabCreateFactory.getLaunchMeIntent(mContext, schoolTabSelector);
							intent.putExtra("school.select", isPkSelectSchool);
							mContext.startActivityForResult(intent, ActivityRequestCode.REQUESTCODE_SCHOOLTAB);
						}else if (isSelectorShow)
						{
							Activity parentActivity = mContext.getParent();
							if (parentActivity != null && parentActivity instanceof TabBrowserActivity)
							{
								AbstractTabCreateFactory tabCreateFactory = ((TabBrowserActivity)parentActivity).getTabCreateFactory();
								if (tabCreateFactory instanceof SchoolTabCreateFactory)
								{
									SchoolSelector selector = ((SchoolTabCreateFactory)tabCreateFactory).getSchoolSelector();
									selector.categoryid = category.id;
									((SchoolTabCreateFactory)tabCreateFactory).doSelectSchool();
								}
							}
						}else if (isSchoolInfoCorrect) {
							// The flag is stored on the shared Category object, so updateView
							// reads the same selection back when the row is redrawn.
							category.isselected = !category.isselected;
							if (category.isselected) {
								traintextview.setTextColor(mContext.getResources().getColor(R.color.blue));
							}else {
								traintextview.setTextColor(-9539986);
							}
						}
					}
				});
			}
			
			View expandbar =view.findViewById(R.id.moregroup);
			View expandlogoview = view.findViewById(R.id.expandicon);
			// The icon shows the up image while the group is expanded and the down image while it
			// is collapsed.
			if (mGroup != null && mGroup.canExpanable)
			{
				expandbar.setVisibility(View.VISIBLE);
				if (mGroup.isExpanable)
				{
					expandlogoview.setBackgroundResource(R.drawable.school_year_up);
				}else {
					expandlogoview.setBackgroundResource(R.drawable.school_year_down);
				}
				
				expandbar.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						// After the flip, the refresh makes TrainGroupData build either all rows
						// or only the first four. The context must be an
						// ExpandableListBrowserActivity, or this cast throws.
						mGroup.isExpanable = !mGroup.isExpanable;
						ExpandableListBrowserActivity listactivity = (ExpandableListBrowserActivity)mContext;
						listactivity.notifyDataSetChanged();
					}
				});
			}else {
				expandbar.setVisibility(View.GONE);
			}
		}
	}
	
}
