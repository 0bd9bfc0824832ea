// Stand-in for PersistentCookieJar (com.franmontiel.persistentcookiejar), which only JitPack serves: an OkHttp cookie jar that can be emptied.
package com.franmontiel.persistentcookiejar;

import okhttp3.CookieJar;

public interface ClearableCookieJar extends CookieJar {
    /** Drops the cookies that end with the session (not persisted), keeping the persisted ones. */
    void clearSession();

    /** Drops every cookie, in memory and persisted. */
    void clear();
}
