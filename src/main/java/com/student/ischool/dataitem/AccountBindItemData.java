/*
 * Renders one account-binding row from an AccountBind record. getView inflates account_bind_layout
 * and hands it to updateView, which sets the padding, the logo size and source, the title, the
 * optional name and account lines, and the bind button. Each optional part is either shown or set
 * to GONE on every call, so a view reused for another record does not keep the previous row's
 * visibility. The tags set on the name view and the bind button pass the name and the title to
 * whatever listener receives the click.
 */
package com.student.ischool.dataitem;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.student.ischool.R;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.util.IschoolUtil;
import com.student.ischool.framework.util.UItools;
import com.student.ischool.model.AccountBind;

public class AccountBindItemData extends AbstractListItemData {

    protected AccountBind mBindData;
    protected Activity mCallerActivity;

    public AccountBindItemData(Activity caller, AccountBind bindData){
        mCallerActivity = caller;
        mBindData = bindData;
    }

    @Override
    public View getView(int position, ViewGroup parent){
        View rvsview = LayoutInflater.from(mCallerActivity).inflate(R.layout.account_bind_layout, null);
        updateView(rvsview, position, parent);
        return rvsview;
    }

    @Override
    public void updateView(View contentview, int position, ViewGroup parent) {

        // paddings is read as top, right, bottom, left and reordered for setPadding(left, top,
        // right, bottom). For {10, 20, 30, 40} the row gets left 40, top 10, right 20, bottom 30.
        // The array needs at least four entries.
        if (mBindData.paddings != null) {
            contentview.setPadding(mBindData.paddings[3], mBindData.paddings[0], mBindData.paddings[1], mBindData.paddings[2]);
        }

        TextView bindBtn = (TextView) contentview.findViewById(R.id.bindbtn);
        ImageView logoView = (ImageView) contentview.findViewById(R.id.logo);

        // Without logosize, the logo keeps the size given in the layout.
        if (mBindData.logosize != null) {
            ViewGroup.LayoutParams params = logoView.getLayoutParams();
            params.width = mBindData.logosize.width;
            params.height = mBindData.logosize.height;
            logoView.setLayoutParams(params);
        }

        TextView titleView = (TextView) contentview.findViewById(R.id.title);

        TextView nameView = (TextView) contentview.findViewById(R.id.name);
        TextView accountView = (TextView) contentview.findViewById(R.id.account);

        bindBtn.setOnClickListener(mBindData.listener);

        // Only an empty label hides the button; its listener is set above either way.
        if (!IschoolUtil.isEmpty(mBindData.bindbtnstr)) {
            bindBtn.setVisibility(View.VISIBLE);
        } else {
            bindBtn.setVisibility(View.GONE);
        }

        titleView.setText(mBindData.title);

        // A value starting with http is fetched by Glide and circle-cropped, with user_default
        // shown while loading and on error and no disk caching. Any other value is treated as a
        // drawable resource name.
        if (!IschoolUtil.isEmpty(mBindData.logo) && mBindData.logo.startsWith("http")) {

            logoView.setVisibility(View.VISIBLE);

            Glide.with(mCallerActivity)
                    .load(mBindData.logo)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .placeholder(R.drawable.user_default)
                    .error(R.drawable.user_default)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(logoView);
        } else {
            int logoid = IschoolUtil.getDrawableIdByName(mBindData.logo);
            // A resource id of 0 hides the logo instead of leaving an earlier image on a reused
            // view.
            if (logoid == 0) {
                logoView.setVisibility(View.GONE);
            } else {
                logoView.setVisibility(View.VISIBLE);
                logoView.setImageResource(logoid);
            }
        }

        if (!IschoolUtil.isEmpty(mBindData.name)) {

            nameView.setText(mBindData.name);
            nameView.setVisibility(View.VISIBLE);

            if (mBindData.namelogo != 0) {
                Drawable logo = IschoolUtil.getDrawableByID(mCallerActivity, mBindData.namelogo);
                // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds
                // are set to its minimum size first.
                logo.setBounds(0, 0, logo.getMinimumWidth(), logo.getMinimumHeight());
                nameView.setCompoundDrawables(logo, null, null, null);
                nameView.setCompoundDrawablePadding(UItools.dip2px(mCallerActivity, 3.0f));
            }
            nameView.setTextColor(mBindData.namecolor);
            nameView.setTag(mBindData.name);
            if (mBindData.namelistener != null) {
                nameView.setOnClickListener(mBindData.namelistener);
            }
        } else {
            nameView.setVisibility(View.GONE);
        }

        if (!IschoolUtil.isEmpty(mBindData.account)) {
            accountView.setText(mBindData.account);
            accountView.setVisibility(View.VISIBLE);
        } else {
            accountView.setVisibility(View.GONE);
        }

        bindBtn.setTag(mBindData.title);
        // status picks both the button background (bind_btn_bg_enable when true) and which of the
        // two text colour literals is used.
        bindBtn.setBackgroundResource(mBindData.status ? R.drawable.bind_btn_bg_enable : R.drawable.bind_btn_bg);
        bindBtn.setTextColor(mBindData.status ? 0xFF1EA0F1 : 0xFF666666);
        bindBtn.setText(mBindData.bindbtnstr);
        // Clears any click listener on the row itself, so taps are handled by the button and name
        // views, not by the whole row.
        contentview.setOnClickListener(null);
    }

}
