/*
 * Builds a divider row: a white LinearLayout holding one child View, coloured mColor and mHeight
 * pixels tall, inset by mPaddings. The shorter constructors pass null paddings, a zero height or
 * the divider_line_color resource, and the main constructor fills in the defaults. updateView
 * re-applies the padding, colour and height, so a recycled container picks up this item's values.
 */
package com.student.ischool.dataitem;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.student.ischool.R;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.util.UItools;

public class DividerLineItemData extends AbstractListItemData {
    private Context mContext;

    private int mHeight;    // 线宽
    private int mColor; // 颜色
    private int[] mPaddings;    // {top,right,bottom,left}

    public DividerLineItemData(Context context,int[] paddings,int height,int color) {
        mContext = context;

        mPaddings = paddings;
        // A null array falls back to no inset on any side.
        if (mPaddings == null) {
            mPaddings = new int[] {
                    0,0,0,0
            };
        }

        mHeight = height;
        // Zero or a negative height means 0.5dp, converted to pixels by UItools.dip2px for this
        // context.
        if (mHeight <= 0) {
            mHeight = UItools.dip2px(mContext,0.5f);
        }

        mColor = color;
    }

    public DividerLineItemData(Context context) {
        this(context,null,0,context.getResources().getColor(R.color.divider_line_color));
    }

    public DividerLineItemData(Context context,int[] paddings) {
        this(context,paddings,0,context.getResources().getColor(R.color.divider_line_color));
    }

    public DividerLineItemData(Context context,int height,int color) {
        this(context,null,height,color);
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        LinearLayout container = new LinearLayout(mContext);
        container.setBackgroundColor(Color.WHITE);

        View line = new View(mContext);
        line.setBackgroundColor(mColor);
        container.addView(line);

        updateView(container,position,parent);

        return container;
    }

    @Override
    public void updateView(View convertView, int position, ViewGroup parent) {
        // mPaddings is {top, right, bottom, left}, hence index 3 comes first as the left padding.
        convertView.setPadding(mPaddings[3],mPaddings[0],mPaddings[1],mPaddings[2]);

        // Assumes the view came from getView: a LinearLayout whose first child is the line.
        LinearLayout container = (LinearLayout)convertView;
        ViewGroup.LayoutParams layoutParams = container.getChildAt(0).getLayoutParams();
        container.getChildAt(0).setBackgroundColor(mColor);

        // Only a child without params gets new full-width params. In both cases the height is then
        // overwritten with mHeight and set back on the child.
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,mHeight
            );
        }

        layoutParams.height = mHeight;
        container.getChildAt(0).setLayoutParams(layoutParams);

    }
}
