// Stand-in for the Tencent X5 WebView SDK (com.tencent.smtt), which no registry serves: X5's error of a resource load.
package com.tencent.smtt.export.external.interfaces;

public abstract class WebResourceError {
    public abstract int getErrorCode();

    public abstract CharSequence getDescription();
}
