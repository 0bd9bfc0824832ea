/*
 * Pushes an HTTP proxy into Android's WebView on particular platform versions and devices, mostly
 * by reflection into hidden framework classes and fields. Each nested class pairs a check method,
 * based on the platform version, brand or a hidden field, with a fixWebViewProxyBug method, and
 * the caller picks which pair to use. Android44Later also lowers the app's display density around
 * WebView use and restores it later. It keeps the original density in gDpiDensity, which
 * needReduceDensityForWebView must fill before reduceDensityIfNeed or restoreDensity have any
 * effect.
 */
package com.student.ischool.framework.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.WebView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpHost;

/**
 * System dependent bug fix utility.
 *
 */
public final class BugfixUtil {
	
	private static String TAG = "BugfixUtil";
	
	/**
	 * This function set the proxy for the WebView.
	 */
  public static class GenericV4Later {
    public static boolean isV4Later(){
      // True when the version reported by MobileAdapter is 14 or higher.
      return MobileAdapter.getInstance().getVersion() >= 14;
    }
      
    public static void fixWebViewProxyBug(Context context, HttpHost proxy) {
      //notice whether WebView handles this change
      Intent intent = new Intent("android.intent.action.PROXY_CHANGE");
      //construct the ProxyProperties config
      Object proxyobj = null;
      // With a null proxy no ProxyProperties is built, and the intent goes out with no "proxy"
      // extra.
      if(proxy != null){
        proxyobj = ReflectHelper.newInstance(
            "android.net.ProxyProperties",
            new Class[] {String.class, int.class, String.class},
            new Object[] {proxy.getHostName(), proxy.getPort(), null});   
      }
      if(proxyobj != null){
        intent.putExtra("proxy", (Parcelable)proxyobj);
      }
      //use handleProxyBroadcast of android.webkit.WebView to set the proxy
      ReflectHelper.callStaticMethod(
          WebView.class,
          "handleProxyBroadcast", 
          new Class[] {Intent.class}, 
          new Object[] {intent});
    }
  }
  
  public static class GenericV16Later {
    public static boolean isV16Later() {
      return MobileAdapter.getInstance().getVersion() >= 16;
    }

    /**
     * Walks hidden fields from the given WebView to the Java bridge: mProvider, then mWebViewCore,
     * mBrowserFrame and sJavaBridge. It then calls updateProxy on that bridge with a new
     * ProxyProperties(host, port, null). Any missing class, field or method, or a null proxy
     * (proxy.getHostName throws), ends in the catch block and only logs a warning.
     */
    public static void fixWebViewProxyBug(Context context, WebView webView, HttpHost proxy) {
      try {
        AspLog.d(TAG, "GenericV16Later ensureWebViewProxy: "+proxy);
        @SuppressWarnings("rawtypes")
        Class jwcjb = Class.forName("android.webkit.JWebCoreJavaBridge");
        @SuppressWarnings("rawtypes")
        Class[] params = new Class[1];
        params[0] = Class.forName("android.net.ProxyProperties");
        Method updateProxyInstance = jwcjb.getDeclaredMethod("updateProxy", params);

        @SuppressWarnings("rawtypes")
        Class wv = Class.forName("android.webkit.WebView");
        Field mProviderField = wv.getDeclaredField("mProvider");
        // getFieldValueSafely gives null when a read fails, and that null becomes the instance for
        // the next field read down the chain.
        Object mWebViewClassicFieldIntance = getFieldValueSafely(mProviderField, webView);

        Field mWebViewCoreField = Class.forName(
            "android.webkit.WebViewClassic").getDeclaredField("mWebViewCore");
        Object mWebViewCoreFieldIntance = getFieldValueSafely(
            mWebViewCoreField, mWebViewClassicFieldIntance);

        Class<?> wvc = Class.forName("android.webkit.WebViewCore");
        Field mBrowserFrameField = wvc
            .getDeclaredField("mBrowserFrame");
        Object mBrowserFrame = getFieldValueSafely(mBrowserFrameField,
            mWebViewCoreFieldIntance);

        Class<?> bf = Class.forName("android.webkit.BrowserFrame");
        Field sJavaBridgeField = bf.getDeclaredField("sJavaBridge");
        Object sJavaBridge = getFieldValueSafely(sJavaBridgeField,
            mBrowserFrame);

        Class<?> ppclass = Class
            .forName("android.net.ProxyProperties");
        @SuppressWarnings("rawtypes")
        Class[] pparams = new Class[3];
        pparams[0] = String.class;
        pparams[1] = int.class;
        pparams[2] = String.class;
        Constructor<?> ppcont = ppclass.getConstructor(pparams);

        // A proxy of host h and port p becomes ProxyProperties(h, p, null), with the third
        // constructor argument left null.
        updateProxyInstance.invoke(
            sJavaBridge,
            ppcont.newInstance(proxy.getHostName(), proxy.getPort(), null));
      } catch (Exception e) {
        AspLog.w(TAG, "GenericV16Later.fixWebViewProxyBug fail, reason=" + e);
      }
    }
  };

  public static class HtcG6 {
    public static boolean isHtcG6(Object sendQueue) {
      // Detection rests only on ReflectHelper returning a non-null value for flag_proxy_configured
      // on the given sendQueue.
      Object flag_proxy_configured = ReflectHelper.getDeclaredFieldValue(sendQueue, "flag_proxy_configured");
      return flag_proxy_configured != null;
    }
    
    public static void fixWebViewProxyBug(Context context, Object sendQueue) {
      AspLog.i(TAG, "HtcG6 fixWebViewProxyBug ");
      // The field is forced to true on that same sendQueue object; nothing here builds or passes
      // proxy settings.
      ReflectHelper.setDeclaredFieldValue(sendQueue, "flag_proxy_configured", true);
    }
  }
  
  public static class SamsungI9308 {
    public static boolean isSamSungI9308() {
      String getBrand = Build.BRAND;
      String getModel = Build.MODEL;
      AspLog.i(TAG, "Build.BRAND = "+getBrand+" & Build.MODEL = "+getModel);
      boolean result = false;
      // The brand test ignores case and needs a version of at least 14, so for example "Samsung"
      // on version 16 goes on to the method probe.
      if (getBrand.equalsIgnoreCase("samsung") && MobileAdapter.getInstance().getVersion() >= 14) {
        try {
          // Probing for updateProxy(ProxyProperties) on the bridge class makes the result true
          // only where that hidden method exists; a missing ProxyProperties class is logged and
          // leaves the result false.
          if (ReflectHelper.methodSupported("android.webkit.JWebCoreJavaBridge", "updateProxy", new Class[]{Class.forName("android.net.ProxyProperties")})) {
            result = true;
          }
        } catch (ClassNotFoundException e) {
          AspLog.e(TAG, Log.getStackTraceString(e));
        }
      }
      AspLog.d(TAG, "isSamSungI9308 result = "+result);
      return result;
    }
    
    /**
     * Follows the same bridge path as GenericV16Later, except that mWebViewCore is read directly
     * from the WebView instead of through mProvider and WebViewClassic. Failures, a null proxy
     * among them, are logged as errors and do not propagate.
     */
    public static void fixWebViewProxyBug(Context context, WebView webView, HttpHost proxy) {
      try {
        AspLog.d(TAG, "SamsungV4Later ensureWebViewProxy: "+proxy);
        @SuppressWarnings("rawtypes")
        Class jwcjb = Class.forName("android.webkit.JWebCoreJavaBridge");
        @SuppressWarnings("rawtypes")
        Class[] params = new Class[1];
        params[0] = Class.forName("android.net.ProxyProperties");
        Method updateProxyInstance = jwcjb.getDeclaredMethod("updateProxy", params);

        @SuppressWarnings("rawtypes")
        Class wv = Class.forName("android.webkit.WebView");
        @SuppressWarnings("unchecked")
        Field mWebViewCoreField = wv.getDeclaredField("mWebViewCore");
        Object mWebViewCoreFieldIntance = getFieldValueSafely(mWebViewCoreField, webView);

        @SuppressWarnings("rawtypes")
        Field mBrowserFrameField = Class.forName(
            "android.webkit.WebViewCore").getDeclaredField("mBrowserFrame");
        Object mBrowserFrame = getFieldValueSafely(mBrowserFrameField, mWebViewCoreFieldIntance);

        Class<?> bf = Class.forName("android.webkit.BrowserFrame");
        Field sJavaBridgeField = bf.getDeclaredField("sJavaBridge");
        Object sJavaBridge = getFieldValueSafely(sJavaBridgeField, mBrowserFrame);

        Class<?> ppclass = Class.forName("android.net.ProxyProperties");
        @SuppressWarnings("rawtypes")
        Class[] pparams = new Class[3];
        pparams[0] = String.class;
        pparams[1] = int.class;
        pparams[2] = String.class;
        Constructor<?> ppcont = ppclass.getConstructor(pparams);

        updateProxyInstance.invoke(
            sJavaBridge,
            ppcont.newInstance(proxy.getHostName(), proxy.getPort(), null));

      } catch (Exception ex) {
        AspLog.e(TAG, "SamsungI9308.fixWebViewProxyBug fail,reason=" + ex);
      }
    }
  };
  
  /**
   * Opens the field for reading, reads it, then puts the old accessibility flag back. A read that
   * throws is printed and yields null, and the flag is restored in both cases.
   */
  private static Object getFieldValueSafely(Field field, Object classInstance) throws IllegalArgumentException, IllegalAccessException {
    boolean oldAccessibleValue = field.isAccessible();
    field.setAccessible(true);
    Object o = null;
    try{
      o = field.get(classInstance);
    } catch (Exception e) {
      System.out.println("exception = "+e);
    }
    field.setAccessible(oldAccessibleValue);
    return o;
  }
  
  public static class SamsungMultApn {
    /**
     * If sendQueue's mContext belongs to a package other than getLauncherPackageName, a package
     * context for that package is swapped in. A null mContext counts as "", which never matches,
     * so it is always swapped.
     */
    public static void fixWebViewProxyBug(Context context, Object sendQueue){
      Context oldContext = (Context) ReflectHelper.getDeclaredFieldValue(sendQueue, "mContext");
      String packagename = oldContext!=null?oldContext.getPackageName():"";
      AspLog.i(TAG, "SamsungMultApn fixWebViewProxyBug packagename="
        +packagename);
      if (!packagename.equals(getLauncherPackageName(context))) {
        try {
          Context newContext = context.createPackageContext(getLauncherPackageName(context), 0);
          ReflectHelper.setDeclaredFieldValue(sendQueue, "mContext", newContext);
        } catch (PackageManager.NameNotFoundException e) {
          AspLog.w(TAG, "ensureProxyConfig sendQueue.Context=fail!");
          e.printStackTrace();
        }
      }
      // The system property is set on every call, whether or not the context swap above was tried
      // or succeeded.
      System.setProperty("android.com.browser.apn", "cmnet");
    }
    
    public static boolean isMultApnModel() {
      // Unlike isSamSungI9308, the brand test here is case-sensitive, so only the exact "samsung"
      // matches.
      return NetworkManager.isSamsungMulApn() && Build.BRAND.equals("samsung");
    }
    
  }
  
  public static class Android44Later {
    /**
     * The device's default density, filled lazily by needReduceDensityForWebView; 0 means not yet
     * read.
     */
    private static float gDpiDensity = 0f;
    public static boolean isAndroid44Later() {
      return MobileAdapter.getInstance().getVersion() >= 19;
    }
    
    public static void fixWebViewProxyBug(Context context, HttpHost proxy) {
      // A null proxy blanks both host properties but leaves any earlier port properties in place.
      if (proxy == null) {
        System.setProperty("http.proxyHost", "");
        System.setProperty("https.proxyHost", "");
      } else {
        System.setProperty("http.proxyHost", proxy.getHostName());
        System.setProperty("http.proxyPort", Integer.toString(proxy.getPort()));
        System.setProperty("https.proxyHost", proxy.getHostName());
        System.setProperty("https.proxyPort", Integer.toString(proxy.getPort()));
      }
      // deliver a proxy change broadcast directly to the registered ProxyChangeListener receivers
      Context appcontext = context.getApplicationContext();
      // Reaches the receiver registry through Application.mLoadedApk and then
      // LoadedApk.mReceivers, and walks that registry's values and the key set of each value.
      Object mLoadedApk = ReflectHelper.getDeclaredFieldValue(appcontext, "android.app.Application", "mLoadedApk");
      Object receivers = ReflectHelper.getDeclaredFieldValue(mLoadedApk, "android.app.LoadedApk", "mReceivers");
      AspLog.i(TAG, "receivers = "+receivers);
      Collection<?> values = (Collection<?>) ReflectHelper.callMethod(receivers, "values", null, null);
      if (values != null) {
        for (Object receiver : values) {
          Set<?> keys = (Set<?>) ReflectHelper.callMethod(receiver, "keySet", null, null);
          for (Object rec : keys) {
            Class<?> clazz = rec.getClass();
            // Only receivers whose class name contains "ProxyChangeListener$" get a new
            // PROXY_CHANGE intent, delivered through a direct call to onReceive with the
            // application context.
            if (clazz.getName().contains("ProxyChangeListener$")) {
              Intent intent = new Intent("android.intent.action.PROXY_CHANGE");
              Object proxyProperties = null;
              if(proxy != null){
                proxyProperties = ReflectHelper.newInstance(
                    "android.net.ProxyProperties",
                    new Class[] {String.class, int.class, String.class},
                    new Object[] {proxy.getHostName(), proxy.getPort(), null});   
              }
              // With a null proxy the "proxy" extra is added with a null value, unlike
              // GenericV4Later, which leaves the extra out entirely.
              intent.putExtra("proxy", (Parcelable)proxyProperties);
              ReflectHelper.callMethod(rec, "onReceive", 
                new Class[]{Context.class, Intent.class},
                new Object[]{appcontext, intent});
              AspLog.i(TAG, "fixWebViewProxyBug proxy=" + System.getProperty("http.proxyHost") + "," + System.getProperty("http.proxyPort"));
            }
          }
        }
      }
    }
    
    public static boolean needReduceDensityForWebView() {
      boolean result = false;
      if ( isAndroid44Later() ) {
        // The density is read once from DisplayMetrics defaults and then served from the cache; a
        // value of 1.5, for example, gives true, while 1.0 gives false.
        if (gDpiDensity == 0) {
          DisplayMetrics dm = new DisplayMetrics();
          dm.setToDefaults();
          gDpiDensity = dm.density;
        }
        result = gDpiDensity > 1;
      }
      return result;
    }
    
    /**
     * Does nothing when gDpiDensity is still 0, because neither density branch matches, so
     * needReduceDensityForWebView has to run first.
     */
    public static void reduceDensityIfNeed(Context context) {
      if ( isAndroid44Later() ) {
        try {
          String version = android.os.Build.VERSION.RELEASE;
          // Squeezes the release string into one decimal. "4.4.2" gives "4." plus "42", so 4.42 ≤
          // 4.43 and the method goes on; "4.4.4" gives 4.44 and returns. A release with no dot,
          // such as "5", is parsed as is, and any text that does not parse makes the method return
          // without change.
          int c = version.indexOf(".");
          if (c > 0) {
            String v1 = version.substring(0, c+1);
            String v2 = version.substring(c).replace(".", "");
            version = v1 + v2;
            if (Double.parseDouble(version) > (4.43)) return;
          } else {
            if (Double.parseDouble(version) > (4.43)) return;
          }
        } catch (Exception e) {
          return;
        }
        Context appcontext = context.getApplicationContext();
        Resources resources = appcontext.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // A cached density of 2.0 becomes 1.5 here, except on the listed models, where density
        // stays as it is.
        if (gDpiDensity > 1 && gDpiDensity < 3) {
          // for Lenovo A768t, we should set a lager density
          String model = android.os.Build.MODEL;
          if(  model.equals("Lenovo A768t") ||  model.equals("SM-G5308W")|| model.equals("Lenovo Z2t") || model.equals("HUAWEI G621-TL00")){ 
          
          }else{
            metrics.density = gDpiDensity - 0.5f;
           
        }
          // scaledDensity follows density on every path through this branch, the listed models
          // included, so text scales like the rest of the layout.
          metrics.scaledDensity = metrics.density;
        } else if (gDpiDensity >= 3) {
          // At 3.0 or more, one whole step is removed, so 3.0 becomes 2.0.
          metrics.density = gDpiDensity - 1.0f;
          metrics.scaledDensity = metrics.density;
        } 
      }
    }
    
    public static void restoreDensity(Context context) {
      if ( isAndroid44Later() ) {
        Context appcontext = context.getApplicationContext();
        Resources resources = appcontext.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // A reset happens only when the current density is below the cached original, that is,
        // after reduceDensityIfNeed lowered it.
        if (metrics.density < gDpiDensity) {
          int widthPixels = metrics.widthPixels;
          int heightPixels = metrics.heightPixels;
          // setToDefaults brings back the default density but also clears the pixel sizes, so
          // width and height are saved before the call and written back after it.
          metrics.setToDefaults();
          metrics.heightPixels = heightPixels;
          metrics.widthPixels = widthPixels;
        }
      }
    }
  }
  
	/**
	 * Caches the home-screen package name for the life of the process; the first lookup decides
	 * it.
	 */
	private static String sLauncherPackageName = null;

	// Get the launcher name, return "com.android.browser" in the worst case.
	private static String getLauncherPackageName(Context context) {
		if (sLauncherPackageName != null) {
			return sLauncherPackageName;
		}
    PackageManager packageManager = context.getPackageManager();
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_MAIN);
    intent.addCategory(Intent.CATEGORY_HOME);
    // The first HOME activity with non-null activityInfo supplies the package name, and entries
    // without activityInfo are skipped.
    List<ResolveInfo> localList = packageManager.queryIntentActivities(intent, 0);
    if (localList != null) {
        Iterator<ResolveInfo> localIterator = localList.iterator();
        while (localIterator.hasNext()) {
            ResolveInfo resolveInfo = localIterator.next();
            if (resolveInfo.activityInfo == null) {
                continue;
            }
            sLauncherPackageName = resolveInfo.activityInfo.packageName;
            break;
        }
    }
    // The fallback is stored in the cache too, so later calls never query the package manager
    // again.
    if (sLauncherPackageName == null) {
        sLauncherPackageName = "com.android.browser";
    }
    return sLauncherPackageName;
	}
}
