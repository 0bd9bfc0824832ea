// Stand-in for the Tencent X5 WebView SDK (com.tencent.smtt), which no registry serves: an X5 WebView without the X5 core, which is the system WebView itself.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;

/**
 * With no X5 core on the phone, X5 shows pages in the system WebView; this class is that
 * WebView. X5's clients are given the system WebView's events through adapters, with this
 * view as their WebView argument.
 */
public class WebView extends android.webkit.WebView {
    private WebSettings mSettings;

    public WebView(Context context) {
        super(context);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The view that shows the page: this view, as there is no X5 core. */
    public View getView() {
        return this;
    }

    /** Null: the X5 extension exists only with the X5 core. */
    public IX5WebViewExtension getX5WebViewExtension() {
        return null;
    }

    @Override
    public WebSettings getSettings() {
        android.webkit.WebSettings system = super.getSettings();
        if (system == null) {
            return null;
        }
        if (mSettings == null || !mSettings.wraps(system)) {
            mSettings = new WebSettings(system);
        }
        return mSettings;
    }

    @Override
    public WebBackForwardList copyBackForwardList() {
        android.webkit.WebBackForwardList system = super.copyBackForwardList();
        return system == null ? null : new WebBackForwardList(system);
    }

    public void setWebViewClient(WebViewClient client) {
        super.setWebViewClient(client == null ? new android.webkit.WebViewClient()
                : new SystemClients.ViewClient(this, client));
    }

    public void setWebChromeClient(WebChromeClient client) {
        super.setWebChromeClient(client == null ? null : new SystemClients.ChromeClient(this, client));
    }
}
