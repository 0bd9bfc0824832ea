/*
 * Wraps a SynSchoolCommentBar as a single list row for writing a comment. getView creates the bar
 * and a LocalImageManager bound to the bar's image view, and each successful picture load from the
 * manager is passed into the bar. Building the comment entity, reading the draft and releasing
 * bitmaps are delegated to the bar. getView must therefore run before those methods or
 * onActivityResult. The host activity forwards its activity results here so the manager can handle
 * picture picks.
 */
package com.student.ischool.dataitem;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.student.ischool.R;
import com.student.ischool.data.Draft;
import com.student.ischool.utils.LocalImageManager;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.model.Size;
import com.student.ischool.view.SynSchoolCommentBar;

import org.apache.http.HttpEntity;
import java.util.List;
import android.net.Uri;

public class SynCommentItemData extends AbstractListItemData implements
        LocalImageManager.LoadBitmapListener {

    private Activity mCallerActivity;
    private SynSchoolCommentBar view;
    private LocalImageManager mImageManager;

    public SynCommentItemData(Activity activity) {
        mCallerActivity = activity;
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        view = new SynSchoolCommentBar(mCallerActivity);
        mImageManager = new LocalImageManager(mCallerActivity,
                view.findViewById(R.id.imgview), this);
        // Loaded pictures are requested at 97 by 75.
        final Size desiresize = new Size(97, 75);
        mImageManager.setDesireSize(desiresize);
        updateView(view, position, parent);
        return view;
    }

    @Override
    public void updateView(View view, int position, ViewGroup parent) {
    }

    public void updateImgeView(LocalImageManager.ImageInfo imageinfo) {
        view.updateImageView(imageinfo);
    }

    public HttpEntity generateEntity() {
        return view.getCommenttEntity();
    }

    public Draft getDraft() {
        return view.getDraft();
    }

    public void recycleRes() {
        view.recycleBitmap();
    }

    @Override
    public void onLoadSuccess(LocalImageManager.ImageInfo imageinfo) {
        updateImgeView(imageinfo);
    }

    @Override
    public void onLoadSuccess(List<LocalImageManager.ImageInfo> imageinfos) {
        // Several images are passed one by one to the single-image path, in list order.
        for (LocalImageManager.ImageInfo imageinfo : imageinfos) {
            onLoadSuccess(imageinfo);
        }
    }

    /**
     * Only the compressed picture is used here: the raw camera path, a picked video and a
     * cancelled pick leave the screen as it is.
     */
    @Override
    public void onLoadSuccess(String path) {
    }

    @Override
    public void onLoadSuccess(Uri uri) {
    }

    @Override
    public void onLoadFail() {
    }

    /**
     * The manager receives the result unchanged and decides whether the request code is one of its
     * own.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mImageManager.onActivityResult(requestCode, resultCode, data);
    }
}
