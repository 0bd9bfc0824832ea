// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk, v4 auth/share and v3 share API), which no registry serves: an image shared to Weibo.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject extends BaseMediaObject {
    public byte[] imageData;

    public ImageObject() {
    }

    /** Stores the image as JPEG bytes in imageData. */
    public final void setImageObject(Bitmap bitmap) {
        imageData = bitmap == null ? null : jpeg(bitmap, 85);
    }
}
