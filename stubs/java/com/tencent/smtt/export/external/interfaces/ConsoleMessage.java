// Stand-in for the Tencent X5 WebView SDK (com.tencent.smtt), which no registry serves: X5's console message of a page.
package com.tencent.smtt.export.external.interfaces;

public interface ConsoleMessage {
    enum MessageLevel { TIP, LOG, WARNING, ERROR, DEBUG }

    MessageLevel messageLevel();

    String message();

    String sourceId();

    int lineNumber();
}
