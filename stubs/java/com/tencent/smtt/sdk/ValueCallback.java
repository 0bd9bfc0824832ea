// Stand-in for the Tencent X5 WebView SDK (com.tencent.smtt), which no registry serves: X5's ValueCallback, usable wherever the system WebView takes one.
package com.tencent.smtt.sdk;

public interface ValueCallback<T> extends android.webkit.ValueCallback<T> {
    @Override
    void onReceiveValue(T value);
}
