/*
 * Builds the "my info" screen's list: avatar, nickname, phone and verification rows from the
 * logged-in user's info, then three interest sections whose grids toggle followed choices. Tapping
 * the avatar opens the local image picker and uploads the chosen picture; tapping the nickname
 * opens an edit dialog; tapping a grid chip posts the full set of selected interests. All three
 * requests report back through the same handler callbacks, and the shared index field tells
 * onHandleSuccess which request finished. onActivityCreate must run before any tap, since it
 * creates the image manager that onClick and onActivityResult use.
 */
package com.student.ischool.datafactory.mine;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.student.ischool.dataitem.DividerLineItemData;
import com.student.ischool.dataitem.MineSettingItemData;
import com.student.ischool.dataitem.PropertySelectGridItemData;
import com.student.ischool.dataitem.SettingItemData;
import com.student.ischool.framework.activity.ActivityRequestCode;
import com.student.ischool.framework.activity.ListBrowserActivity;
import com.student.ischool.framework.datafactory.AbstractMemListDataFactory;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.loader.MakeHttpHead;
import com.student.ischool.framework.loader.UrlLoader;
import com.student.ischool.framework.util.BottomMenuManager;
import com.student.ischool.framework.util.IschoolUtil;
import com.student.ischool.framework.util.ToastManager;
import com.student.ischool.framework.util.UItools;
import com.student.ischool.login.LoginHelper;
import com.student.ischool.model.KeyValue;
import com.student.ischool.model.Result;
import com.student.ischool.model.Setting;
import com.student.ischool.model.login.TokenInfo;
import com.student.ischool.model.login.UserInfo;
import com.student.ischool.request.CommonHandlerListener;
import com.student.ischool.request.CommonHandlerParser;
import com.student.ischool.request.UploadResponse;
import com.student.ischool.utils.LocalImageManager;
import com.student.ischool.view.IphoneAlertDialog;
import com.zhihu.matisse.MimeType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class MineInfoDataFactory extends AbstractMemListDataFactory implements View.OnClickListener, PropertySelectGridItemData.GridItemListener, CommonHandlerListener, LocalImageManager.LoadBitmapListener {

    public MineInfoDataFactory(Activity activity, Collection datas) {
        super(activity, datas);
    }

    public MineInfoDataFactory(Fragment frage, Collection datas) {
        super(frage, datas);
    }

    /**
     * Rebuilds mListData as four Setting rows from the current user info. Only the avatar and
     * nickname rows get this object as click listener; the phone and verification rows carry a url
     * instead. The avatar row shows the stored image URL when present, otherwise an upload prompt
     * text. The phone row routes to account settings when a mobile exists and to phone binding
     * when it is empty.
     */
    private void initData() {
        mListData.clear();
        UserInfo userinfo = LoginHelper.getInstance(mCallerActivity).getUserInfo();
        Setting icon = new Setting();
        icon.text = "头像";
        if (!IschoolUtil.isEmpty(userinfo.headImgUrl)) {
            icon.rightimgurl = userinfo.headImgUrl;
        } else {
            icon.righttext = "拍照上传";
        }
        icon.onClickListener = this;
        mListData.add(icon);

        Setting nickname = new Setting();
        nickname.text = "昵称";
        nickname.onClickListener = this;
        if (!IschoolUtil.isEmpty(userinfo.nickname)) {
            nickname.righttext = userinfo.nickname;
        }
        mListData.add(nickname);

        Setting phone = new Setting();
        phone.text = "手机号";
        if (!IschoolUtil.isEmpty(userinfo.mobile)) {
            phone.righttext = userinfo.mobile;
            phone.url = "ischool://accountsetting";
        } else {
            phone.righttext = "待绑定";
            phone.url = "ischool://bindphone";
        }
        mListData.add(phone);

        Setting identify = new Setting();
        identify.text = "认证";
        identify.righttext = userinfo.getVertifyStr();
        identify.url = "https://user.school-app.example/Verify";

        mListData.add(identify);
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        ((ListBrowserActivity) mCallerActivity).getAbsListView().setBackgroundColor(0xffffffff);

        // The picker is limited to one image at a time, and to image MIME types only.
        mImageMamager = new LocalImageManager(mCallerActivity, this);
        mImageMamager.setCount(1);
        mImageMamager.setMimeTypes(MimeType.ofImage());
    }

    @Override
    public List<AbstractListItemData> readItems() {
        // initData runs on every read, so a doRefreshBackground after a successful change rebuilds
        // the rows from the updated user info.
        initData();
        int padingleftright = UItools.dip2px(mCallerActivity, 16);
        List<AbstractListItemData> listitem = new ArrayList<AbstractListItemData>();
        listitem.add(new DividerLineItemData(mCallerActivity, (int) UItools.dip2px(mCallerActivity, 10), 0xFFF9F9F9));
        // The raw-Collection cast is used because, right after initData, mListData holds only
        // Setting objects.
        for (Setting setting : (Collection<Setting>) (Collection) mListData) {
            // Each profile row gets paddings of 18, 12, 18 and 22 dp. It is followed by a divider
            // inset 16 dp on both sides.
            setting.paddings = new int[]{UItools.dip2px(mCallerActivity, 18), UItools.dip2px(mCallerActivity, 12), UItools.dip2px(mCallerActivity, 18), UItools.dip2px(mCallerActivity, 22)};
            listitem.add(new MineSettingItemData(mCallerActivity, setting));
            listitem.add(new DividerLineItemData(mCallerActivity, new int[]{0, padingleftright, 0, padingleftright}, 0, 0xFFEBEBEB));
        }

        UserInfo userinfo = LoginHelper.getInstance(mCallerActivity).getUserInfo();
        Setting tag1 = new Setting();
        tag1.text = "关注学段";
        tag1.paddings = new int[]{UItools.dip2px(mCallerActivity, 18), UItools.dip2px(mCallerActivity, 12), UItools.dip2px(mCallerActivity, 18), UItools.dip2px(mCallerActivity, 22)};
        listitem.add(new SettingItemData(mCallerActivity, tag1));
        // The section header is always added, but its grid only appears when the user has an
        // interest object and that list is non-null. The grid reports chip taps to onclick below.
        if (userinfo.interest != null && userinfo.interest.grade != null) {
            PropertySelectGridItemData gridItemData1 = new PropertySelectGridItemData(mCallerActivity, userinfo.interest.grade);
            listitem.add(gridItemData1);
            gridItemData1.setListener(this);
        }

        Setting tag2 = new Setting();
        tag2.text = "关注学校类型";
        tag2.paddings = new int[]{UItools.dip2px(mCallerActivity, 18), UItools.dip2px(mCallerActivity, 12), UItools.dip2px(mCallerActivity, 18), UItools.dip2px(mCallerActivity, 22)};
        listitem.add(new SettingItemData(mCallerActivity, tag2));
        if (userinfo.interest != null && userinfo.interest.nature != null) {
            PropertySelectGridItemData gridItemData1 = new PropertySelectGridItemData(mCallerActivity, userinfo.interest.nature);
            listitem.add(gridItemData1);
            gridItemData1.setListener(this);
        }

        Setting tag3 = new Setting();
        tag3.text = "关注学校住宿制度";
        tag3.paddings = new int[]{UItools.dip2px(mCallerActivity, 18), UItools.dip2px(mCallerActivity, 12), UItools.dip2px(mCallerActivity, 18), UItools.dip2px(mCallerActivity, 22)};
        listitem.add(new SettingItemData(mCallerActivity, tag3));
        if (userinfo.interest != null && userinfo.interest.lodging != null) {
            PropertySelectGridItemData gridItemData1 = new PropertySelectGridItemData(mCallerActivity, userinfo.interest.lodging);
            listitem.add(gridItemData1);
            gridItemData1.setListener(this);
        }
        return listitem;
    }

    @Override
    public void onClick(View v) {
        String tag = (String) v.getTag();
        if ("头像".equals(tag)) {
            mImageMamager.show();
        } else if ("昵称".equals(tag)) {
            showReNameDialog();
        }
    }

    /**
     * Remembers the tapped grid and key so that onHandleSuccess can flip that key later; the local
     * selected flag stays unchanged until the server accepts. The form holds every currently
     * selected key plus the requested change. Example: if grade A and nature B are selected and A
     * is tapped, A is removed and only B=true is sent. Tapping an unselected C sends A, B and C.
     */
    @Override
    public void onclick(PropertySelectGridItemData current, KeyValue item) {
        gridItemData = current;
        kv = item;
        index = 0;

        FormBody.Builder builder = new FormBody.Builder();
        TokenInfo token = LoginHelper.getInstance(mCallerActivity).getTokenInfo();
        HashMap<String, String> parameters = generateparamters();
        if (!item.selected) {
            parameters.put(item.Key, "true");
        } else {
            parameters.remove(item.Key);
        }
        for (String key : parameters.keySet()) {
            builder.add(key, parameters.get(key));
        }
        onStarHandle();
        UrlLoader.getInstance(mCallerActivity).loadUrl("https://user.school-app.example/info/SetUserInterest", builder.build(), new MakeHttpHead(mCallerActivity, token), new CommonHandlerParser(mCallerActivity, this));
    }

    /**
     * Collects the key of every selected item across grade, nature and lodging, each with the
     * value "true". The same key appearing in two lists collapses into one map entry.
     */
    private HashMap<String, String> generateparamters() {
        HashMap<String, String> paramters = new HashMap<String, String>();
        UserInfo userinfo = LoginHelper.getInstance(mCallerActivity).getUserInfo();

        if (userinfo.interest.grade != null) {
            for (KeyValue item : userinfo.interest.grade) {
                if (item.selected) {
                    paramters.put(item.Key, "true");
                }
            }
        }

        if (userinfo.interest.nature != null) {
            for (KeyValue item : userinfo.interest.nature) {
                if (item.selected) {
                    paramters.put(item.Key, "true");
                }
            }
        }

        if (userinfo.interest.lodging != null) {
            for (KeyValue item : userinfo.interest.lodging) {
                if (item.selected) {
                    paramters.put(item.Key, "true");
                }
            }
        }
        return paramters;
    }

    @Override
    public void onStarHandle() {
        BottomMenuManager.showWaitingDialog(mCallerActivity, "正在设置...");
    }

    @Override
    public void onHandleSuccess() {
        BottomMenuManager.hideWaitingDialog(mCallerActivity);
        ToastManager.showCommonToast(mCallerActivity, "设置成功", Toast.LENGTH_SHORT);
        // For an interest toggle, the remembered key is flipped. The grid redraw is posted with
        // runOnUiThread, and a refresh_home broadcast is sent.
        if (index == 0) {
            kv.selected = !kv.selected;
            ((ListBrowserActivity) mCallerActivity).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ListBrowserActivity) mCallerActivity).notifyDataChanged(gridItemData);
                }
            });
            mCallerActivity.sendBroadcast(new Intent("refresh_home"));
        } else if (index == 1) {
            // For a nickname change, the new name is read back from the dialog's edit text, which
            // still holds it after dismiss. The refresh then re-runs readItems to show it.
            UserInfo userInfo = LoginHelper.getInstance(mCallerActivity).getUserInfo();
            userInfo.nickname = alertDialog.getEditTextContent();
            ((ListBrowserActivity) mCallerActivity).doRefreshBackground();

        }
        // This package-restricted userinfo.update broadcast goes out after every success, whatever
        // the index value.
        Intent intent = new Intent("userinfo.update");
        intent.setPackage(mCallerActivity.getPackageName());
        mCallerActivity.sendBroadcast(intent);
    }

    @Override
    public void onHandleFail(String message) {
        BottomMenuManager.hideWaitingDialog(mCallerActivity);
        ToastManager.showCommonToast(mCallerActivity, message, Toast.LENGTH_SHORT);

    }

    @Override
    public void onHandlerContent(Result result) {
        // Only an UploadResponse carrying a non-empty cdnUrl changes anything here. It becomes the
        // user's head image, and the list refresh then shows it in the avatar row. Any other
        // result is ignored.
        if (result != null && result instanceof UploadResponse) {
            UploadResponse upres = (UploadResponse) result;
            if (!IschoolUtil.isEmpty(upres.cdnUrl)) {
                UserInfo userinfo = LoginHelper.getInstance(mCallerActivity).getUserInfo();
                userinfo.headImgUrl = upres.cdnUrl;
                ((ListBrowserActivity) mCallerActivity).doRefreshBackground();
            }
        }
    }

    /**
     * Created lazily on the first nickname tap and then reused. onHandleSuccess also reads its
     * text.
     */
    IphoneAlertDialog alertDialog;

    /**
     * The grid and key from the last chip tap. They are kept until the success callback flips and
     * redraws them.
     */
    PropertySelectGridItemData gridItemData;
    KeyValue kv;

    // Pending request: 0 interest toggle, 1 nickname change, 2 head image upload
    int index = 0;

    /**
     * The positive button keeps the dialog open on invalid input. Empty text is rejected, and so
     * is text longer than 15 chars as counted by String.length, so a 16-character name only shows
     * a toast. Valid input closes the dialog, sets index to 1 and posts the name with the user's
     * token.
     */
    public void showReNameDialog() {
        if (alertDialog == null) {
            alertDialog = new IphoneAlertDialog(mCallerActivity);
            alertDialog.setHint("请输入新昵称");
            alertDialog.setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String content = alertDialog.getEditTextContent();
                    if (IschoolUtil.isEmpty(content)) {
                        ToastManager.showCommonToast(mCallerActivity, "请输入用户昵称", Toast.LENGTH_SHORT);
                    } else if (content.length() > 15) {
                        ToastManager.showCommonToast(mCallerActivity, "用户昵称不能超过15个字", Toast.LENGTH_SHORT);
                    } else {
                        alertDialog.dismiss();
                        FormBody.Builder builder = new FormBody.Builder();
                        builder.add("nickname", content);
                        index = 1;
                        TokenInfo token = LoginHelper.getInstance(mCallerActivity).getTokenInfo();
                        onStarHandle();
                        UrlLoader.getInstance(mCallerActivity).loadUrl("https://user.school-app.example/info/UpdateNickname", builder.build(), new MakeHttpHead(mCallerActivity, token), new CommonHandlerParser(mCallerActivity, MineInfoDataFactory.this));
                    }
                }
            });

            alertDialog.setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
        }
        alertDialog.show();
    }

    /**
     * Created in onActivityCreate; onClick and onActivityResult both depend on it.
     */
    LocalImageManager mImageMamager;

    @Override
    public void onLoadSuccess(List<LocalImageManager.ImageInfo> imageInfos) {
        // Only the first picked image is uploaded, and an empty or null list does nothing.
        if (imageInfos != null && imageInfos.size() > 0) {
            this.onLoadSuccess(imageInfos.get(0));
        }
    }

    @Override
    public void onLoadSuccess(LocalImageManager.ImageInfo imageinfo) {
        // Uses the in-memory bytes when present, otherwise reads the file at the image's path. If
        // neither yields data, no request is made. The part is named "img" with a
        // millisecond-timestamp .jpg file name. The parser is given the UploadResponse class name
        // so that onHandlerContent receives that type.
        index = 2;
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        byte[] by = imageinfo.imagedata;
        if (by == null && !IschoolUtil.isEmpty(imageinfo.path)) {
            by = IschoolUtil.getFileByte(imageinfo.path);
        }
        if (by == null) {
            return;
        }

        builder.addFormDataPart("img", System.currentTimeMillis() + ".jpg", RequestBody.create(MediaType.parse("image/*"), by));
        TokenInfo token = LoginHelper.getInstance(mCallerActivity).getTokenInfo();
        onStarHandle();
        UrlLoader.getInstance(mCallerActivity).loadUrl("https://user.school-app.example/info/UploadHeadImg", builder.build(), new MakeHttpHead(mCallerActivity, token), new CommonHandlerParser(mCallerActivity, this, UploadResponse.class.getName()));

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards only successful results for image selection, photo capture or video selection
        // to the image manager. That manager then calls back one of the onLoadSuccess methods.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ActivityRequestCode.REQUESTCODE_SELECTIMAGE || requestCode == ActivityRequestCode.REQUESTCODE_TAKEPHOTO || requestCode == ActivityRequestCode.REQUESTCODE_SELECTVIDEO) {
                mImageMamager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * The remaining loader callbacks have empty bodies, so failures and URI or save-path results
     * cause no action here.
     */
    @Override
    public void onLoadFail() {

    }

    @Override
    public void onLoadSuccess(Uri uri) {

    }

    @Override
    public void onLoadSuccess(String savePath) {

    }
}
