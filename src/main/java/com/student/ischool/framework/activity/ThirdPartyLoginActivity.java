/*
 * Acts as an invisible trampoline activity that, depending on the launch intent's action, opens a
 * URL, logs the user out, or makes sure a user is logged in. onCreate reads the extras and, for a
 * login launch or a launch with no action, tries auto login first. onPostCreate handles URL
 * launches and starts a 2-second timer that ends in startLoginOrLogout, which runs at most once.
 * When the activity is destroyed, it sends the caller's logged or failed PendingIntent based on
 * LoginHelper's login state at that moment. Login results coming back from LoginActivity are
 * returned to this activity's own caller, with the TokenInfo fields flattened into extras by
 * reflection.
 */
package com.student.ischool.framework.activity;

import android.app.PendingIntent;
import android.app.PendingIntent.CanceledException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.student.ischool.activity.HomeActivity;
import com.student.ischool.activity.LoginActivity;
import com.student.ischool.activity.SplashActivity;
import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.BottomMenuManager;
import com.student.ischool.framework.util.IschoolUtil;
import com.student.ischool.framework.util.MMURLDecoder;
import com.student.ischool.framework.util.MobileAdapter;
import com.student.ischool.framework.util.PackageUtil;
import com.student.ischool.framework.util.ToastManager;
import com.student.ischool.login.LoginHelper;
import com.student.ischool.login.LoginResponse;
import com.student.ischool.login.LoginResultHandler;
import com.student.ischool.model.login.TokenInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Timer;
import java.util.TimerTask;

public class ThirdPartyLoginActivity extends IschoolFrameActivity
		implements LoginHelper.LogoutListener, LoginHelper.LoginListener, LoginResultHandler {
	/**
	 * Compared with the launch intent's action; it selects the logout branch in
	 * startLoginOrLogout.
	 */
	static final String ACTION_LOGOUT = "com.zentezo.mm.logout";
	/**
	 * A launch with this action, or with an empty action, starts the login branch of onCreate.
	 */
	static final String ACTION_LOGIN = "com.zentezo.mm.login";
    /**
     * Timeout used by the three-argument getLaunchMeIntent overload.
     */
    static final int MAX_LOGIN_TIMEOUT = 10000;
    final static String TAG = "ThirdPartyLoginActivity";
    static boolean mIsRun = false;
	/**
	 * 等待框架检查网络的最大超时时间, 2秒
	 */
	static final int MAX_WAIT_TIMEOUT = 2000;
    boolean mCallSuperOnCreate = false;
    boolean mCallHandleLoginSuccess = false;
    boolean mLoginExpired = false;

	/**
	 * Together with the scheme "ischool", this host marks a URI whose "url" query parameter is the
	 * page to open.
	 */
	static final private String HOST_EXTERNALCALL = "launchbrowser";

	/**
	 * Taken from the "timeout" extra, or 15000 when the extra is absent, and forwarded to
	 * LoginActivity.
	 */
	int mTimeout = 15000;
	boolean mLogging = false;
	/**
	 * Holds only portrait or landscape, and is forwarded to LoginActivity as "screen_orientation".
	 */
	int mOrientation;
	Handler mHandler;
	/**
	 * Sent from onDestroy if the user is logged in at that point.
	 */
	PendingIntent mLoggedPendingIntent;
	/**
	 * Sent from onDestroy if the user is not logged in at that point.
	 */
	PendingIntent mLogFailPendingIntent;
	Timer mTimer;
	TimerTask mTimerTask;
	View rootView;
	/**
	 * Makes handleAfterConfigSuccess run only once.
	 */
	boolean mConfigLoaded = false;
	
	/**
	 * 减少登录的过程中控制提示框出现的个数
	 */
	boolean mCalled = false;
    /**
     * Non-null means the activity was recreated from saved state; onResume then finishes it, and
     * launchBrowser does nothing.
     */
    private Bundle mSavedInstanceState;

    /**
     * Null PendingIntents are left out of the intent. A negative timeout adds no extra, so
     * onCreate falls back to 15000; for example, timeout -1 gives mTimeout 15000.
     */
    public static Intent getLaunchMeIntent(Context context, PendingIntent logingIntent, PendingIntent logFailIntent, int timeout) {
		Intent intent = new Intent(context, ThirdPartyLoginActivity.class);
		if (logingIntent != null) {
			intent.putExtra("loggedintent", logingIntent);
		}
		if (logFailIntent != null) {
			intent.putExtra("logfailintent", logFailIntent);
		}
        if (timeout >= 0) {
        	intent.putExtra("timeout", timeout);
        }
		return intent;
	}

	public static Intent getLaunchMeIntent(Context context, PendingIntent logingIntent, PendingIntent logFailIntent) {
		return getLaunchMeIntent(context, logingIntent, logFailIntent, MAX_LOGIN_TIMEOUT);
	}
	
	/**
	 * The VIEW action makes onCreate skip the login branch, so the URI is handled only by
	 * handleAfterConfigSuccess from onPostCreate.
	 */
	public static Intent getLaunchBrowserIntent(Context context, String url) {
		Intent intent = new Intent(context, ThirdPartyLoginActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		super.onCreate(savedInstanceState);

        mSavedInstanceState = savedInstanceState;
        mCallSuperOnCreate = true;

		//获取启动方向，如果无效设置为PORTRAIT
		mOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		// Any orientation other than landscape, whether missing or another constant, becomes
		// portrait.
		mOrientation = intent.getIntExtra("screen_orientation", mOrientation);
		if (mOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			mOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}
		setRequestedOrientation(mOrientation);
		mLoggedPendingIntent = (PendingIntent) intent.getParcelableExtra("loggedintent");
		mLogFailPendingIntent = (PendingIntent) intent.getParcelableExtra("logfailintent");
		mTimeout = intent.getIntExtra("timeout", 15000);

		// The activity shows only this view, whose background has alpha 0.
		rootView = new View(this);
		rootView.setBackgroundColor(0x00FFFFFF);
		setContentView(rootView);

        String action = intent.getAction();
        // URL launches are handled in onPostCreate, so nothing is done here.
        if (Intent.ACTION_VIEW.equals(action)) {
        	// 如果是单独地启动一个浏览器的话, 什么事都不要做
        } else if (ACTION_LOGIN.equals(action) || TextUtils.isEmpty(action)) {
        	// When autoLogin returns false, the activity passes itself as the LoginResultHandler,
        	// and both of its callbacks finish the activity.
        	if (!LoginHelper.getInstance(this).autoLogin(this)) {
        		ensureLoggedUserUsing(this);
        	}
        }
    }

    @Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// 设置一个超时，等待框架检查网络，2秒后仍无结果则开始登录或退出
		mTimer = new Timer();
		mTimerTask = new NoResponseTimer(this);
		mTimer.schedule(mTimerTask, MAX_WAIT_TIMEOUT);
		
		// 处理以浏览器方式启动的请求
		handleAfterConfigSuccess();
	}

	@Override
    protected void onResume() {
        super.onResume();
		// After a recreation the earlier launch has already been acted on, so the restored
		// instance just closes.
		if (null != mSavedInstanceState) {
			finish();
		}
    }
	
	@Override
	protected void onDestroy() {
		BottomMenuManager.dismissBottomMenu(this);
		// Cancelling the timer keeps NoResponseTimer from calling into a destroyed activity.
		if (null != mTimer) {
			mTimer.cancel();
		}
		
		// 在onDestory的时候检查一下是否已经登录，只要已经是登录状态
		// 就会调用登录成功的回调
		if (LoginHelper.getInstance(this).isLogged()) {
			if (mLoggedPendingIntent != null) {
				try {
					AspLog.i(TAG, "sendPendingIntent mLoggedPendingIntent");
					mLoggedPendingIntent.send();
				} catch (CanceledException exp) {
					AspLog.d(TAG, "Sending logged-pendingIntent was canceled!");
				}
			}
		} else {
			if (mLogFailPendingIntent != null) {
				try {
					mLogFailPendingIntent.send();
					AspLog.i(TAG, "sendPendingIntent mLogFailPendingIntent");
				} catch (CanceledException exp) {
					AspLog.d(TAG, "Sending logfail-pendingIntent was canceled!");
				}
			}
		}
		
		super.onDestroy();
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result of LoginActivity (request code 0) goes on to this activity's caller, together
        // with the token extras, before the activity closes.
        writeLoginResultBack(resultCode);
        finish();
    }

    @Override
	protected void onNetworkUnavailable() {
		// 等待超时，
		startLoginOrLogout();
    }
	
	@Override
	protected void onNetworkAvailable(NetworkInfo networkInfo) {
	}
	
	/**
	 * Runs only once, guarded by mCalled. The logout action logs out with this activity as
	 * listener and finishes at once. When mLogging is set, it opens LoginActivity for a result,
	 * first logging out if the user is not logged in but a login has already finished. With any
	 * other action it does nothing after the guard.
	 */
	void startLoginOrLogout() {
		if (mCalled) {
			return;
		}
		if (null != mTimer) {
			mTimer.cancel();
		}
		BottomMenuManager.dismissBottomMenu(this);
		
		mCalled = true;
		Intent oriIntent = getIntent();
        String action = oriIntent.getAction();
        if (ACTION_LOGOUT.equals(action)) {
            LoginHelper loginHelper = LoginHelper.getInstance(this);
            if (loginHelper != null) {
            	loginHelper.logout(this);
            }
            finish();
        } else if (mLogging) {
        	LoginHelper lHelper = LoginHelper.getInstance(this);
			lHelper.getTokenInfo();
			Intent intent = LoginActivity.getLaunchMeIntent(this, null, null);
			LoginHelper loginHelper = LoginHelper.getInstance(IschoolUtil.getRootActivity(this));
			if (!LoginHelper.getInstance(this).isLogged() && loginHelper.isLoginOver()) {
				loginHelper.logout(null);
			}
			intent.putExtra("timeout", mTimeout);
            intent.putExtra("screen_orientation", mOrientation);
			startActivityForResult(intent, 0);
        }
	}
	
    /**
     * This is a second trigger for the same single run of startLoginOrLogout, besides the timer.
     */
    protected void onLoginServiceConnected() {
		startLoginOrLogout();
	};

    protected void onLoginServiceDisconnected() {

    }

    /**
     * Holds the activity so that run() can post onNetworkUnavailable on its UI thread.
     */
    static class NoResponseTimer extends TimerTask {
    	ThirdPartyLoginActivity mThisActivity;
    	
    	NoResponseTimer(ThirdPartyLoginActivity thisActivity) {
    		mThisActivity = thisActivity;
    	}
    	
		@Override
		public void run() {
			mThisActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mThisActivity.onNetworkUnavailable();
				}
			});
		}
    }
    
    private void handleAfterConfigSuccess() {
		if (mConfigLoaded) {
			return;
		}
		mConfigLoaded = true;
		Intent intent = getIntent();
		String action = intent.getAction();
		
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri datauri = intent.getData();
            if (datauri == null) {
                finish();
                return;
            } else {
                String strUri = datauri.toString();
    			String host = datauri.getHost();
                datauri.getPath();
                String scheme = datauri.getScheme();
                String url = MMURLDecoder.decode(datauri.getQueryParameter("url"));
                if ("ischool".equals(scheme) && HOST_EXTERNALCALL.equals(host)) {
					if (!IschoolUtil.isEmpty(url)) {
						launchBrowser(url, true);
                    } else {
                    	finish();
					}
                } else {
					launchBrowser(strUri, ISchoolIntent.isBackToHomePager(intent));
                }
            }
		}
	}

    /**
     * Returns at once if the activity was recreated. needLogin is true when the intent is marked
     * only-for-logged-user; otherwise it comes from the "needlogin" query parameter, defaulting to
     * false. Unless the page is routed through SplashActivity, BrowserLauncher opens it. If login
     * is needed and the user isn't logged in, the launch waits for the login result, and success
     * and failure continue the same way.
     */
    void launchBrowser(final String dataUri, boolean backHomePage) {
		if (mSavedInstanceState!=null) {
			return;
		}
		if (dataUri != null) {
	        Intent oriIntent = getIntent();
	        String titleText = ISchoolIntent.getTitleText(oriIntent);
			final String mTitle = titleText == null ? "" : titleText;
			// 很多网页的检查是否需要登录的checkbox是添加到页面里的，而且还没有设置初始的
			// 值，为了保证登录状态的连贯性，只要onlyForLoggedUser是true，我们就忽略查询
			// 参数，避免出现页面没有onlyForLoggedUser的信息，而登录按钮选中的状态，而出现跳转
			// 登录界面没有成功的问题。
			boolean onlyForLoggedUser = ISchoolIntent.isOnlyForLoggedUser(oriIntent);
			Uri parse = Uri.parse(dataUri);
			final boolean needLogin = onlyForLoggedUser
					? onlyForLoggedUser
					: IschoolUtil.getBooleanQueryParameter(parse, "needlogin", false);
			
			String mBaseActivity = PackageUtil.getBaseActivity(this, HomeActivity.class);
			AspLog.d(TAG,
					"onHandleIntent baseActivity = " + mBaseActivity + ",datauri=" + dataUri);
			final Intent hotSaleintent = SplashActivity.getLaunchFromMeIntent(this, dataUri);
			
			if (!backHomePage) {
				if(dataUri.startsWith("http")) {
					backHomePage = true;
				} else {
					backHomePage = "true".equals(parse.getQueryParameter("backtohome"));
				}
			}
			
			// A null base activity, or a base activity other than HomeActivity, means the page is
			// opened through SplashActivity with the title and the login flag copied onto that
			// intent.
			if (backHomePage && (mBaseActivity==null || !mBaseActivity.equals(HomeActivity.class.getName()))) {
				ISchoolIntent.setTitleText(hotSaleintent, mTitle);
				ISchoolIntent.setOnlyForLoggedUser(hotSaleintent, needLogin);

				if(!LoginHelper.getInstance(this).isLogged()&&needLogin){
					ensureLoggedUserUsing(new LoginResultHandler() {
						@Override
						public void onLoggedSuccess() {
							startActivity(hotSaleintent);
							AspLog.i(TAG, "onHandleIntent2 intent=" + dataUri
									+ " start it from HotSaleActivity");
							delayFinish();
						}
						@Override
						public void onLoggedFail() {
							startActivity(hotSaleintent);
							AspLog.i(TAG, "onHandleIntent3 intent=" + dataUri
									+ " start it from HotSaleActivity");
							delayFinish();
						}
					});
					// This return skips the delayFinish at the end, because the login callbacks
					// call it themselves.
					return;
				}
				startActivity(hotSaleintent);
				AspLog.i(TAG, "onHandleIntent intent=" + dataUri + " start it from HotSaleActivity");
			} else {
				if (!LoginHelper.getInstance(this).isLogged() && needLogin) {
					final BrowserLauncher launcher = new BrowserLauncher(this);
					ensureLoggedUserUsing(new LoginResultHandler() {
						@Override
						public void onLoggedSuccess() {
							launcher.launchBrowser(mTitle, dataUri, needLogin,
									true);
							delayFinish();
						}

						@Override
						public void onLoggedFail() {
							launcher.launchBrowser(mTitle, dataUri, needLogin,
									true);
							delayFinish();
						}
					});
					return;
				}
				BrowserLauncher launcher = new BrowserLauncher(this);
				launcher.launchBrowser(mTitle, dataUri, needLogin, true);
			}
		}
		delayFinish();
	}

	/**
	 * Finishes the activity one second later on the main looper, giving the started activity time
	 * to appear first. Exceptions thrown by finish are ignored.
	 */
	private void delayFinish() {
		Handler mHandler = new Handler(getMainLooper());
		mHandler.postDelayed(new Runnable() {
			public void run() {
				try {
					AspLog.i(TAG, "finish ThirdParthLoginActivity");
					finish();
				} catch (Exception e) {
					// ignore
				}
			}
		}, 1000);
	}

    void writeLoginResultBack(int resultCode) {
		// Falls back to the inherited getTokenInfo when LoginHelper has no token. The result code
		// is passed through unchanged.
		TokenInfo tokenInfo = LoginHelper.getInstance(this).getTokenInfo();
		if (tokenInfo == null) {
			tokenInfo = getTokenInfo();
		}
		Intent data = new Intent();
		putTokenParams(this, data, tokenInfo);
		setResult(resultCode, data);
    }

    /**
     * Works on the result of TokenInfo.cloneFrom, filling mUA and mAppName when they are empty.
     * Each non-final, non-static declared field of type short, int, long, float, double, boolean,
     * byte or String becomes an extra named after the field; for example, field mUA becomes extra
     * "mUA". Other types are skipped, and a field whose read throws is left out silently.
     */
    public static void putTokenParams(Context context, Intent data, TokenInfo tokenInfo) {
		tokenInfo = TokenInfo.cloneFrom(tokenInfo);
		Field[] tokenFields = tokenInfo.getClass().getDeclaredFields();
		MobileAdapter mobileAdapter = MobileAdapter.getInstance();
		if (TextUtils.isEmpty(tokenInfo.mUA))
			tokenInfo.mUA = mobileAdapter.getUA(context);
		if (TextUtils.isEmpty(tokenInfo.mAppName)) {
			tokenInfo.mAppName = MobileAdapter.getMMVersion();
		}
		for (Field field : tokenFields) {
			Class<?> type = field.getType();
			int modifiers = field.getModifiers();
			if (Modifier.isFinal(modifiers) || Modifier.isStatic(modifiers)) {
				continue;
			}
			try {
				if (type.equals(short.class)) {
					data.putExtra(field.getName(), field.getShort(tokenInfo));
				} else if (type.equals(int.class)) {
					data.putExtra(field.getName(), field.getInt(tokenInfo));
				} else if (type.equals(long.class)) {
					data.putExtra(field.getName(), field.getLong(tokenInfo));
				} else if (type.equals(float.class)) {
					data.putExtra(field.getName(), field.getFloat(tokenInfo));
				} else if (type.equals(double.class)) {
					data.putExtra(field.getName(), field.getDouble(tokenInfo));
				} else if (type.equals(boolean.class)) {
					data.putExtra(field.getName(), field.getBoolean(tokenInfo));
				} else if (type.equals(byte.class)) {
					data.putExtra(field.getName(), field.getByte(tokenInfo));
				} else if (type.equals(String.class)) {
					data.putExtra(field.getName(), (String) field.get(tokenInfo));
				}
			} catch (Exception e) {

			}
		}
		// Written after the loop, so these two keys replace any field extra with the same name.
		data.putExtra("mLogged", tokenInfo.mIsLogged);
		data.putExtra("mUUID", IschoolUtil.getUUID(context));
	}

    @Override
	public void onStartLogout() {
		// Shows a fixed short toast and does nothing else.
		ToastManager.showCommonToast(this,
				"\u00d5\u00fd\u00d4\u00da\u00cd\u00cb\u00b3\u00f6\u00b5\u00c7\u00c2\u00bc...", Toast.LENGTH_SHORT);
	}
	
	@Override
	public void onLogoutSuccess() {
		ToastManager.showCommonToast(this, "\u00b3\u00c9\u00b9\u00a6\u00cd\u00cb\u00b3\u00f6\u00b5\u00c7\u00c2\u00bc",
				Toast.LENGTH_SHORT);
		// Finishing leads to onDestroy, which reports to the caller based on the resulting login
		// state.
		finish();
	}
	
	@Override
	public void onLogoutFail(String errorMsg) {
		ToastManager.showCommonToast(this, errorMsg, Toast.LENGTH_SHORT);
		finish();
	}

    @Override
	public void onStartLogin() {
		ToastManager.showCommonToast(this, "\u00d5\u00fd\u00d4\u00da\u00b5\u00c7\u00c2\u00bc...", Toast.LENGTH_SHORT);
	}
	
	@Override
	public void onLoginSuccess(LoginResponse loginResp) {
        // Login failure and cancel do nothing, so only success closes the activity through this
        // listener.
        finish();
	}
	
	@Override
	public void onLoginFail(String errorMsg) {
	}
	
	@Override
	public void onLoginCancel() {
	}
	
    @Override
    public void onLoggedSuccess() {
		finish();
    }

    @Override
    public void onLoggedFail() {
		finish();
    }

}
