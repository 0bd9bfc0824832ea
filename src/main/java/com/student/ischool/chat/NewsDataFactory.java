/*
 * Reads stored notifications from ChatDBHelper on the work queue and hands them to the listener as
 * list items, or as a single placeholder when there are none. getActionName names the action that
 * ClientThread broadcasts when a new notification arrives.
 */
package com.student.ischool.chat;

import android.app.Activity;

import com.student.ischool.data.chat.Notification;
import com.student.ischool.dataitem.mydataitem.MyNewsItemData;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.datafactory.AsyncListDataLoader;
import com.student.ischool.framework.itemdata.NoMatchListItemData;
import com.student.ischool.framework.util.AspireUtils;

import java.util.ArrayList;
import java.util.List;

public class NewsDataFactory extends AbstractNetMessageLoader {

    /**
     * The notifications from the latest load; it is replaced each run while the factory's lock is
     * held.
     */
    private List<Notification> mNotifications;

    public NewsDataFactory(Activity caller, AsyncListDataLoader.ListItemListener l) {
        super(caller, l);
    }

    @Override
    public void startLoader() {
        AspireUtils.queueWork(new LastestMessageLoader());
    }

    @Override
    protected String getActionName() {
        return "receive.new";
    }

    private class LastestMessageLoader implements Runnable {

        @Override
        public void run() {
            synchronized (NewsDataFactory.this) {
                // The listener is emptied before reloading, so stale rows disappear first.
                mListener.onEmptyListItem();
                if (mNotifications != null) {
                    mNotifications.clear();
                    mNotifications = null;
                }
                mNotifications = ChatDBHelper.getInstance(mCallerActivity).getNotifications();

                List<AbstractListItemData> datalist = new ArrayList<AbstractListItemData>();
                for (Notification nitification : mNotifications) {
                    datalist.add(new MyNewsItemData(mCallerActivity, nitification));
                }
                // An empty result gives one NoMatchListItemData, so the listener always receives
                // at least one item.
                if (datalist.size()==0) {
                    datalist.add(new NoMatchListItemData(mCallerActivity));
                }
                mListener.onListItemReady(datalist, null);
            }

        }

    }

}
