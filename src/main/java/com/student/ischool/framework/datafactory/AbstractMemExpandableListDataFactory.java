/*
 * Base for expandable-list factories whose data is already in memory: it stores the collection
 * passed to either constructor in mListData and leaves readItems to turn it into expandable item
 * data.
 */
package com.student.ischool.framework.datafactory;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.student.ischool.framework.itemdata.AbstractExpandableListItemData;

import java.util.Collection;
import java.util.List;

public abstract class AbstractMemExpandableListDataFactory
    extends
    AbstractExpandableListDataFactory
{
    /**
     * Holds the reference passed to the constructor, which may be null.
     */
    protected Collection<Object> mListData = null;

    public AbstractMemExpandableListDataFactory(Activity ctx,
        Collection listData)
    {
        super(ctx);
        mListData = listData;
    }

    public AbstractMemExpandableListDataFactory(Fragment fragment,
            Collection listData)
    {
        super(fragment);
        mListData = listData;
    }
    public abstract List<AbstractExpandableListItemData> readItems();

}
