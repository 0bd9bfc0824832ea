/*
 * Holds the error code and message shared by server JSON replies and classifies them; both checks
 * treat a null code as no error instead of unboxing it.
 */
package com.student.ischool.errorhandler;

import android.text.TextUtils;

//用户对登录人 所有返回json 的公共处理部分
public class UniformErrorResponse {

    public Integer errorCode;

    public String errorMessage;

    public boolean hasError() {
        return errorCode != null && errorCode != 0 && !TextUtils.isEmpty(errorMessage);
    }

    public boolean checkTokenIfExpired() {
        if (errorCode == null) {
            return false;
        }

        if ((errorCode >= 104 && errorCode <= 108) || errorCode == 2) { //token超时
            return true;
        } else {
            return false;
        }
    }
}
