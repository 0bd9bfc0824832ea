/*
 * Supplies Matisse's picker with image loading done by Glide. Thumbnails are center-cropped to a
 * resize-by-resize square with the given placeholder, and full images are center-cropped to
 * resizeX by resizeY. The GIF variants decode through asGif so they animate, consistent with
 * supportAnimatedGif returning true.
 */
package com.student.ischool.framework.browser;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.zhihu.matisse.engine.ImageEngine;

public class MyGlideEngine implements ImageEngine {
    @Override
    public void loadThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        RequestOptions option = new RequestOptions()
                .centerCrop()
                .placeholder(placeholder)
                .override(resize, resize);
        // asBitmap decodes a still frame, so a GIF shown through this method does not animate.
        Glide.with(context).asBitmap().load(uri).apply(option).into(imageView);
    }

    @Override
    public void loadGifThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView,
                                 Uri uri) {
        RequestOptions option = new RequestOptions()
                .centerCrop()
                .placeholder(placeholder)
                .override(resize, resize);
        Glide.with(context).asGif().load(uri).apply(option).into(imageView);
    }

    @Override
    public void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        RequestOptions option = new RequestOptions()
                .centerCrop()
                .override(resizeX, resizeY)
                .priority(Priority.HIGH);
        // Only full images are given high priority and no placeholder; the GIF version below keeps
        // the default priority.
        Glide.with(context).load(uri).apply(option).into(imageView);
    }

    @Override
    public void loadGifImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        RequestOptions option = new RequestOptions()
                .centerCrop()
                .override(resizeX, resizeY);
        Glide.with(context).asGif().load(uri).apply(option).into(imageView);
    }

    @Override
    public boolean supportAnimatedGif() {
        return true;
    }
}
