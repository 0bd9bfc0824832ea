/*
 * Turns a JSON response into the rows of a school's detail screen and wires the title bar's
 * join/leave and share buttons and the row taps. readItems parses a SchoolDetail into a field and
 * emits a title row, up to four info rows (address, phone, session, intro) tagged 0 to 3, and a
 * final report row. On the UI thread it then builds the CollectHandler and shows the join button.
 * Taps go to onClick(View): the right button joins or leaves (after login), the share button fills
 * a ShareInfo, and any other view is dispatched on its Integer tag. The report row's menu can open
 * a confirmation dialog whose click reaches onClick(DialogInterface, int), which sends the
 * correction. onActivityCreate must run first, since it is the only place the two buttons are
 * assigned.
 */
package com.student.ischool.datafactory;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.student.ischool.R;
import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.data.InfoItem;
import com.student.ischool.framework.model.PageInfo;
import com.student.ischool.model.School;
import com.student.ischool.data.SchoolDetail;
import com.student.ischool.data.SchoolSelector;
import com.student.ischool.dataitem.SchoolInfoItemData;
import com.student.ischool.framework.activity.BaseFrameActivity;
import com.student.ischool.framework.activity.ListBrowserActivity;
import com.student.ischool.login.LoginResultHandler;
import com.student.ischool.framework.datafactory.AbstractJsonListDataFactory;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.json.JsonObjectReader;
import com.student.ischool.framework.util.UItools;
import com.student.ischool.framework.loader.ViewImageLoader;
import com.student.ischool.framework.util.AspireUtils;
import com.student.ischool.framework.util.ScaleHelper;
import com.student.ischool.framework.view.TitleActionBar;
import com.student.ischool.login.LoginHelper;
import com.student.ischool.request.CollectHandler;
import com.student.ischool.request.CorrectSchoolInfoHandler;
import com.student.ischool.request.FamilyHandlerListener;
import com.student.ischool.framework.loader.NetRequestGlobal;
import com.student.ischool.framework.util.BottomMenuManager;
import com.student.ischool.framework.model.ShareInfo;
import com.student.ischool.framework.util.ThirdPartyShareManager;
import com.student.ischool.framework.util.ToastManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** 
 *类说明 ：详情数据工厂
 */
public class SchoolDetailDataFactory extends AbstractJsonListDataFactory implements
        View.OnClickListener, FamilyHandlerListener, DialogInterface.OnClickListener,IWeiboHandler.Response
{
    /**
     * Menu labels in fixed order; their positions 0 to 3 are the indexes
     * MakeCorrectItemData.onClick switches on and getSelectBottomMenuIndex returns.
     */
    private String[] mBottomMenus;
    /**
     * Sends a school-info correction; it is given the school only when the confirmation dialog is
     * clicked, not at construction.
     */
    private CorrectSchoolInfoHandler mHandler;
    /**
     * Null until readItems has parsed a detail; it is created inside the UI-thread runnable there.
     */
    private CollectHandler mFamilyHandler;
    private ImageButton mRightButton;
    private ImageButton mShareButton;
    /**
     * Replaced on every readItems call and null before the first parse, so every reader checks it
     * and its detail for null.
     */
    private SchoolDetail schoolDetail;
    private ThirdPartyShareManager mShareManager;
    public SchoolDetailDataFactory(Activity act, Collection items)
    {
         super(act, items);
        // Replaces the inherited image loader with one bound to this activity.
        mBitmapLoader = new ViewImageLoader(act);    
        mBottomMenus = new String[] {"学校关闭", "基本信息报错","其他","取消" };
        
        mHandler = new CorrectSchoolInfoHandler(mCallerActivity, 1);
        mShareManager = new ThirdPartyShareManager(mCallerActivity);
        
    }

    @Override
    public void onActivityCreate(Bundle savedinstancestate)
    {
        super.onActivityCreate(savedinstancestate);
        // Btn2 becomes the join/leave button and Btn1 the share button; both fields stay null
        // until this runs.
        TitleActionBar titlebar = this.getTitleActionBar();
        mRightButton = titlebar.getRightBtn2();
        mShareButton = titlebar.getRightBtn1();
        mShareButton.setImageResource(R.drawable.information_detail);
        mShareButton.setOnClickListener(this);
    }
    
    @Override
    public void onActivityResume()
    {
        super.onActivityResume();
        // The share button is shown even before data arrives; its click handler returns early when
        // no detail is loaded.
        mShareButton.setVisibility(View.VISIBLE);
        // With a loaded detail the join icon is redrawn from the stored isJoin (it may have
        // changed via onHandleSuccess); otherwise the button is hidden and its listener removed so
        // it can't be tapped before mFamilyHandler exists.
        if (schoolDetail != null && schoolDetail.detail != null)
        {
            setFamilyJoinButtonImg(schoolDetail.detail.isJoin);
            mRightButton.setOnClickListener(this);
        }
        else
        {
            mRightButton.setVisibility(View.GONE);
            mRightButton.setOnClickListener(null);
        }
    }
   
    @Override
    public List<AbstractListItemData> readItems(JsonObjectReader reader)
            throws Exception
    {
        // A fresh object per call, so a refresh never keeps fields from the previous response.
        schoolDetail = new SchoolDetail();
        reader.readObject(schoolDetail);
        List<AbstractListItemData> datas = new ArrayList<AbstractListItemData>();
        // With no detail in the response the list comes back empty and neither button is touched.
        if (schoolDetail.detail != null)
        {
            datas.add(new SchoolTitleItemData(schoolDetail.detail));
            InfoItem infoitem = new InfoItem();
            if (!AspireUtils.isEmpty(schoolDetail.detail.address))
            {
                // Setting this factory as listener routes the row's taps to onClick(View), where
                // mIndex 0 opens the map.
                infoitem.mListener = this;
                infoitem.lefticonresid = R.drawable.location_blue;
                infoitem.mText = schoolDetail.detail.address;
                infoitem.mIndex = 0;
                datas.add(new SchoolInfoItemData(mCallerActivity, infoitem));         
            }
            if (!AspireUtils.isEmpty(schoolDetail.detail.tel))
            {
                infoitem =new InfoItem();
                infoitem.mListener = this;
                infoitem.lefticonresid = R.drawable.phone_icon;
                infoitem.mText = schoolDetail.detail.tel;
                // Index 1 makes a tap on this row open the dialer.
                infoitem.mIndex =1;
                datas.add(new SchoolInfoItemData(mCallerActivity, infoitem));
               
            }
            if (!AspireUtils.isEmpty(schoolDetail.detail.session))
            {   
                infoitem =new InfoItem();
                infoitem.mListener = this;
                infoitem.lefticonresid = R.drawable.loadsection_icon;
                infoitem.mText = schoolDetail.detail.session;
                // The session and intro rows get righticonresid -1, and their indexes 2 and 3
                // match no branch in onClick(View), so tapping them starts nothing.
                infoitem.righticonresid = -1;
                // Only the session row gets explicit paddings.
                infoitem.mPaddings = new float[]{10,10,10,10};
                infoitem.mIndex =2;
                datas.add(new SchoolInfoItemData(mCallerActivity, infoitem));
                
            }
            if (!AspireUtils.isEmpty(schoolDetail.detail.intro))
            {  
                infoitem =new InfoItem();
                infoitem.mListener = this;
                infoitem.lefticonresid = R.drawable.intro_icon;
                infoitem.mText = schoolDetail.detail.intro;
                infoitem.mIndex =3;
                infoitem.righticonresid = -1;
                datas.add(new SchoolInfoItemData(mCallerActivity, infoitem));
          
            }  
            
            // The report row is appended even when all four info fields are empty, so a loaded
            // detail always yields at least two rows: title and report.
            datas.add(new MakeCorrectItemData());
            // Handler creation and button changes are posted to the UI thread instead of being run
            // inline in the parser.
            this.mCallerActivity.runOnUiThread(
                    new Runnable() {
                        
                        @Override
                        public void run()
                        {
                           
                            // The handler starts from the server's isJoin and the school id, so
                            // its first startHandle acts on the current state.
                            mFamilyHandler = new CollectHandler(mCallerActivity,  schoolDetail.detail.isJoin,schoolDetail.detail.id,1);
                            // The action words the handler uses for joining and leaving.
                            mFamilyHandler.setHandleMessage("加入", "退出");
                            mFamilyHandler.setListener(SchoolDetailDataFactory.this);
                            setFamilyJoinButtonImg(schoolDetail.detail.isJoin);
                            // The listener is attached only after mFamilyHandler is assigned on
                            // the line above, which the login branch of onClick(View) relies on.
                            mRightButton.setOnClickListener(SchoolDetailDataFactory.this);
                        }
                    });
           
        }
        return datas;
    }
   
    /**
     * The no-argument variant yields no rows; only the JSON variant builds the list.
     */
    @Override
    public List<AbstractListItemData> readItems()
    {
     
        return null;
    }

    @Override
    public PageInfo getPageInfo()
    {
        return null;
    }
   
    /**
     * Posts to the UI thread, makes the button visible again if onActivityResume hid it, then
     * picks the icon: true shows the leave icon, false the join icon.
     */
    private void setFamilyJoinButtonImg(final boolean ifJoin)
    {
        mCallerActivity.runOnUiThread(
        new Runnable() {
            
            @Override
            public void run()
            {
                if(mRightButton.getVisibility() == View.GONE)
                {
                    mRightButton.setVisibility(View.VISIBLE);
                }
                if (ifJoin)
                {
                    mRightButton.setImageResource(R.drawable.out_famiy);
                    
                }
                else
                {
                    mRightButton.setImageResource(R.drawable.love_icon);
                }
            }
        });
        
    }
    
    @Override
    public void onClick(View view)
    {
        //增加或退出我的关注
        if (view == mRightButton)
        {
            // A logged-in user toggles membership through mFamilyHandler; otherwise the login flow
            // runs and, on success, doRefresh reloads the page so readItems rebuilds the handler
            // and icon for that user. The casts require the activity to be a BaseFrameActivity and
            // a ListBrowserActivity.
            if (LoginHelper.getInstance(mCallerActivity).isLogged())
            {
                this.mFamilyHandler.startHandle();
            }
            else
            {
                ((BaseFrameActivity)mCallerActivity).ensureLoggedUserUsing(new LoginResultHandler(){

                    @Override
                    public void onLoggedSuccess()
                    {
                        
                         ((ListBrowserActivity)mCallerActivity).doRefresh();
                        
                    }

                    @Override
                    public void onLoggedFail()
                    {
                        ToastManager.showCommonToast(mCallerActivity, "登录失败，无法使用此功能", Toast.LENGTH_SHORT);
                    }});
                
            }
            
        }
        //分享
        else 
        if (view == mShareButton)
        {
            // Sharing needs the name, score, address and id, so nothing happens before a detail is
            // loaded.
            if (schoolDetail == null || schoolDetail.detail == null)
            {
                return;
            }
            // Reuses the logo already shown in the title row; the cast assumes a BitmapDrawable,
            // and a fixed resource id is used while no drawable is set.
            ImageView schoolimgview = (ImageView)mCallerActivity.findViewById(R.id.schoolimg);
            Drawable drawable = schoolimgview.getDrawable();
            ShareInfo shareinfo = new ShareInfo();
            if (drawable != null)
            {
                shareinfo.bitmap = ((BitmapDrawable)drawable).getBitmap();
            }
            else
            {
                shareinfo.imgid = R.drawable.noactivity_icon;
            }
                
            shareinfo.title = schoolDetail.detail.name;
            // Pattern "##0.00" always gives two decimals and at least one integer digit, e.g. 4.5
            // becomes "4.50", so the description reads "综合评分4.50分", a newline, then the address.
            DecimalFormat fnum = new DecimalFormat("##0.00");    
            shareinfo.descriotion = "综合评分" + fnum.format(schoolDetail.detail.point)+"分\n"+schoolDetail.detail.address;
            shareinfo.url = NetRequestGlobal.getSchoolDetailHtmlUrl(mCallerActivity, schoolDetail.detail.id);
            // Makes this factory receive the Weibo share result in onResponse.
            shareinfo.response = this;
            mShareManager.setShareInfo(shareinfo);
            mShareManager.showShareDialog();
        }
        else
        {
            // The view's Integer tag picks the action: 0 opens the map, 1 dials, and any other
            // value leaves intent null so nothing starts. A non-Integer tag makes the cast throw.
            int index = (Integer)view.getTag();
            Intent intent = null;
            if (index == 0)
            {
                intent = LaunchActivityManager.getLaunchSchoolMapIntent(mCallerActivity, schoolDetail.detail);
            }   
            else if(index == 1)
            {
                // ACTION_DIAL with a "tel:" URI only opens the dialer with the number filled in;
                // no call is placed.
                Uri uri = Uri.parse("tel:" + this.schoolDetail.detail.tel);
                intent = new Intent(android.content.Intent.ACTION_DIAL,uri);
              
            }
            if (intent != null)
            {
                mCallerActivity.startActivity(intent);
            }
        }
      
     
    }
    
    /**
     * Final row of the list: a right-aligned grey "信息报错" link that opens the report menu and
     * handles the picked entry.
     */
    final class MakeCorrectItemData extends AbstractListItemData implements
            View.OnClickListener
    {
        public MakeCorrectItemData()
        {
            
           
        }
        @Override
        public View getView(int position, ViewGroup parent)
        {
            LinearLayout view = new LinearLayout(SchoolDetailDataFactory.this.mCallerActivity);
            TextView textview = new TextView(SchoolDetailDataFactory.this.mCallerActivity);
            view.addView(textview,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            view.setGravity(Gravity.RIGHT);
            textview.setText("信息报错");
            // dip2px gives a pixel size, and COMPLEX_UNIT_PX makes setTextSize use that value
            // as-is instead of treating it as sp.
            int textsizepx = UItools.dip2px(SchoolDetailDataFactory.this.mCallerActivity,8);
            textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsizepx);
            textview.setTextColor(0xFF7F7F7F);
            int paddingpx = UItools.dip2px(SchoolDetailDataFactory.this.mCallerActivity, 10);
            view.setPadding(paddingpx, paddingpx, paddingpx, paddingpx);
            // updateView is empty, so this row's content is set only here in getView.
            updateView(view, position, parent);
            view.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View arg0)
                {
                    // The menu gets this row as its listener, so a picked entry reaches the row's
                    // onClick below, not the factory's.
                    BottomMenuManager.showBottomMenu(mCallerActivity, mBottomMenus, MakeCorrectItemData.this);
                }
                
            });
            return view;
        }

        @Override
        public void updateView(View view, int position, ViewGroup parent)
        {
            
        }

        @Override
        public void onClick(View view)
        {
            // The Integer tag is taken as the position in mBottomMenus: 0 shows a confirmation
            // dialog whose click reaches the factory's onClick(DialogInterface, int); 1 and 2 open
            // correction screens; 3 closes the menu. Any other value does nothing.
            int selectedmenuindex = (Integer)view.getTag();
            switch (selectedmenuindex)
            {
                case 0:
                    BottomMenuManager.showMessageDialog(mCallerActivity, R.string.school_close_title, R.string.school_close_content, SchoolDetailDataFactory.this);
                    break;
                case 1:{
                    Intent intent = LaunchActivityManager.getLaunchSchoolInfoCorrectIntent(mCallerActivity, schoolDetail.detail);
                    mCallerActivity.startActivity(intent);
                }
                    break;
                case 2:
                {
                    Intent intent = LaunchActivityManager.getLaunchSchoolOtherErrorIntent(mCallerActivity, schoolDetail.detail);
                    mCallerActivity.startActivity(intent);
                }
                    break;
                    case 3:
                        BottomMenuManager.dismissBottomMenu(mCallerActivity);
                        break;
            }
        }
        
    }
    
    /**
     * First row of the list: name, logo, overall score, user count and three sub-scores, with the
     * logo and score bar opening further screens.
     */
    final class SchoolTitleItemData extends AbstractListItemData implements
            View.OnClickListener
    {
        private School mSchoolInfo;
        private float scaleRate;
        public SchoolTitleItemData(School schoolinfo)
        {
            mSchoolInfo = schoolinfo;
            // Computed once per row against a 480 width base and used in updateView to scale the
            // child views.
            scaleRate = ScaleHelper.calcScaleRate(mCallerActivity,480);
        }

        @Override
        public View getView(int position, ViewGroup parent)
        {
            View view = LayoutInflater.from(mCallerActivity).inflate(
                    R.layout.schoolinfo_title_bar, parent, false);
            updateView(view, position, parent);
            
            return view;
        }

        @Override
        public void updateView(View view, int position, ViewGroup parent)
        {
            TextView nameview = (TextView)view.findViewById(R.id.title);
            ImageView  imgview = (ImageView)view.findViewById(R.id.schoolimg);
            TextView scoreview = (TextView)view.findViewById(R.id.score);
            TextView usercountview = (TextView)view.findViewById(R.id.usercount);
            TextView teachscoreview = (TextView)view.findViewById(R.id.teachscore);
            TextView teacherscoreview = (TextView)view.findViewById(R.id.teacherscore);
            TextView hardwarescoreview = (TextView)view.findViewById(R.id.hardwarescore);
            
            nameview.setText(mSchoolInfo.name);
            
            showLog(imgview, mSchoolInfo.logourl);
            DecimalFormat fnum = new DecimalFormat("##0.00");    
            // Two decimals for the overall score, e.g. 3.8 gives "3.80分".
            scoreview.setText(fnum.format(mSchoolInfo.point) +"分");
            
            usercountview.setText(" "+mSchoolInfo.userCount);
           
            // Sub-scores use one decimal, e.g. 3.87 becomes "3.9".
            DecimalFormat fnum1 = new DecimalFormat("##0.0"); 
            
            teacherscoreview.setText("师资 " + fnum1.format(mSchoolInfo.teachersscore));
            teachscoreview.setText("教学 " + fnum1.format(mSchoolInfo.teachscore));
            hardwarescoreview.setText("硬件 " + fnum1.format(mSchoolInfo.hardwarescore));
            imgview.setOnClickListener(this);
            View contentbarlayout = view.findViewById(R.id.contentbar);
            contentbarlayout.setOnClickListener(this);
            // Removing the root's listener leaves only the logo and the content bar clickable.
            view.setOnClickListener(null);
            //全屏宽度，对子view 进行放大
            if(Float.compare(scaleRate,  1.0f)!=0){
            	ScaleHelper.scaleViewsExcludeId(view, scaleRate );
            }
        }
        @Override
        public void onClick(View view)
        {
            int id = view.getId();
            Intent intent=null;
            if (id == R.id.schoolimg)
            {
                intent = LaunchActivityManager.getLaunchSchoolPhotoDetailIntent(mCallerActivity, mSchoolInfo.id);
               
            }
            else if(id == R.id.contentbar)
            {
            	SchoolSelector selector = new SchoolSelector();
            	// The category comes from the launching intent's extra and is null when that extra
            	// is absent.
            	selector.categoryid = SchoolDetailDataFactory.this.mCallerActivity.getIntent().getStringExtra(NetRequestGlobal.EXTRA_CATEGORYID);
                intent = LaunchActivityManager.getLaunchCompetitiveAnalysisIntent(mCallerActivity, mSchoolInfo.id,selector);
               
            }
            if (intent != null)
            {
                mCallerActivity.startActivity(intent);
            }
        
        }
   }
    /**
     * Linear search of the menu labels with a case-sensitive equals; returns the first match or -1
     * when no label matches.
     */
    private int getSelectBottomMenuIndex(String selectmenuname)
    {
        for (int i = 0;i <mBottomMenus.length; i++)
        {
            if(mBottomMenus[i].equals(selectmenuname))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Nothing is done when a join or leave request starts.
     */
    @Override
    public void onStarHandle()
    {
      
        
    }
    
    @Override
    public void onHandleSuccess(boolean isjoin)
    {
         // Storing the new state keeps later onActivityResume redraws and the next share in line
         // with the server.
         schoolDetail.detail.isJoin = isjoin;
         setFamilyJoinButtonImg(isjoin);
        
    }
    /**
     * On failure the stored state and the icon stay as they were.
     */
    @Override
    public void onHandleFail(boolean isjoin,String errormsg)
    {
    }
    @Override
    public void onClick(DialogInterface arg0, int arg1)
    {
        // The dialog's button index is not checked, so every click delivered to this listener
        // sends the correction for the loaded school.
        mHandler.setSchoolInfo(schoolDetail.detail);
        mHandler.startHandle();
    }
    @Override
    public void onResponse(BaseResponse baseResp)
    {
        // Result codes 0, 1 and 2 show success, cancel or failure; the failure toast also carries
        // the SDK's error message, and any other code shows nothing.
        switch (baseResp.errCode) {
        case 0:
           
            ToastManager.showCommonToast(mCallerActivity,mCallerActivity.getResources().getString(R.string.weibosdk_demo_toast_share_success),Toast.LENGTH_SHORT);
            break;
        case 1:
           
            ToastManager.showCommonToast(mCallerActivity,mCallerActivity.getResources().getString(R.string.weibosdk_demo_toast_share_canceled),Toast.LENGTH_SHORT);
            break;
        case 2:
            Toast.makeText(mCallerActivity, 
                    mCallerActivity.getResources().getString(R.string.weibosdk_demo_toast_share_failed) + "Error Message: " + baseResp.errMsg, 
                    Toast.LENGTH_SHORT).show();
            break;
        }
       
    }
    
}
