/*
 * The server's result for an Alipay payment, carrying the order description string that AliPayTask
 * passes to the Alipay SDK.
 */
package com.student.ischool.pay;

import com.student.ischool.model.Result;

public class AliPayResponse extends Result {
    public String orderdesc;
}
