package com.student.ischool.errorhandler;

import java.io.InputStream;

//用户对登录人 相关错误处理
public interface UniformErrorHandler {
    //获取统一错误
    //url
    //UniformErrorResponse
    //流数据
    void handle(String url, UniformErrorResponse error, InputStream stream);
    //获取统一错误
    //url
    //UniformErrorResponse
    void handle(String url, UniformErrorResponse error);
}
