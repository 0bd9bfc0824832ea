/*
 * Lets a view get an image from the gallery or the camera, has it compressed, and passes the
 * result to a listener. A tap on the bound view opens a three-entry bottom menu, after a login
 * check when mustlogin is set. Taps on menu entries come back to the same onClick and are told
 * apart by their tag. The host activity must forward picker and camera results to
 * onActivityResult, which starts compression.
 */
package com.student.ischool.datafactory;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;

import com.student.ischool.framework.activity.BaseFrameActivity;
import com.student.ischool.framework.activity.LoginResultHandler;
import com.student.ischool.framework.loader.BitmapLoader;
import com.student.ischool.framework.util.AspireUtils;
import com.student.ischool.framework.util.StorageSelector;
import com.student.ischool.utils.BottomMenuManager;

import java.io.File;
import java.io.IOException;

public class LocalImageManager implements View.OnClickListener, AspireUtils.CompressListener
{
    /**
     * The file URI of the photo the camera is asked to write. It is set before the camera starts
     * and read when request 20 returns.
     */
    private Uri mCurrentUri;

    private Activity mActivity;
    private View mClickView;
    private byte[] mUploadBitmapData;
    private Bitmap mUploadBitmap;
    private BitmapLoader.Size mDesireSize;
    private LoadBitmapListener mListener;
    private String[] mBottomMenus = new String[] {"打开相册","打开相机","取消"};
    private boolean mMustLogin;
    
    public LocalImageManager(Activity activity, View view, LoadBitmapListener listener)
    {
        // The activity from getRootActivity is the one that starts the picker and the camera, so
        // its results must be passed on to onActivityResult here.
        mActivity = AspireUtils.getRootActivity(activity);
        mClickView = view;
        mListener = listener;
        mClickView.setOnClickListener(this);
    }

    public LocalImageManager(Activity activity, View view, LoadBitmapListener listener, boolean mustlogin) {
        this(activity, view, listener);
        mMustLogin = mustlogin;
    }

    public void setDesireSize(BitmapLoader.Size size)
    {
        mDesireSize = size;
    }

    @Override
    public void onClick(View view)
    {
        Object object = view.getTag();
        // A menu entry is recognised as a view other than the bound one that has a non-null tag
        // holding the entry index. A tap on the bound view, or on any view without a tag, opens
        // the menu.
        if ( view != mClickView && object != null )
        {
            int selectedmenuindex = (Integer)object;
            switch (selectedmenuindex)
            {
            case 0:
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                mActivity.startActivityForResult(intent, 18);
                break;
            case 1:
                Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes to a new file in the image directory, named after the current
                // time. If the file cannot be created, the camera is not started.
                File imgtempfile = new File(StorageSelector.getInstance().getImgDirectory(),System.currentTimeMillis() + ".jpg");
                try {
                    imgtempfile.createNewFile();
                } catch (IOException e) {
                    break;
                }
                // The file URI is kept for compression, while the camera app receives a
                // FileProvider content URI for the same file along with read and write grants.
                mCurrentUri = Uri.fromFile(imgtempfile);
                intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent2.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(mActivity,
                        "com.student.ischool.takepictureandablum.fileprovider", imgtempfile));
                mActivity.startActivityForResult(intent2, 20);
                break;
            // The third entry (index 2) and any other index do nothing here.
            default:
                break;
            }
        }
        else
        {
            if (mMustLogin) {
                ((BaseFrameActivity)mActivity).ensureLoggedUserUsing(new LoginResultHandler() {
                    @Override
                    public void onLoggedSuccess() {
                        BottomMenuManager.showBottomMenu(mActivity,mBottomMenus,LocalImageManager.this);
                    }

                    @Override
                    public void onLoggedFail() {

                    }
                });
            } else {
                BottomMenuManager.showBottomMenu(mActivity,mBottomMenus,LocalImageManager.this);
            }

        }
    }

    /**
     * Only request codes 18 and 20 are handled. Results other than RESULT_OK, a gallery result
     * with no data URI, and a camera result with no capture URI set are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if ( requestCode == 18 )
        {
            if ( resultCode == Activity.RESULT_OK )
            {
                Uri uri = data.getData();
                if ( uri != null )
                {
                    // mDesireSize is whatever setDesireSize last set, or null if it was never
                    // called.
                    AspireUtils.compressBitmap(mActivity, uri, mDesireSize, this);
                }
            }
        }
        else if ( requestCode == 20 )
        {
            if ( resultCode == Activity.RESULT_OK )
            {
                if ( mCurrentUri != null )
                {
                    AspireUtils.compressBitmap(mActivity, mCurrentUri, mDesireSize, this);
                }
            }
        }
    }

    @Override
    public void onStartCompress()
    {
        BottomMenuManager.showWaitingDialog(mActivity, "正在为您压缩图片,请稍候...");
    }

    @Override
    public void onCompleteCompress(final ImageInfo imageinfo)
    {
        // This runs before the null check, so it also happens when compression produced nothing.
        BottomMenuManager.dismissBottomMenu(mActivity);
        try
        {
            if ( imageinfo != null )
            {
                mUploadBitmap = imageinfo.bitmap;
                mUploadBitmapData = imageinfo.imagedata;
                if ( mListener != null )
                {
                    // In both branches the listener runs on the UI thread: directly if already
                    // there, otherwise posted through runOnUiThread.
                    if (((BaseFrameActivity)mActivity).isUIThread())
                    {
                        mListener.onLoadSuccess(imageinfo);
                    }
                    else
                    {
                        mActivity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                mListener.onLoadSuccess(imageinfo);
                            }
                        });
                    }
                }
            }

        }
        catch ( Exception e )
        {
            // Any exception from the cast or the listener is logged and not rethrown.
            Log.e("Exception", e.getMessage(), e);
        }
    }


    public static class ImageInfo
    {
        public byte[] imagedata;
        public Bitmap bitmap;
    }


    /**
     * Called from onCompleteCompress, and only with a non-null ImageInfo.
     */
    public static interface LoadBitmapListener
    {
        public void onLoadSuccess(ImageInfo imageinfo);
    }
}
