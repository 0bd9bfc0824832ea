/*
 * Reuses the training category list with selection turned on and puts a confirm button in the
 * title bar. Pressing it gathers every selected category across all groups, hands them back to the
 * calling activity as its result, and then closes that activity.
 */
package com.student.ischool.datafactory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.student.ischool.R;
import com.student.ischool.model.Category;
import com.student.ischool.model.CategoryGroup;
import com.student.ischool.request.LocationHelper;
import com.student.ischool.framework.view.TitleActionBar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CategorySelectDataFactory extends TrainCategoryDataFactory {

	public CategorySelectDataFactory(Activity caller,
			Collection actions) {
		super(caller, actions);
		// Turns on the inherited selector mode so categories can be marked as selected.
		isSelectorShow = true;
	}

	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);
		TitleActionBar titlebar = getTitleActionBar();
		// Without a title bar no confirm action is wired, so the screen cannot return a selection
		// this way.
		if (titlebar != null) {
			ImageButton rightbtn = titlebar.getRightBtn2();
			titlebar.getTextView().setVisibility(View.GONE);
			rightbtn.setImageResource(R.drawable.sure_icon_enable);
			rightbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent i = new Intent();
					// Passes the Category array under the key selectcategory; it is an empty array
					// when nothing is selected.
					i.putExtra("selectcategory", getSelctedCategory());
					mCallerActivity.setResult(Activity.RESULT_OK, i);
					mCallerActivity.finish();
				}
			});
		}
	}

	public Category[] getSelctedCategory() {
		List<Category> selectcategory = new ArrayList<Category>();
		// Null groups and null item lists are skipped; e.g. groups [A with x selected, null, B
		// with y selected] yield [x, y] in group order.
		if (categoryGroups != null && categoryGroups.items != null) {
			for (CategoryGroup group : categoryGroups.items) {
				if (group == null || group.items == null)
					continue;
				for (Category category : group.items) {
					if (category.isselected)
						selectcategory.add(category);
				}
			}
		}
		Category[] categorys = new Category[selectcategory.size()];
		return selectcategory.toArray(categorys);

	}

}
