// Stand-in for the Tencent X5 WebView SDK (com.tencent.smtt), which no registry serves: X5's CookieManager, backed by the system WebView's cookie store.
package com.tencent.smtt.sdk;

public class CookieManager {
    private static CookieManager sInstance;

    private CookieManager() {
    }

    public static synchronized CookieManager getInstance() {
        if (sInstance == null) {
            sInstance = new CookieManager();
        }
        return sInstance;
    }

    private static android.webkit.CookieManager system() {
        return android.webkit.CookieManager.getInstance();
    }

    public void setAcceptCookie(boolean accept) {
        system().setAcceptCookie(accept);
    }

    public boolean acceptCookie() {
        return system().acceptCookie();
    }

    public void setCookie(String url, String value) {
        system().setCookie(url, value);
    }

    public String getCookie(String url) {
        return system().getCookie(url);
    }

    public void flush() {
        system().flush();
    }

    @SuppressWarnings("deprecation")
    public void removeAllCookie() {
        system().removeAllCookie();
    }
}
