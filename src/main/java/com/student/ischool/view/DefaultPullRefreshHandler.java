/*
 * Connects an activity's NLPullRefreshView header to refresh logic. Setup finds the header widgets
 * and registers a listener that updates the hint texts while dragging and, on release, asks the
 * hosting ListBrowserActivity to refresh in the background. finishRefresh ends the refresh and
 * shows a success toast only when a refresh started by a pull is pending. The caller must be a
 * ListBrowserActivity whose layout contains the pullrefreshview id for pulling to refresh
 * anything.
 */
package com.student.ischool.view;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.student.ischool.R;
import com.student.ischool.framework.activity.ListBrowserActivity;
import com.student.ischool.framework.util.ToastManager;

public class DefaultPullRefreshHandler extends PullRefreshHandler {

    private View progress;
    private TextView refreshhint;
    private TextView refreshtime;
    /**
     * Set when a pull triggers onRefresh and cleared in finishRefresh, so finishRefresh called
     * without a pull does nothing and shows no toast.
     */
    private boolean isRefreshing;

    /**
     * Constructs the handler and runs initView, so the listener is registered before the handler
     * is returned.
     */
    public static PullRefreshHandler setupPullRefresh(Activity activity) {
        DefaultPullRefreshHandler phandler = new DefaultPullRefreshHandler(activity);
        phandler.initView();
        return phandler;
    }

    public DefaultPullRefreshHandler(Activity caller) {
        super(caller);
    }

    @Override
    public void initView() {
        refreshview = (NLPullRefreshView) mCallerActivity.findViewById(R.id.pullrefreshview);
        // Without the header view no listener is registered and the widget fields stay null; the
        // listener dereferences them, so it only runs when they were found.
        if (refreshview != null) {
            progress = refreshview.findViewById(R.id.pro);
            refreshhint = (TextView) refreshview.findViewById(R.id.refresh_hint);
            refreshtime = (TextView) refreshview.findViewById(R.id.refresh_time);
            refreshview.setRefreshListener(refreshListener);
        }
    }

    @Override
    public void finishRefresh() {
        if (isRefreshing) {
            super.finishRefresh();
            isRefreshing = false;
            ToastManager.showCommonToast(mCallerActivity, "刷新成功",Toast.LENGTH_SHORT);
        }
    }

    NLPullRefreshView.RefreshListener refreshListener = new NLPullRefreshView.RefreshListener() {

        @Override
        public void onRefresh(NLPullRefreshView view) {
            isRefreshing = true;
            progress.setVisibility(View.VISIBLE);
            refreshhint.setVisibility(View.GONE);
            refreshtime.setText("正在刷新,请稍候...");
            // The refresh start time goes into mRefreshTime, which dragDown later formats as the
            // last update time.
            mRefreshTime = System.currentTimeMillis();
            ((ListBrowserActivity) mCallerActivity).doRefreshBackground();
        }

        @Override
        public void dragUp() {
            refreshhint.setVisibility(View.VISIBLE);
            progress.clearAnimation();
            progress.setVisibility(View.GONE);
            refreshhint.setText("松开立即刷新");
        }

        @Override
        public void dragDown() {
            refreshhint.setVisibility(View.VISIBLE);
            progress.clearAnimation();
            progress.setVisibility(View.GONE);
            refreshhint.setText("下拉刷新");
            // mRefreshTime stays 0 until the first refresh starts, so the first drag shows a
            // first-update text instead of a formatted time.
            if (mRefreshTime == 0) {
                refreshtime.setText("首次更新");
            } else {
                refreshtime.setText("最后更新 ：" + mSdf.format(mRefreshTime));
            }

        }
    };

}
