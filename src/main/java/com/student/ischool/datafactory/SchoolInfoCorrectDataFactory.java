/*
 * Builds a four-row correction form for one school read from the launching intent. The name,
 * address and phone rows are editable text with a clear icon, and the category row opens a
 * category picker whose result comes back through onActivityResult. Row positions 0 to 3 line up
 * with mInfoTitle, with the loop index in onClick and with the tag switch, so the order in
 * readItems cannot change on its own. On submit, each row is checked for text and copied into
 * mSchoolDetail, the object handed to the correction handler in the constructor, and then the
 * handler starts. readItems must run before any click or picker result, because onClick and
 * onActivityResult both read datalist.
 */
package com.student.ischool.datafactory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.student.ischool.R;
import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.model.Category;
import com.student.ischool.framework.model.PageInfo;
import com.student.ischool.model.School;
import com.student.ischool.data.SchoolErrorInformation;
import com.student.ischool.dataitem.SchoolErrorInformationItamData;
import com.student.ischool.framework.activity.ActivityRequestCode;
import com.student.ischool.framework.activity.BaseFrameActivity;
import com.student.ischool.framework.activity.ListBrowserActivity;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.datafactory.AbstractMemListDataFactory;
import com.student.ischool.framework.util.AspireUtils;
import com.student.ischool.framework.view.TitleActionBar;
import com.student.ischool.request.CorrectSchoolInfoHandler;
import com.student.ischool.framework.util.IntentExtraDataHelper;
import com.student.ischool.framework.util.ToastManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SchoolInfoCorrectDataFactory extends AbstractMemListDataFactory implements View.OnClickListener
{
    /**
     * Holds the rows built by the latest readItems call. Index 2 is the category row, which
     * onActivityResult updates in place.
     */
    List<AbstractListItemData> datalist;
    private School mSchoolDetail;
    private String[] mInfoTitle;
    private TextView mCategoryTextView;
    private ImageButton mSubmitBtn;
    private CorrectSchoolInfoHandler mHandler;
    
    public SchoolInfoCorrectDataFactory(Activity activity, Collection list)
    {
        super(activity, list);
        
        Intent intent = mCallerActivity.getIntent();
        mSchoolDetail = (School) IntentExtraDataHelper.fromIntent(intent, School.class.getName());
        // Labels for rows 0 to 3. The empty-field toast uses mInfoTitle[k], so each entry must
        // keep the same index as its row.
        mInfoTitle = new String[] { "名称:", "地址:", "分类:", "电话:" };
        
        mHandler = new CorrectSchoolInfoHandler(mCallerActivity, 2);
        mHandler.setSchoolInfo(mSchoolDetail);
    }
    
    @Override
    public void onActivityCreate(Bundle savedInstanceState)
    {
        super.onActivityCreate(savedInstanceState);
        // The title bar belongs to the root activity, so it is fetched from there. When it is
        // null, mSubmitBtn stays unset and no click can match the submit branch of onClick.
        BaseFrameActivity rootactivity = (BaseFrameActivity) AspireUtils.getRootActivity(mCallerActivity);
        TitleActionBar titlebar = (TitleActionBar) rootactivity.getTitleBar();
        
        if (titlebar != null)
        {
            titlebar.getTextView().setVisibility(View.GONE);
            mSubmitBtn = titlebar.getRightBtn2();
            mSubmitBtn.setImageResource(R.drawable.sure_icon_enable);
            // Submit clicks reach onClick, which tells them apart from row clicks by comparing the
            // view with mSubmitBtn.
            mSubmitBtn.setOnClickListener(this);
        }
    }
    
    @Override
    public List<AbstractListItemData> readItems()
    {
        datalist = new ArrayList<AbstractListItemData>();
        
        SchoolErrorInformation information = new SchoolErrorInformation();
        information.itemEditContent = mSchoolDetail.name;
        information.itemtitle = mInfoTitle[0];
        information.listener = this;
        information.rightlogoid = R.drawable.clean_ico;
        
        datalist.add(new SchoolErrorInformationItamData(mCallerActivity, information));
        
        SchoolErrorInformation information1 = new SchoolErrorInformation();
        information1.itemEditContent = mSchoolDetail.address;
        information1.itemtitle = mInfoTitle[1];
        information1.listener = this;
        information1.rightlogoid = R.drawable.clean_ico;
        
        datalist.add(new SchoolErrorInformationItamData(mCallerActivity, information1));
        
        // Unlike the other rows, the category row carries display text rather than editable text,
        // and uses the more icon. It is built as CategorySelectItemData, which still extends
        // SchoolErrorInformationItamData, so the casts in onClick and onActivityResult hold for
        // every row.
        SchoolErrorInformation information2 = new SchoolErrorInformation();
        information2.itemTextContent = mSchoolDetail.type;
        information2.itemtitle = mInfoTitle[2];
        information2.listener = this;
        information2.rightlogoid = R.drawable.more_ico;
        datalist.add(new CategorySelectItemData(mCallerActivity, information2));
        
        SchoolErrorInformation information3 = new SchoolErrorInformation();
        information3.itemEditContent = mSchoolDetail.tel;
        information3.itemtitle = mInfoTitle[3];
        information3.listener = this;
        information3.rightlogoid = R.drawable.clean_ico;
        datalist.add(new SchoolErrorInformationItamData(mCallerActivity, information3));
        return datalist;
    }
    
    @Override
    public PageInfo getPageInfo()
    {
        return null;
    }
    
    @Override
    public void onClick(View view)
    {
        if (view == mSubmitBtn)
        {
            // Checking stops at the first empty row and fields are copied one at a time. For
            // example, if the address (k = 1) is blank, the name has already been written into
            // mSchoolDetail, a toast names the address label, and the handler is not started.
            for (int k = 0; k < datalist.size(); ++k)
            {
                SchoolErrorInformationItamData errorinfoitemdata = (SchoolErrorInformationItamData) datalist.get(k);
                String info = errorinfoitemdata.getCenterText();
                if (AspireUtils.isEmpty(info))
                {
                    ToastManager.showCommonToast(mCallerActivity, "输入的" + mInfoTitle[k] + "不能为空", Toast.LENGTH_SHORT);
                    return;
                }
                
                if (k == 0)
                {
                    mSchoolDetail.name = info;
                }
                else if (k == 1)
                {
                    mSchoolDetail.address = info;
                }
                else if (k == 2)
                {
                    mSchoolDetail.type = info;
                }
                else if (k == 3)
                {
                    mSchoolDetail.tel = info;
                }
            }
            
            // Reached only after all four rows passed the check, with mSchoolDetail holding the
            // edited values.
            mHandler.startHandle();
        }
        else
        {
            // Any other click comes from a row control whose tag holds its row position.
            // CategorySelectItemData sets that tag on the whole category row.
            int index = (Integer) view.getTag();
            // clear the edit text, or pick a category for the category row
            switch (index)
            {
                case 0:
                case 1:
                case 3:
                {
                    // The clicked icon's parent holds the row's edit field, which is emptied.
                    View parentview = (View) view.getParent();
                    ((EditText) parentview.findViewById(R.id.centeredittext)).setText("");
                }
                    break;
                case 2:
                {
                    View parentview = (View) view.getParent();
                    mCategoryTextView = (TextView) parentview.findViewById(R.id.centertext);
                    Intent intent = LaunchActivityManager.getLaunchCategorySelectIntent(mCallerActivity);
                    intent.putExtra("school.info.correct", true);
                    // REQUESTID_PICK_CATEGORY must match the check in onActivityResult.
                    mCallerActivity.startActivityForResult(intent, ActivityRequestCode.REQUESTID_PICK_CATEGORY);
                }
                    break;
            }
        }
    }
    
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed picker changes nothing.
        if (resultCode != Activity.RESULT_OK)
            return;
        
        if (requestCode == ActivityRequestCode.REQUESTID_PICK_CATEGORY)
        {
            Parcelable[] categorys = data.getParcelableArrayExtra("selectcategory");
            // Non-empty names are joined with "/" and the trailing slash is then cut. For example,
            // the names "A", "" and "B" give "A/B/" and then "A/B". If no name is non-empty, the
            // string stays empty and neither the School nor the row changes.
            String categorynames = "";
            if (categorys != null && categorys.length > 0)
            {
                for (Parcelable parcel : categorys)
                {
                    Category category = (Category) parcel;
                    
                    if (!AspireUtils.isEmpty(category.name))
                    {
                        categorynames += category.name + "/";
                    }
                }
                
                if (!AspireUtils.isEmpty(categorynames))
                {
                    categorynames = categorynames.substring(0, categorynames.length() - 1);
                    // The new value goes into mSchoolDetail and into row 2's information, and then
                    // the list is told to redraw.
                    mSchoolDetail.type = categorynames;
                    ((SchoolErrorInformationItamData) datalist.get(2)).getInformation().itemTextContent = categorynames;
                    ((ListBrowserActivity)mCallerActivity).notifyDataSetChanged();
                }
            }
        }
    }
    
    private class CategorySelectItemData extends SchoolErrorInformationItamData
    {
        
        public CategorySelectItemData(Activity context, SchoolErrorInformation information)
        {
            super(context, information);
        }
        
        /**
         * After the base class binds the row, this drops the edit field's text watchers and the
         * right icon's own click handler. It then makes the whole row clickable, with its position
         * as the tag and the factory as the listener, so a tap lands in case 2 of onClick.
         */
        @Override
        public void updateView(View view, int position, ViewGroup parent)
        {
            super.updateView(view, position, parent);
            AspireUtils.clearTextWatcher(informationeditexview);
            informationrightlogoview.setOnClickListener(null);
            view.setTag(position);
            view.setOnClickListener(mInformation.listener);
                              
        }
                
    }
}
