/*
 * Holds a user's mobile number and the QQ and Weixin union IDs as plain public fields.
 */
package com.student.ischool.model.setting;

public class AccountInfo {
    public String Mobile;
    public String UnionID_QQ;
    public String UnionID_Weixin;

}
