/*
 * Listens for the app's download-progress broadcast and reads the DownloadParams from its
 * "download.progress" extra. It hands that object to an UpdateProgressListener by posting to the
 * main looper. registerMe and unregisterMe wrap registration and swallow any exception, so a
 * repeated or unmatched unregister passes silently. DownloadProgressMatcher is the contract list
 * items implement to accept or reject a progress record.
 */
package com.student.ischool.framework.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.student.ischool.framework.loader.NetRequestGlobal;
import com.student.ischool.framework.util.AspLog;

/**
 * 下载进度标准广播接收器
 */
public class DownloadProgressStdReceiver extends BroadcastReceiver {

    private static final String TAG = "DownloadProgressStdReceiver";

    public static void registerMe(Context applicationContext, DownloadProgressStdReceiver mDownloadProgressReceiver) {
        IntentFilter filter = new IntentFilter(NetRequestGlobal.getDOWNLOAD_PROGRESS_ACTION(applicationContext));
        try {
            applicationContext.registerReceiver(mDownloadProgressReceiver, filter);
        } catch (Exception e) {
            // ignored
        }
    }

    public static void unregisterMe(Context applicationContext, DownloadProgressStdReceiver mDownloadProgressReceiver) {
        try {
            applicationContext.unregisterReceiver(mDownloadProgressReceiver);
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * 接收到新的下载进度，分发到目标列表
     */
    private UpdateProgressListener mUpdateProgressListener;

    /**
     * 简化构造器
     */
    public DownloadProgressStdReceiver(UpdateProgressListener progressListener) {
        // Uses 0 as the period.
        this(progressListener, 0);
    }

    /**
     * 构造器
     */
    public DownloadProgressStdReceiver(UpdateProgressListener progressListener, int update_period_millis) {
        mUpdateProgressListener = progressListener;
    }

    /**
     * 指向分发目标的通知方法
     */
    private void notifyProgress(Context context, final DownloadParams progressData) {
        // Broadcasts without a DownloadParams extra are dropped.
        if (progressData == null)
            return;

        // The listener call is queued on the main looper rather than run inside onReceive.
        Handler mHandler = new Handler(context.getMainLooper());

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (AspLog.isPrintLog) {
                    AspLog.i(TAG, "DownloadProgress= " + String.valueOf(progressData));
                }
                mUpdateProgressListener.updateProgress(progressData);
            }
        });
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String DOWNLOAD_PROGRESS_ACTION = NetRequestGlobal.getDOWNLOAD_PROGRESS_ACTION(context);
        // Rejects intents with another action, and does nothing while no listener is set.
        if (intent == null || !DOWNLOAD_PROGRESS_ACTION.equals(intent.getAction()) || mUpdateProgressListener == null) {
            return;
        }
        // The key matches the one DownloadManager.startDownload uses when it re-announces a
        // finished file.
        DownloadParams progressData = (DownloadParams) intent.getParcelableExtra("download.progress");
        notifyProgress(context, progressData);
    }

    /**
     * 下载进度数据参数比较匹配器
     */
    public static interface DownloadProgressMatcher {

        /**
         * @param progressData 准备执行下载进度更新的数据
         * @return true 匹配成功
         */
        boolean handleMyDownloadProgress(DownloadParams progressData);
    }

    /**
     * 下载进度更新监听器
     */
    public static interface UpdateProgressListener {

        /**
         * 开始更新
         *
         * @param progressData 下载进度数据
         */
        void updateProgress(DownloadParams progressData);

    }

}
