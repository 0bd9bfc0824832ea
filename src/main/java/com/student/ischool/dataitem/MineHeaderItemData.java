/*
 * Header of the Mine tab showing the avatar, name, verified badge and the follow, dynamic and
 * footprint counters. updateView reads the login state from LoginHelper on every bind. It then
 * fills either the logged-in header from mMineInfo or a guest placeholder, storing 1 or 0 on the
 * home button's tag. onClick reads that tag to open the account page or start login, and opens the
 * settings screen from the setting button.
 */
package com.student.ischool.dataitem;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.student.ischool.R;
import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.framework.fragment.ListBrowserFragment;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.util.IschoolUtil;
import com.student.ischool.login.LoginHelper;
import com.student.ischool.model.MineInfo;
import com.student.ischool.model.login.UserInfo;

public class MineHeaderItemData extends AbstractListItemData implements View.OnClickListener{
    private Fragment mCallerFragment;
    private MineInfo mMineInfo;

    public MineHeaderItemData(Fragment caller, MineInfo mineInfo) {
        mCallerFragment = caller;
        mMineInfo = mineInfo;
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        View view = LayoutInflater.from(mCallerFragment.getContext()).
                inflate(R.layout.setting_header_layout_v4, null);

        updateView(view,position,parent);

        return view;
    }

    @Override
    public void updateView(View view, int position, ViewGroup parent) {

        // Fetched on every bind, so a header rebound after login or logout shows the current state
        // rather than the state at construction.
        UserInfo userInfo = LoginHelper.getInstance(mCallerFragment.getContext()).getUserInfo();

        ImageView imageView = (ImageView)view.findViewById(R.id.headimg);
        View headimgbar = view.findViewById(R.id.headimgbar);
        TextView nickname = (TextView)view.findViewById(R.id.nickname);
        Button loginbtn = (Button)view.findViewById(R.id.loginbtn);
        TextView vertify = (TextView)view.findViewById(R.id.vertify);

        // Every listener set here is this object, and onClick dispatches by view id.
        view.findViewById(R.id.setting).setOnClickListener(this);
        view.findViewById(R.id.message).setOnClickListener(this);
        View homebtn = view.findViewById(R.id.homebtn);

        homebtn.setOnClickListener(this);
        TextView ht = (TextView)view.findViewById(R.id.ht);
        View numberbar = view.findViewById(R.id.numberbar);
        View attenbtn = view.findViewById(R.id.attenbtn);
        TextView atten = (TextView)view.findViewById(R.id.atten);
        View dynamicbtn = view.findViewById(R.id.dynamicbtn);
        TextView dynamic = (TextView)view.findViewById(R.id.dynamic);
        View footprintbtn = view.findViewById(R.id.footprintbtn);
        TextView footprint = (TextView)view.findViewById(R.id.footprint);
        View invitebtn = view.findViewById(R.id.invitebtn);
        invitebtn.setOnClickListener(this);
        View collectbtn = view.findViewById(R.id.collectbtn);
        collectbtn.setOnClickListener(this);
        View commentbtn = view.findViewById(R.id.commentbtn);
        commentbtn.setOnClickListener(this);
        View likebtn = view.findViewById(R.id.likebtn);
        likebtn.setOnClickListener(this);

        // The badge is hidden first so that a recycled view does not keep it for a guest or an
        // unverified user.
        vertify.setVisibility(View.GONE);
        // Both a stored UserInfo and the logged-in flag are required. If either is missing, the
        // guest layout is shown.
        if (userInfo != null && LoginHelper.getInstance(mCallerFragment.getContext()).isLogged()) {
            // The ring background sits only behind a real avatar. The guest branch clears it by
            // passing resource 0.
            headimgbar.setBackgroundResource(R.drawable.headimg_bg);
            Glide.with(mCallerFragment.getContext()).load(mMineInfo.headImage).
                    apply(RequestOptions.bitmapTransform(new CircleCrop())).
                    placeholder(R.drawable.user_default).
                    error(R.drawable.user_default).
                    diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
            numberbar.setVisibility(View.VISIBLE);
            if (mMineInfo.isAuth) {
                vertify.setVisibility(View.VISIBLE);
                vertify.setText(mMineInfo.history + "");

                // Role 0 gets the organisation badge and any other role the personal one.
                // setBounds to the drawable's minimum size is needed because setCompoundDrawables,
                // unlike its WithIntrinsicBounds variant, uses the drawable's existing bounds.
                if (mMineInfo.role == 0) {
                    Drawable drawablailogo = IschoolUtil.getDrawableByID(mCallerFragment.getActivity(),R.drawable.daren_org);
                    drawablailogo.setBounds(0, 0,drawablailogo.getMinimumWidth() , drawablailogo.getMinimumHeight());
                    vertify.setCompoundDrawables(drawablailogo, null, null, null);
                } else {
                    Drawable drawablailogo = IschoolUtil.getDrawableByID(mCallerFragment.getActivity(),R.drawable.daren_person);
                    drawablailogo.setBounds(0, 0,drawablailogo.getMinimumWidth() , drawablailogo.getMinimumHeight());
                    vertify.setCompoundDrawables(drawablailogo, null, null, null);
                }
            }

            // Counters are ints joined to an empty string to make text. The guest branch writes 0
            // for each.
            atten.setText(mMineInfo.follow + "");
            dynamic.setText(mMineInfo.total + "");
            footprint.setText(mMineInfo.history + "");

            nickname.setText(mMineInfo.userName);
            ht.setText("我的主页");
            // Tag 1 marks a logged-in header, and onClick then opens the account info screen.
            homebtn.setTag(1);
        } else {
            headimgbar.setBackgroundResource(0);
            imageView.setImageResource(R.drawable.user_default_blue);
            atten.setText("0");
            dynamic.setText("0");
            footprint.setText("0");
            numberbar.setVisibility(View.VISIBLE);

            nickname.setText("未登录");
            ht.setText("点击登录");
            // Tag 0 makes the home button start login instead. The guest header shows "not logged
            // in" and "tap to log in".
            homebtn.setTag(0);
        }
	}

    @Override
    public void onClick(View v) {
        if (R.id.homebtn == v.getId()) {
            // updateView sets this tag in both branches, so unboxing it finds a value. A 0 tag
            // casts the fragment to ListBrowserFragment and starts login through its bl field with
            // null arguments.
            if ((int)v.getTag() == 1) {
                Intent intent = LaunchActivityManager.getAccountInfoLaunchIntent(mCallerFragment.getActivity());
                mCallerFragment.getActivity().startActivity(intent);
            } else if ((int)v.getTag() == 0) {
                ((ListBrowserFragment)mCallerFragment).bl.startLoginActivity(null,null);
            }
        } else if (R.id.message == v.getId()) {

        } else if (R.id.setting == v.getId()) {
            // Like the account page, the settings screen is launched from the fragment's activity.
            Intent intent = LaunchActivityManager.getCommonSettingLaunchIntent(mCallerFragment.getActivity());
            mCallerFragment.getActivity().startActivity(intent);
        }
    }
}
