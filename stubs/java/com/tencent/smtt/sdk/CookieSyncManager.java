// Stand-in for the Tencent X5 WebView SDK (com.tencent.smtt), which no registry serves: X5's CookieSyncManager over the system one.
package com.tencent.smtt.sdk;

import android.content.Context;

/**
 * Only sync is passed on; the system CookieSyncManager also offers startSync, stopSync and
 * resetSync.
 */
@SuppressWarnings("deprecation")
public class CookieSyncManager {
    private static CookieSyncManager sInstance;
    private final android.webkit.CookieSyncManager mSystem;

    private CookieSyncManager(android.webkit.CookieSyncManager system) {
        mSystem = system;
    }

    public static synchronized CookieSyncManager createInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CookieSyncManager(android.webkit.CookieSyncManager.createInstance(context));
        }
        return sInstance;
    }

    public static synchronized CookieSyncManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("CookieSyncManager::createInstance() needs to be called before CookieSyncManager::getInstance()");
        }
        return sInstance;
    }

    public void sync() {
        mSystem.sync();
    }
}
