/*
 * Declares the operations for fetching, storing, removing and clearing cached views keyed by an
 * item data object and position, plus redrawing a bound view. Each instance is tied to either an
 * Activity or a Fragment, and the other field stays null.
 */
package com.student.ischool.framework.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.student.ischool.framework.itemdata.AbstractListItemData;

public abstract class AbstractListViewRecycler {
    protected Activity mActivity;
    protected Fragment mFragment;


    public AbstractListViewRecycler(Activity activity){
        mActivity = activity;
    }

    public AbstractListViewRecycler(Fragment fragment){
        mFragment = fragment;
    }

    public abstract View getScrapView(AbstractListItemData itemData, int position);

    public abstract void addScrapView(AbstractListItemData itemData, View scrap,int position);

    public abstract void removeScrapView(AbstractListItemData itemData);

    public abstract void zapScrapViews(AbstractListItemData itemData);

    public abstract void postInvalidate(AbstractListItemData itemData, View v, ViewGroup parent,int position);

}
