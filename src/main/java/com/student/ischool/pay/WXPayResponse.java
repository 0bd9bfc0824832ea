/*
 * The server's prepay result, holding the fields that WXPayTask copies into a WeChat PayReq: app
 * id, partner id, prepay id, nonce, timestamp and signature.
 */
package com.student.ischool.pay;

import com.student.ischool.model.Result;

public class WXPayResponse extends Result {
    public String appid;
    public String partnerid;
    public String prepayid;
    public String noncestr;
    public long timestamp;
    public String sign;
}
