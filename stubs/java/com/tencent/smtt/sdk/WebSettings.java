// Stand-in for the Tencent X5 WebView SDK (com.tencent.smtt), which no registry serves: X5's WebSettings, here a view of the system WebView's settings.
package com.tencent.smtt.sdk;

/**
 * Settings of an X5 {@link WebView}. Without the X5 core every setting goes to the system
 * WebView's own settings; the nested types and constants (LayoutAlgorithm, PluginState,
 * LOAD_*) are the platform's.
 */
@SuppressWarnings("deprecation")
public class WebSettings extends android.webkit.WebSettings {
    private final android.webkit.WebSettings mSystem;

    WebSettings(android.webkit.WebSettings system) {
        mSystem = system;
    }

    boolean wraps(android.webkit.WebSettings system) {
        return mSystem == system;
    }

    @Override public void setNavDump(boolean a0) { mSystem.setNavDump(a0); }
    @Override public boolean getNavDump() { return mSystem.getNavDump(); }
    @Override public void setSupportZoom(boolean a0) { mSystem.setSupportZoom(a0); }
    @Override public boolean supportZoom() { return mSystem.supportZoom(); }
    @Override public void setMediaPlaybackRequiresUserGesture(boolean a0) { mSystem.setMediaPlaybackRequiresUserGesture(a0); }
    @Override public boolean getMediaPlaybackRequiresUserGesture() { return mSystem.getMediaPlaybackRequiresUserGesture(); }
    @Override public void setBuiltInZoomControls(boolean a0) { mSystem.setBuiltInZoomControls(a0); }
    @Override public boolean getBuiltInZoomControls() { return mSystem.getBuiltInZoomControls(); }
    @Override public void setDisplayZoomControls(boolean a0) { mSystem.setDisplayZoomControls(a0); }
    @Override public boolean getDisplayZoomControls() { return mSystem.getDisplayZoomControls(); }
    @Override public void setAllowFileAccess(boolean a0) { mSystem.setAllowFileAccess(a0); }
    @Override public boolean getAllowFileAccess() { return mSystem.getAllowFileAccess(); }
    @Override public void setAllowContentAccess(boolean a0) { mSystem.setAllowContentAccess(a0); }
    @Override public boolean getAllowContentAccess() { return mSystem.getAllowContentAccess(); }
    @Override public void setLoadWithOverviewMode(boolean a0) { mSystem.setLoadWithOverviewMode(a0); }
    @Override public boolean getLoadWithOverviewMode() { return mSystem.getLoadWithOverviewMode(); }
    @Override public void setEnableSmoothTransition(boolean a0) { mSystem.setEnableSmoothTransition(a0); }
    @Override public boolean enableSmoothTransition() { return mSystem.enableSmoothTransition(); }
    @Override public void setUseWebViewBackgroundForOverscrollBackground(boolean a0) { mSystem.setUseWebViewBackgroundForOverscrollBackground(a0); }
    @Override public boolean getUseWebViewBackgroundForOverscrollBackground() { return mSystem.getUseWebViewBackgroundForOverscrollBackground(); }
    @Override public void setSaveFormData(boolean a0) { mSystem.setSaveFormData(a0); }
    @Override public boolean getSaveFormData() { return mSystem.getSaveFormData(); }
    @Override public void setSavePassword(boolean a0) { mSystem.setSavePassword(a0); }
    @Override public boolean getSavePassword() { return mSystem.getSavePassword(); }
    @Override public void setTextZoom(int a0) { mSystem.setTextZoom(a0); }
    @Override public int getTextZoom() { return mSystem.getTextZoom(); }
    @Override public void setAcceptThirdPartyCookies(boolean a0) { mSystem.setAcceptThirdPartyCookies(a0); }
    @Override public boolean getAcceptThirdPartyCookies() { return mSystem.getAcceptThirdPartyCookies(); }
    @Override public void setTextSize(android.webkit.WebSettings.TextSize a0) { mSystem.setTextSize(a0); }
    @Override public android.webkit.WebSettings.TextSize getTextSize() { return mSystem.getTextSize(); }
    @Override public void setDefaultZoom(android.webkit.WebSettings.ZoomDensity a0) { mSystem.setDefaultZoom(a0); }
    @Override public android.webkit.WebSettings.ZoomDensity getDefaultZoom() { return mSystem.getDefaultZoom(); }
    @Override public void setLightTouchEnabled(boolean a0) { mSystem.setLightTouchEnabled(a0); }
    @Override public boolean getLightTouchEnabled() { return mSystem.getLightTouchEnabled(); }
    @Override public void setUseDoubleTree(boolean a0) { mSystem.setUseDoubleTree(a0); }
    @Override public boolean getUseDoubleTree() { return mSystem.getUseDoubleTree(); }
    @Override public void setUserAgent(int a0) { mSystem.setUserAgent(a0); }
    @Override public int getUserAgent() { return mSystem.getUserAgent(); }
    @Override public void setUseWideViewPort(boolean a0) { mSystem.setUseWideViewPort(a0); }
    @Override public boolean getUseWideViewPort() { return mSystem.getUseWideViewPort(); }
    @Override public void setSupportMultipleWindows(boolean a0) { mSystem.setSupportMultipleWindows(a0); }
    @Override public boolean supportMultipleWindows() { return mSystem.supportMultipleWindows(); }
    @Override public void setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm a0) { mSystem.setLayoutAlgorithm(a0); }
    @Override public android.webkit.WebSettings.LayoutAlgorithm getLayoutAlgorithm() { return mSystem.getLayoutAlgorithm(); }
    @Override public void setStandardFontFamily(java.lang.String a0) { mSystem.setStandardFontFamily(a0); }
    @Override public java.lang.String getStandardFontFamily() { return mSystem.getStandardFontFamily(); }
    @Override public void setFixedFontFamily(java.lang.String a0) { mSystem.setFixedFontFamily(a0); }
    @Override public java.lang.String getFixedFontFamily() { return mSystem.getFixedFontFamily(); }
    @Override public void setSansSerifFontFamily(java.lang.String a0) { mSystem.setSansSerifFontFamily(a0); }
    @Override public java.lang.String getSansSerifFontFamily() { return mSystem.getSansSerifFontFamily(); }
    @Override public void setSerifFontFamily(java.lang.String a0) { mSystem.setSerifFontFamily(a0); }
    @Override public java.lang.String getSerifFontFamily() { return mSystem.getSerifFontFamily(); }
    @Override public void setCursiveFontFamily(java.lang.String a0) { mSystem.setCursiveFontFamily(a0); }
    @Override public java.lang.String getCursiveFontFamily() { return mSystem.getCursiveFontFamily(); }
    @Override public void setFantasyFontFamily(java.lang.String a0) { mSystem.setFantasyFontFamily(a0); }
    @Override public java.lang.String getFantasyFontFamily() { return mSystem.getFantasyFontFamily(); }
    @Override public void setMinimumFontSize(int a0) { mSystem.setMinimumFontSize(a0); }
    @Override public int getMinimumFontSize() { return mSystem.getMinimumFontSize(); }
    @Override public void setMinimumLogicalFontSize(int a0) { mSystem.setMinimumLogicalFontSize(a0); }
    @Override public int getMinimumLogicalFontSize() { return mSystem.getMinimumLogicalFontSize(); }
    @Override public void setDefaultFontSize(int a0) { mSystem.setDefaultFontSize(a0); }
    @Override public int getDefaultFontSize() { return mSystem.getDefaultFontSize(); }
    @Override public void setDefaultFixedFontSize(int a0) { mSystem.setDefaultFixedFontSize(a0); }
    @Override public int getDefaultFixedFontSize() { return mSystem.getDefaultFixedFontSize(); }
    @Override public void setLoadsImagesAutomatically(boolean a0) { mSystem.setLoadsImagesAutomatically(a0); }
    @Override public boolean getLoadsImagesAutomatically() { return mSystem.getLoadsImagesAutomatically(); }
    @Override public void setBlockNetworkImage(boolean a0) { mSystem.setBlockNetworkImage(a0); }
    @Override public boolean getBlockNetworkImage() { return mSystem.getBlockNetworkImage(); }
    @Override public void setBlockNetworkLoads(boolean a0) { mSystem.setBlockNetworkLoads(a0); }
    @Override public boolean getBlockNetworkLoads() { return mSystem.getBlockNetworkLoads(); }
    @Override public void setJavaScriptEnabled(boolean a0) { mSystem.setJavaScriptEnabled(a0); }
    @Override public void setAllowUniversalAccessFromFileURLs(boolean a0) { mSystem.setAllowUniversalAccessFromFileURLs(a0); }
    @Override public void setAllowFileAccessFromFileURLs(boolean a0) { mSystem.setAllowFileAccessFromFileURLs(a0); }
    @Override public void setPluginsEnabled(boolean a0) { mSystem.setPluginsEnabled(a0); }
    @Override public void setPluginState(android.webkit.WebSettings.PluginState a0) { mSystem.setPluginState(a0); }
    @Override public void setPluginsPath(java.lang.String a0) { mSystem.setPluginsPath(a0); }
    @Override public void setDatabasePath(java.lang.String a0) { mSystem.setDatabasePath(a0); }
    @Override public void setGeolocationDatabasePath(java.lang.String a0) { mSystem.setGeolocationDatabasePath(a0); }
    @Override public void setAppCacheEnabled(boolean a0) { mSystem.setAppCacheEnabled(a0); }
    @Override public void setAppCachePath(java.lang.String a0) { mSystem.setAppCachePath(a0); }
    @Override public void setAppCacheMaxSize(long a0) { mSystem.setAppCacheMaxSize(a0); }
    @Override public void setDatabaseEnabled(boolean a0) { mSystem.setDatabaseEnabled(a0); }
    @Override public void setDomStorageEnabled(boolean a0) { mSystem.setDomStorageEnabled(a0); }
    @Override public boolean getDomStorageEnabled() { return mSystem.getDomStorageEnabled(); }
    @Override public java.lang.String getDatabasePath() { return mSystem.getDatabasePath(); }
    @Override public boolean getDatabaseEnabled() { return mSystem.getDatabaseEnabled(); }
    @Override public void setGeolocationEnabled(boolean a0) { mSystem.setGeolocationEnabled(a0); }
    @Override public boolean getJavaScriptEnabled() { return mSystem.getJavaScriptEnabled(); }
    @Override public boolean getAllowUniversalAccessFromFileURLs() { return mSystem.getAllowUniversalAccessFromFileURLs(); }
    @Override public boolean getAllowFileAccessFromFileURLs() { return mSystem.getAllowFileAccessFromFileURLs(); }
    @Override public boolean getPluginsEnabled() { return mSystem.getPluginsEnabled(); }
    @Override public android.webkit.WebSettings.PluginState getPluginState() { return mSystem.getPluginState(); }
    @Override public java.lang.String getPluginsPath() { return mSystem.getPluginsPath(); }
    @Override public void setJavaScriptCanOpenWindowsAutomatically(boolean a0) { mSystem.setJavaScriptCanOpenWindowsAutomatically(a0); }
    @Override public boolean getJavaScriptCanOpenWindowsAutomatically() { return mSystem.getJavaScriptCanOpenWindowsAutomatically(); }
    @Override public void setDefaultTextEncodingName(java.lang.String a0) { mSystem.setDefaultTextEncodingName(a0); }
    @Override public java.lang.String getDefaultTextEncodingName() { return mSystem.getDefaultTextEncodingName(); }
    @Override public void setUserAgentString(java.lang.String a0) { mSystem.setUserAgentString(a0); }
    @Override public java.lang.String getUserAgentString() { return mSystem.getUserAgentString(); }
    @Override public void setNeedInitialFocus(boolean a0) { mSystem.setNeedInitialFocus(a0); }
    @Override public void setRenderPriority(android.webkit.WebSettings.RenderPriority a0) { mSystem.setRenderPriority(a0); }
    @Override public void setCacheMode(int a0) { mSystem.setCacheMode(a0); }
    @Override public int getCacheMode() { return mSystem.getCacheMode(); }
    @Override public void setMixedContentMode(int a0) { mSystem.setMixedContentMode(a0); }
    @Override public int getMixedContentMode() { return mSystem.getMixedContentMode(); }
    @Override public void setVideoOverlayForEmbeddedEncryptedVideoEnabled(boolean a0) { mSystem.setVideoOverlayForEmbeddedEncryptedVideoEnabled(a0); }
    @Override public boolean getVideoOverlayForEmbeddedEncryptedVideoEnabled() { return mSystem.getVideoOverlayForEmbeddedEncryptedVideoEnabled(); }
    @Override public void setOffscreenPreRaster(boolean a0) { mSystem.setOffscreenPreRaster(a0); }
    @Override public boolean getOffscreenPreRaster() { return mSystem.getOffscreenPreRaster(); }
    @Override public void setSafeBrowsingEnabled(boolean a0) { mSystem.setSafeBrowsingEnabled(a0); }
    @Override public boolean getSafeBrowsingEnabled() { return mSystem.getSafeBrowsingEnabled(); }
    @Override public void setForceDark(int a0) { mSystem.setForceDark(a0); }
    @Override public int getForceDark() { return mSystem.getForceDark(); }
    @Override public void setAlgorithmicDarkeningAllowed(boolean a0) { mSystem.setAlgorithmicDarkeningAllowed(a0); }
    @Override public boolean isAlgorithmicDarkeningAllowed() { return mSystem.isAlgorithmicDarkeningAllowed(); }
    @Override public void setDisabledActionModeMenuItems(int a0) { mSystem.setDisabledActionModeMenuItems(a0); }
    @Override public int getDisabledActionModeMenuItems() { return mSystem.getDisabledActionModeMenuItems(); }
}
