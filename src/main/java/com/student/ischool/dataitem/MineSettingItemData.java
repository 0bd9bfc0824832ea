/*
 * Setting row that extends the SettingItemData binding. After the parent binds, it moves the
 * right-hand text to sit left of the more arrow and colours it from the Setting. It shows a
 * circular avatar only when rightimgurl is not empty.
 */
package com.student.ischool.dataitem;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.student.ischool.R;
import com.student.ischool.framework.util.IschoolUtil;
import com.student.ischool.model.Setting;

public class MineSettingItemData extends SettingItemData {
    public MineSettingItemData(Activity caller,Setting setting) {
        super(caller,setting);
    }

    @Override
    public void updateView(View view, int position, ViewGroup parent) {
        // The parent binds first, so the layout changes below override whatever it applied.
        super.updateView(view, position, parent);

        TextView righttext = (TextView)view.findViewById(com.student.ischool.R.id.righttext);
        RelativeLayout.LayoutParams righttext_params = (RelativeLayout.LayoutParams)righttext.getLayoutParams();
        // An anchor of 0 removes ALIGN_RIGHT, so only the LEFT_OF rule positions the text. The
        // right margin is zeroed next to it.
        righttext_params.addRule(RelativeLayout.ALIGN_RIGHT, 0);
        righttext_params.addRule(RelativeLayout.LEFT_OF, com.student.ischool.R.id.more);
        righttext_params.rightMargin = 0;
        righttext.setLayoutParams(righttext_params);

        righttext.setTextColor(mSetting.righttextcolor);

        ImageView headimg = (ImageView)view.findViewById(com.student.ischool.R.id.headimg);

        // When IschoolUtil.isEmpty reports the URL empty, the image is hidden. This also clears an
        // avatar left over on a recycled row.
        if (!IschoolUtil.isEmpty(mSetting.rightimgurl)) {
            headimg.setVisibility(View.VISIBLE);
            RequestOptions options=RequestOptions.circleCropTransform();
            Glide.with(mCallerActivity).load(mSetting.rightimgurl).
                    apply(options).
                    placeholder(R.drawable.user_default).
                    error(R.drawable.user_default).
                    diskCacheStrategy(DiskCacheStrategy.NONE).into(headimg);
        } else {
            headimg.setVisibility(View.GONE);
        }
    }
}
