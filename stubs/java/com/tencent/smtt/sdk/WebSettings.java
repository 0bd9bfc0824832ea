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

    /**
     * Identity test: true only for the very system settings object this wrapper was built around.
     */
    boolean wraps(android.webkit.WebSettings system) {
        return mSystem == system;
    }

    @Override public void setNavDump(boolean value) { mSystem.setNavDump(value); }
    @Override public boolean getNavDump() { return mSystem.getNavDump(); }
    @Override public void setSupportZoom(boolean value) { mSystem.setSupportZoom(value); }
    @Override public boolean supportZoom() { return mSystem.supportZoom(); }
    @Override public void setMediaPlaybackRequiresUserGesture(boolean value) { mSystem.setMediaPlaybackRequiresUserGesture(value); }
    @Override public boolean getMediaPlaybackRequiresUserGesture() { return mSystem.getMediaPlaybackRequiresUserGesture(); }
    @Override public void setBuiltInZoomControls(boolean value) { mSystem.setBuiltInZoomControls(value); }
    @Override public boolean getBuiltInZoomControls() { return mSystem.getBuiltInZoomControls(); }
    @Override public void setDisplayZoomControls(boolean value) { mSystem.setDisplayZoomControls(value); }
    @Override public boolean getDisplayZoomControls() { return mSystem.getDisplayZoomControls(); }
    @Override public void setAllowFileAccess(boolean value) { mSystem.setAllowFileAccess(value); }
    @Override public boolean getAllowFileAccess() { return mSystem.getAllowFileAccess(); }
    @Override public void setAllowContentAccess(boolean value) { mSystem.setAllowContentAccess(value); }
    @Override public boolean getAllowContentAccess() { return mSystem.getAllowContentAccess(); }
    @Override public void setLoadWithOverviewMode(boolean value) { mSystem.setLoadWithOverviewMode(value); }
    @Override public boolean getLoadWithOverviewMode() { return mSystem.getLoadWithOverviewMode(); }
    /**
     * The platform deprecated setEnableSmoothTransition and ignores it, so this setting has no
     * effect here.
     */
    @Override public void setEnableSmoothTransition(boolean value) { mSystem.setEnableSmoothTransition(value); }
    @Override public boolean enableSmoothTransition() { return mSystem.enableSmoothTransition(); }
    @Override public void setUseWebViewBackgroundForOverscrollBackground(boolean value) { mSystem.setUseWebViewBackgroundForOverscrollBackground(value); }
    @Override public boolean getUseWebViewBackgroundForOverscrollBackground() { return mSystem.getUseWebViewBackgroundForOverscrollBackground(); }
    /**
     * From Android 8.0 the platform ignores setSaveFormData and hands form data to the autofill
     * service instead.
     */
    @Override public void setSaveFormData(boolean value) { mSystem.setSaveFormData(value); }
    @Override public boolean getSaveFormData() { return mSystem.getSaveFormData(); }
    @Override public void setSavePassword(boolean value) { mSystem.setSavePassword(value); }
    @Override public boolean getSavePassword() { return mSystem.getSavePassword(); }
    @Override public void setTextZoom(int value) { mSystem.setTextZoom(value); }
    @Override public int getTextZoom() { return mSystem.getTextZoom(); }
    @Override public void setAcceptThirdPartyCookies(boolean value) { mSystem.setAcceptThirdPartyCookies(value); }
    @Override public boolean getAcceptThirdPartyCookies() { return mSystem.getAcceptThirdPartyCookies(); }
    /**
     * The platform turns a TextSize into a text zoom, for example LARGER into 150 percent, the
     * value getTextZoom then reports.
     */
    @Override public void setTextSize(android.webkit.WebSettings.TextSize value) { mSystem.setTextSize(value); }
    @Override public android.webkit.WebSettings.TextSize getTextSize() { return mSystem.getTextSize(); }
    @Override public void setDefaultZoom(android.webkit.WebSettings.ZoomDensity value) { mSystem.setDefaultZoom(value); }
    @Override public android.webkit.WebSettings.ZoomDensity getDefaultZoom() { return mSystem.getDefaultZoom(); }
    /**
     * setLightTouchEnabled is obsolete on the platform and has no effect.
     */
    @Override public void setLightTouchEnabled(boolean value) { mSystem.setLightTouchEnabled(value); }
    @Override public boolean getLightTouchEnabled() { return mSystem.getLightTouchEnabled(); }
    @Override public void setUseDoubleTree(boolean value) { mSystem.setUseDoubleTree(value); }
    @Override public boolean getUseDoubleTree() { return mSystem.getUseDoubleTree(); }
    @Override public void setUserAgent(int value) { mSystem.setUserAgent(value); }
    @Override public int getUserAgent() { return mSystem.getUserAgent(); }
    @Override public void setUseWideViewPort(boolean value) { mSystem.setUseWideViewPort(value); }
    @Override public boolean getUseWideViewPort() { return mSystem.getUseWideViewPort(); }
    @Override public void setSupportMultipleWindows(boolean value) { mSystem.setSupportMultipleWindows(value); }
    @Override public boolean supportMultipleWindows() { return mSystem.supportMultipleWindows(); }
    @Override public void setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm value) { mSystem.setLayoutAlgorithm(value); }
    @Override public android.webkit.WebSettings.LayoutAlgorithm getLayoutAlgorithm() { return mSystem.getLayoutAlgorithm(); }
    @Override public void setStandardFontFamily(java.lang.String value) { mSystem.setStandardFontFamily(value); }
    @Override public java.lang.String getStandardFontFamily() { return mSystem.getStandardFontFamily(); }
    @Override public void setFixedFontFamily(java.lang.String value) { mSystem.setFixedFontFamily(value); }
    @Override public java.lang.String getFixedFontFamily() { return mSystem.getFixedFontFamily(); }
    @Override public void setSansSerifFontFamily(java.lang.String value) { mSystem.setSansSerifFontFamily(value); }
    @Override public java.lang.String getSansSerifFontFamily() { return mSystem.getSansSerifFontFamily(); }
    @Override public void setSerifFontFamily(java.lang.String value) { mSystem.setSerifFontFamily(value); }
    @Override public java.lang.String getSerifFontFamily() { return mSystem.getSerifFontFamily(); }
    @Override public void setCursiveFontFamily(java.lang.String value) { mSystem.setCursiveFontFamily(value); }
    @Override public java.lang.String getCursiveFontFamily() { return mSystem.getCursiveFontFamily(); }
    @Override public void setFantasyFontFamily(java.lang.String value) { mSystem.setFantasyFontFamily(value); }
    @Override public java.lang.String getFantasyFontFamily() { return mSystem.getFantasyFontFamily(); }
    /**
     * The platform pins the minimum font size to the range 1–72.
     */
    @Override public void setMinimumFontSize(int value) { mSystem.setMinimumFontSize(value); }
    @Override public int getMinimumFontSize() { return mSystem.getMinimumFontSize(); }
    @Override public void setMinimumLogicalFontSize(int value) { mSystem.setMinimumLogicalFontSize(value); }
    @Override public int getMinimumLogicalFontSize() { return mSystem.getMinimumLogicalFontSize(); }
    @Override public void setDefaultFontSize(int value) { mSystem.setDefaultFontSize(value); }
    @Override public int getDefaultFontSize() { return mSystem.getDefaultFontSize(); }
    @Override public void setDefaultFixedFontSize(int value) { mSystem.setDefaultFixedFontSize(value); }
    @Override public int getDefaultFixedFontSize() { return mSystem.getDefaultFixedFontSize(); }
    @Override public void setLoadsImagesAutomatically(boolean value) { mSystem.setLoadsImagesAutomatically(value); }
    @Override public boolean getLoadsImagesAutomatically() { return mSystem.getLoadsImagesAutomatically(); }
    @Override public void setBlockNetworkImage(boolean value) { mSystem.setBlockNetworkImage(value); }
    @Override public boolean getBlockNetworkImage() { return mSystem.getBlockNetworkImage(); }
    @Override public void setBlockNetworkLoads(boolean value) { mSystem.setBlockNetworkLoads(value); }
    @Override public boolean getBlockNetworkLoads() { return mSystem.getBlockNetworkLoads(); }
    @Override public void setJavaScriptEnabled(boolean value) { mSystem.setJavaScriptEnabled(value); }
    @Override public void setAllowUniversalAccessFromFileURLs(boolean value) { mSystem.setAllowUniversalAccessFromFileURLs(value); }
    @Override public void setAllowFileAccessFromFileURLs(boolean value) { mSystem.setAllowFileAccessFromFileURLs(value); }
    @Override public void setPluginsEnabled(boolean value) { mSystem.setPluginsEnabled(value); }
    @Override public void setPluginState(android.webkit.WebSettings.PluginState value) { mSystem.setPluginState(value); }
    @Override public void setPluginsPath(java.lang.String value) { mSystem.setPluginsPath(value); }
    /**
     * The platform manages database paths itself; from Android 4.4 this call has no effect.
     */
    @Override public void setDatabasePath(java.lang.String value) { mSystem.setDatabasePath(value); }
    /**
     * Likewise ignored by the platform from Android 7.0 on.
     */
    @Override public void setGeolocationDatabasePath(java.lang.String value) { mSystem.setGeolocationDatabasePath(value); }
    @Override public void setAppCacheEnabled(boolean value) { mSystem.setAppCacheEnabled(value); }
    @Override public void setAppCachePath(java.lang.String value) { mSystem.setAppCachePath(value); }
    @Override public void setAppCacheMaxSize(long value) { mSystem.setAppCacheMaxSize(value); }
    @Override public void setDatabaseEnabled(boolean value) { mSystem.setDatabaseEnabled(value); }
    @Override public void setDomStorageEnabled(boolean value) { mSystem.setDomStorageEnabled(value); }
    @Override public boolean getDomStorageEnabled() { return mSystem.getDomStorageEnabled(); }
    @Override public java.lang.String getDatabasePath() { return mSystem.getDatabasePath(); }
    @Override public boolean getDatabaseEnabled() { return mSystem.getDatabaseEnabled(); }
    @Override public void setGeolocationEnabled(boolean value) { mSystem.setGeolocationEnabled(value); }
    @Override public boolean getJavaScriptEnabled() { return mSystem.getJavaScriptEnabled(); }
    @Override public boolean getAllowUniversalAccessFromFileURLs() { return mSystem.getAllowUniversalAccessFromFileURLs(); }
    @Override public boolean getAllowFileAccessFromFileURLs() { return mSystem.getAllowFileAccessFromFileURLs(); }
    @Override public boolean getPluginsEnabled() { return mSystem.getPluginsEnabled(); }
    @Override public android.webkit.WebSettings.PluginState getPluginState() { return mSystem.getPluginState(); }
    @Override public java.lang.String getPluginsPath() { return mSystem.getPluginsPath(); }
    @Override public void setJavaScriptCanOpenWindowsAutomatically(boolean value) { mSystem.setJavaScriptCanOpenWindowsAutomatically(value); }
    @Override public boolean getJavaScriptCanOpenWindowsAutomatically() { return mSystem.getJavaScriptCanOpenWindowsAutomatically(); }
    @Override public void setDefaultTextEncodingName(java.lang.String value) { mSystem.setDefaultTextEncodingName(value); }
    @Override public java.lang.String getDefaultTextEncodingName() { return mSystem.getDefaultTextEncodingName(); }
    /**
     * A null or empty string makes the platform fall back to its default user agent.
     */
    @Override public void setUserAgentString(java.lang.String value) { mSystem.setUserAgentString(value); }
    @Override public java.lang.String getUserAgentString() { return mSystem.getUserAgentString(); }
    @Override public void setNeedInitialFocus(boolean value) { mSystem.setNeedInitialFocus(value); }
    @Override public void setRenderPriority(android.webkit.WebSettings.RenderPriority value) { mSystem.setRenderPriority(value); }
    @Override public void setCacheMode(int value) { mSystem.setCacheMode(value); }
    @Override public int getCacheMode() { return mSystem.getCacheMode(); }
    @Override public void setMixedContentMode(int value) { mSystem.setMixedContentMode(value); }
    @Override public int getMixedContentMode() { return mSystem.getMixedContentMode(); }
    @Override public void setVideoOverlayForEmbeddedEncryptedVideoEnabled(boolean value) { mSystem.setVideoOverlayForEmbeddedEncryptedVideoEnabled(value); }
    @Override public boolean getVideoOverlayForEmbeddedEncryptedVideoEnabled() { return mSystem.getVideoOverlayForEmbeddedEncryptedVideoEnabled(); }
    @Override public void setOffscreenPreRaster(boolean value) { mSystem.setOffscreenPreRaster(value); }
    @Override public boolean getOffscreenPreRaster() { return mSystem.getOffscreenPreRaster(); }
    @Override public void setSafeBrowsingEnabled(boolean value) { mSystem.setSafeBrowsingEnabled(value); }
    @Override public boolean getSafeBrowsingEnabled() { return mSystem.getSafeBrowsingEnabled(); }
    /**
     * For apps targeting Android 13 or later the platform ignores setForceDark;
     * setAlgorithmicDarkeningAllowed below applies instead.
     */
    @Override public void setForceDark(int value) { mSystem.setForceDark(value); }
    @Override public int getForceDark() { return mSystem.getForceDark(); }
    /**
     * Takes effect only for apps targeting Android 13 or later.
     */
    @Override public void setAlgorithmicDarkeningAllowed(boolean value) { mSystem.setAlgorithmicDarkeningAllowed(value); }
    @Override public boolean isAlgorithmicDarkeningAllowed() { return mSystem.isAlgorithmicDarkeningAllowed(); }
    @Override public void setDisabledActionModeMenuItems(int value) { mSystem.setDisabledActionModeMenuItems(value); }
    @Override public int getDisabledActionModeMenuItems() { return mSystem.getDisabledActionModeMenuItems(); }
}
