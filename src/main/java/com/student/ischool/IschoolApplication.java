/*
 * Sets up process-wide services when the app starts: crash-report upload, the login helper, web
 * engine and cache, image loading, the Weibo SDK, push and the server base URL. onCreate first
 * records whether this is the UI process in mIsUIProcess, which later helpers read, so that check
 * must stay before them. The X5 core, the web cache, push registration and the chat client start
 * only in the UI process.
 */
package com.student.ischool;

import android.app.Application;
import android.os.Build;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.student.ischool.framework.browser.MyCacheExtensionConfig;
import com.student.ischool.framework.loader.NetRequestGlobal;
import com.student.ischool.framework.loader.UrlLoader;
import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.PackageUtil;
import com.student.ischool.framework.util.StorageSelector;
import com.student.ischool.login.LoginHelper;
import com.student.ischool.login.SinaLoginTask;
import com.student.ischool.socket.ChatClientManager;
import com.student.ischool.utils.Util;
import com.tencent.android.tpush.XGNotifaction;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushNotifactionCallback;
import com.tencent.smtt.sdk.QbSdk;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;

import ren.yale.android.cachewebviewlib.CacheType;
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptor;
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;
import ren.yale.android.cachewebviewlib.config.CacheExtensionConfig;

public class IschoolApplication extends Application {

    private final String TAG = "IschoolApplication";

    /**
     * True only when PackageUtil.isUIProgress reports this process as the UI process; set in
     * onCreate before any helper reads it.
     */
    private boolean mIsUIProcess;

    public void onCreate() {
        AspLog.i(TAG, "call onCreate threadid=" + android.os.Process.myTid());
        super.onCreate();

        // Sends reports stored from earlier runs, before any other setup step and in every
        // process.
        CrashHandler.getInstance(getApplicationContext()).sendPreviousReportsToServer();

        // Must precede initX5Webview, initCacheWebview and initPush, which return early or skip
        // registration when this is false.
        if (!PackageUtil.isUIProgress(this)) {
            mIsUIProcess = false;
        } else {
            mIsUIProcess = true;
        }

        AspLog.v(TAG, "current proccess name = " + PackageUtil.getCurrentProgressName(this));

        // The returned instance is not used here; only the call's side effects matter.
        LoginHelper.getInstance(this);

        initX5Webview();

        initCacheWebview();

        // Image downloads for GlideUrl now go through the same OkHttp client UrlLoader exposes as
        // its internal client.
        Glide.get(this).getRegistry().replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(UrlLoader.getInstance(this).getInternalClient()));
        /**
         * 初始化SDK
         */
        WbSdk.install(this, new AuthInfo(this, SinaLoginTask.CONSUMER_KEY, SinaLoginTask.REDIRECT_URL, "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));

        //推送
        initPush();

        // Code reading NetRequestGlobal.BASEURL sees the mode-specific value only after this call.
        setMode();

        if (mIsUIProcess) {
            ChatClientManager.getInstance(IschoolApplication.this);
        }
    }

    private void setMode() {

        // Each of the three known modes maps to its own base URL constant; any other value leaves
        // BASEURL unchanged.
        switch (Util.getMode(this)) {

            case TEST:
                NetRequestGlobal.BASEURL = NetRequestGlobal.BASEURL_TEST;
                break;

            case ONLINE:
                NetRequestGlobal.BASEURL = NetRequestGlobal.BASEURL_ONLINE;
                break;

            case PRE_ONLINE:
                NetRequestGlobal.BASEURL = NetRequestGlobal.BASEURL_PREONLINE;
                break;
        }
    }

    /**
     * Walks every field declared on Build; field.get(null) passes no instance, so it reads static
     * values, and a field that throws is logged while the loop goes on.
     */
    private void printDeviceInfo() {
        Field[] fields = Build.class.getDeclaredFields();
        AspLog.v(TAG, "-------------DEVICE_INFO-------------\n");
        // 通过Build类的反射机制获取BUILD所有信息
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                AspLog.d(TAG, field.getName() + " : " + field.get(null));
            } catch (Exception e) {
                AspLog.e(TAG, "Error while collect crash info", e);
            }
        }
    }

    private void initX5Webview() {
        if (!mIsUIProcess) {
            return;
        }
        // Only logs whether the X5 view finished initializing; core-init completion is ignored.
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean result) {
                Log.d("app", " onViewInitFinished is " + result);
            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        QbSdk.initX5Environment(getApplicationContext(), cb);
    }

    /**
     * *******************************************************************缓存*******************************************************************
     **/

    private void initCacheWebview() {
        if (!mIsUIProcess) {
            return;
        }
        WebViewCacheInterceptor.Builder builder = new WebViewCacheInterceptor.Builder(this);
        // Cache holds up to 1024*1024*1024 bytes, 1 GiB, in the directory StorageSelector picks,
        // with 20-second connect and read timeouts and assets read from the static folder.
        builder.setCachePath(new File(StorageSelector.getInstance().getCacheDirectory()))
                .setCacheSize(1024L * 1024 * 1024)
                .setConnectTimeoutSecond(20)
                .setReadTimeoutSecond(20)
                .isAssetsSuffixMod(false)
                .setDebug(true)
                .setAssetsDir("static")
                .setCacheType(CacheType.NORMAL);
        CacheExtensionConfig config = new MyCacheExtensionConfig();
        // Removes html from the extensions MyCacheExtensionConfig starts with, before the config
        // reaches the builder.
        config.removeExtension("html");
        builder.setCacheExtensionConfig(config);
        // init must run before initAssetsData so the singleton is configured with this builder
        // first.
        WebViewCacheInterceptorInst.getInstance().init(builder);
        WebViewCacheInterceptorInst.getInstance().initAssetsData();
    }

    private void initPush() {
        // Debug logging is enabled in every process; only the steps below are limited to the UI
        // process.
        XGPushConfig.enableDebug(this, true);
        if(mIsUIProcess) {
            AspLog.v(TAG, "initpush");
            XGPushManager.createNotificationChannel(this, "1", "pushchannel", true, true, true, null);
            // The register result reaches receiver/MessageReceiver.onRegisterResult.
            XGPushManager.registerPush(this);
            // Every notification reaching this callback is logged and then shown with doNotify.
            XGPushManager.setNotifactionCallback(new XGPushNotifactionCallback() {
                /**
                * 收到通知的回调
                * @param notification 通知实体类
                */
                @Override
                public void handleNotify(XGNotifaction notification) {
                    AspLog.i(TAG, "处理信鸽通知：" + notification);
                    // 获取标题、内容、自定义内容
                    notification.getTitle();
                    notification.getContent();
                    notification.getCustomContent();

                    // 弹出通知
                    notification.doNotify();
                }
            });
        }
    }
}
