package com.student.ischool.framework.loader;

import android.content.Context;
import android.text.TextUtils;

import com.franmontiel.persistentcookiejar.ClearableCookieJar;
import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.MobileAdapter;
import com.student.ischool.model.login.TokenInfo;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.Request;

import org.apache.http.HttpHost;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * Headers of the app's requests: User-Agent, X-Requested-With and, for a logged-in token, the
 * login cookie iSchoolAuth. The cookie goes into the client's cookie jar for the request's host
 * (so it is sent alongside the cookies the server set) and into the handshake headers of
 * makeHttpHead(); it is never put into the builder's headers, which the web views copy for any
 * page.
 */
public class MakeHttpHead extends IMakeHttpHead {

    private static final String TAG = "MakeHttpHead";

    public static final String TOKEN_COOKIE = "iSchoolAuth";

    protected Context mContext;
    protected TokenInfo mTokenInfo;

    /** Url of the request last passed to makeHttpHead(Request.Builder, boolean). */
    private HttpUrl mRequestUrl;

    public MakeHttpHead(Context context, TokenInfo tokenInfo) {
        mContext = context != null ? context.getApplicationContext() : null;
        mTokenInfo = tokenInfo;
    }

    public void updateTokenInfo(TokenInfo tokenInfo) {
        mTokenInfo = tokenInfo;
    }

    @Override
    public void makeHttpHead(Request.Builder builder, boolean flag) {
        try {
            mRequestUrl = builder.build().url();
        } catch (IllegalStateException e) {
            mRequestUrl = null;
        }
        super.makeHttpHead(builder, flag);
    }

    @Override
    public void makeHttpHead(HttpRequestBase hr, boolean flag) {
        super.makeHttpHead(hr, flag);
        hr.setHeader("User-Agent", getUserAgent());
        if (mContext != null) {
            hr.setHeader("X-Requested-With", mContext.getPackageName());
        }
    }

    @Override
    public void makeHttpHead(ClearableCookieJar cookieJar) {
        String token = getToken();
        if (cookieJar == null || mRequestUrl == null || TextUtils.isEmpty(token)) {
            return;
        }
        for (Cookie c : cookieJar.loadForRequest(mRequestUrl)) {
            if (TOKEN_COOKIE.equals(c.name()) && token.equals(c.value())) {
                return;
            }
        }
        Cookie cookie = new Cookie.Builder()
                .name(TOKEN_COOKIE)
                .value(token)
                .hostOnlyDomain(mRequestUrl.host())
                .path("/")
                .build();
        List<Cookie> cookies = new ArrayList<Cookie>();
        cookies.add(cookie);
        cookieJar.saveFromResponse(mRequestUrl, cookies);
    }

    /** Headers for a WebSocket handshake: the same headers plus the login cookie. */
    public Map<String, String> makeHttpHead() {
        Map<String, String> headers = new LinkedHashMap<String, String>();
        headers.put("User-Agent", getUserAgent());
        if (mContext != null) {
            headers.put("X-Requested-With", mContext.getPackageName());
        }
        String cookie = generateCookieStr();
        if (!TextUtils.isEmpty(cookie)) {
            headers.put("Cookie", cookie);
        }
        return headers;
    }

    /** Value of a Cookie header carrying the login token; empty when there is no token. */
    public String generateCookieStr() {
        String token = getToken();
        return TextUtils.isEmpty(token) ? "" : TOKEN_COOKIE + "=" + token;
    }

    /** The HTTP proxy the system would use for url, or null for a direct connection. */
    public HttpHost getProxy(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            List<Proxy> proxies = ProxySelector.getDefault().select(new URI(url));
            for (Proxy p : proxies) {
                if (p.type() == Proxy.Type.HTTP && p.address() instanceof InetSocketAddress) {
                    InetSocketAddress addr = (InetSocketAddress) p.address();
                    return new HttpHost(addr.getHostName(), addr.getPort());
                }
            }
        } catch (Exception e) {
            AspLog.w(TAG, "getProxy fail,url=" + url + ",reason=" + e);
        }
        return null;
    }

    private String getToken() {
        return mTokenInfo != null ? mTokenInfo.mToken : null;
    }

    private String getUserAgent() {
        String ua = mTokenInfo != null ? mTokenInfo.mUA : null;
        if (TextUtils.isEmpty(ua) && mContext != null) {
            ua = MobileAdapter.getInstance().getUA(mContext);
        }
        if (ua == null) {
            return "";
        }
        // header values must be printable ASCII
        StringBuilder sb = new StringBuilder(ua.length());
        for (int i = 0; i < ua.length(); i++) {
            char c = ua.charAt(i);
            if (c >= 0x20 && c < 0x7f) {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
