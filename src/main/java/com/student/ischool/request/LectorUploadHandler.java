/*
 * Uploads teacher files for a lecture to a fixed endpoint as one multipart form and parses the
 * reply into UploadResponses. Set the paths, lecture id and file type before startHandle, since
 * getHttpEntity reads them at that point.
 */
package com.student.ischool.request;

import android.content.Context;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class LectorUploadHandler extends CommonHandler {
    private String[] mFilePaths;
    private String  lectureid;
    private int filetype;

    public LectorUploadHandler(Context cxt, CommonHandlerListener pListener) {
        super(cxt, pListener);
    }

    public void setLectureid(String courseid) {
        this.lectureid = courseid;
    }

    public void setFiletype(int filetype) {
        this.filetype = filetype;
    }

    @Override
    protected String getRequestUrl() {
        return "https://wk2dev.school.example/api/UploadTool/TeacherUploadFile";

    }

    public void setUploadFilePaths(String[] paths) {
        mFilePaths = paths;
    }

    @Override
    protected RequestBody getHttpEntity() {
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);

        if (mFilePaths != null) {
            File file;

            for (String path : mFilePaths) {
                file = new File(path);

                if (file.exists()) {
                    bodyBuilder.addFormDataPart(file.getName(), file.getName(), RequestBody.create(MediaType.parse("*/*"), file));
                }
            }

        }
        bodyBuilder.addFormDataPart("lectureId",lectureid);
        // filetype is 0 if setFiletype was never called, and it goes out as its decimal text.
        bodyBuilder.addFormDataPart("filetype", filetype+"");
        return bodyBuilder.build();
    }

    @Override
    protected String getResultClassName() {
        return UploadResponses.class.getName();
    }
}
