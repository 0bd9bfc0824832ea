/*
 * Shows a browser page as a fragment, hooks scroll events from its web view, and on a click starts
 * a fixed APK download whose progress it logs. A download receiver is registered when the activity
 * is created and unregistered in onDestroy, and updateProgress ignores broadcasts for any other
 * URL.
 */
package com.student.ischool.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.student.ischool.framework.activity.BaseFrameActivity;
import com.student.ischool.framework.activity.ISchoolIntent;
import com.student.ischool.framework.browser.X5WebView;
import com.student.ischool.framework.download.DownloadManager;
import com.student.ischool.framework.download.DownloadParams;
import com.student.ischool.framework.download.DownloadProgressStdReceiver;
import com.student.ischool.framework.fragment.BrowserWapFragment;
import com.student.ischool.framework.util.AspLog;

public class HomeFragment extends BrowserWapFragment implements X5WebView.OnScrollChangedCallback,View.OnClickListener,
        DownloadProgressStdReceiver.UpdateProgressListener{

    private final String TAG="HomeFragment";
    private DownloadProgressStdReceiver downloadreceiver;
    /**
     * Despite the name, returns a new HomeFragment rather than an Intent; the URL and any extras
     * are carried in an Intent stored on the fragment through setIntent.
     */
    public static Fragment getLaunchMeIntent(Context context, String url, Bundle extras)
    {
        Intent intent = new Intent();
        ISchoolIntent.setContentUrl(intent, url);
        if (extras != null) {
            intent.putExtras(extras);
        }
        HomeFragment homefragment = new HomeFragment();
        homefragment.setIntent(intent);
        return homefragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mWebView.setOnScrollChangedCallback(this);
        // The null check keeps a repeated onActivityCreated on the same instance from registering
        // a second receiver.
        if (downloadreceiver == null) {
            downloadreceiver=new DownloadProgressStdReceiver(this);
            DownloadProgressStdReceiver.registerMe(getActivity(),downloadreceiver);
        }
    }

    @Override
    public void onResume() {
        // The host activity must be a BaseFrameActivity, or the cast that follows throws
        // ClassCastException.
        super.onResume();
        ((BaseFrameActivity)getActivity()).showTitleBar();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DownloadProgressStdReceiver.unregisterMe(getActivity(),downloadreceiver);
    }

    @Override
    public void onScroll(int t,int oldt) {
        super.onScroll(t,oldt);
    }

    @Override
    public void onClick(View v) {
        DownloadParams downloadParams=new DownloadParams();
        downloadParams.url="https://cdn.app.example/apk/app_20180830.apk";
        DownloadManager.getInstance(getActivity()).startDownload(downloadParams);
    }

    @Override
    public void updateProgress(DownloadParams downloadParams) {
        if("https://cdn.app.example/apk/app_20180830.apk".equals(downloadParams.url)) {
            // The percentage is computed in float and truncated: 512 of 2048 gives 0.25 × 100 =
            // 25. A totallength of 0 yields a non-finite float, which the int cast turns into 0 or
            // Integer.MAX_VALUE.
            AspLog.v(TAG, "下载进度：" + (int)(downloadParams.downloadlength * 1.0f / downloadParams.totallength * 100));
        }
    }
}
