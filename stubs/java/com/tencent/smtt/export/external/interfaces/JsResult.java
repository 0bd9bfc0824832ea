// Stand-in for the Tencent X5 WebView SDK (com.tencent.smtt), which no registry serves: X5's answer handle for a JavaScript dialog.
package com.tencent.smtt.export.external.interfaces;

public interface JsResult {
    void cancel();

    void confirm();
}
