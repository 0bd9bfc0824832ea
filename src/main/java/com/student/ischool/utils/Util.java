/*
 * Static helpers for the app: masking phone numbers; a launch counter, an environment mode and a
 * guide flag kept in the "com.ischool.perf" shared preferences; blanking cookies in the web view's
 * cookie store; reading a value from a cookie string; saving and loading objects as JSON files;
 * and turning a content or file URI, or a prefixed path, into a plain file path. Each preference
 * helper opens the same file in the mode IschoolUtil.getMODE_MULTI_PROCESS returns and writes with
 * commit, so the value is written synchronously. LocalImageManager uses getRealPathFromUri to
 * resolve picker and camera results.
 */
package com.student.ischool.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.student.ischool.framework.json.JsonObjectReader;
import com.student.ischool.framework.json.JsonObjectWriter;
import com.student.ischool.framework.json.JsonReader;
import com.student.ischool.framework.loader.UrlLoader;
import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.IschoolUtil;
import com.tencent.smtt.sdk.CookieManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class Util {
    public static final String TAG = "Util";

    /**
     * Stored by ordinal, so the declaration order fixes both the saved values and the cycle
     * setMode follows.
     */
    public static enum MODE {
        ONLINE,
        PRE_ONLINE,
        TEST;
    }

    /**
     * Replaces the characters at indexes 2 to 5 with four asterisks and keeps the length, e.g.
     * "12345678901" becomes "12****78901"; empty strings and strings shorter than 7 are returned
     * unchanged.
     */
    public static String encrymobile(String mobile) {
        if (!IschoolUtil.isEmpty(mobile) && mobile.length() >= 7) {
            mobile = mobile.substring(0, 2) + "****" + mobile.substring(6);
        }

        return mobile;
    }

    /**
     * Returns 1 when nothing is stored yet; the value is kept as an int and widened to long.
     */
    public static long getLaunchCount(Context context){
        SharedPreferences preferences = context.getSharedPreferences( "com.ischool.perf",
                IschoolUtil.getMODE_MULTI_PROCESS());
        return preferences.getInt("launchcount", 1);
    }

    /**
     * Stores the current count plus one, so the first call stores 2.
     */
    public static void setLaunchCount(Context context) {
        SharedPreferences preferences = context.getSharedPreferences( "com.ischool.perf",
                IschoolUtil.getMODE_MULTI_PROCESS());
        preferences.edit().putInt("launchcount", (int) getLaunchCount(context) + 1).commit();
    }

    /**
     * Advances to the next mode and wraps around: ONLINE to PRE_ONLINE, PRE_ONLINE to TEST, TEST
     * to ONLINE; the new mode is both saved and returned.
     */
    public static MODE setMode(Context context){
        SharedPreferences preferences = context.getSharedPreferences( "com.ischool.perf",
                IschoolUtil.getMODE_MULTI_PROCESS());
        MODE oldmode = getMode(context);
        int mode;
        if(oldmode.ordinal() == MODE.values().length - 1){
            mode = MODE.values()[0].ordinal();
        }else{
            mode = oldmode.ordinal() + 1;
        }
        preferences.edit().putInt("mode", mode).commit();
        return MODE.values()[mode];
    }

    /**
     * The stored int indexes MODE.values() directly, so it must lie between 0 and 2; when unset
     * the mode is ONLINE.
     */
    public static MODE getMode(Context context){
        SharedPreferences preferences = context.getSharedPreferences("com.ischool.perf",
                IschoolUtil.getMODE_MULTI_PROCESS());
        return MODE.values()[preferences.getInt("mode", 0)];
    }

    public static void saveInterestGuideIsShow(Context context,boolean states){
        SharedPreferences preferences = context.getSharedPreferences( "com.ischool.perf",
                IschoolUtil.getMODE_MULTI_PROCESS());
        preferences.edit().putBoolean("interest_guide", states).commit();
    }

    /**
     * False until saveInterestGuideIsShow has stored a value.
     */
    public static boolean getInterestGuideIsShow(Context context){
        SharedPreferences preferences = context.getSharedPreferences( "com.ischool.perf",
                IschoolUtil.getMODE_MULTI_PROCESS());
        return preferences.getBoolean("interest_guide", false);
    }

    /**
     * Writes a cookie with an empty value for key, with the given domain and path, under the URL
     * pkey; cookies are accepted first so the write is taken.
     */
    public static void removeWebCookieByKey(final String pkey,final String key,final String domain,final String path){
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        StringBuffer sb = new StringBuffer();
        sb.append(key + "=;");
        sb.append("domain=" + domain + ";");
        sb.append("path=" + path + ";");
        cookieManager.setCookie(pkey, sb.toString());
    }

    /**
     * Takes the cookies OkHttp's cookie jar would send to pkey and, for each one with a non-empty
     * name and value other than "localcity", writes an empty value for that name into the web
     * view's cookie store.
     */
    public static void removeClientCookie(Context c, String pkey) {
        for (Cookie cc : UrlLoader.getInstance(c).getCookieJar().loadForRequest(HttpUrl.parse(pkey))) {
            String key0 = cc.name();
            String value0 = cc.value();
            if (TextUtils.isEmpty(key0)) {
                continue;
            }

            if ("localcity".equals(key0)) {
                continue;
            }

            if (TextUtils.isEmpty(value0)) {
                continue;
            }
            StringBuffer sb = new StringBuffer();
            sb.append(key0 + "=;");
            // Domain and path are fixed here, so only web cookies under that domain with path "/"
            // are overwritten.
            sb.append("domain=app.example;");
            sb.append("path=/;");
            CookieManager.getInstance().setCookie(pkey, sb.toString());
        }
    }

    /**
     * Splits on ";" and then on "=", e.g. "a=1; b=2" with name "b" returns "2"; an empty input
     * returns "" while an absent name returns null.
     */
    public static String parseCookieStr(String cookieStr, String name) {
        if (!IschoolUtil.isEmpty(cookieStr)) {
            String[] cookieStrs = cookieStr.split(";");
            Map<String, String> cookies = new HashMap<String, String>();
            for (String c : cookieStrs) {
                String[] ck = c.split("=");
                // Only parts with exactly one "=" are kept, so a value containing "=" is dropped;
                // names are trimmed, values are not, and a later duplicate replaces an earlier
                // one.
                if (ck.length == 2) {
                    cookies.put(ck[0].trim(), ck[1]);
                }

            }

            return cookies.get(name);

        } else {
            return "";
        }
    }

    /**
     * Any error while deleting is swallowed, so callers get no sign of failure.
     */
    public static void deletefile(String filePath) {
        try {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {

        }

    }

    /**
     * Creates missing parent directories and replaces any existing file with the JSON form of the
     * object written by JsonObjectWriter.
     */
    public static void saveObject(Object object, String filePath) {
        File file = new File(filePath);
        File parentFile = file.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream os = null;
        try {
            AspLog.i(TAG, "saveObject path=" + filePath);
            file.createNewFile();
            os = new FileOutputStream(file);
            JsonObjectWriter out = new JsonObjectWriter(os);
            out.writeObject(object);
            os.flush();
            out.close();
        } catch (Exception e) {
            AspLog.i(TAG, "saveObject path=" + filePath + " fail,reason="
                    + e);
            // On any failure the partly written file is removed, so a later read does not find
            // half an object.
            file.delete();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Fills the given object in place from the JSON file at path; errors are logged and not
     * thrown.
     */
    public static void readJsonFromFile(Object messageLite, String path) {
        FileInputStream in = null;
        InputStreamReader reader = null;

        JsonReader jsonreader = null;

        try {
            in = new FileInputStream(path);

            reader = new InputStreamReader(in, "UTF-8");

            jsonreader = new JsonReader(reader);

            JsonObjectReader out = new JsonObjectReader(jsonreader);

            out.readObject(messageLite);
        } catch (Exception e) {
            AspLog.e(TAG, "readJsonFromFile error.", e);
        } finally {
            // Readers are closed from the outermost wrapper down to the file stream, each in its
            // own try so one failure does not skip the rest.
            if (jsonreader != null) {
                try {
                    jsonreader.close();
                } catch (IOException e) {
                    AspLog.e(TAG, "readJsonFromFile error.", e);
                }
            }

            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    AspLog.e(TAG, "readJsonFromFile error.", e);
                }
            }

            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    AspLog.e(TAG, "readJsonFromFile error.", e);
                }
            }
        }
    }

    /**
     * 根据Uri获取文件路径
     *
     * @param context
     * @param contentUri 文件Uri
     * @return
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        // Returns "" for schemes other than content and file, and when a content query fails.
        String result = "";
        if ("content".equals(contentUri.getScheme())) {
            Cursor cursor = null;
            try {
                AspLog.i(TAG, "getRealPathFromUri: " + contentUri);
                String[] proj = {MediaStore.Images.Media.DATA};
                cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
                // Only the first row's DATA column is used.
                if (cursor != null && cursor.getColumnCount() > 0) {
                    cursor.moveToFirst();
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    result = cursor.getString(column_index);
                    AspLog.i(TAG, "getRealPathFromUri: column_index=" + column_index + ", path=" + result);
                } else {
                    AspLog.w(TAG, "getRealPathFromUri: invalid cursor=" + cursor + ", contentUri=" + contentUri);
                }
            } catch (Exception e) {
                AspLog.e(TAG, "getRealPathFromUri failed: " + e + ", contentUri=" + contentUri, e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if ("file".equalsIgnoreCase(contentUri.getScheme())) {
            // A file URI needs no query; its path is the file path.
            result = contentUri.getPath();
        }
        return result;
    }

    public static String getPurePath(String path) {
        if (path != null) {
            if (path.startsWith("img://")) {
                return path.replaceFirst("img://", "");
            } else if (path.startsWith("video://")) {
                return path.replaceFirst("video://", "");
            }
        }
        return "";
    }
}
