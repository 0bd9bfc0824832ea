/*
 * Decodes URL-encoded text by gathering bytes and decoding them as UTF-8 at the end. A "+" becomes
 * a space and each valid "%xx" becomes one byte. Every other character is copied as its own UTF-8
 * bytes, with a surrogate pair kept together.
 */
package com.student.ischool.framework.util;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * 宽松的URL解码:与URLDecoder相同地处理"+"和"%xx"(UTF-8),遇到不完整或非法的%转义时原样保留,
 * 不抛异常。
 */
public class MMURLDecoder {

	public static String decode(String s) {
		if (s == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream(s.length());
		int len = s.length();
		for (int i = 0; i < len; i++) {
			char c = s.charAt(i);
			if (c == '+') {
				out.write(' ');
			} else if (c == '%' && i + 2 < len
					&& Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
				// An escape needs two hex digits after it, or the "%" falls to the else branch and
				// is kept; "a%2Fb+c" gives "a/b c", while "100%" and "%zz" stay as they are.
				out.write((Character.digit(s.charAt(i + 1), 16) << 4) + Character.digit(s.charAt(i + 2), 16));
				i += 2;
			} else {
				int end = (Character.isHighSurrogate(c) && i + 1 < len && Character.isLowSurrogate(s.charAt(i + 1))) ? i + 2 : i + 1;
				try {
					byte[] b = s.substring(i, end).getBytes("UTF-8");
					i = end - 1;
					out.write(b, 0, b.length);
				} catch (UnsupportedEncodingException e) {
					out.write(c);
				}
			}
		}
		try {
			return out.toString("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}
}
