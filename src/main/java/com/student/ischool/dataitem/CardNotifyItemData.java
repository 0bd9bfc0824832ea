/*
 * Fills the shared invite card layout with a notice that a followed user is live, taken from a
 * FollowLive record. It reuses getView from CardMoreItemData and replaces updateView without
 * calling it, so the more-panel toggles are not applied. The card always uses the closable form:
 * tag bar and negative button hidden, close button and corner label shown, a single positive
 * button, and a 20-unit top margin on the title.
 */
package com.student.ischool.dataitem;

import android.app.Activity;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.student.ischool.R;
import com.student.ischool.framework.util.IschoolUtil;
import com.student.ischool.framework.util.UItools;
import com.student.ischool.model.FollowLive;

public class CardNotifyItemData extends CardMoreItemData implements View.OnClickListener{

    protected FollowLive mFllowInfo;

    public CardNotifyItemData(Activity caller, FollowLive follow){
        super(caller);
        mFllowInfo = follow;
    }

    @Override
    public void updateView(View contentview, int position, ViewGroup parent){

        View wen = contentview.findViewById(R.id.wen);
        TextView title = (TextView) contentview.findViewById(R.id.title);
        LinearLayout tagbar = (LinearLayout) contentview.findViewById(R.id.tagbar);
        ImageView userimg = (ImageView) contentview.findViewById(R.id.userimg);
        TextView nickname = (TextView) contentview.findViewById(R.id.nickname);
        Button negbtn = (Button) contentview.findViewById(R.id.negbtn);
        Button posibtn = (Button) contentview.findViewById(R.id.posibtn);
        TextView corner = (TextView) contentview.findViewById(R.id.corner);
        View close = contentview.findViewById(R.id.close);

        // The visibility of wen and title is set on every call because a reused view may carry
        // values from an earlier card. The title is hidden again below when Title is empty.
        wen.setVisibility(View.GONE);
        title.setVisibility(View.VISIBLE);

        // This object is the listener for both buttons and for the close view.
        negbtn.setOnClickListener(this);
        posibtn.setOnClickListener(this);

        ConstraintLayout.LayoutParams titleparams = (ConstraintLayout.LayoutParams)title.getLayoutParams();

        close.setOnClickListener(this);
        tagbar.setVisibility(View.GONE);
        close.setVisibility(View.VISIBLE);
        corner.setVisibility(View.VISIBLE);
        corner.setText("你关注的达人正在直播");
        negbtn.setVisibility(View.GONE);
        posibtn.setVisibility(View.VISIBLE);
        posibtn.setText("点击收听");

        if (!IschoolUtil.isEmpty(mFllowInfo.Title)) {
            title.setText(mFllowInfo.Title);
        }else {
            title.setVisibility(View.GONE);
        }

        // The margin is changed on the title's existing ConstraintLayout params and takes effect
        // only once they are set back on the view.
        titleparams.topMargin = UItools.dip2px(mCallerActivity, 20.0f);

        title.setLayoutParams(titleparams);

        // Without LiveUser, the image and nickname are left untouched, so a reused view keeps the
        // previous card's picture and name. Otherwise the avatar is circle-cropped, with
        // user_default shown while loading and on error.
        if (mFllowInfo.LiveUser != null) {

            RequestOptions options = RequestOptions.circleCropTransform();
            Glide.with(mCallerActivity)
                    .load(mFllowInfo.LiveUser.HeadImage)
                    .apply(options)
                    .placeholder(R.drawable.user_default)
                    .error(R.drawable.user_default)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(userimg);

            nickname.setText(mFllowInfo.LiveUser.UserName);
        }
    }

    @Override
    public void onClick(View v) {

    }
}
