/*
 * Tracks and checks login to the CMCC wireless network. A lock-guarded flag records the login
 * state, checkCmcc asks the WLAN SDK whether it is logged in, and isCmcc tests whether the
 * connected Wi-Fi network is named CMCC.
 */
package com.student.ischool.utils;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.zentezo.g3wlan.client.sdk.CMCCWLANAuthenticator;

/**
 * CMCC无线上网相关服务类
 * 
 */
public class CmccUtil {

	final static public String TAG = "CmccUtil";

	/**
	 * Writes and reads through setCmccState and isCmccLogged synchronize on the class lock.
	 */
	public static boolean sCmccIsLogged = false;
	public static final int CMCC_NO_LOGOUT_RESULT = -12344; // 未退出或未退出成功结果
	public static final int CMCC_LOGOUT_SUCCESS_RESULT = -12345; // 退出成功
	public static final int CMCC_NO_LOGIN_RESULT = -54319; // 未登录结果
	public static final int CMCC_LOGIN_REPEAT_RESULT = -54320; // 重复登陆结果值
	public static final int CMCC_LOGIN_SUCCESS_RESULT = -54321; // 登录成功

	public static void setCmccState(boolean connected) {
		synchronized (CmccUtil.class) {
			sCmccIsLogged = connected;
		}
	}

	public static boolean isCmccLogged() {
		synchronized (CmccUtil.class) {
			return sCmccIsLogged;
		}
	}

	/*
	 * 检查。w-lan是否已经登录成功
	 */
	public static boolean checkCmcc() {
		return CMCCWLANAuthenticator.checkIsLoginned();
	}

	public static boolean isCmcc(Activity act) {
		boolean isCnm = false;

		WifiManager wifiManager = (WifiManager) act
				.getSystemService(Context.WIFI_SERVICE);
		if (null != wifiManager) {
			if (wifiManager.isWifiEnabled()) {

				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				if (null != wifiInfo) {
					String ssid = wifiInfo.getSSID();
					// getSSID can return the name wrapped in double quotes, so both the bare and
					// the quoted forms match, ignoring case. If Wi-Fi is disabled or connection
					// info is missing, the result stays false.
					if (null != ssid
							&& ("CMCC".equalsIgnoreCase(ssid) || ssid
									.equalsIgnoreCase("\"CMCC\""))) {
						isCnm = true;
					}
				}
			}
		}

		return isCnm;
	}

}
