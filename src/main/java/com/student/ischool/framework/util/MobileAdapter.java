/*
 * Builds and caches a user-agent string for this app from the SDK level, the screen size in
 * pixels, the fixed client version, a device token and the brand. getInstance lazily creates one
 * shared instance, whose constructor reads model and brand from Build once. getUA builds the
 * string on its first call and returns the cached copy afterwards. When the device token is still
 * empty it calls initOSUAInMainThread, which reuses a token saved through IschoolUtil or reads a
 * WebView user agent, picks a device segment out of its parenthesised section and saves the
 * result.
 */
package com.student.ischool.framework.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MobileAdapter {
    private final static String ALI_GENERAL = " Android Mobile";
    public static final String TAG = "MobileAdapter";

    public static final String MMVER_GENERAL = "4.0.8";
    private final static String MMAPP_GENERAL = "ISchool_Android";

    /**
     * Client version string used in the UA
     */
    private final static String MMVER = MMAPP_GENERAL + MMVER_GENERAL + ALI_GENERAL;

    /**
     * Android Version
     */
    private int mVersion;
    /**
     * user-agent
     */
    private String mUserAgent;

    /**
     * Device token taken from the WebView user agent and persisted through IschoolUtil; empty
     * means it is not resolved yet.
     */
    private String mOsUA;

    private static MobileAdapter mInstance;

    /**
     * Device Model
     */
    private String mDeviceModel;

    private String mDeviceBrand;

    private static String getDateStamp() {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
        return sdf.format(new Date());
    }

    public static MobileAdapter getInstance() {
        // Holding the class lock makes the null check and the creation one step, so concurrent
        // first callers share a single instance.
        synchronized (MobileAdapter.class) {
            if (mInstance == null) {
                mInstance = new MobileAdapter();
            }
            return mInstance;
        }
    }

    public int getVersion() {
        return mVersion;
    }

    public String getUA(Context context) {
        // Once built, the string is never rebuilt, so a later change in screen size or orientation
        // does not show up in it.
        if (!TextUtils.isEmpty(mUserAgent)) {
            return mUserAgent;
        }

        int screenWidth = 0;
        int screenHeight = 0;
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        if (TextUtils.isEmpty(mOsUA)) {
            initOSUAInMainThread(context);
        }
        String osUA = mOsUA;
        // Example: SDK 30 on a 1080x2340 screen with token SM-G991B and brand samsung gives
        // "android-30-1080x2340-ISchool_Android4.0.8 Android Mobile-SM-G991B-samsung".
        mUserAgent = "android-" + mVersion + "-" + screenWidth + "x" + screenHeight + "-" + MMVER;
        if (!TextUtils.isEmpty(osUA)) {
            mUserAgent += "-" + osUA;
        } else if (!TextUtils.isEmpty(mDeviceModel)) {
            mUserAgent += "-" + mDeviceModel;
        } else {
            mUserAgent += "-UNKNOWN";
        }
        if (!TextUtils.isEmpty(mDeviceBrand)) {
            // The brand is appended in its original case, unlike the uppercased model.
            mUserAgent += "-" + mDeviceBrand;
        }
        return mUserAgent;
    }

    public void initOSUAInMainThread(Context context) {
        if (!TextUtils.isEmpty(mOsUA)) {
            return;
        }

        // A value saved on an earlier run skips all WebView work.
        final String savedOsUA = IschoolUtil.getSavedOSUA(context);
        if (!TextUtils.isEmpty(savedOsUA)) {
            mOsUA = savedOsUA;
            return;
        }

        final StringBuilder webviewUa = new StringBuilder();
        try {
            // Below API 15, WebSettings is built by reflection with a null WebView. From 17 on,
            // the static default agent is used. Levels 15 and 16 fall straight through to the
            // WebView fallback.
            if (mVersion < 15) {
                try {
                    WebSettings settings = (WebSettings) ReflectHelper.newInstance(WebSettings.class, new Class[]{Context.class, WebView.class}, new Object[]{context, null});
                    if (settings != null) {
                        try {
                            webviewUa.append(settings.getUserAgentString());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    AspLog.w(TAG, "getuaRunnable fail, reason=" + e);
                }

            } else if (mVersion >= 17) {
                webviewUa.append(WebSettings.getDefaultUserAgent(context));
                AspLog.i(TAG, "webviewua=" + webviewUa);
            }

            // Used whenever the branch above left nothing. The temporary WebView is destroyed
            // after reading its agent.
            if (webviewUa.length() == 0) {
                WebView wv = new WebView(context);
                webviewUa.append(wv.getSettings().getUserAgentString());
                wv.destroy();
            }
        } catch (Exception e) {
            // A failure leaves the buffer empty or partial, and parsing an empty buffer yields the
            // model.
            AspLog.e(TAG, "getOsUA error,reason=" + e);
        }

        AspLog.d(TAG, "webview ua: " + webviewUa);
        mOsUA = getDeviceOsUaFromWebviewUa(webviewUa.toString());

        if (!TextUtils.isEmpty(mOsUA)) {
            int backslashIndex = mOsUA.indexOf("\\");
            // Cuts at the first backslash only when it is not the first character.
            if (backslashIndex > 0) {
                mOsUA = mOsUA.substring(0, backslashIndex);
            }
        } else {
            // With nothing parsed, the model becomes the token, and that is what gets saved.
            mOsUA = mDeviceModel;
        }

        // Persisted so the saved-value check above answers on the next run.
        IschoolUtil.saveOSUA(context, mOsUA);
        AspLog.d(TAG, "webview osua: " + mOsUA);
    }

    public String getOsUA(Context context) {
        return mOsUA;
    }

    /**
     * Example: "Mozilla/5.0 (Linux; Android 11; SM-G991B Build/RP1A; wv)" splits into four props.
     * With model SM-G991B the third prop matches, and getShortOsUa turns it into "SM-G991B". A
     * non-Mozilla agent such as "Dalvik/2.1.0 (...)" gives "DALVIK".
     */
    private String getDeviceOsUaFromWebviewUa(String webviewUa) {
        if (TextUtils.isEmpty(webviewUa)) {
            return mDeviceModel;
        }
        webviewUa = webviewUa.trim();
        // Non-Mozilla UA: take the part before the first '/'
        if (!webviewUa.startsWith("Mozilla")) {
            AspLog.d(TAG, "!webviewUa.startsWith Mozilla");
            int lastIndex = webviewUa.indexOf('/');
            if (lastIndex > 0) {
                return webviewUa.substring(0, lastIndex).trim().toUpperCase();
            } else {
                return webviewUa.trim().toUpperCase();
            }
        }

        int prefix = webviewUa.indexOf('(');
        int suffix = webviewUa.indexOf(')');
        if (prefix < 0 || suffix < 0) {
            AspLog.d(TAG, "webviewUa not containes ( or )");
            return mDeviceModel;
        }

        String[] props = webviewUa.substring(prefix + 1, suffix).split(";");
        // Also normalizes the field itself to non-null uppercase, so the uppercased props can be
        // matched against it.
        mDeviceModel = mDeviceModel == null ? "" : mDeviceModel.toUpperCase();
        if (mDeviceModel.length() > 0) {

            for (int i = 0; i < props.length; i++) {
                String prop = props[i].toUpperCase();

                if (prop.length() > 0 && prop.contains(mDeviceModel)) {
                    AspLog.d(TAG, "prop[" + prop + "] contains [" + mDeviceModel + "]");
                    return getShortOsUa(props, i);
                }
            }
        }

        // fall back to the fifth prop, or the last one if there are fewer
        if (props.length < 5) {
            // With the four props above and no model match, the last prop " wv" becomes "WV".
            if (props.length < 1) {
                return mDeviceModel;
            }
            return getShortOsUa(props, props.length - 1);
        } else {
            return getShortOsUa(props, 4);
        }
    }

    /**
     * Order of cuts: at '(' when it comes before "Build" or there is no "Build"; otherwise before
     * "Build", then at any '/' before it; otherwise at the first '/'; otherwise the whole trimmed
     * prop. A cut is made only at an index above zero. "Build" is matched case-sensitively on the
     * raw prop.
     */
    private String getShortOsUa(String[] props, int clipIndex) {
        String info = props[clipIndex];
        // chop (
        int firstClipIndex = info.indexOf('(');
        int thirdClipIndex = info.indexOf("Build");
        int fourthClipIndex = info.indexOf('/');
        if (firstClipIndex > 0 && (firstClipIndex < thirdClipIndex || thirdClipIndex < 0)) {
            return info.substring(0, firstClipIndex).trim().toUpperCase();
        } else if (thirdClipIndex > 0) {
            String tmp = info.substring(0, thirdClipIndex).trim().toUpperCase();
            int lastIndex = tmp.indexOf('/');
            return (lastIndex != -1) ? tmp.substring(0, lastIndex).trim().toUpperCase() : tmp;
        } else if (fourthClipIndex > 0) {
            return info.substring(0, fourthClipIndex).trim().toUpperCase();
        } else {
            return info.trim().toUpperCase();
        }
    }

    private MobileAdapter() {

        // SDK holds the API level as a string, parsed here to the int that the branches in
        // initOSUAInMainThread compare.
        mVersion = Integer.parseInt(Build.VERSION.SDK);

        mDeviceModel = Build.MODEL;
        AspLog.d(TAG, "DEVICE_MODEL: " + mDeviceModel);
        if (mDeviceModel == null) {
            mDeviceModel = "";
        }
        // Uppercased once so the contains check against the uppercased props ignores case.
        mDeviceModel = mDeviceModel.toUpperCase();

        mDeviceBrand = Build.BRAND;
        AspLog.d(TAG, "DEVICE_BRAND: " + mDeviceBrand);
        if (mDeviceBrand == null) {
            mDeviceBrand = "";
        }

    }

    /**
     * get client version: ISchool_Android4.0.8 Android Mobile
     */
    public static String getMMVersion() {
        return MMVER;
    }

}
