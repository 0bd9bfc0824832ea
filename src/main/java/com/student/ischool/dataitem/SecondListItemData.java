/*
 * Rows of the second list on a two-list screen; the hosting context must be an
 * AbstractTwoListActivity. A tap records the row's position as the second selection before calling
 * doFinal, so doFinal sees the new index.
 */
package com.student.ischool.dataitem;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.student.ischool.activity.AbstractTwoListActivity;

public class SecondListItemData extends AbstractTwoListItemData {

    public SecondListItemData(Context context, String itemname) {
        super(context, itemname);
    }

    @Override
    public void updateView(final View view, final int position,
            ViewGroup parent) {
        super.updateView(view, position, parent);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((AbstractTwoListActivity) mContext)
                        .setSecondSelectedIndex(position);
                ((AbstractTwoListActivity) mContext).doFinal();
            }
        });
    }

}
