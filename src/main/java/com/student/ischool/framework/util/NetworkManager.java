/*
 * Static helpers read the active network, telephony identifiers, the Wi-Fi MAC and a local IPv4
 * address, logging and returning null when a lookup throws. The nested NetworkConnectivityListener
 * registers a receiver for connectivity broadcasts in startListening. On each broadcast it
 * refreshes its cached NetworkInfo and availability flag, then forwards both to the notifier set
 * by registerHandler, posted to that Handler or run inline when none is set. stopListening
 * unregisters the receiver and clears the handler and notifier.
 */
package com.student.ischool.framework.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * 网络状态与设备标识的工具方法,以及网络变化的监听。
 */
public class NetworkManager {

	private static final String TAG = "NetworkManager";

	/**
	 * A null context or any exception from the system service yields null, so callers see
	 * "unknown" the same way as "no network".
	 */
	public static NetworkInfo getActiveNetworkInfo(Context context) {
		if (context == null) {
			return null;
		}
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			return cm == null ? null : cm.getActiveNetworkInfo();
		} catch (Exception e) {
			AspLog.e(TAG, "getActiveNetworkInfo fail, reason=" + e);
			return null;
		}
	}

	/**
	 * Requires a connected network, not one that is merely connecting; false when there is no
	 * active network or the lookup failed.
	 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo ni = getActiveNetworkInfo(context);
		return ni != null && ni.isConnected();
	}

	/** IMSI,没有SIM卡或没有权限时返回null */
	public static String getSubscriberId(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return tm == null ? null : tm.getSubscriberId();
		} catch (Exception e) {
			AspLog.w(TAG, "getSubscriberId fail, reason=" + e);
			return null;
		}
	}

	/** IMEI,没有权限时返回null */
	public static String getIMEI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return tm == null ? null : tm.getDeviceId();
		} catch (Exception e) {
			AspLog.w(TAG, "getIMEI fail, reason=" + e);
			return null;
		}
	}

	/** WLAN网卡的MAC地址,以不带分隔符的十六进制串返回,取不到时返回null */
	public static String getMACaddress(Context context) {
		try {
			// A null context throws inside the try and ends in the null result.
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wm == null ? null : wm.getConnectionInfo();
			String mac = info == null ? null : info.getMacAddress();
			if (mac == null) {
				return null;
			}
			// Both ":" and "-" separators are stripped, so "AA:BB:CC:DD:EE:FF" becomes
			// "AABBCCDDEEFF".
			return mac.replace(":", "").replace("-", "");
		} catch (Exception e) {
			AspLog.w(TAG, "getMACaddress fail, reason=" + e);
			return null;
		}
	}

	/** 第一个非回环的IPv4地址 */
	public static String getLocalIpAddress() {
		try {
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			while (en != null && en.hasMoreElements()) {
				NetworkInterface intf = en.nextElement();
				Enumeration<InetAddress> addrs = intf.getInetAddresses();
				while (addrs.hasMoreElements()) {
					InetAddress addr = addrs.nextElement();
					// A 4-byte raw address is IPv4, so IPv6 addresses are skipped; the first
					// non-loopback IPv4 address in interface enumeration order is returned.
					if (!addr.isLoopbackAddress() && addr.getAddress().length == 4) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			AspLog.e(TAG, "getLocalIpAddress fail, reason=" + e);
		}
		return null;
	}

	/**
	 * 三星多APN机型:三星的系统且WebView仍使用旧的android.webkit.Network网络栈(BugfixUtil据此修正代理)。
	 */
	public static boolean isSamsungMulApn() {
		if (!"samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
			return false;
		}
		try {
			// Throwable is caught because a missing or unloadable class can raise linkage errors
			// as well as ClassNotFoundException.
			Class.forName("android.webkit.Network");
			return true;
		} catch (Throwable e) {
			return false;
		}
	}

	/**
	 * Each handled broadcast triggers both callbacks in order: onNetworkChanged with the new
	 * NetworkInfo, which may be null, then onAnyDataConnectionChanged with its type.
	 */
	public interface NetworkChangedNotifier {
		void onNetworkChanged(NetworkConnectivityListener listener, NetworkInfo ni);

		void onAnyDataConnectionChanged(NetworkConnectivityListener listener, int networkType);
	}

	/**
	 * 监听CONNECTIVITY_ACTION广播,在registerHandler给定的Handler所在线程回调NetworkChangedNotifier。
	 */
	public static class NetworkConnectivityListener {

		private final Context mContext;
		private Handler mHandler;
		private NetworkChangedNotifier mNotifier;
		private boolean mListening;
		/**
		 * Volatile because the receiver writes it and isNetworkAvailable may read it from any
		 * thread.
		 */
		private volatile boolean mNetworkAvailable;
		private NetworkInfo mNetworkInfo;

		private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Broadcasts that are still queued after stopListening are ignored.
				if (!mListening || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
					return;
				}
				final NetworkInfo ni = NetworkManager.getActiveNetworkInfo(mContext);
				mNetworkInfo = ni;
				mNetworkAvailable = ni != null && ni.isConnected();
				// -1 stands for "no active network", since a null NetworkInfo has no type.
				final int type = ni == null ? -1 : ni.getType();
				Runnable r = new Runnable() {
					@Override
					public void run() {
						NetworkChangedNotifier notifier = mNotifier;
						// Checked again when the runnable actually runs, so a stopListening
						// between the post and the run drops the callback.
						if (notifier != null && mListening) {
							notifier.onNetworkChanged(NetworkConnectivityListener.this, ni);
							notifier.onAnyDataConnectionChanged(NetworkConnectivityListener.this, type);
						}
					}
				};
				if (mHandler != null) {
					mHandler.post(r);
				} else {
					r.run();
				}
			}
		};

		public NetworkConnectivityListener(Context context) {
			mContext = context;
		}

		/**
		 * Without this call the listener still tracks state but delivers no callbacks; a null
		 * handler makes the callbacks run inline in onReceive.
		 */
		public void registerHandler(Handler handler, NetworkChangedNotifier notifier) {
			mHandler = handler;
			mNotifier = notifier;
		}

		public synchronized void startListening() {
			if (mListening || mContext == null) {
				return;
			}
			// Seeds the cached state before any broadcast arrives, so isNetworkAvailable and
			// getNetworkInfo give real values right after start.
			mNetworkInfo = NetworkManager.getActiveNetworkInfo(mContext);
			mNetworkAvailable = mNetworkInfo != null && mNetworkInfo.isConnected();
			mListening = true;
			mContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}

		public synchronized void stopListening() {
			if (!mListening) {
				return;
			}
			// Cleared first so that any runnable already posted sees false and stays silent.
			mListening = false;
			try {
				mContext.unregisterReceiver(mReceiver);
			} catch (IllegalArgumentException e) {
				// Unregistering a receiver that is not registered throws IllegalArgumentException;
				// it is only logged, and the cleanup below still runs.
				AspLog.w(TAG, "stopListening fail, reason=" + e);
			}
			// Because the handler and notifier are dropped here, a later startListening delivers
			// nothing until registerHandler is called again.
			mHandler = null;
			mNotifier = null;
		}

		public boolean isNetworkAvailable() {
			return mNetworkAvailable;
		}

		public NetworkInfo getNetworkInfo() {
			return mNetworkInfo;
		}
	}
}
