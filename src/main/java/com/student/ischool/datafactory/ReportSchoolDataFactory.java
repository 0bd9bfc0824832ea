/*
 * Builds a report form for a school as an in-memory list of five text rows (name, address,
 * category, phone, description) plus a footer for attaching one picture. It then sends the
 * filled-in values as a multipart upload. The title bar's submit button stays disabled until the
 * name, address and category rows hold values. Edits in those rows reach the button through a
 * TextWatcher, which posts each new text to a Handler. Picking a category goes through a separate
 * activity whose result is folded back into row 2. The picture comes from a LocalImageManager and
 * is held as both a bitmap and bytes until it is replaced or the activity is destroyed.
 */
package com.student.ischool.datafactory;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.student.ischool.R;
import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.model.Category;
import com.student.ischool.framework.model.PageInfo;
import com.student.ischool.model.Result;
import com.student.ischool.data.SchoolErrorInformation;
import com.student.ischool.model.login.TokenInfo;
import com.student.ischool.dataitem.SchoolErrorInformationItamData;
import com.student.ischool.framework.activity.ActivityRequestCode;
import com.student.ischool.framework.activity.BaseFrameActivity;
import com.student.ischool.framework.activity.ListBrowserActivity;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.datafactory.AbstractMemListDataFactory;
import com.student.ischool.framework.json.JsonObjectReader;
import com.student.ischool.framework.json.UniformErrorException;
import com.student.ischool.framework.model.Size;
import com.student.ischool.framework.loader.JsonBaseParser;
import com.student.ischool.framework.loader.MakeHttpHead;
import com.student.ischool.framework.util.UItools;
import com.student.ischool.framework.loader.UrlLoader;
import com.student.ischool.framework.util.AspireUtils;
import com.student.ischool.framework.util.MMAlertDialogBuilder;
import com.student.ischool.framework.util.ScaleHelper;
import com.student.ischool.framework.view.TitleActionBar;
import com.student.ischool.login.LoginHelper;
import com.student.ischool.framework.loader.NetRequestGlobal;
import com.student.ischool.statistics.BaiduStatisticsWrapper;
import com.student.ischool.framework.util.BottomMenuManager;
import com.student.ischool.framework.util.ToastManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import com.student.ischool.utils.LocalImageManager;
import android.net.Uri;

public class ReportSchoolDataFactory extends AbstractMemListDataFactory implements View.OnClickListener, LocalImageManager.LoadBitmapListener {
    
    /**
     * Form model in display order; readItems builds one row per entry, so the index of an entry
     * here is also its row index in datalist (0 name, 1 address, 2 category, 3 phone, 4
     * description).
     */
    private List<SchoolErrorInformation> infos;
    /**
     * Rebuilt by readItems; report and checkIfEmpty read rows by fixed index and cast them to
     * ReportInfoItemData, so the five text rows must stay first and the upload footer last.
     */
    private List<AbstractListItemData> datalist;
    /**
     * Stays null if the root activity has no title bar, because it is only assigned inside the
     * titlebar != null branch of onActivityCreate.
     */
    private ImageButton mSubmitBtn;
    /**
     * Ratio of this screen to a 480-wide reference from ScaleHelper; the footer is rescaled only
     * when it differs from 1.0.
     */
    private float scaleRate;
    private Resources res;
    private LocalImageManager mImageManager;
    /**
     * Encoded picture bytes from the last loaded image; sent as the "img" part when not null and
     * cleared whenever mUploadBitmap is released.
     */
    private byte[] mBitmapDatas;
    private Bitmap mUploadBitmap;
    private UpLoadImgItemData mUpLoadImgItemData;
    
    public ReportSchoolDataFactory(Activity context, Collection collection) {
        super(context, collection);
        initData();
    }
    
    private void initData() {
        infos = new ArrayList<SchoolErrorInformation>();
        res = mCallerActivity.getResources();
        SchoolErrorInformation info = new SchoolErrorInformation();
        info.hinttext = res.getString(R.string.school_name_hint);
        info.itemtitle = res.getString(R.string.school_name_label);
        info.leftlogoid = R.drawable.star_logo;
        infos.add(info);
        
        info = new SchoolErrorInformation();
        info.hinttext = res.getString(R.string.school_address_hint);
        info.itemtitle = res.getString(R.string.school_address_label);
        info.leftlogoid = R.drawable.star_logo;
        infos.add(info);
        
        info = new SchoolErrorInformation();
        // The category row shows its hint as real text instead of as a hint, so checkIfEmpty
        // treats the row as unfilled while its text still equals this string.
        info.itemTextContent = res.getString(R.string.school_category_hint);
        info.itemtitle = res.getString(R.string.school_category_label);
        info.leftlogoid = R.drawable.star_logo;
        info.rightlogoid = R.drawable.more_ico;
        // Only this row gets a click listener; ReportInfoItemData.updateView hands it to the row
        // view, so onClick is reached from the category row and from the submit button.
        info.listener = this;
        infos.add(info);
        
        info = new SchoolErrorInformation();
        info.hinttext = res.getString(R.string.school_phone_hint);
        info.itemtitle = res.getString(R.string.school_phone_label);
        infos.add(info);
        
        info = new SchoolErrorInformation();
        info.hinttext = res.getString(R.string.school_desc_hint);
        info.itemtitle = res.getString(R.string.school_desc_label);
        // Gives the description row three lines; the other rows keep the default from
        // SchoolErrorInformation.
        info.line = 3;
        infos.add(info);
    }
    
    
    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        BaseFrameActivity rootActivity = (BaseFrameActivity) AspireUtils.getRootActivity(mCallerActivity);
        TitleActionBar titlebar = (TitleActionBar)rootActivity.getTitleBar();
        if(titlebar != null) {
            titlebar.getTextView().setVisibility(View.GONE);
            mSubmitBtn = titlebar.getRightBtn2();
            // Submit starts disabled and is only enabled by onTextchange or a category result once
            // checkIfEmpty reports all required rows filled.
            mSubmitBtn.setEnabled(false);
            mSubmitBtn.setOnClickListener(this);
            mSubmitBtn.setImageResource(R.drawable.sure_icon_unenable);
        }
        scaleRate = ScaleHelper.calcScaleRate(mCallerActivity, 480);
        
    }
    
    @Override
    public List<AbstractListItemData> readItems() {
        // A fresh list is built on every call, so row objects from an earlier call are dropped.
        datalist = new ArrayList<AbstractListItemData>();
        ReportInfoItemData itemdata = null;
        for (SchoolErrorInformation information : infos) {
            itemdata = new ReportInfoItemData(mCallerActivity, information, mTextWatcher);
            datalist.add(itemdata);
        }
        mUpLoadImgItemData = new UpLoadImgItemData();
        datalist.add(mUpLoadImgItemData);
        return datalist;
    }
    
    @Override
    public PageInfo getPageInfo() {
        return null;
    }

    @Override
    public void onClick(View view) {
        if (view == mSubmitBtn) {
            report();
        } else {
            // The tag is the list position set in ReportInfoItemData.updateView; position 2 is the
            // category row.
            int tag = (Integer) view.getTag();
            switch (tag) {
                case 2:
                    Intent intent = LaunchActivityManager.getLaunchCategorySelectIntent(mCallerActivity);
                    // Flags the category screen as opened from this report form.
                    intent.putExtra("school.info.correct", true);
                    // REQUESTID_PICK_CATEGORY must match the check in onActivityResult.
                    mCallerActivity.startActivityForResult(intent, ActivityRequestCode.REQUESTID_PICK_CATEGORY);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Any watched row becoming empty disables submit at once. Otherwise, submit is enabled only
     * when every required row passes checkIfEmpty. A non-empty edit while another required row is
     * still empty leaves the button as it was.
     */
    protected void onTextchange(String text) {
        try {
            if(text != null && text.length() == 0) {
                mSubmitBtn.setEnabled(false);
                mSubmitBtn.setImageResource(R.drawable.sure_icon_unenable);
            } else if (!checkIfEmpty()){
                mSubmitBtn.setEnabled(true);
                mSubmitBtn.setImageResource(R.drawable.sure_icon_enable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created with the no-argument constructor, so it runs onTextchange on the looper of the
     * thread that built the factory, as a later message instead of inside the watcher callback.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            onTextchange(msg.obj.toString());
            super.handleMessage(msg);
        }
        
    };
    
    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only the changed field's own text travels in the message; the other rows are re-read
            // from datalist by checkIfEmpty.
            Message msg = new Message();
            msg.obj = s.toString();
            mHandler.sendMessage(msg);
        }
        
    };
    
    /**
     * Checks only rows 0 to 2. Rows 0 and 1 count as empty when AspireUtils.isEmpty holds for
     * their text. Row 2 counts as empty while it still shows the category hint string. For
     * example, if the name is "A", the address is "" and the category has been picked, the loop
     * stops at n = 1 and returns true.
     */
    private boolean checkIfEmpty() {
        boolean isempty = false;
        String content = null;
        ReportInfoItemData item;
        for (int n = 0; n < 3; n++) {
            item = (ReportInfoItemData) datalist.get(n);
            content = item.getCenterText();
            // && binds tighter than ||, so the isEmpty test applies only to rows other than 2 and
            // the hint comparison only to row 2.
            if (n != 2 && AspireUtils.isEmpty(content) || (n == 2 && res.getString(R.string.school_category_hint).equals(content))) {
                isempty = true;
                break;
            }
        }
        return isempty;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded before the category check so that a picture pick reaches the image manager
        // whatever the request code; the footer's latest LocalImageManager is the one that
        // receives it.
        if (mImageManager != null) {
            mImageManager.onActivityResult(requestCode, resultCode, data);
        }
        if (resultCode == Activity.RESULT_OK && requestCode == ActivityRequestCode.REQUESTID_PICK_CATEGORY) {
            Parcelable[] p = data.getParcelableArrayExtra("selectcategory");
            String categorynames = "";
            if (p != null && p.length > 0) {
                boolean hasName = false;
                // Names are joined with a trailing "/" and blank names are skipped. For example,
                // "Primary", "" and "Private" give "Primary/Private/", and the substring below
                // trims it to "Primary/Private".
                for (Parcelable _p : p) {
                    Category cate = (Category) _p;
                    if (!AspireUtils.isEmpty(cate.name)) {
                        hasName = true;
                        categorynames += cate.name + "/";
                    }
                }
                // If no selected category has a name, row 2 keeps its current text and the button
                // state is left unchanged.
                if (hasName) {
                    categorynames = categorynames.substring(0, categorynames.length() - 1);
                    // The new text is written into the model rather than the view;
                    // notifyDataChanged(2) then redraws row 2 from it.
                    SchoolErrorInformation info = infos.get(2);
                    info.itemTextContent = categorynames;
                    ((ListBrowserActivity) mCallerActivity).notifyDataChanged(2);
                    if(!checkIfEmpty()) {
                        mSubmitBtn.setEnabled(true);
                        mSubmitBtn.setImageResource(R.drawable.sure_icon_enable);
                    }
                }
            }
        }
    }
    
    private void report() {
        // The phone number is validated before anything else is read, and a failed check returns
        // with a toast and sends nothing.
        String phonenumber = ((ReportInfoItemData) datalist.get(3)).getCenterText();
        if (!AspireUtils.isNumber(phonenumber)) {
            ToastManager.showCommonToast(mCallerActivity, "请输入正确格式的号码", Toast.LENGTH_SHORT);
            return;
        }
        String name = ((ReportInfoItemData) datalist.get(0)).getCenterText();
        String address = ((ReportInfoItemData) datalist.get(1)).getCenterText();
        String category = ((ReportInfoItemData) datalist.get(2)).getCenterText();
        String desc = ((ReportInfoItemData) datalist.get(4)).getCenterText();

        HttpEntity entity = new MultipartEntity();
        if(entity != null) {
            try {
                ((MultipartEntity)entity).addPart("name", new StringBody(name, Charset.forName("UTF-8")));
                ((MultipartEntity)entity).addPart("address", new StringBody(address, Charset.forName("UTF-8")));
                ((MultipartEntity)entity).addPart("category", new StringBody(category, Charset.forName("UTF-8")));
                ((MultipartEntity)entity).addPart("phonenumber", new StringBody(phonenumber, Charset.forName("UTF-8")));
                // Description is optional and becomes a part only when non-empty; name, address,
                // category and phone are always sent.
                if (!AspireUtils.isEmpty(desc)) {
                    ((MultipartEntity)entity).addPart("desc", new StringBody(desc, Charset.forName("UTF-8")));
                }
                if(mBitmapDatas != null) {                
                    // The file name is the current time in milliseconds plus ".jpg", for example
                    // "1700000000000.jpg".
                    ByteArrayBody body = new ByteArrayBody(mBitmapDatas, System.currentTimeMillis() + ".jpg");
                    ((MultipartEntity)entity).addPart("img", body);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            
            // The request goes through UrlLoader with headers from MakeHttpHead built with the
            // current login token. Its reply is handled by PublishCommentHandlerParser, which
            // dismisses the waiting dialog shown right after.
            String url = NetRequestGlobal.getRequestUrlByRequestIdAndContentid(NetRequestGlobal.REPORT_SCHOOL_REQUESTID, null);
            BaiduStatisticsWrapper.onEvent(mCallerActivity, NetRequestGlobal.REPORT_SCHOOL_REQUESTID);
            TokenInfo tokenInfo = LoginHelper.getInstance(mCallerActivity).getTokenInfo();
            UrlLoader.getDefault(mCallerActivity).loadUrl(url, entity, new MakeHttpHead(mCallerActivity, tokenInfo), 
                    new PublishCommentHandlerParser(mCallerActivity));
            BottomMenuManager.showWaitingDialog(mCallerActivity, "正在为您提交,请稍候");
        }
        
    }

    /**
     * Reads the upload reply into a Result. Status 0 shows a success toast and dialog. Any other
     * status shows the message passed in, else the result's errorDescription, else a generic
     * failure text. In every case it then closes the waiting dialog opened by report.
     */
    final class PublishCommentHandlerParser extends JsonBaseParser {

        public PublishCommentHandlerParser(Context context) {
            super(context);
        }

        @Override
        protected boolean parseJsonData(JsonObjectReader jsonReader, String message, boolean fromcache) throws UniformErrorException {
            Result result = new Result();
            if (jsonReader != null) {
                try {
                    // A read failure is only logged, so the code below still runs with whatever
                    // the Result holds.
                    jsonReader.readObject(result);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            String msg = "";
            if (result.status == 0) {
                msg = "上报成功";
                ToastManager.showCommonToast(mContext, msg, Toast.LENGTH_SHORT);
                showSuccessDialog();                
            } else {
                msg = AspireUtils.isEmpty(message) ? result.errorDescription : message;                
                if (AspireUtils.isEmpty(msg)) {
                    msg = "上报失败";
                }
                ToastManager.showCommonToast(mContext, msg, Toast.LENGTH_SHORT);                
            }
            BottomMenuManager.dismissBottomMenu(mCallerActivity);
            return false;
        }

    }
    
    /**
     * Footer row holding the picture preview. It binds a new LocalImageManager to the preview
     * image on every updateView, so the most recently drawn footer receives picked images.
     */
    private class UpLoadImgItemData extends AbstractListItemData {
        @Override
        public View getView(int positon, ViewGroup parent) {
            View view = mCallerActivity.getLayoutInflater().inflate(R.layout.report_school_footer, null);
            updateView(view, positon, parent);
            return view;
        }
        
        @Override
        public void updateView(View view, int position, ViewGroup parent) {
            // Without a loaded bitmap, the ImageView keeps whatever image the inflated layout
            // gives it.
            ImageView imageview = (ImageView) view.findViewById(R.id.uploadpic);
            if(mUploadBitmap != null) {
                imageview.setImageBitmap(mUploadBitmap);
            }
            mImageManager = new LocalImageManager(mCallerActivity, imageview, ReportSchoolDataFactory.this);
            // Asks the image manager for a 91 by 79 picture.
            Size desiresize = new Size(91, 79);
            mImageManager.setDesireSize(desiresize);
            if (Float.compare(scaleRate, 1.0f) != 0) {
                ScaleHelper.scaleViewsExcludeId(view, scaleRate);
            }
        }
     
    }

    
    /**
     * Keeps one picture. A new bitmap recycles the old one first, and its bytes replace
     * mBitmapDatas. The same bitmap delivered again is not recycled, since it is about to be
     * reused. The footer is then redrawn so updateView shows it.
     */
    @Override
    public void onLoadSuccess(LocalImageManager.ImageInfo imageInfo) {
        if(mUploadBitmap != null && mUploadBitmap != imageInfo.bitmap) {
            mUploadBitmap.recycle();
            mUploadBitmap = null;
            mBitmapDatas = null;
        }
        mUploadBitmap = imageInfo.bitmap;
        mBitmapDatas = imageInfo.imagedata;
        ((ListBrowserActivity)mCallerActivity).notifyDataChanged(mUpLoadImgItemData);
    }

    /**
     * Each image replaces the previous one in turn, so after a batch only the last image's bitmap
     * and bytes remain.
     */
    @Override
    public void onLoadSuccess(List<LocalImageManager.ImageInfo> imageinfos) {
        for (LocalImageManager.ImageInfo imageinfo : imageinfos) {
            onLoadSuccess(imageinfo);
        }
    }

    /**
     * Only the compressed picture is used here: the raw camera path, a picked video and a
     * cancelled pick leave the screen as it is.
     */
    @Override
    public void onLoadSuccess(String path) {
    }

    @Override
    public void onLoadSuccess(Uri uri) {
    }

    @Override
    public void onLoadFail() {
    }
    
    /**
     * Releases the held picture when the screen goes away; a bitmap that is already recycled is
     * left alone.
     */
    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        if(mUploadBitmap != null && !mUploadBitmap.isRecycled()) {
            mUploadBitmap.recycle();
            mUploadBitmap = null;
            mBitmapDatas = null;
        }
    }
    
    /**
     * Text row of the form. It adds a top margin through a wrapping layout, feeds required rows'
     * edits to the factory's watcher, limits the phone row's input, and routes row clicks to the
     * listener set in its SchoolErrorInformation.
     */
    public static class ReportInfoItemData extends SchoolErrorInformationItamData {

        private TextWatcher mTextWatcher;
        
        public ReportInfoItemData(Activity context, SchoolErrorInformation information, TextWatcher watcher) {
            super(context, information);
            mTextWatcher = watcher;
        }
        
        @Override
        public View getView(int position, ViewGroup parent) {
            View view = super.getView(position, parent);
            // The row view is wrapped in a new LinearLayout whose 10dp top padding spaces the rows
            // apart.
            LinearLayout linearlayout = new LinearLayout(mContext);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearlayout.setPadding(0, UItools.dip2px(mContext, 10), 0, 0);
            linearlayout.addView(view, lp);
            return linearlayout;
        }        
      
        
        @Override
        public void updateView(View view, int position, ViewGroup parent) {
            super.updateView(view, position, parent);
            // Watchers are cleared before both are added again, and this item is always re-added
            // as its own watcher.
            AspireUtils.clearTextWatcher(informationeditexview);
            informationeditexview.addTextChangedListener(this);
            // A zero leftlogoid marks an optional row (phone, description). Such rows hide the
            // star and never get the form watcher, so typing in them does not change the submit
            // button.
            if (mInformation.leftlogoid == 0) { 
                informationleftlogoview.setVisibility(View.INVISIBLE);
            } else {
                if (mTextWatcher != null) {
                    informationeditexview.addTextChangedListener(mTextWatcher);
                }
            }
            
            // The phone row is found by comparing its title with the phone label string, not by
            // position.
            if (mInformation.itemtitle.equals(mContext.getResources().getString(R.string.school_phone_label))) {
                // Unsigned, with decimals allowed, so the field accepts digits and a decimal
                // point.
                informationeditexview.setKeyListener(new DigitsKeyListener(false, true));
            }
            informationrightlogoview.setOnClickListener(null);
            // The position stored here is what onClick reads back to decide which row was tapped.
            view.setTag(position);
            view.setOnClickListener(mInformation.listener);
        }
        
    }

    
    /**
     * Built inside runOnUiThread so the dialog is created on the UI thread whichever thread
     * invokes the parser callback.
     */
    private void showSuccessDialog() {
        mCallerActivity.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                MMAlertDialogBuilder builder = new MMAlertDialogBuilder(mCallerActivity);
                builder.setTitle("上报成功");
                builder.setMessage(R.string.reportschool_success_message);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };
                builder.setPositiveButton("确定", listener);
                builder.create().show();
            }
        });
    }
}
