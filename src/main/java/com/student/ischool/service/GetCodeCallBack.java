/*
 * Callback for fetching a code: start, success with the code, or failure.
 */
package com.student.ischool.service;

public interface GetCodeCallBack {
    public void onStart();
    public void onSuccess(String code);
    public void onFail();
}
