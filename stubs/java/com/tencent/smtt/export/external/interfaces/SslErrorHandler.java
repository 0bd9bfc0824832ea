// Stand-in for the Tencent X5 WebView SDK (com.tencent.smtt), which no registry serves: X5's handler that lets a page with an SSL error go on or stop.
package com.tencent.smtt.export.external.interfaces;

public interface SslErrorHandler {
    void proceed();

    void cancel();
}
