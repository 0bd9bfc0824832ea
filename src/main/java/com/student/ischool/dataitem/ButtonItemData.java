/*
 * Draws a single button row from a TextItem. The text size, explicit width and height, and corner
 * radius are all given in design units and multiplied by one scale factor. That factor comes from
 * ScaleHelper.calcScaleRate with a base of 750 and is computed once in the constructor, then
 * stored, so every later update uses the same value. getView inflates button_item_layout and
 * leaves all styling to updateView.
 */
package com.student.ischool.dataitem;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.student.ischool.R;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.util.ScaleHelper;
import com.student.ischool.model.TextItem;

public class ButtonItemData extends AbstractListItemData {

    protected Context mContext;
    private TextItem textinfo;
    private float scaleRate;

    public ButtonItemData(Context context, TextItem info) {

        mContext = context;
        textinfo = info;

        scaleRate = ScaleHelper.calcScaleRate(context, 750);
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.button_item_layout, null);
        updateView(view, position, parent);
        return view;
    }

    @Override
    public void updateView(View contentview, int position, ViewGroup parent) {

        Button btn = (Button) contentview.findViewById(R.id.btn);

        btn.setText(textinfo.mText);
        btn.setTextColor(textinfo.mTextColor);

        // COMPLEX_UNIT_PX makes the scaled value a pixel size: an mTextSize of 28 at a rate of 1.5
        // gives 42 px text.
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textinfo.mTextSize * scaleRate);

        ViewGroup.LayoutParams params = btn.getLayoutParams();
        // MATCH_PARENT and WRAP_CONTENT are negative markers, not sizes, so they are not scaled
        // and the layout's own width stays. A width of 300 at a rate of 1.5 becomes 450 px; height
        // follows the same rule below.
        if (textinfo.width != ViewGroup.LayoutParams.MATCH_PARENT && textinfo.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
            params.width = (int) (textinfo.width * scaleRate);
        }
        if (textinfo.height != ViewGroup.LayoutParams.MATCH_PARENT && textinfo.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
            params.height = (int) (textinfo.height * scaleRate);
        }
        btn.setLayoutParams(params);

        // A new rounded background is built on every update from the item's colour and the scaled
        // corner radius.
        GradientDrawable background = new GradientDrawable();
        background.setColor(textinfo.mBgColor);
        background.setCornerRadius(textinfo.corner * scaleRate);
        btn.setBackground(background);

        btn.setTag(textinfo.tag);
        btn.setOnClickListener(textinfo.mListener);
    }

}
