// Stand-in for CacheWebView (ren.yale.android.cachewebviewlib), which no registry serves: the file extensions the WebView cache may store.
package ren.yale.android.cachewebviewlib.config;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class CacheExtensionConfig {
    private static final String[] STATIC = {"html", "htm", "js", "ico", "css", "png", "jpg", "jpeg", "gif", "bmp",
            "ttf", "woff", "woff2", "otf", "eot", "svg", "xml", "swf", "txt", "text", "conf", "webp"};

    private final Set<String> mStatic = new HashSet<>();

    public CacheExtensionConfig() {
        for (String extension : STATIC) {
            mStatic.add(extension);
        }
    }

    private static String normalize(String extension) {
        if (extension == null) {
            return "";
        }
        extension = extension.trim().toLowerCase(Locale.US);
        return extension.startsWith(".") ? extension.substring(1) : extension;
    }

    public CacheExtensionConfig removeExtension(String extension) {
        // The set only shrinks and nothing here reads it. In the library, these extensions decide
        // which responses are cached.
        mStatic.remove(normalize(extension));
        return this;
    }
}
