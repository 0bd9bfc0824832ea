/*
 * Converts between density-independent and physical pixels using the display density, and writes
 * long strings to the verbose log in fixed-size pieces.
 */
package com.student.ischool.framework.loader;

import android.content.Context;

import com.student.ischool.framework.util.AspLog;

public class UItools {

	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to nearest, so 3 dip at density 1.5 gives 4.5 + 0.5 =
		// 5.
		int re = (int) (dipValue * scale + 0.5f);
		AspLog.v("dip2px", re + "");
		return re;
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		int re = (int) (pxValue / scale + 0.5f);
		AspLog.v("px2dip", re + "");
		return re;
	}

	public static void printLog(String TAG, String str) {
		if (!AspLog.isPrintLog || str == null) {
			return;
		}
		int presize = 3 * 1024;
		try {
			// The loop writes 3072-character pieces, so a 7000-character string is logged as 3072,
			// 3072 and 856 characters.
			for (int i = 0; i < (str.length() / presize + 1); i++) {
				int startpos = i * presize;
				int endpos = Math.min(startpos + presize, str.length());
				AspLog.v(TAG, str.substring(startpos, endpos));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
