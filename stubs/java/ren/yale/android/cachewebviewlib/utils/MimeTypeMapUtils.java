// Stand-in for CacheWebView (ren.yale.android.cachewebviewlib), which no registry serves: MIME type of a URL from its file extension.
package ren.yale.android.cachewebviewlib.utils;

import android.webkit.MimeTypeMap;

import java.net.URLConnection;
import java.util.Locale;

public class MimeTypeMapUtils {

    /** The extension of the URL's last path part (query and fragment left out), lower case, or "". */
    public static String getFileExtensionFromUrl(String url) {
        if (url == null) {
            return "";
        }
        int cut = url.indexOf('#');
        if (cut >= 0) {
            url = url.substring(0, cut);
        }
        cut = url.indexOf('?');
        if (cut >= 0) {
            url = url.substring(0, cut);
        }
        String name = url.substring(url.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot + 1).toLowerCase(Locale.US) : "";
    }

    /** The MIME type for the URL's extension, or null when it is not known. */
    public static String getMimeTypeFromUrl(String url) {
        String extension = getFileExtensionFromUrl(url);
        if (extension.isEmpty()) {
            return null;
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (type == null) {
            type = URLConnection.guessContentTypeFromName("file." + extension);
        }
        return type;
    }
}
