/*
 * Fills an expandable list of school category groups read from JSON. Unless the screen was opened
 * with "selector.show" set, it puts a local group first that offers area selection and shows the
 * current street name. When a child screen opened with the school-tab or area-select request code
 * returns OK, its result intent is handed back to this screen's caller and the screen closes.
 * Responses are given a one-day Cache-Control header.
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
import com.student.ischool.data.SchoolInterfaceGroupData;
import com.student.ischool.dataitem.SchoolInterfaceGroupItemData;
import com.student.ischool.framework.activity.ActivityRequestCode;
import com.student.ischool.framework.activity.ExpandableListBrowserActivity;
import com.student.ischool.framework.itemdata.AbstractExpandableListItemData;
import com.student.ischool.framework.datafactory.AbstractJsonExpandableListDataFactory;
import com.student.ischool.framework.json.JsonObjectReader;
import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.AspireUtils;
import com.student.ischool.request.LocationHelper;
import com.student.ischool.titlebar.decorate.CateoryTitlBarDecorate;
import com.student.ischool.framework.view.ITitleBarDecorate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import okhttp3.Response;

public class SchoolCategoryDataFactory extends AbstractJsonExpandableListDataFactory {

    private static final String TAG = "SchoolCategoryDataFactory";
    /**
     * Single-item group built once in initRes; its one category links to the area selection
     * screen.
     */
    private CategoryGroup mAreaSelectGroup;
    private SchoolInterfaceGroupData[] mGroupDatas;
    /**
     * Read once in the constructor from the launching intent; when true, the area selection group
     * is left out of the list.
     */
    private boolean isSelectorShow = false;

    public SchoolCategoryDataFactory(Activity context, Collection collection) {
        super(context, collection);
        isSelectorShow = mCallerActivity.getIntent().getBooleanExtra("selector.show", false);
        initRes();
    }
    
    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        ITitleBarDecorate decorator = new CateoryTitlBarDecorate();
        decorator.setup(mCallerActivity);
        ((ExpandableListBrowserActivity)mCallerActivity).getExpandableListView().setBackgroundColor(0xffefeeec);
    }
    
    private void initRes() {
        mAreaSelectGroup = new CategoryGroup();
        mAreaSelectGroup.name = "指定区域街道学校";
        mAreaSelectGroup.items = new Category[1];
        String street = LocationHelper.getStreetName(mCallerActivity);
        // A missing street name is shown as the fixed unknown-location text instead of being left
        // blank.
        if(AspireUtils.isEmpty(street)) {
            street = "未知";
        }
        mAreaSelectGroup.location = street;
        Category category = new Category();
        category.name = "选择区域";
        category.logores = R.drawable.location_blue;
        category.url = "ischool://school_areaselect";
        mAreaSelectGroup.items[0] = category;
    }

    @Override
    public List<AbstractExpandableListItemData> readItems() {
        return null;
    }

    @Override
    public PageInfo getPageInfo() {
        return null;
    }

    @Override
    public List<AbstractExpandableListItemData> readItems(JsonObjectReader jsonReader) throws Exception {
        List<AbstractExpandableListItemData> datalist = new ArrayList<AbstractExpandableListItemData>();
        // The area group is added before the JSON groups, so when present it is always the first
        // group.
        if(!isSelectorShow) {
            datalist.add(new SchoolInterfaceGroupItemData(mCallerActivity, mAreaSelectGroup));
        }
        if (null != jsonReader) {
            AspLog.v(TAG, "reader is null");
            CategoryGroups groups = new CategoryGroups();
            jsonReader.readObject(groups);
            // A reply with no groups still yields a list, holding just the area group when it is
            // shown, or empty otherwise.
            if(groups.items != null && groups.items.length > 0) {
                for (CategoryGroup group : groups.items) {
                    datalist.add(new SchoolInterfaceGroupItemData(mCallerActivity, group));
                }
            }
        }

        return datalist;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from request codes REQUESTCODE_SCHOOLTAB and REQUESTCODE_AREASELECT are passed on
        // unchanged to this screen's caller, and then this screen closes.
        if (resultCode == Activity.RESULT_OK && (requestCode == ActivityRequestCode.REQUESTCODE_SCHOOLTAB || requestCode == ActivityRequestCode.REQUESTCODE_AREASELECT)) {
            mCallerActivity.setResult(Activity.RESULT_OK, data);
            mCallerActivity.finish();
        }
    }
    
    @Override
    public Response netintercept(Response response) {
        // The server's Cache-Control header is removed before the new one is added, so the
        // response ends up carrying only this one value.
        return response.newBuilder().removeHeader("Cache-Control")
                .addHeader("Cache-Control", "max-age=86400").build(); //24小时
    }
}
