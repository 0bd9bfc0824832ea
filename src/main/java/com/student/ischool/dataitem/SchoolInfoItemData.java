/*
 * Fills the shared information row with one InfoItem shown as a plain text line. The title and
 * edit field are always hidden, and the item's text colour, icons, background, click listener and
 * index tag are applied. A null item leaves an empty visible text view and nothing else set.
 */
package com.student.ischool.dataitem;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.student.ischool.R;
import com.student.ischool.data.InfoItem;
import com.student.ischool.framework.util.AspireUtils;

public class SchoolInfoItemData extends BaseInformationItemData {

    private InfoItem mItem;

    public SchoolInfoItemData(Activity context, InfoItem infoitem) {
        super(context);
        mItem = infoitem;
    }

    @Override
    public void updateView(View view, int position, ViewGroup parent) {
        super.updateView(view, position, parent);
        informationtitleview.setVisibility(View.GONE);
        informationeditexview.setVisibility(View.GONE);
        informationtextview.setVisibility(View.VISIBLE);
        // The text is set unconditionally so a recycled row never keeps the previous item's text.
        // The later setText repeats it only when the text is non-empty.
        informationtextview.setText(mItem != null ? mItem.mText : null);
        if (mItem != null) {
            // -1 means unset, both here and for the two icon ids. With -1 the current text colour
            // is left as it is.
            if (mItem.centertextcolor != -1) {
                informationtextview.setTextColor(mItem.centertextcolor);
            }
            if (mItem.lefticonresid == -1) {
                informationleftlogoview.setVisibility(View.GONE);
            } else {
                informationleftlogoview
                        .setBackgroundResource(mItem.lefticonresid);
            }
            if (!AspireUtils.isEmpty(mItem.mText)) {
                informationtextview.setText(mItem.mText);
            }

            if (mItem.righticonresid == -1) {
                informationrightlogoview.setVisibility(View.GONE);
            } else {
                informationrightlogoview
                        .setImageResource(mItem.righticonresid);
            }
            // Only a background other than the default infoitem drawable is applied to the row.
            if (mItem.backgroupres != R.drawable.infoitem) {
                view.setBackgroundResource(mItem.backgroupres);
            }
            view.setOnClickListener(mItem.mListener);
            // The mIndex tag lets the shared listener tell which row was clicked.
            view.setTag(mItem.mIndex);
        }
    }

}
