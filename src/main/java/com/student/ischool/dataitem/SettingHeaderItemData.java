/*
 * Header row of a settings list showing the current user's avatar, nickname, badges and four
 * activity counters. All of them are read from LoginHelper on every bind, so the row follows the
 * login state. Each counter button and the verify entry carry a target URL in their view tag and
 * share one onClick, which opens that URL through the fragment's browser launcher. Tapping the
 * rest of the row opens account info or the login screen. The caller fragment must be a
 * ListBrowserFragment, since every click handler casts it to one.
 */
package com.student.ischool.dataitem;

import android.support.v4.app.Fragment;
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
import com.student.ischool.framework.fragment.ListBrowserFragment;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.login.LoginHelper;
import com.student.ischool.model.login.CountInfo;
import com.student.ischool.model.login.UserInfo;

public class SettingHeaderItemData extends AbstractListItemData implements View.OnClickListener {

    private Fragment mCallerFragment;

    /**
     * Kept for its context and for the browser launcher reached by casting it.
     */
    public SettingHeaderItemData(Fragment callerFragment) {
        mCallerFragment = callerFragment;
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        View retView = LayoutInflater.from(mCallerFragment.getContext()).inflate(R.layout.setting_header_layout, null);
        updateView(retView, position, parent);
        return retView;
    }

    @Override
    public void updateView(View convertView, int position, ViewGroup parent) {
        UserInfo info = LoginHelper.getInstance(mCallerFragment.getContext()).getUserInfo();
        ImageView userhead = convertView.findViewById(R.id.headimg);
        TextView nickname = convertView.findViewById(R.id.nickname);
        View daren = convertView.findViewById(R.id.daren);
        View schoolvertify = convertView.findViewById(R.id.schoolvertify);
        View vertify = convertView.findViewById(R.id.vertify);
        View loginbtn = convertView.findViewById(R.id.loginbtn);
        TextView publishcount = convertView.findViewById(R.id.publish);
        View publishbtn = convertView.findViewById(R.id.publishbtn);
        // onClick reads this tag back as a String, so every view given this listener must hold a
        // String tag.
        publishbtn.setTag("https://user.portal.example/Publish?needlogin=true");
        publishbtn.setOnClickListener(this);
        TextView replycount = convertView.findViewById(R.id.reply);
        View replybtn = convertView.findViewById(R.id.replybtn);
        replybtn.setTag("https://user.portal.example/Reply?needlogin=true");
        replybtn.setOnClickListener(this);
        TextView attencount = convertView.findViewById(R.id.atten);
        View attenbtn = convertView.findViewById(R.id.attenbtn);
        attenbtn.setTag("https://user.portal.example/Collection?needlogin=true");
        attenbtn.setOnClickListener(this);
        TextView likecount = convertView.findViewById(R.id.like);
        View likebtn = convertView.findViewById(R.id.likebtn);
        likebtn.setTag("https://user.portal.example/Like?needlogin=true");
        likebtn.setOnClickListener(this);

        // Counters start at zero, so a recycled view shows no stale numbers when logged out or
        // when no count info exists.
        publishcount.setText("0");
        replycount.setText("0");
        attencount.setText("0");
        likecount.setText("0");

        // Treated as logged in only when user info exists and LoginHelper also reports a login.
        if (info != null && LoginHelper.getInstance(mCallerFragment.getContext()).isLogged()) {
            // The avatar is cropped to a circle and shows the default image while loading or on
            // error. It is not stored in the disk cache.
            Glide.with(mCallerFragment.getContext()).load(info.headImgUrl).
                    apply(RequestOptions.bitmapTransform(new CircleCrop())).
                    placeholder(R.drawable.user_default).error(R.drawable.user_default)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(userhead);

            nickname.setText(info.nickname);

            // Index 0 of verify drives the daren badge and index 1 the school badge, and only the
            // value 1 shows a badge. For example, {1} shows daren and hides the school badge.
            if (info.verify != null) {
                if (info.verify.length > 0 && info.verify[0] == 1)
                    daren.setVisibility(View.VISIBLE);
                else
                    daren.setVisibility(View.GONE);
                if (info.verify.length > 1 && info.verify[1] == 1)
                    schoolvertify.setVisibility(View.VISIBLE);
                else
                    schoolvertify.setVisibility(View.GONE);
            } else {
                if (info.verify == null || info.verify.length == 0) {
                    daren.setVisibility(View.GONE);
                    schoolvertify.setVisibility(View.GONE);
                }
            }

            // The verify entry is shown unless verify has at least two entries and neither of the
            // first two is zero, which is tested by their product. For example, {1,0} gives 0 and
            // shows it, {1,1} gives 1 and hides it, and null or a single entry shows it.
            if (info.verify == null || info.verify.length == 0 ||
                    info.verify.length == 1 ||
                    (info.verify != null &&
                            info.verify.length >= 2 &&
                            info.verify[0] * info.verify[1] == 0)) {
                vertify.setVisibility(View.VISIBLE);
                vertify.setTag("https://user.portal.example/Verify?needlogin=true");
                vertify.setOnClickListener(this);
            } else
                vertify.setVisibility(View.GONE);

            loginbtn.setVisibility(View.GONE);

            // Real counts replace the zeros only when LoginHelper has count info.
            CountInfo countInfo = LoginHelper.getInstance(mCallerFragment.getContext()).getCountInfo();
            if (countInfo != null) {
                publishcount.setText("" + countInfo.publish);
                replycount.setText("" + countInfo.reply);
                attencount.setText("" + countInfo.follow);
                likecount.setText("" + countInfo.like);
            }
        } else {
            // The logged-out state sets the default avatar directly, so a recycled view never
            // keeps the previous avatar. It shows the login button instead of the badges.
            nickname.setText("未登录");
            vertify.setVisibility(View.GONE);
            loginbtn.setVisibility(View.VISIBLE);
            daren.setVisibility(View.GONE);
            schoolvertify.setVisibility(View.GONE);
            userhead.setImageResource(R.drawable.user_default);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is checked again at tap time, so the choice follows the state at the
                // moment of the tap, not at bind.
                if (LoginHelper.getInstance(mCallerFragment.getContext()).isLogged()) {
                    ((ListBrowserFragment) mCallerFragment).bl.launchBrowser("", "ischool://accountinfo", true);
                } else
                    ((ListBrowserFragment) mCallerFragment).bl.startLoginActivity(null, null);
            }
        });
    }

    @Override
    public void onClick(View v) {
        String tag = (String) v.getTag();
        ((ListBrowserFragment) mCallerFragment).bl.launchBrowser("", tag, true);
    }
}
