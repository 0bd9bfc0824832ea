/*
 * Shows one InfoItem as a menu row. It inflates menu_item, sets the icon as background and the
 * text, and attaches the item's click listener and index tag. A null item leaves the layout as
 * inflated.
 */
package com.student.ischool.dataitem;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.data.InfoItem;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.util.AspireUtils;

public class SingleMenuItemData extends AbstractListItemData {

    private InfoItem mMenu;
    private Activity mContext;

    public SingleMenuItemData(Activity context, InfoItem menu) {
        super();
        mMenu = menu;
        mContext = context;
    }

    @Override
    public View getView(int position, ViewGroup parent) {

        final View view = mContext.getLayoutInflater().inflate(
                R.layout.menu_item, null);
        updateView(view, position, parent);
        return view;
    }

    @Override
    public void updateView(View view, int position, ViewGroup parent) {
        final ImageView menuimgview = (ImageView) view
                .findViewById(R.id.menuicon);
        final TextView menutxtview = (TextView) view.findViewById(R.id.menutext);
        if (mMenu != null) {
            menuimgview.setBackgroundResource(mMenu.lefticonresid);
            // Empty text leaves the view's existing text unchanged.
            if (!AspireUtils.isEmpty(mMenu.mText)) {
                menutxtview.setText(mMenu.mText);
            }
            view.setOnClickListener(mMenu.mListener);
            // The mIndex tag lets the shared listener tell which menu row was clicked.
            view.setTag(mMenu.mIndex);
        }
    }

}
