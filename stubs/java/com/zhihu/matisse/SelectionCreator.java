// Stand-in for the Matisse image picker (com.zhihu.matisse), which no registry serves: the picker's settings; forResult opens the system picker for them.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.util.EnumSet;
import java.util.Set;

public final class SelectionCreator {
    private final Matisse mMatisse;
    private final Set<MimeType> mMimeTypes;
    /**
     * These settings are stored but never read. The system picker takes no count badges,
     * orientation, thumbnail scale, capture strategy or image engine, which shape Matisse's own
     * gallery.
     */
    private boolean mCountable;
    private int mMaxSelectable = 1;
    private int mOrientation;
    private float mThumbnailScale = 0.5f;
    private CaptureStrategy mCaptureStrategy;
    private ImageEngine mImageEngine;

    SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes) {
        mMatisse = matisse;
        mMimeTypes = mimeTypes == null || mimeTypes.isEmpty() ? MimeType.ofAll() : EnumSet.copyOf(mimeTypes);
    }

    public SelectionCreator countable(boolean countable) {
        mCountable = countable;
        return this;
    }

    public SelectionCreator maxSelectable(int maxSelectable) {
        if (maxSelectable < 1) {
            throw new IllegalArgumentException("maxSelectable must be greater than or equal to one");
        }
        mMaxSelectable = maxSelectable;
        return this;
    }

    public SelectionCreator restrictOrientation(int orientation) {
        mOrientation = orientation;
        return this;
    }

    public SelectionCreator thumbnailScale(float scale) {
        if (scale <= 0f || scale > 1f) {
            throw new IllegalArgumentException("Thumbnail scale must be between (0.0, 1.0]");
        }
        mThumbnailScale = scale;
        return this;
    }

    public SelectionCreator captureStrategy(CaptureStrategy captureStrategy) {
        mCaptureStrategy = captureStrategy;
        return this;
    }

    public SelectionCreator imageEngine(ImageEngine imageEngine) {
        mImageEngine = imageEngine;
        return this;
    }

    /** Opens the system picker for the chosen types; the picked Uris come back to onActivityResult(requestCode). */
    public void forResult(int requestCode) {
        Activity activity = mMatisse.getActivity();
        if (activity == null) {
            return;
        }
        boolean images = false;
        boolean videos = false;
        for (MimeType type : mMimeTypes) {
            images |= type.isImage();
            videos |= type.isVideo();
        }
        String type = images && !videos ? "image/*" : videos && !images ? "video/*" : "*/*";

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(type);
        if (images && videos) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        }
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            Intent pick = new Intent(Intent.ACTION_PICK);
            pick.setDataAndType(videos && !images
                    ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, type);
            if (pick.resolveActivity(activity.getPackageManager()) != null) {
                intent = pick;
            }
        }
        // Matisse stops the user at mMaxSelectable. Here any value above one only allows multiple
        // picks, and this stub sets no upper bound.
        if (mMaxSelectable > 1) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
