// Stand-in for the Matisse image picker (com.zhihu.matisse), which no registry serves: the media types a picker may offer.
package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Set;

/**
 * Each type holds only its MIME name. Matisse's ofVideo, its of method and its file-extension
 * checks are absent here.
 */
public enum MimeType {
    JPEG("image/jpeg"),
    PNG("image/png"),
    GIF("image/gif"),
    BMP("image/x-ms-bmp"),
    WEBP("image/webp"),
    MPEG("video/mpeg"),
    MP4("video/mp4"),
    QUICKTIME("video/quicktime"),
    THREEGPP("video/3gpp"),
    THREEGPP2("video/3gpp2"),
    MKV("video/x-matroska"),
    WEBM("video/webm"),
    TS("video/mp2ts"),
    AVI("video/avi");

    private final String mMimeTypeName;

    MimeType(String mimeTypeName) {
        mMimeTypeName = mimeTypeName;
    }

    public boolean isImage() {
        return mMimeTypeName.startsWith("image/");
    }

    public boolean isVideo() {
        return mMimeTypeName.startsWith("video/");
    }

    public static Set<MimeType> ofAll() {
        return EnumSet.allOf(MimeType.class);
    }

    public static Set<MimeType> ofImage() {
        return EnumSet.of(JPEG, PNG, GIF, BMP, WEBP);
    }

    @Override
    public String toString() {
        return mMimeTypeName;
    }
}
