/*
 * Shows one Category as a child row in the category list. The constructor reads two things from
 * the launching intent: whether the screen is picking a school, and which category request
 * produced the list. From the request it sets type to 1, 0 or -1. A tap opens area selection when
 * the category has a URL, and otherwise opens the school tab screen for the category id. The
 * picking flag is passed on in both cases.
 */
package com.student.ischool.dataitem;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.model.Category;
import com.student.ischool.data.SchoolSelector;
import com.student.ischool.datafactory.SchoolTabCreateFactory;
import com.student.ischool.framework.activity.ActivityRequestCode;
import com.student.ischool.framework.activity.MMIntent;
import com.student.ischool.framework.util.AspireUtils;
import com.student.ischool.framework.loader.NetRequestGlobal;

public class SchoolInterfaceItemData extends BaseInformationItemData {
    private Category mInterfaceData;
    private boolean isPkSelectSchool = false;
    /**
     * Stays -1 when the requestid is missing or matches neither known request id.
     */
    private int type = -1;

    public SchoolInterfaceItemData(Activity context, Category data) {
        super(context);
        mInterfaceData = data;
        isPkSelectSchool = context.getIntent().getBooleanExtra(
                "school.select", false);
        final String url = MMIntent.getContentUrl(context.getIntent());
        // The requestid query parameter of the content URL decides the type. A URL whose requestid
        // equals Get_TRAIN_CATEGORY_REQUESTID gives 1, and one equal to
        // Get_SCHOOL_CATEGORY_REQUESTID gives 0.
        final String requestid = Uri.parse(url).getQueryParameter(
                "requestid");
        if (!AspireUtils.isEmpty(requestid)) {
            if (NetRequestGlobal.Get_TRAIN_CATEGORY_REQUESTID
                    .equals(requestid)) {
                type = 1;
            } else if (NetRequestGlobal.Get_SCHOOL_CATEGORY_REQUESTID
                    .equals(requestid)) {
                type = 0;
            }
        }

    }

    @Override
    public void updateView(View view, int position, ViewGroup parent) {
        super.updateView(view, position, parent);
        informationtitleview.setVisibility(View.VISIBLE);
        informationeditexview.setVisibility(View.GONE);
        // INVISIBLE keeps the text view's space so titles line up across rows.
        informationtextview.setVisibility(View.INVISIBLE);
        informationleftlogoview.setVisibility(View.VISIBLE);
        // logores is set by the group item's getDataList for three names; any other category keeps
        // whatever value it already holds.
        informationleftlogoview.setBackgroundResource(mInterfaceData.logores);
        informationtitleview.setText(mInterfaceData.name);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A non-empty url only chooses the branch; the url itself is not put into the
                // intent.
                if (!AspireUtils.isEmpty(mInterfaceData.url)) {
                    final Intent intent = LaunchActivityManager
                            .getLauchAreaSelectIntent(mContext, false);
                    intent.putExtra("school.select",
                            isPkSelectSchool);
                    intent.putExtra(
                            NetRequestGlobal.EXTRA_CATEGORYTYPE, type);
                    // REQUESTCODE_AREASELECT here and REQUESTCODE_SCHOOLTAB below let the caller's
                    // onActivityResult tell the two screens apart.
                    mContext.startActivityForResult(intent,
                            ActivityRequestCode.REQUESTCODE_AREASELECT);
                } else {
                    final SchoolSelector select = new SchoolSelector();

                    select.categoryid = mInterfaceData.id;
                    // The selector's type is always 0 here, whatever the type field derived in the
                    // constructor.
                    select.type = 0;
                    final Intent intent = SchoolTabCreateFactory
                            .getLaunchMeIntent(mContext, select);
                    intent.putExtra("school.select",
                            isPkSelectSchool);
                    mContext.startActivityForResult(intent,
                            ActivityRequestCode.REQUESTCODE_SCHOOLTAB);
                }
            }
        });
    }
}
