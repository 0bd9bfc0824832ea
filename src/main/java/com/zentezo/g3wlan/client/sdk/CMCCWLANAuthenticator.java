/*
 * Drives portal login, logout and password requests for the carrier's WLAN through one shared
 * instance, and gates those calls behind an app-key check done in init(). For CMCC-AUTO it manages
 * the Wi-Fi configuration directly and polls in a background thread until the connection appears;
 * for other SSIDs it talks to the web portal through AuthenPortal. After a successful login the
 * logout URL, request and cookie are kept in preferences so that logoutCMCC can use them later.
 * When the companion service package is installed and running, the constructor binds to it and
 * forwards the host package name once connected. destroy() unbinds and drops the singleton.
 */
package com.zentezo.g3wlan.client.sdk;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.zentezo.g3wlan.client.sdk.biz.LoginInfo;
import com.zentezo.g3wlan.client.sdk.biz.MD5Util;
import com.zentezo.g3wlan.client.sdk.biz.Utils;
import com.zentezo.g3wlan.client.smart.IEasyService;

import java.util.List;

public class CMCCWLANAuthenticator {

	/**
	 * 中国移动无线网络认证类
	 */
	private int initFlag = NO_INIT;
	
	public final static String CMCC_AUTO = "CMCC-AUTO";
	public final static String CMCC = "CMCC";
	public final static String CMCC_EDU = "CMCC-EDU";
	private final static String TAG = CMCCWLANAuthenticator.class.getSimpleName();
	
	private static final String PREF_CHECKED = "checked_pkg_channel_key";
	private static final int INIT_FAILED = -1;
	private static final int NO_INIT = 0;
	private static final int INIT_OK = 1;
	
	public static int MODE_STATIC_PWD = 1; // 静态密码
	public static int MODE_RANDOM_PWD = 2; // 动态密码

	private AuthenPortal authen = null;
	private ConnectivityManager mCM;
	private Context mContext;
	private ActivityManager am;
	private WifiManager mWifiManager;
	private TerminalInfoManager terminalInfoManager;

	/**
	 * Overwrites the static MODE_RANDOM_PWD, so every caller that reads that field afterwards sees
	 * the new value.
	 */
	public static void setValue(int value){
		MODE_RANDOM_PWD = value;
	}
	
	/**
	 * Binds to the companion service only when it is both installed and running; mBound keeps
	 * bindService's result so that destroy() unbinds only a binding that was actually made.
	 */
	private CMCCWLANAuthenticator(Context context) {
		authen = new AuthenPortal();

		mContext = context;
		am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		mCM = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		terminalInfoManager = new TerminalInfoManager(mContext);

		if (isServiceInstalled() && isServiceRunning()) {
			System.out.println("EASY_WLAN binding... service");
			Intent intent = new Intent("com.zentezo.g3wlan.smart.service");
			intent.setPackage("com.zentezo.g3wlan.client.smart");
			mBound = mContext.bindService(intent, easyWlanServiceConn, Context.BIND_AUTO_CREATE);
		}
	}

	private static CMCCWLANAuthenticator instance = null;

	/**
	 * 获取服务类实例对象
	 * 
	 * @param context
	 * @return CMCCWLANAuthenticator
	 */
	public static CMCCWLANAuthenticator getInstance(Context context) {
		// The first context passed is kept for the life of the instance; later contexts are
		// ignored until destroy() clears the singleton.
		if (instance == null) {
			instance = new CMCCWLANAuthenticator(context);
		}
		return instance;
	}

	/**
	 * 初始化SDK：APPKEY认证
	 * 
	 * @return boolean true=初始化成功，false=初始化失败
	 */
	public boolean init() {
		// 已经初始化成功了
		boolean result = true;
		// Once the flag is INIT_OK, later calls return true without rereading metadata; after
		// INIT_FAILED the whole check runs again.
		if (initFlag == INIT_OK) {
			Utils.writeLog("已成功初始化！");
		} else { // 未初始化或者初始化失败了
			String appkey = null;
			try {
				ApplicationInfo ainfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
						PackageManager.GET_META_DATA);
				// Both values come from the host app's manifest meta-data; if the package is not
				// found they stay null and init fails below.
				appkey = ainfo.metaData.getString("EWALK_APPKEY");
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			String channelid = null;
			try {
				ApplicationInfo ainfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
						PackageManager.GET_META_DATA);
				channelid = ainfo.metaData.getString("EWALK_CHANNELID");
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			Log.i(TAG, "渠道编码："+channelid);
			String packcagename = mContext.getPackageName();
			// Checks the channel, then the app key, then the package name, and logs the first
			// empty one; every failure path falls through to INIT_FAILED.
			if (channelid != null && channelid.length() > 0) {
				if (appkey != null && appkey.length() > 0) {
					if (packcagename != null && packcagename.length() > 0) {
						// 验证APPKEY
						if (checkAppKey(packcagename, channelid, appkey)) {
							Utils.writeLog("APPKEY检验成功，SDK初始化完成！");
							initFlag = INIT_OK;
							return result;
						} else {
							Utils.writeLog("APPKEY检验失败！");
						}
					} else {
						Utils.writeLog("PackageName为空，initSDK失败！");
					}
				} else {
					Utils.writeLog("APPKEY为空，initSDK失败！");
				}
			} else {
				Utils.writeLog("渠道编码为空，initSDK失败！");
			}
			result = false;
			initFlag = INIT_FAILED;
		}
		return result;
	}

	// 检验APPKEY是否合法
	private boolean checkAppKey(String pkg, String channelId, String appkey) {
		// The concatenation caches the last accepted triple, so an app whose values are unchanged
		// skips hashing on later runs.
		String testKey = pkg + channelId + appkey;
		String pref = Utils.getPreference(mContext, PREF_CHECKED);
		if (testKey.equals(pref)) {
			Utils.writeLog("APP信息未改变，检验成功！");
			return true;
		}
		// The expected key is MD5(MD5(pkg) + channelId), and the app key must equal it exactly
		// under String.equals.
		String md5pwd = MD5Util.getMD5String(pkg);
		md5pwd = MD5Util.getMD5String(md5pwd + channelId);
		boolean isEqual = appkey.equals(md5pwd);
		if (isEqual) {
			Utils.setPreference(mContext, PREF_CHECKED, testKey);
		} else {
			// A mismatch drops any earlier accepted triple from the cache.
			Utils.setPreference(mContext, PREF_CHECKED, "");
		}
		return isEqual;
	}

	/**
	 * 判断服务是否安装
	 * 
	 * @return
	 */
	private boolean isServiceInstalled() {
		// Treats the companion as installed when its package exposes at least one launcher
		// activity.
		final PackageManager packageManager = mContext.getPackageManager();
		final Intent launcherApps = new Intent(Intent.ACTION_MAIN, null);
		launcherApps.addCategory(Intent.CATEGORY_LAUNCHER);
		launcherApps.setPackage("com.zentezo.g3wlan.client.smart");
		final List<ResolveInfo> applications = packageManager.queryIntentActivities(launcherApps, 0);
		return applications != null && applications.size() > 0;
	}

	/**
	 * 判断服务是否运行
	 * 
	 * @return
	 */
	private boolean isServiceRunning() {
		// Scans at most 100 running services for the exact package and class of the companion
		// service.
		List<ActivityManager.RunningServiceInfo> runningService = am.getRunningServices(100);
		boolean isServiceRunning = false;
		if (runningService != null && runningService.size() > 0) {
			for (int i = 0; i < runningService.size(); i++) {
				ActivityManager.RunningServiceInfo rs = runningService.get(i);
				ComponentName simpleName = rs.service;
				String packageName = "com.zentezo.g3wlan.client.smart";
				String className = "com.zentezo.g3wlan.client.smart.G3WLANService";
				if (!packageName.equals(simpleName.getPackageName())) {
					continue;
				}
				if (!className.equals(simpleName.getClassName())) {
					continue;
				}
				isServiceRunning = true;
				break;
			}
		}
		return isServiceRunning;
	}

	/**
	 * 绑定easywlanservice
	 */

	private IEasyService mEasyService;
	private boolean mBound;
	private ServiceConnection easyWlanServiceConn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mEasyService = null;
		}

		// A package name given to init(String) before the connection existed is forwarded here,
		// and it is cleared only if the remote call succeeds.
		public void onServiceConnected(ComponentName name, IBinder service) {
			mEasyService = IEasyService.Stub.asInterface(service);
			if (packageName != null) {
				try {
					mEasyService.setPackageName(packageName);
					packageName = null;
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Package name waiting for the companion service, set by init(String).
	 */
	private String packageName = null;

	/**
	 * Sends the name at once when connected; it also stays stored, so the next onServiceConnected
	 * sends it again.
	 */
	public void init(String packageName) {
		this.packageName = packageName;
		if (mEasyService != null) {
			try {
				mEasyService.setPackageName(packageName);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 停止服务，并销毁服务类对象,全局方法调用，程序退出时添加调用
	 * 
	 * @param context
	 */
	public void destroy(String context) {
		// Asks the service to forget the given package, unbinds if bound, then clears the
		// singleton so that the next getInstance builds a fresh object.
		if (mContext != null && mEasyService != null) {
			try {
				mEasyService.deletePackageName(context);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		if (mContext != null && mBound) {
			mContext.unbindService(easyWlanServiceConn);
			mBound = false;
		}
		mEasyService = null;
		instance = null;
		mContext = null;
		authen = null;
	}

	private int checkCMCCAUTOConnection = 0;

	/**
	 * 登录中国移动无线网络
	 * 
	 * @param ssid
	 *            网络名称（SSID）
	 * @param username
	 *            用户名
	 * @param password
	 *            密码
	 * @return ResultObject 见文档
	 * 
	 */
	public ResultObject loginCMCC(final String ssid, final String username, String password, int mode)
			throws CMCCWifiUninitializedException {
		Utils.writeLog("Call loginCMCC!");
		
		if (initFlag != INIT_OK) {
			throw new CMCCWifiUninitializedException();
		}
		
		ResultObject ro = null;
		
		// ssid must not be null. CMCC-AUTO is joined through the Wi-Fi configuration with no
		// portal login, so the result only says whether the join is done or has started.
		if (ssid.equals(CMCC_AUTO)) {
			if (!mWifiManager.isWifiEnabled()) {
				ro = LoginResult.NOT_READY;
			} else if (WLANUtils.isAPConnected(mCM, mWifiManager, CMCC_AUTO)) {
				ro = LoginResult.CMCCAUTO_CONNECTED;
				uploadTerminalInfo(ssid, username);
			} else {
				// doAPConnect only requests the switch; the caller gets START_CONNECT_TO_CMCCAUTO,
				// and the thread below uploads terminal info once the join is seen.
				doAPConnect(ssid, username, password);
				ro = LoginResult.START_CONNECT_TO_CMCCAUTO;
				Thread uThread = new Thread() {
					public void run() {
						// Checks every 10 s, at most 3 times. It stops on CMCC-AUTO after
						// uploading, on any other connected SSID, or after about 30 s with no
						// SSID.
						int checkCount = 0;
						while (true) {
							try {
								sleep(10000);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							String ssid = WLANUtils.getConnectedAP(mCM, mWifiManager);
							if (CMCC_AUTO.equals(ssid)) {
								uploadTerminalInfo(ssid, username);
								break;
							}
							if (ssid != null) {
								break;
							}
							checkCount++;
							if (checkCount >= 3) {
								break;
							}
						}
					}
				};
				checkCMCCAUTOConnection = 0;
				uThread.start();
			}
		} else {
			if (WLANUtils.isAPConnected(mCM, mWifiManager, ssid)) {
				// Already on the SSID: if the internet is reachable the portal session counts as
				// live, so no login request is sent.
				boolean isConnectedToInternet = checkIsLoginned();
				if (isConnectedToInternet) {
					uploadTerminalInfo(ssid, username);
					ro = LoginResult.ALREADY_LOGIN;
				} else {
					// doLogin returns 1 on success and 0 when the login was cancelled. Any other
					// value is a failure, and the portal code is then read from authen.
					int result = doLogin(username, password, mode);
					if (result == 1) {
						Utils.writeLog("login success...!!!");
						uploadTerminalInfo(ssid, username);
						ro = LoginResult.LOGIN_SUCCESS;
					}  else if(result == 0){
						Utils.writeLog("cancelLogin success...!!!");
						ro = LoginResult.LOGIN_CANCELLED;
					}else {
						Utils.writeLog("login failed...!!!");
						int code = authen.getCmccresCode();
						// A new object is built here because the LoginResult constants are shared
						// by every call.
						ro = new LoginResult();
						ro.setSuccess(false);
						ro.setCode(code);
						ro.setMessage(ErrorMessages.getLoginErrorMessage(code));
					}
				}
			} else {
				ro = LoginResult.NOT_READY;
			}
		}
		return ro;
	}

	private void uploadTerminalInfo(final String ssid, final String username) {
		// Skipped when no network is available; the AC name and both IPs are read from authen.
		if (WLANUtils.isNetworkAvailable(mContext)) {
			LoginInfo info = new LoginInfo(ssid, username, authen.getAcName(), authen.getUserIp(), authen.getAcIp());
			terminalInfoManager.terminalInfo(info);
		}
	}

	private int doLogin(String username, String password, int mode) {
		// Stale logout data is cleared first, so a failed or cancelled login leaves nothing for
		// logoutCMCC to reuse.
		Utils.setPreference(mContext, "logoutUrl", "");
		Utils.setPreference(mContext, "logoutReq", "");
		Utils.setPreference(mContext, "cookie", "");
		
		authen.clearCancel();
		int result = authen.login(username, password, mode);
		if (result == 1) {
			String logoutUrl = authen.getLogoutUrl();
			String logoutReq = authen.getLogoutReq();
			String cookie = authen.getCookie();
			Utils.setPreference(mContext, "logoutUrl", logoutUrl);
			Utils.setPreference(mContext, "logoutReq", logoutReq);
			Utils.setPreference(mContext, "cookie", cookie);
		}
		return result;
	}

	/**
	 * 校验wifi是否已登录中国移动无线网络
	 * 
	 * @return boolean/已登录-true，未登录-false
	 */
	public static boolean checkIsLoginned() {
		// Static and independent of init: it uses a fresh AuthenPortal, so it needs neither the
		// singleton nor a prior login.
		Utils.writeLog("Call checkIsLoginned!");
		AuthenPortal ap = new AuthenPortal();
		return ap.isConnectedToInternet();
	}

	/**
	 * 登出中国移动无线网络
	 * 
	 * @param ssid
	 *            网络名称（SSID）
	 * @return ResultObject 见文档
	 */
	public ResultObject logoutCMCC(final String ssid) throws CMCCWifiUninitializedException {
		Utils.writeLog("Call logoutCMCC!");
		if (initFlag != INIT_OK) {
			throw new CMCCWifiUninitializedException();
		}

		ResultObject ro = null;
		// If the device is not on that SSID, the method returns NOT_READY without contacting the
		// portal.
		if (WLANUtils.isAPConnected(mCM, mWifiManager, ssid)) {
			// A CMCC-AUTO logout disconnects and removes the saved config instead of sending a
			// portal request.
			if (ssid.equals(CMCC_AUTO)) {
				WLANUtils.disconnect(mWifiManager, ssid);
				WLANUtils.removeConfig(mWifiManager, ssid);
				terminalInfoManager.saveLogoutInfo(ssid);
				ro = LogoutResult.LOGOUT_SUCCESS;
			} else {
				boolean result = false;
				// Reads back what doLogin stored after the last successful login; the cookie is
				// restored before the logout request.
				String logoutUrl = Utils.getPreference(mContext, "logoutUrl");
				String logoutReq = Utils.getPreference(mContext, "logoutReq");
				String cookie = Utils.getPreference(mContext, "cookie");
				authen.setCookie(cookie);
				if (logoutUrl != null && logoutUrl.length() > 0 && logoutReq != null && logoutReq.length() > 0) {
					result = authen.logout(logoutUrl, logoutReq);
					if (result) {
						Utils.writeLog("logout success...!!!");
						terminalInfoManager.saveLogoutInfo(ssid);
						ro = LogoutResult.LOGOUT_SUCCESS;
					} else {
						Utils.writeLog("logout failed...!!!");
						int code = authen.getCmccresCode();
						ro = new LogoutResult();
						ro.setSuccess(false);
						ro.setCode(code);
						ro.setMessage(ErrorMessages.getLoginErrorMessage(code));
					}
				} else {
					// With no saved URL or request, meaning no successful login was stored,
					// NO_PARAM is returned and no request is sent.
					Utils.writeLog("logout failed...!!!");
					ro = LogoutResult.NO_PARAM;
				}
			}

		} else {
			ro = LogoutResult.NOT_READY;
		}
		return ro;
	}

	/**
	 * 重置密码请求
	 * 
	 * @param ssid
	 *            网络名称（SSID）
	 * @param mobile
	 *            手机号码
	 * @return ResultObject 见文档
	 */
	public ResultObject applyPwd(String ssid, String mobile) throws CMCCWifiUninitializedException {
		if (initFlag != INIT_OK) {
			throw new CMCCWifiUninitializedException();
		}
		
		ResultObject result = null;
		if (WLANUtils.isAPConnected(mCM, mWifiManager, ssid)) {
			// requestPassword returns 0 when the password was sent and 1 when the user is already
			// logged in; anything else is a failure whose portal code is read from authen.
			int resultInt = authen.requestPassword(mobile);
			if (resultInt == 0) {
				Utils.writeLog("requestPassword success....");
				result = ApplyResult.APPLYPWD_SUCCESS;
			} else if (resultInt == 1) {
				Utils.writeLog("Already loginned....");
				result = ApplyResult.ALREADY_LOGIN;
			} else {
				Utils.writeLog("requestPassword failed....");
				result = new ApplyResult();
				int code = authen.getCmccresCode();
				result.setSuccess(false);
				result.setCode(code);
				result.setMessage(ErrorMessages.getApplyPwdErrorMessage(code));
			}
		} else {
			result = ApplyResult.NOT_READY;
		}
		return result;
	}
	
	/**
	 * 取消登录
	 * @throws CMCCWifiUninitializedException
	 */
	public void cancelLogin() throws CMCCWifiUninitializedException{
		Utils.writeLog("Call cancelLogin!");
		if (initFlag != INIT_OK) {
			throw new CMCCWifiUninitializedException();
		}
		
		// Passes the cancel to authen; a login running in doLogin can then return 0, which gives
		// LOGIN_CANCELLED.
		authen.cancelLogin();
	}
	
	/**
	 * Raises the SSID's priority above the current maximum and enables it with all other networks
	 * disabled. It reuses a saved config or creates a PEAP one from the credentials.
	 */
	private void doAPConnect(String ssid, String id, String pwd) {

		WifiConfiguration config = WLANUtils.getConfigBySsid(mWifiManager, ssid);

		if (config != null) {
			// Only networkId and priority are set, so updateNetwork changes just the priority of
			// the saved entry. Example: a saved priority of 3 with a max of 5 becomes 6, while a
			// saved priority of 7 with a max of 5 stays 7.
			WifiConfiguration newconfig = new WifiConfiguration();
			newconfig.networkId = config.networkId;
			int max = WLANUtils.getMaxPriority(mWifiManager, ssid);
			if (config.priority <= max) {
				newconfig.priority = max + 1;
			} else {
				newconfig.priority = config.priority;
			}
			mWifiManager.updateNetwork(newconfig);
			mWifiManager.saveConfiguration();
			mWifiManager.enableNetwork(newconfig.networkId, true);
		} else {
			config = WLANUtils.createPeapConfig(ssid, id, pwd);
			int max = WLANUtils.getMaxPriority(mWifiManager, ssid);
			config.priority = max + 1;
			// addNetwork returns -1 on failure, and in that case nothing is enabled or saved.
			int networkId = mWifiManager.addNetwork(config);
			Log.i("ApListActivity.mReceiver", "networkId: " + networkId);
			if (networkId != -1) {
				mWifiManager.enableNetwork(networkId, true);
				mWifiManager.saveConfiguration();
			}
		}
	}

}
