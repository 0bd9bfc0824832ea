/*
 * Header of the profile-edit screen. It loads the user's avatar as a circle and wires the avatar
 * bar, the back button and the save button to this object. Clicks reach the screen's data factory
 * by casting the caller to ListBrowserActivity and its factory to MineEditDataFactory, so the item
 * works only inside such an activity.
 */
package com.student.ischool.dataitem;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.student.ischool.R;
import com.student.ischool.datafactory.mine.MineEditDataFactory;
import com.student.ischool.framework.activity.ListBrowserActivity;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.model.login.UserInfo;

public class MineEditHeaderItemData extends AbstractListItemData implements View.OnClickListener{
    protected Activity mCallerActivity;
    private UserInfo mUserinfo;
    public MineEditHeaderItemData(Activity caller,UserInfo userinfo) {
        mCallerActivity = caller;
        mUserinfo = userinfo;
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        View view = mCallerActivity.getLayoutInflater().inflate(R.layout.mineedit_header_layout,null);

        updateView(view,position,parent);

        return view;
    }

    @Override
    public void updateView(View view, int position, ViewGroup parent) {
        ImageView imageView = (ImageView)view.findViewById(R.id.headimg);
        View headimgbar = view.findViewById(R.id.headimgbar);
        // DiskCacheStrategy.NONE bypasses Glide's disk cache, so a changed avatar at the same URL
        // is fetched again. user_default shows while loading and on failure.
        Glide.with(mCallerActivity).load(mUserinfo.headImgUrl). apply(RequestOptions.bitmapTransform(new CircleCrop())).
                placeholder(R.drawable.user_default).
                error(R.drawable.user_default).
                diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
        headimgbar.setOnClickListener(this);

        view.findViewById(R.id.back).setOnClickListener(this);
        view.findViewById(R.id.save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. The avatar bar opens the camera through the
        // factory, back closes the activity, and save sends the edits.
        if (R.id.headimgbar == v.getId()) {
            ( (MineEditDataFactory)  ((ListBrowserActivity)mCallerActivity).getDataFactory()).showCamera();
        } else if (R.id.back == v.getId()) {
            mCallerActivity.finish();
        } else if (R.id.save == v.getId()) {
            ( (MineEditDataFactory)  ((ListBrowserActivity)mCallerActivity).getDataFactory()).updateMineInfo();
        }
    }
}
