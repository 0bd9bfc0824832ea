/*
 * Base reply holding a status code and error text, with an error check.
 */
package com.student.ischool.data;

import android.text.TextUtils;

public class Result {

	public static final int STATUS_SUCCESS = 0;
	public static final int STATUS_FAIL = 1;

	public int status = 1;// 1 登录未成功，不能提交数据，跳转至登录
	public String errorDescription;

	/**
	 * True only for status 2 with an errorDescription that is neither null nor empty.
	 */
	public boolean hasError() {
		return (status==2)&&!TextUtils.isEmpty(errorDescription);
	}

}
