/*
 * Acts as the header of one expandable group of categories. getDataList wraps each Category of the
 * CategoryGroup in a SchoolInterfaceItemData child, after giving three fixed category names their
 * logo drawables. The header shows one of three things: the group's location with a refresh
 * control, a count of nearby institutions, or nothing. Tapping refresh starts a lookup through
 * LocationHelper, shows a spinner dialog while it runs, stores the result in the group's location
 * field and rewrites the location text on the UI thread. blueview is a field because that callback
 * writes into the header view bound most recently.
 */
package com.student.ischool.dataitem;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.student.ischool.R;
import com.student.ischool.model.Category;
import com.student.ischool.model.CategoryGroup;
import com.student.ischool.framework.itemdata.AbstractExpandableListItemData;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.util.AspireUtils;
import com.student.ischool.request.LocationHelper;
import com.student.ischool.framework.util.ToastManager;

import java.util.ArrayList;
import java.util.List;

public class SchoolInterfaceGroupItemData extends AbstractExpandableListItemData
        implements View.OnClickListener {

    protected Activity mContext;
    protected CategoryGroup mGroupData;
    private TextView blueview;
    private ProgressDialog progressDialog;

    public SchoolInterfaceGroupItemData(Activity context,
            CategoryGroup groupdata) {
        super();
        mContext = context;
        mGroupData = groupdata;
    }

    @Override
    public List<AbstractListItemData> getDataList() {
        // A group whose items are null yields an empty list, never null.
        List<AbstractListItemData> datas = new ArrayList<AbstractListItemData>();
        if (mGroupData.items != null) {
            for (Category data : mGroupData.items) {
                // The logo is assigned before the child is created because the child's updateView
                // reads logores.
                setDrawable(data);
                datas.add(new SchoolInterfaceItemData(mContext, data));
            }
            return datas;
        } else {
            return datas;
        }
    }

    /**
     * Any name other than the three listed leaves logores unchanged.
     */
    private void setDrawable(Category data) {
        if ("幼儿园".equals(data.name)) {
            data.logores = R.drawable.kindergarten;
        } else if ("小学".equals(data.name)) {
            data.logores = R.drawable.little_school;
        } else if ("中学".equals(data.name)) {
            data.logores = R.drawable.middle_school;
        }
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        final View view = LayoutInflater.from(mContext).inflate(
                R.layout.stuty_title, parent, false);
        updateView(view, position, parent);
        return view;

    }

    @Override
    public void updateView(final View view, int position, ViewGroup parent) {
        final TextView groupnameview = (TextView) view
                .findViewById(R.id.groupname);
        blueview = (TextView) view.findViewById(R.id.blue_t);
        final TextView orangeview = (TextView) view.findViewById(R.id.orange_t);
        final View refreshview = view.findViewById(R.id.refreshlocation);
        groupnameview.setText(mGroupData.name);

        // A location takes precedence over the count. A group with a location and count 12 shows
        // only the location line and refresh control. The count line appears only when the
        // location is empty and the count is above 0.
        if (!AspireUtils.isEmpty(mGroupData.location)) {
            blueview.setVisibility(View.VISIBLE);
            blueview.setText("当前位置：" + mGroupData.location);
            orangeview.setVisibility(View.GONE);
            refreshview.setVisibility(View.VISIBLE);
            refreshview.setOnClickListener(this);
        } else if (mGroupData.count > 0) {
            blueview.setVisibility(View.VISIBLE);
            blueview.setText("5公里范围机构数：");
            orangeview.setVisibility(View.VISIBLE);
            // Appending "" passes a String. setText(int) would treat the number as a resource id
            // instead of text.
            orangeview.setText(mGroupData.count + "");
            refreshview.setVisibility(View.GONE);
        } else {
            blueview.setVisibility(View.GONE);
            orangeview.setVisibility(View.GONE);
            refreshview.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        doLocate();
    }

    private void doLocate() {
        LocationHelper.getInstance(mContext).startLocation(
                new LocationHelper.LocationListener() {
                    @Override
                    public void beforeLocation() {
                        // The dialog is built on the first refresh and reused afterwards; show is
                        // called on every refresh.
                        if (progressDialog == null) {
                            progressDialog = new ProgressDialog(
                                    mContext);
                            progressDialog
                                    .setCanceledOnTouchOutside(false);
                            progressDialog
                                    .setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            progressDialog.setTitle("城市定位");
                            progressDialog.setMessage("正在定位您所在的城市，请稍候...");
                            progressDialog
                                    .setIcon(android.R.drawable.btn_star);

                            progressDialog.setIndeterminate(false);
                        }
                        progressDialog.show();
                    }

                    @Override
                    public void afterLocation(BDLocation location) {
                        progressDialog.dismiss();
                        // A lookup counts as successful only when the city code is non-empty, yet
                        // the street is what gets stored. On failure a toast is shown and a fixed
                        // placeholder text is stored instead.
                        if (location != null
                                && !AspireUtils
                                        .isEmpty(location.getCityCode())) {
                            mGroupData.location = location.getStreet();
                        } else {
                            ToastManager.showCommonToast(mContext, "定位失败",
                                    Toast.LENGTH_SHORT);
                            mGroupData.location = "未知";
                        }

                        // runOnUiThread keeps the TextView update on the UI thread, whatever
                        // thread delivers afterLocation.
                        mContext.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                blueview.setText("当前位置："
                                        + mGroupData.location);
                            }
                        });
                    }
                });
    }

}
