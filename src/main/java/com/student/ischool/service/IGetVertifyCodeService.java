/*
 * Service that fetches a code and reports through the callback set with setGetCodeCallBack.
 */
package com.student.ischool.service;

public interface IGetVertifyCodeService {
    public void getCode();
    public void setGetCodeCallBack(GetCodeCallBack getCodeCallBack);
}
