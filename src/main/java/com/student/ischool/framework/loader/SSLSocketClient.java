package com.student.ischool.framework.loader;

import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.internal.tls.OkHostnameVerifier;

/**
 * TLS settings of the loader's client: server certificates are checked by the platform's trust store and
 * host names by OkHttp's verifier.
 */
public class SSLSocketClient {

    public static SSLSocketFactory getSSLSocketFactory() {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, null, new SecureRandom());
            return context.getSocketFactory();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create SSLSocketFactory", e);
        }
    }

    public static HostnameVerifier getHostnameVerifier() {
        return OkHostnameVerifier.INSTANCE;
    }
}
