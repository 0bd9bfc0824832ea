/*
 * Builds a one-page form where the user picks interest options, then posts the picks and closes
 * the screen. onActivityCreate must run first: it takes the InterestResponse from the launching
 * Intent. readItems then turns that response's grade, nature and lodging arrays into a title, up
 * to three labelled selection grids and a submit button. Taps on a grid come back through onclick,
 * which flips the selected flag on the shared KeyValue objects, and the button's updateinterest
 * reads those same flags through generateparamters and sends them as a form. The request result
 * arrives at onHandleSuccess or onHandleFail, and both end in startHomepage.
 */
package com.student.ischool.datafactory.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.student.ischool.dataitem.ButtonItemData;
import com.student.ischool.dataitem.DividerLineItemData;
import com.student.ischool.dataitem.InterestSelectGridItemData;
import com.student.ischool.dataitem.PropertySelectGridItemData;
import com.student.ischool.dataitem.TextItemData;
import com.student.ischool.framework.activity.ListBrowserActivity;
import com.student.ischool.framework.datafactory.AbstractMemListDataFactory;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.loader.MakeHttpHead;
import com.student.ischool.framework.loader.UrlLoader;
import com.student.ischool.framework.util.BottomMenuManager;
import com.student.ischool.framework.util.ToastManager;
import com.student.ischool.framework.util.UItools;
import com.student.ischool.login.LoginHelper;
import com.student.ischool.model.KeyValue;
import com.student.ischool.model.Result;
import com.student.ischool.model.Setting;
import com.student.ischool.model.TextItem;
import com.student.ischool.model.login.TokenInfo;
import com.student.ischool.model.setting.InterestResponse;
import com.student.ischool.request.CommonHandlerListener;
import com.student.ischool.request.CommonHandlerParser;
import com.student.ischool.utils.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import okhttp3.FormBody;

/**
 * 用户兴趣获取页面
 */

public class InterestDataFactory extends AbstractMemListDataFactory implements PropertySelectGridItemData.GridItemListener,CommonHandlerListener{
    /**
     * Option lists read from the launching Intent. Its KeyValue items also hold the user's current
     * selection, so this one object is both the source of the grids and the state sent on submit.
     */
    InterestResponse interestinfo ;

    public InterestDataFactory(Activity callerActivity, Collection collection) {
        super(callerActivity, collection);
    }

    public InterestDataFactory(Fragment callerFragment, Collection collection) {
        super(callerFragment, collection);
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        // The cast assumes the host activity is a ListBrowserActivity.
        Activity a = mCallerActivity;
        ((ListBrowserActivity) a).getAbsListView().setBackgroundColor(Color.WHITE);
        // This must be set before readItems runs, because every section check there dereferences
        // this field.
        interestinfo = ((InterestResponse) mCallerActivity.getIntent().getParcelableExtra("interestinfo"));
    }

    /**
     * Rows are added in display order: a bold title, then for each non-empty option array a label
     * followed by its grid, then a white spacer and the submit button.
     */
    @Override
    public List<AbstractListItemData> readItems() {
        List<AbstractListItemData> datalist = new ArrayList<AbstractListItemData>();
        Setting contentGroup = new Setting();
        contentGroup.paddings = new int[]{UItools.dip2px(mCallerActivity, 28), UItools.dip2px(mCallerActivity, 16),
                UItools.dip2px(mCallerActivity, 19), UItools.dip2px(mCallerActivity, 16)};
        contentGroup.text = "定制你的上学帮";
        contentGroup.textsize = 25;
        contentGroup.lineheight = UItools.dip2px(mCallerActivity, 25);
        contentGroup.isbold = true;
        TextItemData lable = new TextItemData(mCallerActivity, contentGroup);
        datalist.add(lable);
        InterestSelectGridItemData temp;
        // A section is added only when its array is non-null and non-empty; for example, an empty
        // nature array drops both its label and its grid, while the grade and lodging sections
        // still appear in their usual order.
        if (interestinfo.grade != null && interestinfo.grade.length > 0) {
            Setting contentGroups = new Setting();
            contentGroups.paddings = new int[]{UItools.dip2px(mCallerActivity, 19), UItools.dip2px(mCallerActivity, 16),
                    UItools.dip2px(mCallerActivity, 19), UItools.dip2px(mCallerActivity, 16)};
            contentGroups.text = "你孩子所处的年龄段";
            contentGroups.textsize = 18;
            contentGroups.lineheight = UItools.dip2px(mCallerActivity, 25);
            contentGroups.isbold = true;

            TextItemData lable1 = new TextItemData(mCallerActivity, contentGroups);
            datalist.add(lable1);
            temp = new InterestSelectGridItemData(mCallerActivity, interestinfo.grade);
            datalist.add(temp);
            // Registering this factory as the listener routes each option tap on this grid to
            // onclick below.
            temp.setListener(this);
        }
        if (interestinfo.nature != null && interestinfo.nature.length > 0) {
            Setting dempSetting1 = new Setting();
            dempSetting1.paddings = new int[]{UItools.dip2px(mCallerActivity, 19), UItools.dip2px(mCallerActivity, 16),
                    UItools.dip2px(mCallerActivity, 19), UItools.dip2px(mCallerActivity, 16)};
            dempSetting1.text = "希望入读的学校类型";
            dempSetting1.textsize = 18;
            dempSetting1.lineheight = UItools.dip2px(mCallerActivity, 25);
            dempSetting1.isbold = true;

            TextItemData lable2 = new TextItemData(mCallerActivity, dempSetting1);
            datalist.add(lable2);
            temp = new InterestSelectGridItemData(mCallerActivity, interestinfo.nature);
            datalist.add(temp);
            temp.setListener(this);
        }
        if (interestinfo.lodging != null && interestinfo.lodging.length > 0) {
            Setting dempSetting2 = new Setting();
            dempSetting2.paddings = new int[]{UItools.dip2px(mCallerActivity, 19), UItools.dip2px(mCallerActivity, 16),
                    UItools.dip2px(mCallerActivity, 19), UItools.dip2px(mCallerActivity, 16)};
            dempSetting2.text = "住宿制度";
            dempSetting2.textsize = 18;
            dempSetting2.lineheight = UItools.dip2px(mCallerActivity, 25);
            dempSetting2.isbold = true;

            TextItemData lable3 = new TextItemData(mCallerActivity, dempSetting2);
            datalist.add(lable3);
            temp = new InterestSelectGridItemData(mCallerActivity, interestinfo.lodging);
            datalist.add(temp);
            temp.setListener(this);
        }
        // Blank white row, 127 dp tall, placed between the last grid and the button.
        datalist.add(new DividerLineItemData(mCallerActivity, null,
                UItools.dip2px(mCallerActivity, 127), Color.WHITE));
        TextItem navEndButton = new TextItem();
        navEndButton.width = 686;
        navEndButton.height = 90;
        // 45 / 2f is 22.5 dp, converted here to pixels for the corner radius.
        navEndButton.corner = UItools.dip2px(mCallerActivity, 45 / 2f);
        navEndButton.mText = "生成我的首页";
        navEndButton.mListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submitting does not check that anything was picked; with no selection the form
                // is posted with no fields.
                updateinterest();
            }
        };
        navEndButton.mBgColor = Color.argb(255, 0x1e, 0xa0, 0xf1);
        navEndButton.mTextColor = Color.WHITE;
        navEndButton.mTextSize = 34;
        datalist.add(new ButtonItemData(mCallerActivity, navEndButton));
        return datalist;
    }

    @Override
    public void onHandlerContent(Result result) {

    }

    /**
     * Toggles rather than sets, so a second tap on the same option deselects it. Passing the grid
     * to notifyDataChanged lets the list redraw that grid with the new state.
     */
    @Override
    public void onclick(PropertySelectGridItemData camp,KeyValue item) {
        item.selected = !item.selected ;
        ((ListBrowserActivity)mCallerActivity).notifyDataChanged(camp);
    }


    /**
     * Collects the Key of every selected item across all three arrays, each with the value "true".
     * Unselected items are left out rather than sent as false. Because the result is a map, equal
     * keys found in different arrays collapse into one entry.
     */
    private HashMap<String,String> generateparamters(){
        HashMap<String,String> parrmeters = new HashMap<>();
        if (interestinfo.grade != null) {
            for (KeyValue item : interestinfo.grade) {
                if (item.selected)
                    parrmeters.put(item.Key,"true");
            }
        }
        if (interestinfo.nature != null) {
            for (KeyValue item : interestinfo.nature) {
                if (item.selected)
                    parrmeters.put(item.Key,"true");
            }
        }
        if (interestinfo.lodging != null) {
            for (KeyValue item : interestinfo.lodging) {
                if (item.selected)
                    parrmeters.put(item.Key,"true");
            }
        }
        return parrmeters;
    }

    /**
     * Flattens the selection map into a form body, shows the waiting dialog, then posts with a
     * header built from the stored login token. CommonHandlerParser reports the outcome back to
     * this object's onHandle callbacks.
     */
    private void updateinterest(){
        FormBody.Builder mapBuilder = new FormBody.Builder();
        TokenInfo tokenInfo = LoginHelper.getInstance(mCallerActivity).getTokenInfo();
        HashMap<String,String> param = generateparamters();
        for (String key : param.keySet()) {
           mapBuilder.add(key,param.get(key));
        }
        onStarHandle();
        UrlLoader.getInstance(mCallerActivity)
                .loadUrl("https://user.school-app.example/info/SetUserInterest",mapBuilder.build(),new MakeHttpHead(mCallerActivity,tokenInfo),new CommonHandlerParser(mCallerActivity,this));
    }

    @Override
    public void onStarHandle() {
        BottomMenuManager.showWaitingDialog(mCallerActivity,"正在为您定制...");
    }

    @Override
    public void onHandleSuccess() {
        // Only the success path records that the interest guide has been shown.
        Util.saveInterestGuideIsShow(mCallerActivity,true);
        BottomMenuManager.hideWaitingDialog(mCallerActivity);
        ToastManager.showCommonToast(mCallerActivity,"已为您成功定制首页内容",Toast.LENGTH_SHORT);
        startHomepage();
    }

    /**
     * A failed request still closes the page and refreshes home, but it leaves the guide flag
     * unsaved and shows no toast; msg is not used.
     */
    @Override
    public void onHandleFail(String msg) {
        BottomMenuManager.hideWaitingDialog(mCallerActivity);
        startHomepage();
    }

    /**
     * Wrapped in runOnUiThread so the broadcast and finish happen on the main thread, whichever
     * thread the request callback arrives on. The refresh_home broadcast is sent before the
     * activity finishes.
     */
    private void startHomepage(){
            mCallerActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent refresh= new Intent("refresh_home");
                    mCallerActivity.sendBroadcast(refresh);
                    mCallerActivity.finish();
                }
            });
    }

}
