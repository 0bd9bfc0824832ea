/*
 * Builds the rows of a profile-editing list from a JSON user-info response: a header, section
 * titles, three editable text rows, dividers, and tappable option grids for the user's interests.
 * The three EditData objects created while reading are kept so that updateMineInfo can later post
 * their edited text as a form. A new avatar goes through LocalImageManager: showCamera opens it,
 * activity results are forwarded to it, and the first image it returns is uploaded as multipart
 * data. Both uploads report back through the CommonHandlerListener callbacks here, which drive a
 * waiting dialog, a toast, a list refresh and broadcasts. readItems must run before
 * updateMineInfo, and onActivityCreate before showCamera.
 */
package com.student.ischool.datafactory.mine;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.student.ischool.dataitem.DividerLineItemData;
import com.student.ischool.dataitem.EditItemData;
import com.student.ischool.dataitem.MineEditHeaderItemData;
import com.student.ischool.dataitem.PropertySelectGridItemData;
import com.student.ischool.dataitem.SettingItemData;
import com.student.ischool.dataitem.TextItemData;
import com.student.ischool.framework.activity.ListBrowserActivity;
import com.student.ischool.framework.datafactory.AbstractJsonListDataFactory;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.json.JsonObjectReader;
import com.student.ischool.framework.loader.MakeHttpHead;
import com.student.ischool.framework.loader.UrlLoader;
import com.student.ischool.framework.util.BottomMenuManager;
import com.student.ischool.framework.util.IschoolUtil;
import com.student.ischool.framework.util.ToastManager;
import com.student.ischool.framework.util.UItools;
import com.student.ischool.login.LoginHelper;
import com.student.ischool.model.EditData;
import com.student.ischool.model.KeyValue;
import com.student.ischool.model.Result;
import com.student.ischool.model.Result_v4;
import com.student.ischool.model.Setting;
import com.student.ischool.model.login.TokenInfo;
import com.student.ischool.model.login.UserInfo;
import com.student.ischool.request.CommonHandlerListener;
import com.student.ischool.request.CommonHandlerParser;
import com.student.ischool.request.UploadResponse;
import com.student.ischool.utils.LocalImageManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class MineEditDataFactory extends AbstractJsonListDataFactory implements LocalImageManager.LoadBitmapListener, PropertySelectGridItemData.GridItemListener, CommonHandlerListener
{
    /**
     * Null until readItems parses a response; updateMineInfo and onHandleSuccess dereference it,
     * so calling either before the list has loaded throws.
     */
    private UserInfo mUserInfo;
    /**
     * Created in onActivityCreate; showCamera and onActivityResult use it without a null check.
     */
    LocalImageManager mImageMamager;
    // The rows' fields write into these; updateMineInfo copies them into mUserInfo.
    private EditData mNicknameEditData;
    private EditData mCityNameEditData;
    private EditData mIntroductionEditData;

    public MineEditDataFactory(Activity paramActivity, Collection paramCollection)
    {
        super(paramActivity, paramCollection);
    }

    public MineEditDataFactory(Activity paramActivity)
    {
        super(paramActivity);
    }

    @Override
    public void onActivityCreate(Bundle paramBundle)
    {
        super.onActivityCreate(paramBundle);
        ((ListBrowserActivity) mCallerActivity).getAbsListView().setBackgroundColor(-1);

        mImageMamager = new LocalImageManager(mCallerActivity, this);
    }

    @Override
    public List<AbstractListItemData> readItems(JsonObjectReader paramJsonObjectReader) throws Exception {
        List<AbstractListItemData> list = new ArrayList<> ();

        // The empty anonymous subclass records UserInfo as the type argument in its generic
        // superclass, where reflection can read it; a plain new Result_v4<UserInfo>() would not
        // keep it at runtime.
        Result_v4<UserInfo> userinfo = new Result_v4<UserInfo>()
        {
        };

        paramJsonObjectReader.readObject(userinfo);
        mUserInfo = userinfo.data;
        // Runs before any row reads mUserInfo; if the response has no data object, this line
        // throws and no rows are returned.
        mUserInfo.generate();

        MineEditHeaderItemData headerItemData = new MineEditHeaderItemData(mCallerActivity, mUserInfo);
        list.add(headerItemData);

        Setting setting = new Setting();
        setting.text = "基本资料";
        setting.textsize = 20;
        setting.lineheight = UItools.dip2px(mCallerActivity, 28);
        setting.isbold = true;
        setting.paddings = new int[]{0,UItools.dip2px(mCallerActivity, 22),0,UItools.dip2px(mCallerActivity, 22)};
        TextItemData textItemData = new TextItemData(mCallerActivity, setting) ;
        list.add(textItemData);

        // The chained assignment keeps the row's EditData in a field so its edited content can be
        // read after editing; each new readItems call replaces these objects.
        EditData editData = mNicknameEditData = new EditData();
        editData.title = "昵称：";
        editData.content = mUserInfo.nickname;
        editData.hinttext = "请输入你的昵称";
        EditItemData edititemData = new EditItemData(mCallerActivity, editData);
        list.add(edititemData);

        // The same two values pad all three dividers below, so changing them changes every
        // divider.
        int padBottom = UItools.dip2px(mCallerActivity, 22);
        int padTop = UItools.dip2px(mCallerActivity,16);
        DividerLineItemData dividerItemData = new DividerLineItemData(mCallerActivity, new int[]{0,padTop,0,padBottom}, 0, 0xFFEBEBEB);
        list.add(dividerItemData);

        editData = mCityNameEditData = new EditData();
        editData.title = "地址：";
        editData.content = mUserInfo.cityName;
        editData.hinttext = "请输入你的真实地址";
        edititemData = new EditItemData(mCallerActivity, editData);
        list.add(edititemData);

        dividerItemData = new DividerLineItemData(mCallerActivity, new int[]{0,padTop,0,padBottom}, 0, 0xFFEBEBEB);
        list.add(dividerItemData);

        setting = new Setting();
        setting.text = "个人简介";
        setting.textsize = 20;
        setting.lineheight = UItools.dip2px(mCallerActivity, 28);
        setting.isbold = true;
        setting.paddings = new int[]{UItools.dip2px(mCallerActivity, 18),UItools.dip2px(mCallerActivity, 22),0,UItools.dip2px(mCallerActivity, 22)};
        textItemData = new TextItemData(mCallerActivity, setting) ;
        list.add(textItemData);

        editData = mIntroductionEditData = new EditData();
        editData.title = "简介：";
        editData.content = mUserInfo.introduction;
        editData.hinttext = "请输入个人简介";
        edititemData = new EditItemData(mCallerActivity, editData);
        list.add(edititemData);

        dividerItemData = new DividerLineItemData(mCallerActivity, new int[]{0,padTop,0,padBottom}, 0, 0xFFEBEBEB);
        list.add(dividerItemData);

        setting = new Setting();
        setting.text = "我的关键词";
        setting.textsize = 20;
        setting.lineheight = UItools.dip2px(mCallerActivity, 28);
        setting.isbold = true;
        setting.paddings = new int[]{UItools.dip2px(mCallerActivity, 18),UItools.dip2px(mCallerActivity, 22),0,UItools.dip2px(mCallerActivity, 22)};
        textItemData = new TextItemData(mCallerActivity, setting) ;
        list.add(textItemData);

        setting = new Setting();
        setting.text = "关注学段";
        setting.paddings = new int[]{UItools.dip2px(mCallerActivity, 18),UItools.dip2px(mCallerActivity, 12),UItools.dip2px(mCallerActivity, 18),UItools.dip2px(mCallerActivity, 22)};
        SettingItemData settingItemData = new SettingItemData(mCallerActivity, setting);
        list.add(settingItemData);

        // A grid row is added only when its option list is present, but mUserInfo.interest itself
        // is assumed to be non-null.
        if (mUserInfo.interest.grade != null)
        {
            PropertySelectGridItemData propertySelectItemData = new PropertySelectGridItemData(mCallerActivity, mUserInfo.interest.grade);
            list.add(propertySelectItemData);
            // Registering this factory routes taps on the grid's options to onclick below.
            propertySelectItemData.setListener(this);
        }

        setting = new Setting();
        setting.text = "关注学校类型";
        setting.paddings = new int[]{UItools.dip2px(mCallerActivity, 18),UItools.dip2px(mCallerActivity, 12),UItools.dip2px(mCallerActivity, 18),UItools.dip2px(mCallerActivity, 22)};
        settingItemData = new SettingItemData(mCallerActivity, setting);
        list.add(settingItemData);

        if (mUserInfo.interest.nature != null)
        {
            PropertySelectGridItemData propertySelectItemData = new PropertySelectGridItemData(mCallerActivity, mUserInfo.interest.nature);
            list.add(propertySelectItemData);
            propertySelectItemData.setListener(this);
        }

        setting = new Setting();
        setting.text = "关注学校住宿制度";
        setting.paddings = new int[]{UItools.dip2px(mCallerActivity, 18),UItools.dip2px(mCallerActivity, 12),UItools.dip2px(mCallerActivity, 18),UItools.dip2px(mCallerActivity, 22)};
        settingItemData = new SettingItemData(mCallerActivity, setting);
        list.add(settingItemData);

        if (mUserInfo.interest.lodging != null)
        {
            PropertySelectGridItemData propertySelectItemData = new PropertySelectGridItemData(mCallerActivity, mUserInfo.interest.lodging);
            list.add(propertySelectItemData);
            propertySelectItemData.setListener(this);
        }


        return list;
    }

    public void showCamera()
    {
        mImageMamager.show();
    }

    @Override
    public void onLoadSuccess(List<LocalImageManager.ImageInfo> imageInfoList)
    {
        // Only the first image is used, and a null or empty list does nothing.
        if (imageInfoList != null && imageInfoList.size() > 0)
        {
            onLoadSuccess(imageInfoList.get(0));
        }
    }

    @Override
    public void onLoadSuccess(LocalImageManager.ImageInfo imageInfo)
    {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        // In-memory bytes take priority; the file at path is read only when they are absent.
        byte[] destdata = imageInfo.imagedata;
        if (destdata == null){
            if (!IschoolUtil.isEmpty(imageInfo.path))
            {
                destdata = IschoolUtil.getFileByte(imageInfo.path);
            }
        }

        if (destdata != null)
        {
            // The part name is "img" and the file name is the current time in milliseconds, for
            // example 1234567890123.jpg.
            builder.addFormDataPart("img", System.currentTimeMillis()+".jpg",
                    RequestBody.create(MediaType.parse("image/*"), destdata));
        }
        else
        {
            // Returning before onStarHandle means no waiting dialog is opened when there is
            // nothing to send.
            return;
        }

        TokenInfo tokenInfo = LoginHelper.getInstance(mCallerActivity).getTokenInfo();
        onStarHandle();
        // The parser is given UploadResponse's class name, and the result comes back through this
        // object's onHandleSuccess or onHandleFail.
        UrlLoader.getInstance(mCallerActivity).loadUrl("https://user.school.example/info/UploadHeadImg", builder.build(), new MakeHttpHead(mCallerActivity, tokenInfo), new CommonHandlerParser(mCallerActivity, this, UploadResponse.class.getName()));
    }

    @Override
    public void onLoadSuccess(String url) {

    }

    @Override
    public void onLoadSuccess(Uri uri) {

    }

    @Override
    public void onLoadFail() {

    }

    @Override
    public void onActivityResult(int resultCode, int requestCode, Intent data)
    {
        // -1 is the value of Activity.RESULT_OK, and the first parameter is the one matched
        // against the picker codes; the two are passed on to the image manager in the same order
        // they arrive. Any other pair is ignored.
        if (requestCode == -1)
        {
            // image picker request codes (camera, gallery, crop)
            switch (resultCode)
            {
                case 18:
                case 20:
                case 40:
                    mImageMamager.onActivityResult(resultCode, requestCode, data);
                    break;
            }
        }
}

    @Override
    public List<AbstractListItemData> readItems() {
        return null;
    }

    @Override
    public void onclick(PropertySelectGridItemData propertySelectGridItemData, KeyValue keyValue) {
        // Each tap flips the flag in place, so two taps restore it; the grid row is then handed to
        // the activity to redraw.
        keyValue.selected = !keyValue.selected;
        ((ListBrowserActivity) mCallerActivity).notifyDataChanged(propertySelectGridItemData);
    }

    /**
     * Requires a finished readItems, because the three EditData fields and mUserInfo are set only
     * there.
     */
    public void updateMineInfo()
    {
        TokenInfo tokenInfo = LoginHelper.getInstance(mCallerActivity).getTokenInfo();
        // The edited text is copied into mUserInfo first, so generateparamters builds the form
        // from the values on screen rather than the loaded ones.
        mUserInfo.nickname = mNicknameEditData.content;
        mUserInfo.cityName = mCityNameEditData.content;
        mUserInfo.introduction = mIntroductionEditData.content;

        HashMap<String, String> parameters = mUserInfo.generateparamters();
        FormBody.Builder formbuilder = new FormBody.Builder();
        // Every entry of the map becomes a form field; HashMap gives no iteration order, so the
        // order of fields in the body may vary.
        Iterator<String> iter = parameters.keySet().iterator();
        while(iter.hasNext())
        {
            String key = iter.next();
            formbuilder.add(key, parameters.get(key));
        }

        // The same waiting dialog and callbacks serve both this save and the avatar upload, so
        // both show the same progress and success text.
        onStarHandle();
        UrlLoader.getInstance(mCallerActivity).loadUrl("https://user3.school.example/Talent/EditUserData", formbuilder.build(), new MakeHttpHead(mCallerActivity, tokenInfo), new CommonHandlerParser(mCallerActivity, this));
    }

    public void onHandlerContent(Result paramResult)
    {

    }

    @Override
    public void onStarHandle()
    {
        // Paired with hideWaitingDialog in both onHandleSuccess and onHandleFail, so the dialog
        // closes whichever way the request ends.
        BottomMenuManager.showWaitingDialog(mCallerActivity, "正在设置...");
    }

    @Override
    public void onHandleSuccess()
    {
        BottomMenuManager.hideWaitingDialog(mCallerActivity);
        ToastManager.showCommonToast(mCallerActivity, "设置成功", Toast.LENGTH_SHORT);

        // Only the nickname is copied into the user info cached by LoginHelper; the city and
        // introduction stay as they were there until it is reloaded elsewhere.
        LoginHelper.getInstance(mCallerActivity).getUserInfo().nickname = mUserInfo.nickname;

        ((ListBrowserActivity) mCallerActivity).doRefreshBackground();

        // "refresh_home" is sent without a package, so any matching receiver may get it, while
        // "userinfo.update" is limited to this app's package.
        mCallerActivity.sendBroadcast(new Intent("refresh_home"));
        Intent intent = new Intent("userinfo.update");
        intent.setPackage(mCallerActivity.getPackageName());
        mCallerActivity.sendBroadcast(intent);
    }

    @Override
    public void onHandleFail(String content)
    {
        BottomMenuManager.hideWaitingDialog(mCallerActivity);
        // The failure text from the handler is shown as it is, so what the user reads depends on
        // what the handler passes in.
        ToastManager.showCommonToast(mCallerActivity, content, Toast.LENGTH_SHORT);
    }
}
