/*
 * Flat-list counterpart of the expandable async loader: subclasses implement startLoader and
 * cancel and deliver results to the ListItemListener passed in, either as a list of items with a
 * message or as an empty-list signal.
 */
package com.student.ischool.framework.datafactory;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.student.ischool.framework.itemdata.AbstractListItemData;

import java.util.List;

public abstract class AsyncListDataLoader
    extends
    AbstractListDataFactory
{
    /**
     * Stored as given; both constructors accept null.
     */
    protected ListItemListener mListener = null;



    public interface ListItemListener
    {
        public void onListItemReady(List<AbstractListItemData> list,
                String msg);
        public void onEmptyListItem();
    }

    public AsyncListDataLoader(Activity ctx, ListItemListener mlistener)
    {
        super(ctx);
        mListener = mlistener;
    }
    
    public AsyncListDataLoader(Fragment fragment, ListItemListener mlistener)
    {
        super(fragment);
        mListener = mlistener;
    }

    public abstract void startLoader();

    public abstract void cancel();


}
