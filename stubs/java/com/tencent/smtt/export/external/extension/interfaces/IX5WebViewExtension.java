// Stand-in for the Tencent X5 WebView SDK (com.tencent.smtt), which no registry serves: extra calls only the X5 core answers (a WebView without that core has none).
package com.tencent.smtt.export.external.extension.interfaces;

import android.os.Bundle;

public interface IX5WebViewExtension {
    Object invokeMiscMethod(String method, Bundle data);
}
