/*
 * Fills the shared invite card layout from one InviteInfo and picks one of three forms by Type.
 * Types 2 and 3 show a school card with type labels, a star rating and the school name as the
 * title. Type 4 shows a question with its content as the title and an optional school name. Any
 * other type shows the closable form, with a corner label, one button and the content. getView
 * comes from CardMoreItemData, and this updateView does not call the base one, so the more-panel
 * toggles are not applied. This object is the click listener for both buttons and the close view.
 */
package com.student.ischool.dataitem;

import android.app.Activity;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.student.ischool.R;
import com.student.ischool.framework.util.IschoolUtil;
import com.student.ischool.framework.util.UItools;
import com.student.ischool.model.InviteInfo;

public class CardInviteItemData extends CardMoreItemData implements View.OnClickListener{

    protected InviteInfo mInviteInfo;

    public CardInviteItemData(Activity caller, InviteInfo invite){
        super(caller);
        mInviteInfo = invite;
    }

    @Override
    public void updateView(View contentview, int position, ViewGroup parent){

        View wen = contentview.findViewById(R.id.wen);
        TextView star_text = (TextView) contentview.findViewById(R.id.star_text);
        RatingBar star = (RatingBar) contentview.findViewById(R.id.star);
        View starbar = contentview.findViewById(R.id.star_bar);
        TextView title = (TextView) contentview.findViewById(R.id.title);
        LinearLayout tagbar = (LinearLayout) contentview.findViewById(R.id.tagbar);
        ImageView userimg = (ImageView) contentview.findViewById(R.id.userimg);
        TextView nickname = (TextView) contentview.findViewById(R.id.nickname);
        Button negbtn = (Button) contentview.findViewById(R.id.negbtn);
        Button posibtn = (Button) contentview.findViewById(R.id.posibtn);
        TextView schooltype = (TextView) contentview.findViewById(R.id.schooltype);
        TextView lodgingtype = (TextView) contentview.findViewById(R.id.lodgingtype);
        TextView schoolname = (TextView) contentview.findViewById(R.id.schoolname);
        TextView corner = (TextView) contentview.findViewById(R.id.corner);
        View close = contentview.findViewById(R.id.close);

        // Corner and close start hidden on every call and are shown only in the closable branch,
        // so a reused view does not keep them.
        corner.setVisibility(View.GONE);
        close.setVisibility(View.GONE);

        // This DataType-based setting lasts only in the closable form, because the Type 2, 3 and 4
        // branches overwrite wen below.
        wen.setVisibility(mInviteInfo.DataType == 4 ? View.VISIBLE : View.GONE);

        nickname.setText(mInviteInfo.InviteTitle);

        // The title starts visible because later branches may hide it and the view can be reused.
        title.setVisibility(View.VISIBLE);

        negbtn.setOnClickListener(this);
        posibtn.setOnClickListener(this);

        // These params are edited in place inside the branches and written back after them. Both
        // casts require title and tagbar to sit directly in a ConstraintLayout.
        ConstraintLayout.LayoutParams titleparams = (ConstraintLayout.LayoutParams)title.getLayoutParams();
        ConstraintLayout.LayoutParams tagbarparams = (ConstraintLayout.LayoutParams)tagbar.getLayoutParams();

        if (mInviteInfo.Type == 2 || mInviteInfo.Type == 3 || mInviteInfo.Type == 4) {

            negbtn.setVisibility(View.VISIBLE);
            posibtn.setVisibility(View.VISIBLE);
            tagbar.setVisibility(View.VISIBLE);

            // Type 4 always shows wen, whatever DataType holds.
            if (mInviteInfo.Type == 4) {

                title.setText(mInviteInfo.Content);
                starbar.setVisibility(View.GONE);
                wen.setVisibility(View.VISIBLE);
                schooltype.setVisibility(View.GONE);
                lodgingtype.setVisibility(View.GONE);

                if (mInviteInfo.School != null && !IschoolUtil.isEmpty(mInviteInfo.School.Name)) {
                    schoolname.setVisibility(View.VISIBLE);
                    schoolname.setText(mInviteInfo.School.Name);
                } else {
                    schoolname.setVisibility(View.GONE);
                }

                posibtn.setText("回答");
                // Aligns the tag bar with the title's left edge; types 2 and 3 align it to the
                // parent instead.
                tagbarparams.leftToLeft = R.id.title;
            } else {
                wen.setVisibility(View.GONE);

                // Type 2 labels the button 点评 and type 3 labels it 提问.
                if (mInviteInfo.Type == 2) {
                    posibtn.setText("点评");
                } else {
                    posibtn.setText("提问");
                }

                schoolname.setVisibility(View.GONE);

                // With no School, the whole school block is hidden, including the title.
                if (mInviteInfo.School != null) {

                    String stype = mInviteInfo.School.getSchoolTypeStr();
                    if (!IschoolUtil.isEmpty(stype)) {
                        schooltype.setVisibility(View.VISIBLE);
                        schooltype.setText(stype);
                    } else {
                        schooltype.setVisibility(View.GONE);
                    }

                    String ltype = mInviteInfo.School.getLodgingTypeStr();
                    if (!IschoolUtil.isEmpty(ltype)) {

                        lodgingtype.setVisibility(View.VISIBLE);
                        lodgingtype.setText(ltype);
                    } else {
                        lodgingtype.setVisibility(View.GONE);
                    }

                    starbar.setVisibility(View.VISIBLE);
                    star.setRating(mInviteInfo.School.Star);
                    // Concatenating with an empty string gives the text form of Star.
                    star_text.setText("" + mInviteInfo.School.Star);
                    title.setText(mInviteInfo.School.Name);
                } else {
                    schooltype.setVisibility(View.GONE);
                    lodgingtype.setVisibility(View.GONE);
                    starbar.setVisibility(View.GONE);
                    title.setVisibility(View.GONE);
                }
                tagbarparams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            }

            // The question and school forms put the title flush at the top; the closable form
            // pushes it down by 20 units through dip2px.
            titleparams.topMargin = 0;
        } else {

            close.setOnClickListener(this);

            tagbar.setVisibility(View.GONE);
            close.setVisibility(View.VISIBLE);
            corner.setVisibility(View.VISIBLE);
            corner.setText(mInviteInfo.InviteTitle);

            negbtn.setVisibility(View.GONE);
            posibtn.setVisibility(View.VISIBLE);
            posibtn.setText("点击收听");

            // In the closable form, an empty Content hides the title.
            if (!IschoolUtil.isEmpty(mInviteInfo.Content)) {
                title.setText(mInviteInfo.Content);
            }else {
                title.setVisibility(View.GONE);
            }

            titleparams.topMargin = UItools.dip2px(mCallerActivity, 20.0f);
        }

        title.setLayoutParams(titleparams);
        tagbar.setLayoutParams(tagbarparams);

        // With no InviteUser the image is not reloaded, so a reused view keeps its earlier
        // picture. Otherwise the avatar is circle-cropped, with user_default shown while loading
        // and on error.
        if (mInviteInfo.InviteUser != null) {

            RequestOptions options = RequestOptions.circleCropTransform();
            Glide.with(mCallerActivity)
                    .load(mInviteInfo.InviteUser.HeadImage)
                    .apply(options)
                    .placeholder(R.drawable.user_default)
                    .error(R.drawable.user_default)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(userimg);
        }
    }

    @Override
    public void onClick(View v) {

    }
}
