/*
 * Base card for the invite pager that shows only the more panel. getView inflates
 * invite_item_layout and calls updateView, which subclasses override to fill the same layout with
 * their own content.
 */
package com.student.ischool.dataitem;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.student.ischool.R;
import com.student.ischool.framework.itemdata.AbstractListItemData;

public class CardMoreItemData extends AbstractListItemData  {

    protected Activity mCallerActivity;

    public CardMoreItemData(Activity caller){
        mCallerActivity = caller;
    }

    @Override
    public View getView(int position, ViewGroup parent){
        View rvsview = LayoutInflater.from(mCallerActivity).inflate(R.layout.invite_item_layout, null);
        updateView(rvsview, position, parent);
        return rvsview;
    }

    @Override
    public void updateView(View contentview, int position, ViewGroup parent){

        // Subclass updateView methods do not call this one, so these three visibility settings
        // apply only to plain more cards.
        contentview.findViewById(R.id.contentbar).setVisibility(View.GONE);
        contentview.findViewById(R.id.morebar).setVisibility(View.VISIBLE);
        contentview.findViewById(R.id.hintbar).setVisibility(View.GONE);
    }
}
