package com.student.ischool.framework.browser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.student.ischool.framework.activity.ActivityRequestCode;
import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.IschoolUtil;
import com.student.ischool.framework.util.ToastManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;

import java.io.File;

/**
 * Serves one file-chooser request from a page. Each opener stores only its own callback. The
 * String[] and Uri[] openers delegate with a null Uri callback, so onResult answers the callback
 * that opened the request.
 */
public class UploadHandler {
    private static final String TAG = "UploadHandler";
    
    /*
     * The Object used to inform the WebView of the file to upload.
     */
    private ValueCallback<Uri> mUploadMessage;
    
    private ValueCallback<String[]> mFilePathCallback;
    private ValueCallback<Uri[]> mValueCallback;

    private String mCameraFilePath;

    private boolean mHandled;

    private boolean mCaughtActivityNotFoundException;
    
    private Activity mActivity;

    public UploadHandler(Activity mActivity) {
    	this.mActivity = mActivity;
    	mHandled = false;
    	mCaughtActivityNotFoundException = false;
    	
	}
    /**
     * 是否响应了选择事件
     * @return
     */
    public boolean handled() {
        return mHandled;
    }
    
    public String getFilePath() {
        return mCameraFilePath;
    }
    
    /**
     * 选取文件后的回调
     * @param resultCode
     * @param intent
     */
    public void onResult(int resultCode, Intent intent) {
        if (resultCode == android.app.Activity.RESULT_CANCELED && mCaughtActivityNotFoundException) {
            // Couldn't resolve an activity, we are going to try again so skip
            // this result.
            mCaughtActivityNotFoundException = false;
            // This leaves the callback unanswered and mHandled false. The flag is now clear, so a
            // later onResult(RESULT_CANCELED, null), such as the one sent before the next chooser
            // opens, answers it with null.
            return;
        }

        Uri result = (intent == null || resultCode != Activity.RESULT_OK) ? null
                : intent.getData();
        // As we ask the camera to save the result of the user taking
        // a picture, the camera application does not return anything other
        // than RESULT_OK. So we need to check whether the file we expected
        // was written to disk in the in the case that we
        // did not get an intent returned but did get a RESULT_OK. If it was,
        // we assume that this result has came back from the camera.
        if (result == null && intent == null && resultCode == Activity.RESULT_OK) {
            File cameraFile = new File(mCameraFilePath);
            if (cameraFile.exists()) {
                result = Uri.fromFile(cameraFile);
                // Broadcast to the media scanner that we have a new photo
                // so it will be added into the gallery for the user.
                mActivity.sendBroadcast(new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
            }
        }
        AspLog.i(TAG,"UploadHandler onResult result="+result);
        
        // Exceptions thrown by the page callback are logged and swallowed, so mHandled is still
        // set below.
        try {
	        if(mUploadMessage != null){
	            mUploadMessage.onReceiveValue(result);
	        }
	        else if(mFilePathCallback != null){
	            if(result != null){
	            	// This callback receives a filesystem path, not a Uri. A Uri that
	            	// IschoolUtil.getPath cannot resolve is reported as null, the same as a
	            	// cancel.
	            	String path = IschoolUtil.getPath(mActivity, result);
	            	AspLog.i(TAG,"UploadHandler onResult path="+path);
	                if(path != null){
	                	 mFilePathCallback.onReceiveValue(new String[] { path });
	                }
	                else{
	                	  mFilePathCallback.onReceiveValue(null);
	                }
	            }
	            else{
	            	mFilePathCallback.onReceiveValue(null);
	            }
	        }
	        else if(mValueCallback != null){
	            if(result != null){
	                mValueCallback.onReceiveValue(new Uri[] { result });
	            }
	            else{
	                // On cancel the Uri[] callback gets an empty array, whereas the other two
	                // callbacks get null.
	                mValueCallback.onReceiveValue(new Uri[0]);
	            }
	        }
        }
        catch (Exception e) {
        	AspLog.e(TAG, "onResult->call onReceiver errof,reason="+e);
		}

        // Marks the request answered so the chrome client does not cancel this handler again
        // before opening the next chooser.
        mHandled = true;
        mCaughtActivityNotFoundException = false;
    }
    
    /**
     * 打开文件选择控件
     * @param uploadMsg  回调句柄
     * @param acceptType 文件类型  如 image/*
     * @param fileChooserFlag 未使用
     */
    public void openFileChooserInner(ValueCallback<String[]> uploadMsg, String acceptType,
            boolean fileChooserFlag){
    	// Only one request per handler; a second call is ignored and its callback is not answered
    	// here.
    	if(this.mFilePathCallback != null){
    		return ;
    	}
    	this.mFilePathCallback = uploadMsg;
    	// The null Uri callback keeps mUploadMessage null, so onResult routes to
    	// mFilePathCallback; an empty capture means no direct capture.
    	openFileChooserInner(null, acceptType, "");
    }

    public void openFileChooserInner(ValueCallback<Uri[]> uploadMsg, WebChromeClient.FileChooserParams fileChooserParams){
    	if(this.mValueCallback != null){
    		return ;
    	}
    	this.mValueCallback = uploadMsg;
    	// Requires at least one accept type; only the first is used.
    	openFileChooserInner(null, fileChooserParams.getAcceptTypes()[0], "");    	
    }

    
    /**
     * 打开文件选择控件
     * @param uploadMsg 回调句柄
     * @param acceptType 文件类型  如 image/*
     * @param capture 媒体来源  如 camera
     */
    public void openFileChooserInner(ValueCallback<Uri> uploadMsg, String acceptType,
            String capture) {
    	if(acceptType == null){
    		acceptType = "";
    	}
    	
    	if(capture == null){
    		capture = "";
    	}
    	
    	String sourceType = "filesystem";
	        
        if(this.mUploadMessage != null)
        	return;
        
        this.mUploadMessage = uploadMsg;

        String mediaSource = capture;

        
        String [] fileArray = acceptType.split(";");
        String acceptFileType = fileArray[0];
        
        if (mediaSource.length() > 0) {
            // Specified media capture, e.g. specifying 'camera' showed be equivalent to
            // html input tag <input type="file" capture="camera">, directly open the
            // camera, otherwise open the filesystem.
            sourceType = mediaSource;
        }

        if(capture.equals("filesystem")){
	        //如果是 image/*;capture=camera 获取是否直接指定camera
	        for(String str : fileArray){
	        	String [] desStr = str.split("=");
	        	if(desStr.length != 2){
	        		continue;
	        	}

	            if("capture".equals(desStr[0])){
	            	sourceType = desStr[1];
	            }
	        }
       }
	        
        mCameraFilePath = null;
        // Types are matched exactly, so "image/png" uses the generic chooser. A matching source
        // launches the capture app directly; otherwise a chooser offers it next to GET_CONTENT for
        // the same type.
        if(acceptFileType.equals("image/*")){
            if(sourceType.equals("camera")){
                startActivity(createCameraIntent());
            }
            else{
                Intent i = createChooserIntent(createCameraIntent());
                i.putExtra(Intent.EXTRA_INTENT, createOpenableIntent("image/*"));
                startActivity(i);
            }
        }
        else if(acceptFileType.equals("video/*")){
        	if(sourceType.equals("camcorder")){
                startActivity(createCamcorderIntent());
            }
            else{
                Intent i = createChooserIntent(createCamcorderIntent());
                i.putExtra(Intent.EXTRA_INTENT, createOpenableIntent("video/*"));
                startActivity(i);
            }
        }
        else if(acceptFileType.equals("audio/*")){
        	if(sourceType.equals("microphone")){
                startActivity(createSoundRecorderIntent());
            }
            else{
                Intent i = createChooserIntent(createSoundRecorderIntent());
                i.putExtra(Intent.EXTRA_INTENT, createOpenableIntent("audio/*"));
                startActivity(i);
            }
        }      
        else{
            startActivity(createDefaultOpenableIntent());
        }
    }

    /**
     * 开始activity
     * @param intent
     */
    private void startActivity(Intent intent) {
        try {
            mActivity.startActivityForResult(intent, ActivityRequestCode.FILE_SELECTED);
        } catch (android.content.ActivityNotFoundException ex1) {
            try {
                // Set before the fallback launch so onResult skips the cancel it may return. If
                // the fallback also fails, only the toast is shown and the flag stays set.
                mCaughtActivityNotFoundException = true;
                mActivity.startActivityForResult(createDefaultOpenableIntent(), ActivityRequestCode.FILE_SELECTED);
            } catch (android.content.ActivityNotFoundException ex2) {
  			  	ToastManager.showCommonToast(mActivity, "文件上传功能已停用。",Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * 创建打开文件的intent
     * @return
     */
    private Intent createDefaultOpenableIntent() {
        // Create and return a chooser with the default OPENABLE
        // actions including the camera, camcorder and sound
        // recorder options.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");

        // Building this chooser also calls createCameraIntent, which overwrites mCameraFilePath.
        Intent chooser = createChooserIntent(createCameraIntent(), createCamcorderIntent(),
                createSoundRecorderIntent());
        chooser.putExtra(Intent.EXTRA_INTENT, i);
        return chooser;
    }

    /**
     * 创建打开文件的 chooser intent
     * @param extraIntents
     * @return
     */
    private Intent createChooserIntent(Intent... extraIntents) {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        chooser.putExtra(Intent.EXTRA_TITLE, "选择要上传的文件");
        return chooser;
    }

    /**
     * 创建打开文件的 openable intent
     * @param type
     * @return
     */
    private Intent createOpenableIntent(String type) {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType(type);
        return i;
    }

    /**
     * 创建拍照的intent
     * @return
     */
    private Intent createCameraIntent() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File cameraDataDir = new File(externalDataDir.getAbsolutePath() + File.separator + "browser-photos");
        cameraDataDir.mkdirs();
        // Each call overwrites the path, e.g. DCIM/browser-photos/123456789.jpg, so onResult
        // checks for the file of the last camera intent built.
        mCameraFilePath = cameraDataDir.getAbsolutePath() + File.separator +
                System.currentTimeMillis() + ".jpg";
        cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(mActivity,
                "com.student.ischool.takepictureandablum.fileprovider", new File(mCameraFilePath)));
        return cameraIntent;
    }

    /**
     * 创建拍视频的intent
     * @return
     */
    private Intent createCamcorderIntent() {
        return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    }

    /**
     * 创建录音的intent
     * @return
     */
    private Intent createSoundRecorderIntent() {
        return new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
    }

}
