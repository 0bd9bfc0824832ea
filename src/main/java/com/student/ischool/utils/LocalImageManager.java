/*
 * Lets the user choose images or videos from the album, or take a photo with the camera, and hands
 * the result to a LoadBitmapListener. A click on the bound view, or a call to show(), opens a
 * bottom menu whose entries setSourceType selects. onClick treats a view tagged 0 as the album
 * entry and 1 as the camera entry, and starts Matisse or the camera for a result. The host
 * activity must forward its onActivityResult here. That method turns the returned URIs into file
 * paths and either passes a video path straight on or starts image compression, whose
 * CompressListener callbacks deliver the images. mCurrentUri carries the camera's target file from
 * the launch to the result.
 */
package com.student.ischool.utils;

import android.Manifest;
import android.app.Activity;
import android.support.v4.content.FileProvider;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.student.ischool.framework.activity.BaseFrameActivity;
import com.student.ischool.framework.activity.IschoolFrameActivity;
import com.student.ischool.framework.browser.MyGlideEngine;
import com.student.ischool.framework.model.Size;
import com.student.ischool.framework.util.BottomMenuManager;
import com.student.ischool.framework.util.IschoolUtil;
import com.student.ischool.framework.util.PermissionsUtils;
import com.student.ischool.framework.util.StorageSelector;
import com.student.ischool.framework.util.ToastManager;
import com.student.ischool.login.LoginResultHandler;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class LocalImageManager implements View.OnClickListener,
        IschoolUtil.CompressListener {

    /**
     * Largest number of items the album picker may return; setCount keeps it at 1 or more, and any
     * value above 1 turns on numbered multi-selection in Matisse.
     */
    private int mCount = 1;

    private Activity mActivity;

    /**
     * These request codes are matched in onActivityResult, so the host must pass them through
     * unchanged; pickImg reuses the album code.
     */
    private static final int REQUEST_CODE_PICK_ALBUM = 18;
    private static final int REQUEST_CODE_PICK_VIDEO = 40;
    private static final int REQUEST_CODE_TAKEPHOTO = 20;

    private LoadBitmapListener mListener;

    /**
     * file: URI of the camera's target file, set before the camera starts and read back in
     * onActivityResult; being a file URI, getRealPathFromUri returns its path without a query.
     */
    private Uri mCurrentUri;

    /**
     * Defaults to every type, so the album can return videos, which onActivityResult recognises by
     * a ".mp4" ending.
     */
    private Set<MimeType> mimeTypes = MimeType.ofAll();

    /**
     * onClick compares its view against this one to tell a tap on the bound view from a choice
     * made in the menu.
     */
    private View mClickView;

    /**
     * Menu labels (album, camera); an entry's index is the tag onClick switches on, and show()
     * reads the array to skip the menu when it holds a single entry.
     */
    private String[] mBottomMenus = {"打开相册", "打开相机"};

    /**
     * One compressed image passed to the listener; onCompleteCompress forwards it only when bitmap
     * is non-null.
     */
    static public class ImageInfo {
        public Bitmap bitmap;
        public String path;
        public byte[] imagedata;
        public Size originalsize;
    }

    /**
     * The overload that gets called depends on the source: the List form for a batch compression,
     * ImageInfo for a single compression, String for an album video or the raw camera path, Uri
     * for pickVideo; onLoadFail on a cancel or missing data.
     */
    public interface LoadBitmapListener {
        void onLoadSuccess(ImageInfo bitmap);

        void onLoadSuccess(List<ImageInfo> bitmaps);

        void onLoadSuccess(String path);

        void onLoadSuccess(Uri path);

        void onLoadFail();
    }

    private int mSizeType;

    /**
     * When true, the menu only appears after a successful login through IschoolFrameActivity, so
     * the activity must be of that type.
     */
    private boolean mMustLogin;

    /**
     * mActivity is whatever IschoolUtil.getRootActivity returns for the given activity; it
     * launches every picker, so its onActivityResult is the one that must forward here.
     */
    public LocalImageManager(Activity activity, View clickView,
                             LoadBitmapListener listener) {
        mActivity = IschoolUtil.getRootActivity(activity);
        mClickView = clickView;
        mListener = listener;

        if (mClickView != null) {
            mClickView.setOnClickListener(this);
        }
    }

    /**
     * Without a bound view, nothing opens on a click; the caller must use show() or one of the
     * pick methods.
     */
    public LocalImageManager(Activity activity,
                             LoadBitmapListener listener) {
        mActivity = IschoolUtil.getRootActivity(activity);
        mListener = listener;
    }

    /**
     * Adds the login requirement on top of the click-bound constructor.
     */
    public LocalImageManager(Activity activity, View clickView,
                             LoadBitmapListener listener, boolean mustLogin) {
        this(activity, clickView, listener);
        mMustLogin = mustLogin;
    }

    private Size mDesireSize;

    public void setDesireSize(Size desireSize) {
        mDesireSize = desireSize;
    }

    /**
     * 设置mimetype
     */
    public void setMimeTypes(Set<MimeType> mimeTypes) {
        this.mimeTypes = mimeTypes;
    }

    /**
     * Uses a detached view, so onClick never matches mClickView: with two menu entries the tag
     * stays null and the menu is shown, and with only "打开相机" the tag is 1 and the camera starts at
     * once.
     */
    public void show() {
        View v = new View(mActivity);
        if (mBottomMenus.length == 1) {
            if ("打开相册".equals(mBottomMenus[0])) {
                v.setTag(0);
            } else if ("打开相机".equals(mBottomMenus[0])) {
                v.setTag(1);
            }
        }
        onClick(v);
    }

    public void setSizeType(int sizeType) {
        mSizeType = sizeType;
    }

    /**
     * 设置最大选择图片数，至少为1张
     */
    public void setCount(int count) {
        // For example, setCount(0) or setCount(-3) both store 1.
        mCount = count < 1 ? 1 : count;
    }

    /**
     * Two strings of any content restore both entries; a single "album" or "camera" keeps only
     * that entry; null, another length or another value leaves the menu as it was.
     */
    public void setSourceType(String[] strs) {
        if (strs != null) {
            if (strs.length == 2) {//可选择相机或相册
                mBottomMenus = new String[]{"打开相册", "打开相机"};
                return;
            }
            if (strs.length == 1) {
                if ("album".equals(strs[0])) {//仅支持打开相册
                    mBottomMenus = new String[]{"打开相册"};
                    return;
                }
                if ("camera".equals(strs[0])) {//仅支持打开相机
                    mBottomMenus = new String[]{"打开相机"};
                    return;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A null tag or the bound view means "open the menu"; any other view must carry an Integer
        // entry index.
        Object tag = v.getTag();
        if (v == mClickView || tag == null) {
            // onLoggedFail does nothing, so a failed login simply shows no menu.
            if (mMustLogin) {
                ((IschoolFrameActivity) mActivity).ensureLoggedUserUsing(new LoginResultHandler() {
                    @Override
                    public void onLoggedSuccess() {
                        BottomMenuManager.showBottomMenu(mActivity,
                                mBottomMenus, LocalImageManager.this);
                    }

                    @Override
                    public void onLoggedFail() {

                    }

                });
            } else {
                BottomMenuManager.showBottomMenu(mActivity,
                        mBottomMenus, this);
            }
        } else {
            switch ((Integer) tag) {
                case 0:
                    // The capture strategy uses the same FileProvider authority as the camera
                    // path, so photos taken inside the picker resolve through the same provider.
                    Matisse.from(mActivity)
                            .choose(mimeTypes)
                            .countable(mCount > 1 ? true : false)
                            //最大选择数，默认为1
                            .maxSelectable(mCount)
                            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                            //缩略图大小
                            .thumbnailScale(0.85f)
                            //拍照属性，选择性
                            .captureStrategy(new CaptureStrategy(true,
                                    "com.student.ischool.takepictureandablum.fileprovider"))
                            //imageEngine
                            .imageEngine(new MyGlideEngine())
                            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                            .forResult(REQUEST_CODE_PICK_ALBUM);

                    break;
                case 1:
                    // Both storage and camera permissions are checked; on refusal only a toast
                    // appears and the listener is not told.
                    String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA};
                    PermissionsUtils.getInstance().chekPermissions(mActivity, permissions,
                            new PermissionsUtils.IPermissionsResult() {

                                @Override
                                public void passPermissons() {
                                    // A timestamped .jpg in the image directory; if it cannot be
                                    // created the method returns without calling the listener.
                                    final File photoFile = new File(StorageSelector.getInstance().getImgDirectory(),
                                            System.currentTimeMillis() + ".jpg");
                                    try {
                                        photoFile.createNewFile();
                                    } catch (IOException e) {
                                        return;
                                    }
                                    try {
                                        // The camera writes the file through a content URI of
                                        // the app's FileProvider, which it is granted read/write
                                        // access to; the result is read back from the file.
                                        Uri uri = FileProvider.getUriForFile(mActivity,
                                                "com.student.ischool.takepictureandablum.fileprovider", photoFile);
                                        Intent it=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                        // mCurrentUri and the output extra are set only when a
                                        // content URI was obtained.
                                        if (uri != null) {
                                            mCurrentUri = Uri.fromFile(photoFile);
                                            it.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                            it.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                                        }
                                        mActivity.startActivityForResult(it, REQUEST_CODE_TAKEPHOTO);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        if (mListener != null) {
                                            mListener.onLoadFail();
                                        }
                                    }
                                }

                                @Override
                                public void forbitPermissons() {
                                    ToastManager.showCommonToast(mActivity, "权限不通过!", Toast.LENGTH_SHORT);
                                }
                            });

                    break;
            }
            // The menu is dismissed as soon as a choice starts its activity, for either entry.
            BottomMenuManager.dismissBottomMenu(mActivity);
        }

    }

    /**
     * Starts the system gallery under the album request code, so its result goes through the album
     * branch of onActivityResult.
     */
    public void pickImg() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        mActivity.startActivityForResult(intent, REQUEST_CODE_PICK_ALBUM);
    }

    /**
     * Starts the camera directly, without the permission check the menu path performs; if the
     * target file cannot be created it returns silently.
     */
    public void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File fileUri = new File(StorageSelector.getInstance().getImgDirectory(),
                System.currentTimeMillis() + ".jpg");
        try {
            fileUri.createNewFile();
        } catch (IOException e) {
            return;
        }
        // The camera writes through a FileProvider content URI; the plain file URI is kept to read the result.
        mCurrentUri = Uri.fromFile(fileUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(mActivity,
                "com.student.ischool.takepictureandablum.fileprovider", fileUri));
        mActivity.startActivityForResult(intent, REQUEST_CODE_TAKEPHOTO);
    }

    /**
     * The chosen video comes back as a Uri through the REQUEST_CODE_PICK_VIDEO branch of
     * onActivityResult.
     */
    public void pickVideo() {
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        mActivity.startActivityForResult(intent, REQUEST_CODE_PICK_VIDEO);
    }

    /**
     * Must be called by the host with its own result arguments; other request codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_CODE_PICK_ALBUM) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    //多选
                    List<Uri> uris = Matisse.obtainResult(data);

                    List<String> paths = new ArrayList<>();
                    boolean isVideo = false;
                    for (Uri uri : uris) {
                        String path = Util.getRealPathFromUri(mActivity, uri);
                        paths.add(path);
                        // A single ".mp4" marks the whole selection as video; then only the first
                        // path is delivered, so [a.jpg, b.mp4] yields the path of a.jpg as a
                        // String.
                        if (path.endsWith(".mp4")) {
                            isVideo = true;
                        }
                    }

                    if (isVideo) {
                        mListener.onLoadSuccess(paths.get(0));
                    } else {
                        // Image results arrive later through the CompressListener callbacks, so
                        // nothing more is done here.
                        IschoolUtil.compressImage(mActivity, paths, this);

                        return;
                    }
                } else {
                    if (mListener != null) {
                        mListener.onLoadFail();
                    }
                }
            } else {
                if (mListener != null) {
                    mListener.onLoadFail();
                }
            }
        } else if (requestCode == REQUEST_CODE_TAKEPHOTO) {
            if (resultCode == Activity.RESULT_OK) {
                // The listener first gets the raw path as a String, and later the compressed image
                // through the callbacks.
                String path = Util.getRealPathFromUri(mActivity, mCurrentUri);
                if(mListener != null){
                    mListener.onLoadSuccess(path);
                }
                if (mCurrentUri != null) {
                    List<String> paths = new ArrayList<>();
                    paths.add(path);

                    IschoolUtil.compressImage(mActivity, paths, this);
                }
            } else {
                if (mListener != null) {
                    mListener.onLoadFail();
                }
            }
        } else if (requestCode == REQUEST_CODE_PICK_VIDEO) {
            if (resultCode == Activity.RESULT_OK) {
                if (mListener != null) {
                    // The video is delivered as the returned Uri, with no path lookup.
                    mListener.onLoadSuccess(data.getData());
                }
            }
        }

    }

    @Override
    public void onCompleteCompress(final ImageInfo bitmapinfo) {
        try {
            if (bitmapinfo != null && mListener != null) {
                if (bitmapinfo.bitmap != null) {
                    if (((BaseFrameActivity) mActivity).isUIThread()) {
                        mListener.onLoadSuccess(bitmapinfo);
                    } else {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mListener.onLoadSuccess(bitmapinfo);
                            }
                        });
                    }
                } else {
                    mListener.onLoadFail();
                }
            }
        } catch (Exception e) {
            Log.e("Exception", e.getMessage(), e);
        }

    }

    @Override
    public void onStartCompress() {

    }

    @Override
    public void onCompleteBatchCompress(final List<ImageInfo> imageList) {
        // Delivered on the thread the compressor calls from, with no switch to the UI thread.
        mListener.onLoadSuccess(imageList);
    }


}
