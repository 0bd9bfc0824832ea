// Stand-in for PersistentCookieJar (com.franmontiel.persistentcookiejar), which only JitPack serves: a CookieCache over a set of cookies, one per name, domain and path.
package com.franmontiel.persistentcookiejar.cache;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import okhttp3.Cookie;

public class SetCookieCache implements CookieCache {
    /**
     * Cookies iterate in the order they were added here, and a replaced cookie moves to the end,
     * whereas the library's SetCookieCache keeps them in a HashSet with no set order.
     */
    private final Set<IdentifiableCookie> cookies = new LinkedHashSet<>();

    public SetCookieCache() {
    }

    @Override
    public void addAll(Collection<Cookie> newCookies) {
        for (Cookie cookie : newCookies) {
            IdentifiableCookie identifiable = new IdentifiableCookie(cookie);
            cookies.remove(identifiable);
            cookies.add(identifiable);
        }
    }

    @Override
    public void clear() {
        cookies.clear();
    }

    @Override
    public Iterator<Cookie> iterator() {
        final Iterator<IdentifiableCookie> it = cookies.iterator();
        return new Iterator<Cookie>() {
            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public Cookie next() {
                return it.next().getCookie();
            }

            @Override
            public void remove() {
                it.remove();
            }
        };
    }
}
