/*
 * Builds an expandable list of training categories. Unless the intent sets "selector.show", a
 * local "指定区域街道学校" group leads the list; it shows the street name from LocationHelper and links to
 * the area selection screen. The JSON groups follow it. In selector mode the title bar decorator
 * is skipped and the local group is left out. A RESULT_OK from the school tab or area selection is
 * passed back to the caller, and the screen finishes. netintercept rewrites Cache-Control so
 * responses are cached for one day.
 */
package com.student.ischool.datafactory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.student.ischool.R;
import com.student.ischool.model.Category;
import com.student.ischool.model.CategoryGroup;
import com.student.ischool.data.CategoryGroups;
import com.student.ischool.framework.model.PageInfo;
import com.student.ischool.dataitem.SchoolInterfaceGroupItemData;
import com.student.ischool.dataitem.TrainGroupData;
import com.student.ischool.framework.activity.ActivityRequestCode;
import com.student.ischool.framework.activity.ExpandableListBrowserActivity;
import com.student.ischool.framework.itemdata.AbstractExpandableListItemData;
import com.student.ischool.framework.datafactory.AbstractJsonExpandableListDataFactory;
import com.student.ischool.framework.json.JsonObjectReader;
import com.student.ischool.framework.util.AspireUtils;
import com.student.ischool.request.LocationHelper;
import com.student.ischool.titlebar.decorate.CateoryTitlBarDecorate;
import com.student.ischool.framework.view.ITitleBarDecorate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import okhttp3.Response;

public class TrainCategoryDataFactory extends AbstractJsonExpandableListDataFactory {
    protected CategoryGroups categoryGroups;

    // 用来标识是否有选择校外培训界面
    protected boolean isSelectorShow = false;
    // 定义“指定区域街道学校”组数据
    private CategoryGroup mAreaSelectGroup;

    public TrainCategoryDataFactory(Activity activity, Collection list) {
	super(activity, list);
	isSelectorShow = mCallerActivity.getIntent().getBooleanExtra(
		"selector.show", false);

	// The local group is built once here, so its street name is read when the factory is created,
	// not on each refresh.
	initRes();
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
	super.onActivityCreate(savedInstanceState);

	// The category title bar decoration is applied only outside selector mode.
	if (!isSelectorShow) {
	    ITitleBarDecorate decorator = new CateoryTitlBarDecorate();
	    decorator.setup(mCallerActivity);
	}
	((ExpandableListBrowserActivity) mCallerActivity)
		.getExpandableListView().setBackgroundColor(0xffefeeec);
    }

    private void initRes() {
	mAreaSelectGroup = new CategoryGroup();
	mAreaSelectGroup.name = "指定区域街道学校";
	mAreaSelectGroup.items = new Category[1];
	Category catepory = new Category();

	String streetname = LocationHelper.getStreetName(mCallerActivity);
	// If no street name is known, "未知" is shown.
	if (AspireUtils.isEmpty(streetname))
	    streetname = "未知";
	mAreaSelectGroup.location = streetname;

	catepory.name = "选择区域";
	catepory.logores = R.drawable.location_blue;
	// The group's only item opens this URL to choose an area.
	catepory.url = "ischool://train_areaselect";
	mAreaSelectGroup.items[0] = catepory;
    }

    /**
     * Returns null; the JSON-reader overload builds the rows.
     */
    public List<AbstractExpandableListItemData> readItems() {
	return null;
    }

    public PageInfo getPageInfo() {
	return null;
    }

    @Override
    public List<AbstractExpandableListItemData> readItems(
	    JsonObjectReader reader) throws Exception {
	List<AbstractExpandableListItemData> datalist = new ArrayList<AbstractExpandableListItemData>();

	// 判断是否由培训选择而进入
	if (!isSelectorShow) {
	    datalist.add(new SchoolInterfaceGroupItemData(mCallerActivity,
		    mAreaSelectGroup));
	}

	// With no reader, only the local group is returned, or an empty list in selector mode.
	if (reader == null)
	    return datalist;
	categoryGroups = new CategoryGroups();
	reader.readObject(categoryGroups);

	if (categoryGroups.items != null && categoryGroups.items.length > 0) {

	    CategoryGroup categorygroup;
	    for (int k = 0; k < categoryGroups.items.length; k++) {
		categorygroup = categoryGroups.items[k];
		// The literal is the receiver, so this matches a group named "全部校外培训" and also any name
		// that is a trailing part of it. Matching groups use the two-argument TrainGroupData
		// constructor; all others pass false.
		if ("全部校外培训".endsWith(categorygroup.name))
		    datalist.add(new TrainGroupData(mCallerActivity,
			    categorygroup));
		else
		    datalist.add(new TrainGroupData(mCallerActivity,
			    categorygroup, false));
	    }
	}
	return datalist;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);

	if (resultCode == Activity.RESULT_OK) {
	    switch (requestCode) {
	    // Both request codes fall through to the same branch: the returned data is forwarded
	    // unchanged.
	    case ActivityRequestCode.REQUESTCODE_SCHOOLTAB:
	    case ActivityRequestCode.REQUESTCODE_AREASELECT:
		// 执行选择操作

		mCallerActivity.setResult(Activity.RESULT_OK, data);
		mCallerActivity.finish();

		break;
	    }
	}

    }

    @Override
    public Response netintercept(Response response) {
	// The existing header is removed first so only one Cache-Control remains. 86400 seconds = 24
	// h.
	return response.newBuilder().removeHeader("Cache-Control")
			.addHeader("Cache-Control", "max-age=86400").build();// 保留1天
    }

}
