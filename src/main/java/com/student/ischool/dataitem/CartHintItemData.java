/*
 * Reuses the CardMoreItemData row but binds it as a hint only. The content and more bars are
 * hidden and the hint bar is shown, whatever the position.
 */
package com.student.ischool.dataitem;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.student.ischool.R;

public class CartHintItemData extends CardMoreItemData {
    public CartHintItemData(Activity caller) {
        super(caller);
    }

    @Override
    public void updateView(View view, int position, ViewGroup parent) {
        view.findViewById(R.id.contentbar).setVisibility(View.GONE);
        view.findViewById(R.id.morebar).setVisibility(View.GONE);

        view.findViewById(R.id.hintbar).setVisibility(View.VISIBLE);
    }
}
