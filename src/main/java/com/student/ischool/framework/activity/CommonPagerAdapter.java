/*
 * Feeds a ViewPager with one page per AbstractListItemData: an item creates a view through getView
 * and binds it through updateView. Views removed in destroyItem go into a shared pool and are
 * handed to the next page built, so every item must accept views made by other items. Because
 * getItemPosition answers POSITION_NONE, notifyDataSetChanged rebuilds every page through this
 * recycling path.
 */
package com.student.ischool.framework.activity;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.student.ischool.framework.itemdata.AbstractListItemData;

import java.util.ArrayList;
import java.util.List;

public class CommonPagerAdapter extends PagerAdapter {

    protected List<AbstractListItemData> mListData;

    /**
     * Pool of detached page views, reused first in, first out, regardless of which item created
     * them.
     */
    protected List<View> mReuseViews;

    public CommonPagerAdapter(List<AbstractListItemData> listData) {
        this.mListData = listData;
        mReuseViews = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return mListData.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = null;
        // With an empty list no view is built, and null is returned as the page key.
        if (mListData.size() > 0) {
            if (mReuseViews.size() > 0) {
                view = mReuseViews.get(0);
                mReuseViews.remove(view);
            } else {
                view = mListData.get(position).getView(position, (ViewPager) container);
            }
            view.setTag(position);
            mListData.get(position).updateView(view, position, (ViewPager) container);
            ((ViewPager) container).addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The destroyed view goes back to the pool before it is detached; any exception here is
        // swallowed.
        try {
            View view = (View) object;
            mReuseViews.add(view);
            View rootView = (View) view.getParent();
            if (rootView != null) {
                ((ViewGroup) rootView).removeView(view);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public List<AbstractListItemData> getListData() {
        return mListData;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
