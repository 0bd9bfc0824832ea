/*
 * Base for expandable-list factories that load items asynchronously: a subclass starts work in
 * startLoader, stops it in cancel, and reports through the ExpandableListItemListener given to the
 * constructor.
 */
package com.student.ischool.framework.datafactory;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.student.ischool.framework.itemdata.AbstractExpandableListItemData;

import java.util.List;

public abstract class AsyncExpandableListDataLoader
    extends
    AbstractExpandableListDataFactory
{
    protected ExpandableListItemListener mListener = null;



    /**
     * onListItemReady hands over the loaded items together with a message; onEmptyListItem reports
     * that there are no items.
     */
    public interface ExpandableListItemListener
    {
        public void onListItemReady(List<AbstractExpandableListItemData> list,
                String msg);
        public void onEmptyListItem();
    }

    public AsyncExpandableListDataLoader(Activity ctx,
            ExpandableListItemListener mlistener)
    {
        super(ctx);
        mListener = mlistener;
    }
    
    public AsyncExpandableListDataLoader(Fragment fragment,
            ExpandableListItemListener mlistener)
    {
        super(fragment);
        mListener = mlistener;
    }

    public abstract void startLoader();

    public abstract void cancel();


}
