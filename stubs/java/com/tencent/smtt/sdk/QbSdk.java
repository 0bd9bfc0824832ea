// Stand-in for the Tencent X5 WebView SDK (com.tencent.smtt), which no registry serves: QbSdk answers as a phone without the X5 core, where the system WebView is used.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class QbSdk {

    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5Core);
    }

    private QbSdk() {
    }

    /** The X5 core is never present: pages are shown by the system WebView. */
    public static boolean isTbsCoreInited() {
        return false;
    }

    /** There is no X5 core to load in advance. */
    public static void preInit(Context context) {
    }

    /** Reports, on the main thread, that setup ended with the system WebView (isX5Core false). */
    public static void initX5Environment(Context context, final PreInitCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCoreInitFinished();
                callback.onViewInitFinished(false);
            }
        });
    }
}
