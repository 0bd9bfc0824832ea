/*
 * Requests a verification code from a fixed login endpoint, posting the phone number, nation code,
 * code type and image code as a multipart form. setPhone must be called before startHandle,
 * because getHttpEntity reads the fields when the request starts. A null field is sent as an empty
 * string.
 */
package com.student.ischool.request;

import android.content.Context;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class GetCertifyCodeHandler extends CommonHandler {

    private String mPhone;
    private String mNationCode;
    private String mType;
    private String mImgrnd;

    public void setPhone(String pPhone, String pNationCode, String pType, String pImgrnd) {
        mPhone = pPhone;
        mNationCode = pNationCode;
        mType = pType;
        mImgrnd = pImgrnd;
    }


    @Override
    protected String getRequestUrl() {
        return "https://user.school.example/login/getrndcode";
    }

    public GetCertifyCodeHandler(Context cxt) {
        super(cxt);
    }

    @Override
    protected RequestBody getHttpEntity() {
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("nationCode", mNationCode == null ? "" : mNationCode)
                .addFormDataPart("mobile", mPhone == null ? "" : mPhone)
                .addFormDataPart("codeType", mType == null ? "" : mType)
                .addFormDataPart("imgrnd", mImgrnd == null ? "" : mImgrnd);

        return bodyBuilder.build();
    }
}
