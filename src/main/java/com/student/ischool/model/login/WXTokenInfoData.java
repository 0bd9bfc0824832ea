/*
 * A Result that carries one WXAccountInfo in item.
 */
package com.student.ischool.model.login;

import com.student.ischool.model.Result;

/** 微信token返回JSON数据*/
public class WXTokenInfoData extends Result {

	public WXAccountInfo item;
}
