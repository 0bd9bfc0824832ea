/*
 * Uploads local log files as a multipart POST to the upload-log request URL, using the request
 * flow inherited from CommonHandler. setUploadFilePath must supply the paths before the body is
 * built. getHttpEntity turns each existing file into one form part. When the reply's status is 0,
 * onHandlerContent deletes every listed local file except those the server reports in
 * uploadfailnames.
 */
package com.student.ischool.request;

import android.content.Context;

import com.student.ischool.framework.loader.NetRequestGlobal;
import com.student.ischool.model.Result;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 功能说明:上传日志的工具类
 */

public class UploadLogHandler extends CommonHandler {
    protected String[] mFilePaths ;
    public UploadLogHandler(Context context, CommonHandlerListener commonHandlerListener) {
        super(context, commonHandlerListener);
    }
    public UploadLogHandler(Context context) {
        super(context);
    }
    /**
     * Read both when the body is built and when the reply is handled, so the same array should
     * stay in place for the whole request.
     */
    public void setUploadFilePath(String[] filePaths){
        mFilePaths = filePaths ;
    }
    @Override
    protected String getRequestUrl() {
        return  NetRequestGlobal.getRequestUrlByRequestIdAndContentid(NetRequestGlobal.UPLOAD_LOG_REQUESTID, null);
    }
    /**
     * 返回POST上传的日志文件表单,只包含存在的文件
     */
    @Override
    protected RequestBody getHttpEntity() {
        // With no paths set, no body is returned.
        if(mFilePaths != null) {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for(String path : mFilePaths) {
                File file = new File(path);
                // Paths that do not exist on disk are skipped silently. Field name and file name
                // are both the bare file name, so two directories holding the same name produce
                // two parts with the same name.
                if(file.exists())
                    builder.addFormDataPart(file.getName(), file.getName(),RequestBody.create(MediaType.parse("*/*"), file));
            }
            return builder.build();
        }
        return null;
    }

    @Override
    public void onHandlerContent(Result result) {
        super.onHandlerContent(result);
        // The cast relies on getResultClassName naming UploadLogResponse.
        UploadLogResponse response = (UploadLogResponse) result ;
        if(response.status == 0){
            String[] fails = response.uploadfailnames ;
            // 删除已成功上传的文件,保留上传失败的
            for(String filepath : mFilePaths){
                boolean del = true ;
                if(fails != null){
                    for(String name : fails){
                        // Matching is by path suffix. For example, a path ending in "b_a.log" is
                        // kept when the fail list holds "a.log", and a missing file is also
                        // deleted here without error.
                        if(filepath.endsWith(name)){
                            del = false ;
                            break;
                        }
                    }
                }
                if(del){
                    File t = new File(filepath);
                    t.delete();
                }
            }

        }
    }

    /**
     * Names the reply type; onHandlerContent casts the parsed result to it.
     */
    @Override
    protected String getResultClassName() {
        return UploadLogResponse.class.getName();
    }
}
