// Stand-in for PersistentCookieJar (com.franmontiel.persistentcookiejar), which only JitPack serves: a cookie compared by name, domain, path, secure and host-only, so a newer cookie replaces an older one.
package com.franmontiel.persistentcookiejar.cache;

import okhttp3.Cookie;

class IdentifiableCookie {
    private final Cookie cookie;

    IdentifiableCookie(Cookie cookie) {
        this.cookie = cookie;
    }

    Cookie getCookie() {
        return cookie;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof IdentifiableCookie)) {
            return false;
        }
        Cookie that = ((IdentifiableCookie) other).cookie;
        return that.name().equals(cookie.name())
                && that.domain().equals(cookie.domain())
                && that.path().equals(cookie.path())
                && that.secure() == cookie.secure()
                && that.hostOnly() == cookie.hostOnly();
    }

    @Override
    public int hashCode() {
        int hash = 17;
        hash = 31 * hash + cookie.name().hashCode();
        hash = 31 * hash + cookie.domain().hashCode();
        hash = 31 * hash + cookie.path().hashCode();
        hash = 31 * hash + (cookie.secure() ? 0 : 1);
        hash = 31 * hash + (cookie.hostOnly() ? 0 : 1);
        return hash;
    }
}
