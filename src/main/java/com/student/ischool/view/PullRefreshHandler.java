/*
 * Base for handlers that pair an activity with an NLPullRefreshView; refreshview must be assigned
 * before finishRefresh is called.
 */
package com.student.ischool.view;

import android.app.Activity;

import com.student.ischool.framework.activity.ListBrowserActivity;

import java.text.SimpleDateFormat;

public abstract class PullRefreshHandler {
    protected Activity mCallerActivity;
    protected NLPullRefreshView refreshview;
    protected SimpleDateFormat mSdf;
    protected long mRefreshTime;

    abstract public void initView();

    public PullRefreshHandler(Activity activity) {
        mCallerActivity = activity;
        mSdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    }

    /**
     * The caller must be a ListBrowserActivity, since the cast runs on every call; off the UI
     * thread, closing the header is posted through runOnUiThread because it changes layout and
     * starts an animation.
     */
    public void finishRefresh() {

        if (((ListBrowserActivity) mCallerActivity).isUIThread()) {
            refreshview.finishRefresh(null);
        } else {
            mCallerActivity.runOnUiThread(new Runnable() {
                public void run() {
                    refreshview.finishRefresh(null);
                }
            });
        }
    }
}
