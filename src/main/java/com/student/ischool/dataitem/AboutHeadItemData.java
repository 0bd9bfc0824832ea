/*
 * Builds the header row of an about list: getView inflates about_header_layout, lets updateView
 * fill in the version text, then puts a rounded copy of the logo drawable into the logo image. The
 * logo is set only in getView, so a view passed back to updateView keeps whatever logo it already
 * shows.
 */
package com.student.ischool.dataitem;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.util.UItools;

public class AboutHeadItemData extends AbstractListItemData {

    protected Activity mCallerActivity;

    public AboutHeadItemData(Activity caller){
        mCallerActivity = caller;
    }

    @Override
    public View getView(int position, ViewGroup parent){
        // Inflating with a null parent drops the layout root's own layout parameters from the XML.
        View rvsview = LayoutInflater.from(mCallerActivity).inflate(R.layout.about_header_layout, null);
        updateView(rvsview, position, parent);

        Resources res = mCallerActivity.getResources();
        Bitmap bmp = BitmapFactory.decodeResource(res, R.drawable.logo);
        RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(res, bmp);
        // The corner radius is 10 passed through UItools.dip2px for the caller activity, not a raw
        // pixel count.
        dr.setCornerRadius(UItools.dip2px(mCallerActivity, 10.0f));
        ImageView logoview = (ImageView) rvsview.findViewById(R.id.logo);
        logoview.setImageDrawable(dr);

        return rvsview;
    }

    @Override
    public void updateView(View contentview, int position, ViewGroup parent){

        TextView version = (TextView)contentview.findViewById(R.id.version);
        // The version label is a fixed literal and is not read from the installed package.
        version.setText("Version 4.0.8");
    }
}
