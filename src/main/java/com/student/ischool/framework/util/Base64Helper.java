/*
 * Null-tolerant wrappers around android.util.Base64: null in gives null out, and decoding accepts
 * the DEFAULT alphabet.
 */
package com.student.ischool.framework.util;

import android.util.Base64;

/**
 * Base64编解码
 */
public class Base64Helper {

	/**
	 * 解码Base64字符串,输入为null或不是合法的Base64时返回null。
	 */
	public static byte[] decode(String str) {
		if (str == null) {
			return null;
		}
		try {
			return Base64.decode(str, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			AspLog.e("Base64Helper", "decode fail, reason=" + e);
			return null;
		}
	}

	public static String encode(byte[] data) {
		if (data == null) {
			return null;
		}
		// NO_WRAP yields a single line with no line breaks or trailing newline.
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
