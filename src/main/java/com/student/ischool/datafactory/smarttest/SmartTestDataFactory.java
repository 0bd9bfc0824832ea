/*
 * Shows one smart test as a list screen: a header with the test's logo, participant count and
 * name, followed by one row per test item, all parsed from a JSON response. onActivityCreate must
 * run before readItems, because it looks up the header views that refreshHeaderView later fills.
 * readItems stores the parsed test in mSmartTest, which onActivityResume then uses to decide
 * whether to trigger a background refresh. refreshHeaderView may be reached off the UI thread, so
 * it re-posts itself to the main looper. The title bar's right button opens the smart test explain
 * screen.
 */
package com.student.ischool.datafactory.smarttest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.framework.model.PageInfo;
import com.student.ischool.data.smarttest.SmartTest;
import com.student.ischool.data.smarttest.SmartTestItem;
import com.student.ischool.data.smarttest.SmartTests;
import com.student.ischool.dataitem.smarttest.SmartTestItemData;
import com.student.ischool.framework.activity.BaseFrameActivity;
import com.student.ischool.framework.activity.ListBrowserActivity;
import com.student.ischool.framework.datafactory.AbstractJsonListDataFactory;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.json.JsonObjectReader;
import com.student.ischool.framework.loader.ViewDrawableLoader;
import com.student.ischool.framework.loader.ViewImageLoader;
import com.student.ischool.framework.util.ScaleHelper;
import com.student.ischool.framework.view.TitleActionBar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SmartTestDataFactory extends AbstractJsonListDataFactory implements View.OnClickListener {
    /**
     * Field initializers run after the superclass constructor returns, so this loader receives
     * whatever mCallerActivity that constructor assigned.
     */
    private ViewImageLoader mBitmapLoader = new ViewImageLoader(mCallerActivity);

    private ImageView mHeaderImgView;
    private TextView  mJoinCountView;
    private TextView  mTextNameView;

    private SmartTest mSmartTest;

    private static final String STYLE_PREFIX = "<font color=#0091ff>";
    private static final String STYLE_SUFFIX = "</font>";

    public SmartTestDataFactory(Activity activity, Collection viewList) {
        super(activity, viewList);
    }

    @Override
    public void onActivityCreate(Bundle bundle) {
        super.onActivityCreate(bundle);

        TitleActionBar titlebar = getTitleActionBar();
        titlebar.getTextView().setVisibility(View.GONE);
        titlebar.getRightBtn2().setImageResource(R.drawable.i_logo);
        titlebar.getRightBtn2().setOnClickListener(this);

        mHeaderImgView = (ImageView) mCallerActivity.findViewById(R.id.headerimg);
        mJoinCountView = (TextView) mCallerActivity.findViewById(R.id.joincount);
        mTextNameView = (TextView) mCallerActivity.findViewById(R.id.testnameview);

        // The scale rate is measured against a 480 reference; only the header image is rescaled,
        // and only when the rate is not exactly 1.0.
        float scaleRate = ScaleHelper.calcScaleRate(mCallerActivity,480);
        if(Float.compare(scaleRate, 1.0f) != 0) {
            ScaleHelper.scaleViewsExcludeId(mHeaderImgView,scaleRate);
        }
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();

        // mSmartTest is only set after a successful read, so the first resume does nothing, while
        // later resumes (for example, returning from the explain screen) reload the data in the
        // background.
        if(mSmartTest != null) {
            ((ListBrowserActivity)mCallerActivity).doRefreshBackground();
        }
    }

    @Override
    public List<AbstractListItemData> readItems(JsonObjectReader jsonObjRead) throws Exception {
        SmartTests tests = new SmartTests();
        jsonObjRead.readObject(tests);

        List<AbstractListItemData> datalist = new ArrayList<AbstractListItemData>();
        // A response without an item yields an empty list and leaves the header and mSmartTest as
        // they were.
        if(tests.item != null) {
            mSmartTest = tests.item;
            refreshHeaderView();

            // A test with null or zero items still updates the header but produces no rows.
            if(mSmartTest.items != null && mSmartTest.items.length > 0) {
                for(SmartTestItem smartiteminfo : mSmartTest.items) {
                    datalist.add(new SmartTestItemData(mCallerActivity,mBitmapLoader,smartiteminfo));
                }
            }
        }

        return datalist;
    }

    private void refreshHeaderView() {
        if(((BaseFrameActivity)mCallerActivity).isUIThread()) {
            // Skips the reload when the view already shows this URL's bitmap; otherwise the
            // placeholder background stays visible until the asynchronous load finishes.
            if(!ViewDrawableLoader.isMyViewBitmap(mHeaderImgView, mSmartTest.logourl)) {
                mHeaderImgView.setBackgroundResource(R.drawable.smart_header_bg);
                mBitmapLoader.startBackgroundImageLoader(mHeaderImgView, mSmartTest.logourl, null, true);
            }

            // Only the count is wrapped in the font tag, so Html.fromHtml colours just the number
            // inside the sentence.
            StringBuffer sb = new StringBuffer();
            sb.append("已经有");
            sb.append(STYLE_PREFIX + mSmartTest.joincount + STYLE_SUFFIX);
            sb.append("位家长参与测评");
            mJoinCountView.setText(Html.fromHtml(sb.toString()));

            mTextNameView.setText(mSmartTest.name);
        } else {
            // Views may only be touched on the UI thread, so the method re-posts itself; on the
            // main looper it takes the first branch.
            Handler handler = new Handler(mCallerActivity.getMainLooper());
            handler.post(new Runnable() {
            	public void run() {
            		refreshHeaderView();
            	}
            });
        }
    }

    @Override
    public List<AbstractListItemData> readItems() {
        // Rows are only built from JSON, so this overload provides nothing.
        return null;
    }

    @Override
    public PageInfo getPageInfo() {
        return null;
    }

    @Override
    public void onClick(View v) {
        //forward to smart test explain
        Intent intent = LaunchActivityManager.getLaunchSmartTestExplainIntent(mCallerActivity);
        mCallerActivity.startActivity(intent);
    }
}
