package com.student.ischool.framework.loader;

import android.content.Context;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.CookieCache;
import com.franmontiel.persistentcookiejar.persistence.CookiePersistor;

/**
 * Cookie jar of UrlLoader's client: cookies are kept in the cache and persistent ones are saved
 * through the persistor, so they survive a restart.
 */
public class MyPersistentCookieJar extends PersistentCookieJar {

    protected final Context mContext;

    public MyPersistentCookieJar(Context context, CookieCache cache, CookiePersistor persistor) {
        super(cache, persistor);
        mContext = context != null ? context.getApplicationContext() : null;
    }
}
