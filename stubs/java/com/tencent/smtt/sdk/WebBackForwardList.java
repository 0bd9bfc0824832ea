// Stand-in for the Tencent X5 WebView SDK (com.tencent.smtt), which no registry serves: X5's WebBackForwardList over the system WebView's history.
package com.tencent.smtt.sdk;

import android.webkit.WebHistoryItem;

public class WebBackForwardList extends android.webkit.WebBackForwardList {
    private final android.webkit.WebBackForwardList mSystem;

    WebBackForwardList(android.webkit.WebBackForwardList system) {
        mSystem = system;
    }

    @Override
    public WebHistoryItem getCurrentItem() {
        return mSystem.getCurrentItem();
    }

    @Override
    public int getCurrentIndex() {
        return mSystem.getCurrentIndex();
    }

    @Override
    public WebHistoryItem getItemAtIndex(int index) {
        return mSystem.getItemAtIndex(index);
    }

    @Override
    public int getSize() {
        return mSystem.getSize();
    }

    @Override
    protected WebBackForwardList clone() {
        return new WebBackForwardList(mSystem);
    }
}
