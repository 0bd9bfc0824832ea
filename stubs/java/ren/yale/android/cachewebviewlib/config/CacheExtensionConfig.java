// Stand-in for CacheWebView (ren.yale.android.cachewebviewlib), which no registry serves: the file extensions the WebView cache may store.
package ren.yale.android.cachewebviewlib.config;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class CacheExtensionConfig {
    private static final String[] STATIC = {"html", "htm", "js", "ico", "css", "png", "jpg", "jpeg", "gif", "bmp",
            "ttf", "woff", "woff2", "otf", "eot", "svg", "xml", "swf", "txt", "text", "conf", "webp"};
    private static final String[] MEDIA = {"mp4", "mp3", "ogg", "avi", "wmv", "flv", "rmvb", "3gp"};

    private final Set<String> mStatic = new HashSet<>();
    private final Set<String> mMedia = new HashSet<>();

    public CacheExtensionConfig() {
        for (String extension : STATIC) {
            mStatic.add(extension);
        }
        for (String extension : MEDIA) {
            mMedia.add(extension);
        }
    }

    private static String normalize(String extension) {
        if (extension == null) {
            return "";
        }
        extension = extension.trim().toLowerCase(Locale.US);
        return extension.startsWith(".") ? extension.substring(1) : extension;
    }

    public CacheExtensionConfig addExtension(String extension) {
        mStatic.add(normalize(extension));
        return this;
    }

    public CacheExtensionConfig removeExtension(String extension) {
        mStatic.remove(normalize(extension));
        return this;
    }

    public boolean isMedia(String extension) {
        return mMedia.contains(normalize(extension));
    }

    public boolean canCache(String extension) {
        String e = normalize(extension);
        return !e.isEmpty() && mStatic.contains(e);
    }
}
