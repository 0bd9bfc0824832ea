// Stand-in for the Tencent X5 WebView SDK (com.tencent.smtt), which no registry serves: X5's SSL error of a page.
package com.tencent.smtt.export.external.interfaces;

import android.net.http.SslCertificate;

public interface SslError {
    SslCertificate getCertificate();

    String getUrl();

    int getPrimaryError();

    boolean hasError(int error);
}
