// Stand-in for the Tencent X5 WebView SDK (com.tencent.smtt), which no registry serves: X5's DownloadListener, usable wherever the system WebView takes one.
package com.tencent.smtt.sdk;

public interface DownloadListener extends android.webkit.DownloadListener {
    @Override
    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
}
