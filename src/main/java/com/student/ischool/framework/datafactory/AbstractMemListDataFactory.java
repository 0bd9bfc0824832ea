/*
 * Base for list factories backed by an in-memory collection rather than paged loading: getPageInfo
 * returns null, and subclasses build list items from mListData in readItems. When the screen is
 * created it also sets up the normal title bar on the hosting activity.
 */
package com.student.ischool.framework.datafactory;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.model.PageInfo;
import com.student.ischool.framework.view.NormalTitleBarDecorate;

import java.util.Collection;
import java.util.List;

public abstract class AbstractMemListDataFactory extends AbstractListDataFactory
{
    /**
     * Holds the reference given to the constructor; readItems in a subclass reads from it.
     */
    protected Collection<Object> mListData = null;

    public AbstractMemListDataFactory(Activity ctx, Collection listData)
    {
        super(ctx);
        mListData = listData;
    }

    public AbstractMemListDataFactory(Fragment fragment, Collection listData)
    {
        super(fragment);
        mListData = listData;
    }

    public abstract List<AbstractListItemData> readItems();

    @Override
    public void onActivityCreate(Bundle savedInstanceState)
    {
        super.onActivityCreate(savedInstanceState);
        NormalTitleBarDecorate titleBarDecorate = new NormalTitleBarDecorate();
        // Uses the caller activity, or else the fragment's host activity when the factory was
        // built for a fragment.
        if (null != mCallerActivity)
            titleBarDecorate.setup(mCallerActivity);
        else
            titleBarDecorate.setup(mCallerFragment.getActivity());
    }
    @Override
    public PageInfo getPageInfo()
    {
       // Null page info means no paging, so getPrePageUrl returns its url unchanged.
       return null;
    }
}
