/*
 * Numeric status codes. Result_v4.hasError treats only RESPONSECODE_SUCCESS (200) as success,
 * while RESPONSECODE_SUCCESS1 holds 0, the code in the sample body above.
 */
package com.student.ischool.model;

/**
 * Describe: 网络请求返回错误码{"code":0,"msg":"接口调用成功","succeed":true,"timing":"0.000|0.000|1.312|59"}
 */
public class ResponseCode {
    public static final int RESPONSECODE_SUCCESS = 200;
    public static final int RESPONSECODE_FAIL = 400;
    public static final int RESPONSECODE_VIP_PERRMISSIONDENIED = 10403;
    public static final int RESPONSECODE_PERRMISSIONDENIED = 403;
    public static final int RESPONSECODE_LOGINFAIL = 402;
    public static final int RESPONSECODE_SYSTEMERROR = 500;
    public static final int RESPONSECODE_INVOKE_NOFOUND = 10831;//access_token不合法或者没有调用权限

    public static final int RESPONSECODE_SUCCESS1 = 0;
}
