/*
 * Generic response wrapper. hasError checks only status against 200 and ignores succeed.
 */
package com.student.ischool.model;

/**
 * Describe: 轻量级 返回封装
 */
public class Result_v4<T> {

    public T data;
    public int status;
    public boolean succeed;
    public String msg;
    public String msgTime;

    public boolean hasError() {
        return (this.status != ResponseCode.RESPONSECODE_SUCCESS);
    }
}
