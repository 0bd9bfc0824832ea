/*
 * Service that checks the code passed to vertify as a string.
 */
package com.student.ischool.service;

public interface IVertifyService {
    public void vertify(String vertifyCode);
}
