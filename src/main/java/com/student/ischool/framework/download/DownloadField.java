/*
 * Constant codes for the download module: byte task kinds, int task states such as the one
 * DownloadDBHelper stores and sets to END, failure reasons and download modes. Values repeat
 * between groups, for example WAIT, FAIL_REASON_OK and DOWNLOAD are all 0, so a value only has
 * meaning together with the field it is stored in.
 */
package com.student.ischool.framework.download;

/**
 * 常量池
 */
public final class DownloadField {
	private static final String TAG = "DownloadField";

	/**
	 * Byte task-kind codes, a group apart from the int state codes below.
	 */
	public static final byte CONTINUE = 0x02;
	public static final byte PLUGIN = 0x03;
	// 新建
	public static final byte NEWTASK = 0x01;
	// 其他
	public static final byte OTHER = 0x0F;
	
	
	/**
	 * State codes run from WAIT 0 to INSTALLING 12, with UNKOWN -1 and ERROR 0xFF (255) outside
	 * that span.
	 */
	public static final int UNKOWN = -1;
	
	public static final int WAIT = 0;
	
	public static final int STOP = 1;
	
	public static final int START = 2;
	
	public static final int PAUSE = 3;
	
	public static final int END = 4;
	
	public static final int INSTALLED = 5;
	
	public static final int DELETED = 6;
	
	public static final int ORDER = 7;
	
	public static final int ORDER_FAIL = 8;
	
	public static final int ASSEMBLING = 9;
	
	public static final int VERIFYING = 10;
	
	public static final int WAIT_FOR_WIFI = 11;
	
	public static final int INSTALLING = 12;
	
	public static final int ERROR = 0xFF;
	
	
	/**
	 * ok
	 */
	public static final int FAIL_REASON_OK	=  0;
	
	/**
	 * 存储空间不足
	 */
	public static final int FAIL_REASON_STORAGE_FULL=  1;
	
	/**
	 * checksum失败
	 */
	public static final int FAIL_REASON_VERIFY_FAIL =  2;
	
	/**
	 * diff文件损坏
	 */
	public static final int FAIL_REASON_DIFF_FILE_ERROR	=  3;
	
	/**
	 * 手机上的旧包已经被卸载掉
	 */
	public static final int FAIL_REASON_SRC_APK_UNINST = 4;
	
	
	/**
	 * patch过程返回错误
	 */
	public static final int FAIL_REASON_PATCH_ERROR = 5;
	
	/**
	 * 依赖合并失败
	 */
	public static final int FAIL_REASON_ORDER_FAIL = 6;
	
	
	
	/**
	 * Download mode codes; DOWNLOAD_ALL is -1, outside the 0 and 1 of the other two.
	 */
	public static final int DOWNLOAD = 0;
	
	public static final int DOWNLOAD_SILENT = 1;
	
	public static final int DOWNLOAD_ALL = -1;

}
