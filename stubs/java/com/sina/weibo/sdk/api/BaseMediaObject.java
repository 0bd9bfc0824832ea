// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk, v4 auth/share and v3 share API), which no registry serves: the common part of a shared text, page or image.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public abstract class BaseMediaObject {
    public String actionUrl;
    public String schema;
    public String identify;
    public String title;
    public String description;
    public byte[] thumbData;

    /** Stores the image as JPEG bytes in thumbData. */
    public final void setThumbImage(Bitmap bitmap) {
        thumbData = bitmap == null ? null : jpeg(bitmap, 85);
    }

    static byte[] jpeg(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }
}
