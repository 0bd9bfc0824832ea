/*
 * Background IntentService that prepares the X5 browser core: each handled intent pre-initialises
 * the core when it reports not yet initialised, then starts X5 environment setup, and the callback
 * logs whether the X5 core loaded.
 */
package com.student.ischool.framework.browser;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.student.ischool.framework.util.AspLog;
import com.tencent.smtt.sdk.QbSdk;

public class XNetService extends IntentService {
    private static String TAG = "XNetService";

    public XNetService() {
        super(TAG);
    }

    public XNetService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        initX5Webview();
    }

    /**
     * The preInit step is skipped once the core reports itself initialised; initX5Environment runs
     * for every intent.
     */
    private void initX5Webview() {
        if (!QbSdk.isTbsCoreInited()) {
            // preinit只需要调用一次
            QbSdk.preInit(getApplicationContext());
        }
        QbSdk.initX5Environment(getApplicationContext(), preInitCallback);
    }

    /**
     * 预加载x5内核
     */
    QbSdk.PreInitCallback preInitCallback = new QbSdk.PreInitCallback() {
        @Override
        public void onViewInitFinished(boolean isX5Core) {
            // x5內核初始化完成的回调， true表x5内核加载成功，否则表加载失败，会自动切换到系统内核。
            AspLog.v(TAG, " onViewInitFinished " + isX5Core);
        }

        @Override
        public void onCoreInitFinished() {
        }
    };
}
