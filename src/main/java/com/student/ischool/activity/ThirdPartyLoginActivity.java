/*
 * Runs a transparent activity that external callers start to log in, log out, or open a page in
 * the app's browser, and that then closes itself. Callers build launch intents with the static
 * helpers. onCreate reads the callback PendingIntents, timeout and orientation, and tries an
 * automatic login. onPostCreate starts a two-second timer and handles VIEW intents; when the timer
 * fires, startLoginOrLogout runs at most once to log out or open LoginActivity for a result.
 * onDestroy sends the success or failure PendingIntent depending on the login state at that
 * moment.
 */
package com.student.ischool.activity;

import android.app.PendingIntent;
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

import com.student.ischool.data.LoginResponse;
import com.student.ischool.data.TokenInfo;
import com.student.ischool.framework.activity.CustomFrameActivity;
import com.student.ischool.framework.activity.LoginResultHandler;
import com.student.ischool.framework.activity.MMIntent;
import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.AspireUtils;
import com.student.ischool.framework.util.MMURLDecoder;
import com.student.ischool.framework.util.MobileAdapter;
import com.student.ischool.framework.util.PackageUtil;
import com.student.ischool.login.LoginHelper;
import com.student.ischool.utils.BottomMenuManager;
import com.student.ischool.framework.util.ToastManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Timer;
import java.util.TimerTask;

public class ThirdPartyLoginActivity extends CustomFrameActivity
   implements LoginHelper.LoginListener,LoginHelper.LogoutListener, LoginResultHandler{

	static final String TAG = "ThirdPartyLoginActivity";
	/**
	 * Delay in milliseconds before NoResponseTimer fires and the login or logout step starts.
	 */
	static final int MAX_WAIT_TIMEOUT = 2000;
	/**
	 * Default timeout passed by the three-argument getLaunchMeIntent; onCreate falls back to 15000
	 * instead when the intent carries no "timeout" extra.
	 */
	static final int MAX_LOGIN_TIMEOUT = 10000;
	static final String ACTION_LOGIN = "com.zentezo.mm.login";
	static final String ACTION_LOGOUT = "com.zentezo.mm.logout";
	
    boolean mCallSuperOnCreate = false;
    boolean mCallHandleLoginSuccess = false;
    boolean mLoginExpired = false;
    
    static boolean mIsRun = false;
    
    /**
     * login success callback intent
     */
    PendingIntent mLoggedPendingIntent;
    
    /**
     * login failed callback intent
     */
    PendingIntent mLogFailPendingIntent;
    
    /**
     * login timeout. unit is MS.
     */
    int mTimeout = 15000;
    
    /**
     * Gates the LoginActivity branch of startLoginOrLogout; without it set, a login action
     * launches nothing from there.
     */
    boolean mLogging = false;
    /**
     * Makes handleAfterConfigSuccess run its body only on the first call.
     */
    boolean mConfigLoaded=false;
    /**
     * Set by startLoginOrLogout so that later timer or service callbacks do not start a second
     * login or logout.
     */
    boolean mCalled = false;
    Timer mTimer;
    TimerTask mTimerTask;
    int mOrientation;
    View v;
    
   /**
    * 返回login接口的intent
    * @param context
    * @param loggedIntent 登录成功后的回调，可以为null
    * @param logFailIntent 登录失败后的回调，可以为null
    * @param timeout 登录超时时间（毫秒），小于0时不设置
    * @return
    */
	public static Intent getLaunchMeIntent(Context context, PendingIntent loggedIntent, PendingIntent logFailIntent, int timeout)
	{
		// The callback intents are stored only when non-null, so onDestroy later skips sending any
		// that were not given.
		Intent intent = new Intent(context,ThirdPartyLoginActivity.class);
		if(loggedIntent!=null)
			intent.putExtra("loggedintent", loggedIntent);
		if(logFailIntent!=null)
			intent.putExtra("logfailintent", logFailIntent);
	    // A negative timeout leaves the extra out, and onCreate then uses its default of 15000.
	    if(timeout>=0){
	    	intent.putExtra("timeout", timeout);	    
	    }
	    return intent;
	}

	/**
	 * 有默认超时值的
	 * @see #getLaunchMeIntent(Context, PendingIntent, PendingIntent, int)
	 * @param context
	 * @param loggedIntent
	 * @param logFailIntent
	 * @return
	 */
	public static Intent getLaunchMeIntent(Context context, PendingIntent loggedIntent, PendingIntent logFailIntent)
	{
		return getLaunchMeIntent(context,loggedIntent,logFailIntent, MAX_LOGIN_TIMEOUT);
	}
	
	/**
	 * 返回启动浏览器的intent，url不能为null。
	 * 
	 * @param context
	 * @param url 希望打开的url地址。
	 */
	public static Intent getLaunchBrowserIntent(Context context, String url)
	{
		Intent intent = new Intent(context,ThirdPartyLoginActivity.class);
		
		// The VIEW action makes onCreate skip auto-login and makes handleAfterConfigSuccess route
		// the data URI to launchBrowser.
		intent.setAction("android.intent.action.VIEW");
		   		
		Uri uri = Uri.parse(url);
 
		intent.setData(uri);
		
	    return intent;
	}	    

	private Bundle mSavedInstanceState;
	
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		
		// The intent is read before super.onCreate; its extras drive all the setup below.
		super.onCreate(savedInstanceState);
		
		// A non-null saved state marks a re-created activity: onResume then finishes it and
		// launchBrowser does nothing, so a restore does not replay the original request.
		this.mSavedInstanceState = savedInstanceState;
		mCallSuperOnCreate = true;
		mOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		
		mOrientation = intent.getIntExtra("screen_orientation", mOrientation);
		// Any orientation other than landscape, including an unknown value, is forced to portrait;
		// for example, a requested value of 4 becomes portrait.
		if(mOrientation!=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
			mOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}
		setRequestedOrientation(mOrientation);
		mLoggedPendingIntent = (PendingIntent) intent.getParcelableExtra("loggedintent");
		mLogFailPendingIntent = (PendingIntent) intent.getParcelableExtra("logfailintent");
	    mTimeout = intent.getIntExtra("timeout", 15000);
	    
	    v = new View(this);
	    // fully transparent white
	    v.setBackgroundColor(0x00FFFFFF);
	    // The activity shows only this transparent view, so the screen behind stays visible while
	    // login or routing runs.
	    setContentView(v);
	    
	    String action = intent.getAction();
	    
		// A missing or empty action counts as a login request, the same as ACTION_LOGIN. The VIEW
		// case is left to handleAfterConfigSuccess in onPostCreate.
		if (Intent.ACTION_VIEW.equals(action)){
	    	//跳转url
	    }else if(ACTION_LOGIN.equals(action) || (TextUtils.isEmpty(action))){
	    	//登录操作
	   		boolean ifcanautologin = LoginHelper.getInstance(this).autoLogin(this);
	   		// When auto-login cannot start, this activity registers itself as the result handler,
	   		// and its onLoggedSuccess or onLoggedFail then finishes it.
	   		if(!ifcanautologin){
				ensureLoggedUserUsing(this);
			}	   			   	   
	    }
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		
		super.onPostCreate(savedInstanceState);
		mTimer = new Timer();
		mTimerTask = new NoResponseTimer(this);
	    // Runs once after 2000 ms on the timer thread. NoResponseTimer moves the call to the UI
	    // thread before it reaches startLoginOrLogout.
	    mTimer.schedule(mTimerTask, MAX_WAIT_TIMEOUT);
	    handleAfterConfigSuccess();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A restored instance closes at once instead of resuming an interrupted flow.
		if(mSavedInstanceState!=null){
			finish();
		}
	}
		
	@Override
	protected void onDestroy() {
		// Cancelling stops a pending timer task from calling back into a destroyed activity.
		if(mTimer!=null)
			mTimer.cancel();
		
		// The state is read here at teardown, so the callback reflects the final login outcome of
		// the whole flow, not that of any single attempt.
		final boolean isLogged = LoginHelper.isLogged();	
		
		if (isLogged) 
		{
			if (mLoggedPendingIntent != null)
			{
				try
				{
					AspLog.i(TAG, "sendPendingIntent mLoggedPendingIntent");
					mLoggedPendingIntent.send();

				}catch (PendingIntent.CanceledException e)
				{
					AspLog.d(TAG, "Sending logged-pendingIntent was canceled!");
				}
			}
		}else
		{
			if (mLogFailPendingIntent != null)
			{
				try
				{
					mLogFailPendingIntent.send();
					AspLog.i(TAG, "sendPendingIntent mLogFailPendingIntent");
				}catch (PendingIntent.CanceledException e)
				{
					AspLog.d(TAG, "Sending logfail-pendingIntent was canceled!");
				}
			}
		}
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result is written back whatever the request code, and the activity then closes,
		// which triggers the PendingIntent callback in onDestroy.
		writeLoginResultBack(resultCode);
		finish();
	}
	
	@Override
	protected void onNetworkUnavailable() {
		startLoginOrLogout();
	}

	@Override
	protected void onNetworkAvailable(NetworkInfo ni) {
		//pass
		
	}

	/**
	 * startLoginOrLogout只执行一次。
	 */
	void startLoginOrLogout(){
		// Stops a second run from the timer, the service callback or a network event.
		if (mCalled) return;
		
		if (mTimer != null) mTimer.cancel();
		BottomMenuManager.dismissBottomMenu(this);
		
		mCalled = true;
		
		Intent intent = getIntent();
		String action = intent.getAction();
		
		// Logout finishes right away. The LogoutListener callbacks only show feedback and call
		// finish again.
		if (ACTION_LOGOUT.equals(action)) {
			LoginHelper lh = LoginHelper.getInstance(this);
			if(lh!=null){
				lh.logout(this);	
			}
			//启动退出后，activity不再等待，自动关闭。
			finish();
		}else if(mLogging){
			LoginHelper.getTokenInfo();
			Intent loginIntent = LoginActivity.getLaunchMeIntent(this,null, null);

			// 未登录但登录流程已结束时，先重置登录状态
			LoginHelper loginHelper = LoginHelper.getInstance(AspireUtils.getRootActivity(this));
			// Login state is cleared only when the previous flow has ended without success, so a
			// login that is still running is not interrupted.
			if (!LoginHelper.isLogged()
					&& loginHelper.isLoginOver()) {
				loginHelper.logout(null);
			}

			loginIntent.putExtra("timeout", mTimeout);
			loginIntent.putExtra("screen_orientation",mOrientation);
			// The result of request 0 returns through onActivityResult, which passes it to the
			// caller and closes this activity.
			startActivityForResult(loginIntent, 0);
		}
	}
	
	protected void onLoginServiceConnected() {
		//log in
		startLoginOrLogout();
	}
	
	protected void onLoginServiceDisconnected() {
	}
	
	private void handleAfterConfigSuccess(){
		if(mConfigLoaded==true)
		{
			return;
		}
		mConfigLoaded = true;
		Intent intent = getIntent();
		String action = intent.getAction();
		// Only VIEW intents are routed here; login and logout intents are handled in onCreate and
		// startLoginOrLogout.
		if (Intent.ACTION_VIEW.equals(action)){
			Uri uri = intent.getData();
			if(uri == null){
				finish();
				return;
			}
			String datauri = uri.toString();
			String host = uri.getHost();
			uri.getPath();
			String scheme = uri.getScheme();
			String url = uri.getQueryParameter("url");
			url = MMURLDecoder.decode(url);
			
		    if("ischool".equals(scheme) && HOST_EXTERNALCALL.equals(host))
			{
				if (!AspireUtils.isEmpty(url)){
					launchBrowser(url,true);
				}else
				{
					finish();
				}
				return;
			}	
		    
	        // Any other VIEW URI is opened whole, with back-to-home taken from the intent.
	        boolean needBackToHome = MMIntent.isBackToHomePager(intent);
		    launchBrowser(datauri,needBackToHome);
			
		}
	}
	
	private static final String HOST_EXTERNALCALL = "launchbrowser";
	void launchBrowser(String dataUri, boolean needBackToHome){
		
		// Restored instances skip routing. onResume has already asked them to finish.
		if (mSavedInstanceState == null){	
			if(dataUri!=null){	
				Intent intent = getIntent();
				String title = MMIntent.getTitleText(intent);
				if(title==null)title = "";
				boolean needlogin = MMIntent.isOnlyForLoggedUser(intent);
				Uri uri = Uri.parse(dataUri);
				// Login is needed if either the intent or the URI's "needlogin" query parameter
				// asks for it.
				if(!needlogin)needlogin = AspireUtils.getBooleanQueryParameter(uri, "needlogin", false);
				String baseActivity = PackageUtil.getBaseActivity(this, HomeActivity.class);
				AspLog.d(TAG, "onHandleIntent baseActivity = " +baseActivity+ ",datauri="+dataUri);
				final Intent homeIntent = HomeActivity.getLaunchFromMeIntent(this, dataUri);		
			
				if(!needBackToHome  && dataUri.startsWith("http")){
					needBackToHome = true;
				}else if(!needBackToHome){
					String backtohome = uri.getQueryParameter("backtohome");
					needBackToHome = "true".equals(backtohome);
				}
				// 未登录且页面需要登录时，先拉起登录窗口，登录结束后（无论成功与否）再打开页面
				
				if (needBackToHome && (baseActivity==null ||!baseActivity.equals(HomeActivity.class.getName()))) 
				{
					//将需要打开二级页面的主界面打开
					MMIntent.setTitleText(homeIntent, title);
					// The home page is opened only when HomeActivity is not already the task's
					// base activity. It receives the title and login flag to pass on to the page.
					MMIntent.setOnlyForLoggedUser(homeIntent, needlogin);
					if(LoginHelper.isLogged()||!needlogin){
						startActivity(homeIntent);	
						AspLog.i(TAG, "onHandleIntent intent="+dataUri+" start it from HotSaleActivity");
					}else{
						// The home page opens after the login attempt whether it succeeded or not.
						// The early return skips the delayFinish below because each callback
						// schedules its own.
						ensureLoggedUserUsing(new LoginResultHandler() {
							
							@Override
							public void onLoggedSuccess() {
								startActivity(homeIntent);	
								AspLog.i(TAG, "onHandleIntent2 intent="+dataUri+" start it from HotSaleActivity");
								delayFinish();
							}
							
							@Override
							public void onLoggedFail() {
								startActivity(homeIntent);	
								AspLog.i(TAG, "onHandleIntent3 intent="+dataUri+" start it from HotSaleActivity");
								delayFinish();
							}
						});
						return;
					}
				}else {
					// Same pattern for the in-app browser: wait for login only when the user is
					// logged out and the page needs login, and open the page on either outcome.
					if(!LoginHelper.isLogged() && needlogin  )
					{
						final String _title = title;
						final boolean _needlogin = needlogin;
						final BrowserLauncher launcher = new BrowserLauncher(this);
						ensureLoggedUserUsing(new LoginResultHandler() {
							
							@Override
							public void onLoggedSuccess() {
								launcher.launchBrowser(_title, dataUri, _needlogin, true);
								delayFinish();
							}
							
							@Override
							public void onLoggedFail() {
								launcher.launchBrowser(_title, dataUri, _needlogin, true);
								delayFinish();
							}
						});
						return;
					}else{
						BrowserLauncher launcher = new BrowserLauncher(this);
						launcher.launchBrowser(title, dataUri, needlogin,true);
					}
				}
				
				
			}
			// Reached only on the synchronous paths. A null dataUri also ends up here and simply
			// closes the activity.
			delayFinish();
		}				
	}
	
	/**
	 * Finishes after 1000 ms on the main thread, giving the just-started activity time to come up.
	 * Any exception from finish is swallowed.
	 */
	private void delayFinish()
	{
		Handler delayHandler = new Handler(getMainLooper());
		delayHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				try
				{
					AspLog.i(TAG, "finish ThirdParthLoginActivity");
					ThirdPartyLoginActivity.this.finish();
				}catch(Exception e)
				{
					
				}
			}
		},1000);
	}
	
	void writeLoginResultBack(int resultCode){
		TokenInfo tokenInfo = LoginHelper.getTokenInfo();
		if(tokenInfo == null){
			// Falls back to the activity's own getTokenInfo when LoginHelper has none.
			tokenInfo = getTokenInfo();
		}
		Intent i = new Intent();
		putTokenParams(this,i, tokenInfo);
		setResult(resultCode, i);
	}

	/**
	 * @param context
	 * @param intent
	 * @param _tokenInfo
	 */
	public static void putTokenParams(Context context,Intent intent, TokenInfo _tokenInfo) {
		
		// Works on a clone, so filling in UA and app name below does not change the caller's
		// object.
		TokenInfo tokenInfo = TokenInfo.cloneFrom(_tokenInfo);
		Field[] fields = tokenInfo.getClass().getDeclaredFields();
		
		MobileAdapter mobileAdapter = MobileAdapter.getInstance();
		//补充ua信息
		if(TextUtils.isEmpty(tokenInfo.mUA)){
			tokenInfo.mUA = mobileAdapter.getUA(context);
		}
		//补充mmappName
		if(TextUtils.isEmpty(tokenInfo.mAppName)){
			tokenInfo.mAppName = MobileAdapter.getMMVersion();
		}

		// Each non-static, non-final field declared directly on the token class becomes an extra
		// named after the field, if it is a primitive other than char or a String. Fields of other
		// types are skipped, and a failure on one field skips only that field.
		for(Field f:fields)
		{
			Class<?> fieldType = f.getType();
			int modifiers = f.getModifiers();
			if (Modifier.isFinal(modifiers) || Modifier.isStatic(modifiers))	//不处理final和static字段
				continue;
			
			try
			{
				if(fieldType.equals(short.class))
					intent.putExtra(f.getName(), f.getShort(tokenInfo));
				else if(fieldType.equals(int.class))
					intent.putExtra(f.getName(), f.getInt(tokenInfo));
				else if(fieldType.equals(long.class))
					intent.putExtra(f.getName(), f.getLong(tokenInfo));
				else if(fieldType.equals(float.class))
					intent.putExtra(f.getName(), f.getFloat(tokenInfo));
				else if(fieldType.equals(double.class))
					intent.putExtra(f.getName(), f.getDouble(tokenInfo));
				else if(fieldType.equals(boolean.class))
					intent.putExtra(f.getName(), f.getBoolean(tokenInfo));
				else if(fieldType.equals(byte.class))
					intent.putExtra(f.getName(), f.getByte(tokenInfo));
				else if(fieldType.equals(String.class))
					intent.putExtra(f.getName(), (String)f.get(tokenInfo));
			}catch(Exception e){}
		}
		boolean islogged = tokenInfo.mIsLogged;
		// The login flag and device UUID are always added under fixed keys, even when the
		// reflection loop has already written a field of the same name.
		intent.putExtra("mLogged", islogged);
		intent.putExtra("mUUID", AspireUtils.getUUID(context));
	}
	
	static class NoResponseTimer extends TimerTask{
		ThirdPartyLoginActivity mThisActivity;
		NoResponseTimer(ThirdPartyLoginActivity activity){
			mThisActivity = activity;
		}
		@Override
		public void run() {
			// TimerTask runs on a background thread, so the call is posted to the UI thread before
			// it touches the activity.
			mThisActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mThisActivity.onNetworkUnavailable();					
				}
			});
		}
	}

//-------------------------------interface LogoutListener-----------------------------------	
	@Override
	public void onLogoutFail(String errormessage) {
		// Shows the error and closes the activity. Closing sends the failure callback if the user
		// is still logged in as seen by LoginHelper.
		ToastManager.showCommonToast(this, errormessage, Toast.LENGTH_SHORT);
		finish();
	}

	@Override
	public void onLogoutSuccess() {
		BottomMenuManager.showWaitingDialog(this, "成功退出登录");
		finish();
    }

   @Override
   public void onStartLogout() {
	   BottomMenuManager.showWaitingDialog(this, "正在退出登录...");
   }
   
	@Override
	public void onLoggedFail() {
		//关闭后由onDestroy发送登录失败回调
		finish();
	}

	@Override
	public void onLoggedSuccess() {
		//只关闭空activity
		finish();
	}
	
	/**
	 * The activity stays open after a failed login, so the user can retry or a later callback can
	 * close it.
	 */
	@Override
	public void onLoginFail(String errormessage)
	{
		//don't close activity.
	}

	@Override
	public void onLoginSuccess(LoginResponse response)
	{	
		//只关闭空activity
	 	finish();
	}

	@Override
	public void onStartLogin()
	{
		BottomMenuManager.showWaitingDialog(this, "正在登录...");
	}
}
