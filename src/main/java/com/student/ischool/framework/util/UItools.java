/*
 * Converts between dp and pixels using the display density, and writes long strings to the log in
 * pieces.
 */
package com.student.ischool.framework.util;

import android.content.Context;

/**
 *  UI工具类
 */
public class UItools {
	/**根据手机的分辨率从 dp 的单位 转成为 px(像素) */
	public static int dip2px(Context context, float dpValue) {
	        final float scale = context.getResources().getDisplayMetrics().density;
	        // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5
	        // gives 4.5 + 0.5 = 5.0, cast to 5 px.
	        int pxValue = (int) (dpValue * scale + 0.5f);
	        AspLog.v("dip2px", "" + pxValue);
	        return pxValue;
	}

	/**根据手机的分辨率从 px(像素) 的单位 转成为 dp */
	public static int px2dip(Context context, float pxValue) {
	        final float scale = context.getResources().getDisplayMetrics().density;
	        // Same rounding in reverse: 100 px at density 3 gives 33.33 + 0.5 = 33.83, cast to 33
	        // dp.
	        int dipValue = (int) (pxValue / scale + 0.5f);
	        AspLog.v("px2dip", "" + dipValue);
	        return dipValue;
	}
	
	public static void printLog(String tag, String paramSt) {
	        // Nothing is logged when AspLog.isPrintLog is false or the string is null.
	        if (!AspLog.isPrintLog) {
	                return;
	        }

	        if (paramSt == null) {
	                return;
	        }
	        // Splits the string into 3072-character pieces, one AspLog.v call each. A
	        // 7000-character string loops 7000/3072 + 1 = 3 times and logs 0-3072, 3072-6144 and
	        // 6144-7000; Math.min keeps the last end inside the string.
	        int segmentSize = 3 * 1024;
	        try {
	                // 循环分段打印日志
	                for (int i = 0; i < paramSt.length() / segmentSize + 1; i++) {
	                        int start = segmentSize * i;
	                        AspLog.v(tag, paramSt.substring(start, Math.min(start + segmentSize, paramSt.length())));
	                }
	        } catch (Exception e) {
	                e.printStackTrace();
	        }
	}

}
