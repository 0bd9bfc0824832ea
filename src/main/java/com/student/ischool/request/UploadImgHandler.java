/*
 * Uploads one or several images as a multipart form and reports the outcome through an
 * UploadListener. startUpload builds the request URL from the UploadInfo type and optional content
 * id, and adds the image parts. It then shows a waiting dialog and passes the request to
 * UrlLoader, together with a header built from the stored token and an UploadParser. The parser
 * reads the JSON reply into an UploadResponse and dismisses the dialog. On status 0 it passes
 * imgurl to onLoadSuccess; otherwise it shows an error toast and calls onLoadFail.
 */
package com.student.ischool.request;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.student.ischool.errorhandler.UniformErrorException;
import com.student.ischool.framework.json.JsonObjectReader;
import com.student.ischool.framework.loader.JsonBaseParser;
import com.student.ischool.framework.loader.MakeHttpHead;
import com.student.ischool.framework.loader.NetRequestGlobal;
import com.student.ischool.framework.loader.UrlLoader;
import com.student.ischool.framework.util.BottomMenuManager;
import com.student.ischool.framework.util.IschoolUtil;
import com.student.ischool.framework.util.ToastManager;
import com.student.ischool.login.LoginHelper;
import com.student.ischool.model.login.TokenInfo;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 *@description 文件上传
 */
public class UploadImgHandler {

    private Activity mCallerActivity ;
    private UploadInfo mUploadInfo ;
    /**
     * May be null; the parser checks it before each callback.
     */
    private UploadListener mListener ;

    public UploadImgHandler(Activity callerActivity,UploadInfo uploadinfo,UploadListener listener){
        mCallerActivity = callerActivity ;
        mUploadInfo = uploadinfo ;
        mListener = listener ;
    }

    public void startUpload(){
        String requestUrl = NetRequestGlobal.getRequestUrlByRequestIdAndContentid(NetRequestGlobal.UPLOAD_IMG_REQUESTID,null);
        // Parameters are joined with '&', so the base URL from NetRequestGlobal must already carry
        // a query part. type is always sent, for example UPLOADTYPE_SCHOOL adds "&type=1", while
        // contentid is added only when it is non-empty.
        requestUrl +="&type="+mUploadInfo.type;
        if(!IschoolUtil.isEmpty(mUploadInfo.contentid)) requestUrl +="&contentid="+mUploadInfo.contentid;

        TokenInfo tokenInfo = LoginHelper.getInstance(mCallerActivity).getTokenInfo() ;
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        byte[] imagedata = mUploadInfo.imgdata;
        // A single image wins over the list. imgdata is used first, then the Bitmap compressed by
        // IschoolUtil, and imagedatas is read only when both are null.
        if(imagedata == null && mUploadInfo.img != null) imagedata = IschoolUtil.compress(mUploadInfo.img);
        if(imagedata != null){
            // The single image goes in form field "img", with a file name taken from the current
            // time in milliseconds.
            builder.addFormDataPart("img", System.currentTimeMillis() + ".jpg", RequestBody.create(MediaType.parse("image/*"), imagedata));
        }else if(mUploadInfo.imagedatas != null){
            for (int i = 0; i < mUploadInfo.imagedatas.size(); i++){
                byte[] filedata = mUploadInfo.imagedatas.get(i);
                // List parts are numbered from 1, so three entries give img1, img2 and img3. Their
                // file names come from the clock and may repeat; only the field names differ.
                builder.addFormDataPart("img"+(i+1), System.currentTimeMillis() + ".jpg", RequestBody.create(MediaType.parse("image/*"),filedata));
            }
        }
        // Shown before the request is queued; parseJsonData dismisses it once a reply has been
        // read.
        BottomMenuManager.showWaitingDialog(mCallerActivity,"正在为您上传,请稍候");
        UrlLoader.getInstance(mCallerActivity).loadUrl(requestUrl,builder.build(),new MakeHttpHead(mCallerActivity,tokenInfo),new UploadParser(mCallerActivity));
    }

    /**
     * Inner rather than static, so it can reach the handler's mListener when the reply arrives.
     */
    private final class UploadParser extends JsonBaseParser {

        public UploadParser(Context context) {
            super(context);
        }

        @Override
        protected Response netintercept(Response originalResponse) {
            return null;
        }

        @Override
        protected Response appintercept(Response response) {
            return null;
        }

        @Override
        protected boolean parseJsonData(JsonObjectReader jsonObjectReader, Response response, String msg,boolean firstPage) throws UniformErrorException {
            // A fresh result is built for each reply. If the reader is null, or reading fails with
            // IOException, its fields keep their defaults and the status check below decides from
            // those.
            UploadResponse result = new UploadResponse() ;
            if(jsonObjectReader != null) {
                try {
                    jsonObjectReader.readObject(result);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (UniformErrorException e) {
                    // Error text falls back in order: the msg passed in, then the server's
                    // errorDescription, then the fixed failure text.
                    String errorinfo = msg ;
                    if(IschoolUtil.isEmpty(errorinfo)) errorinfo = result.errorDescription ;
                    if(IschoolUtil.isEmpty(errorinfo)) errorinfo = "上传失败" ;
                    ToastManager.showCommonToast(mContext,errorinfo,Toast.LENGTH_SHORT);
                    if(mListener != null) mListener.onLoadFail();
                    // Rethrown after the toast and the listener call, so the status check below
                    // does not run for this case.
                    throw e;
                }
            }
            BottomMenuManager.dismissBottomMenu((Activity) mContext);
            if(result.status == 0){
                // Only imgurl is passed on; cdnUrl and url from the response are not used here.
                if(mListener != null) mListener.onLoadSuccess(result.imgurl);
                ToastManager.showCommonToast(mContext,"上传成功", Toast.LENGTH_SHORT);
            }else{
                String errorinfo = msg ;
                if(IschoolUtil.isEmpty(errorinfo)) errorinfo = result.errorDescription ;
                if(IschoolUtil.isEmpty(errorinfo)) errorinfo = "上传失败" ;
                ToastManager.showCommonToast(mContext,errorinfo,Toast.LENGTH_SHORT);
                if(mListener != null) mListener.onLoadFail();
            }
            return false;
        }
    }

    /**
     * For each reply that reaches parseJsonData, a non-null listener gets exactly one of these two
     * calls.
     */
    public  interface UploadListener{
        void onLoadSuccess(String imgurl);
        void onLoadFail();
    }



}
