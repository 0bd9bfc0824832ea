/*
 * Keeps one login state per process (token, user info, login type) and runs login and logout
 * through a shared TaskManager. Its tasks report numeric return codes back to response(). login()
 * and autoLogin() choose a task chain or a shortcut, and logout() queues a single logout task.
 * response() then tells the registered listeners, saves the token and broadcasts the outcome. A
 * receiver limited to this package keeps instances in other processes in step: a new instance
 * announces itself, an instance that is logged in answers with a sync broadcast, and login, logout
 * and clear-info broadcasts update every copy.
 */
package com.student.ischool.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.student.ischool.framework.loader.UrlLoader;
import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.IschoolUtil;
import com.student.ischool.framework.util.MobileAdapter;
import com.student.ischool.framework.util.PackageUtil;
import com.student.ischool.framework.util.ToastManager;
import com.student.ischool.model.login.CountInfo;
import com.student.ischool.model.login.TokenInfo;
import com.student.ischool.model.login.UserInfo;
import com.student.ischool.socket.ChatClientManager;
import com.student.ischool.utils.Util;
import com.tencent.tauth.IUiListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class LoginHelper implements TaskManager.ActionResponse {
  public static final String ACTION_LOGIN_SUCCESS = "action.login.success";
  public static final String ACTION_LOGOUT_SUCCESS = "action.logout.success";
  public static final String ACTION_NEW_LOGINHELPER_NEWINSTANCE =
      "action.loginhelper.newinstance";
  public static final String ACTION_SYNC_LOGINHELPER = "action.loginhelper.sync";
  public static final String ACTION_SYNC_CLEARLOGININFO = "action.loginhelper.sync.clear";//清理登录信息

  private final String TAG = "LoginHelper";
  private Context mContext;
  private List<LoginListener> mLoginListeners;
  private List<LogoutListener> mLogoutListeners;
  private TokenInfo mTokenInfo;
  private UserInfo mUserInfo;
  private TaskManager mLoginTaskManager;
  /**
   * Set when response() sees code 1000. Cleared on codes 1002, 3002, 3001 and 3003, and by the
   * login and sync broadcasts. While it is set, further login calls only register their listener
   * and call onStartLogin, and logout() is refused.
   */
  boolean mIsLogining;
  /**
   * Set to true by the logout-success and clear-info broadcasts.
   */
  boolean mIsLogout;
  /**
   * Reset to false by response() whenever a login attempt ends.
   */
  public boolean mIsClickWXLogin;
  private BroadcastReceiver mLoginBroadcastReceiver;
  /**
   * While true, login() shows a toast and autoLogin() starts nothing.
   */
  boolean mIsLogouting;
  /**
   * Marks the current attempt as coming from autoLogin(). On success, response() then leaves the
   * stored auto-login flag untouched. Every finished login code resets it.
   */
  boolean mIsAutoLogin;
  private static LoginHelper mInstance;
  private String mLoginType;

  /**
   * Holds the application context, so the singleton does not keep an Activity alive. The
   * new-instance broadcast goes out before this instance registers its receiver, so only instances
   * that already exist can answer it.
   */
  private LoginHelper(Context context) {
    mContext = context.getApplicationContext();
    mLoginListeners = new ArrayList<>();
    mLogoutListeners = new ArrayList<>();
    mTokenInfo = new TokenInfo();
    mTokenInfo.mUA = MobileAdapter.getInstance().getUA(mContext);
    mUserInfo = new UserInfo();
    mContext.sendBroadcast(
        new Intent(ACTION_NEW_LOGINHELPER_NEWINSTANCE).setPackage(mContext.getPackageName()));
    registerReciver();
    mLoginTaskManager = new TaskManager();
    mLoginTaskManager.setActionResponse(this);
  }

  /**
   * Creates the instance on the first call; later calls ignore the context argument.
   */
  public static LoginHelper getInstance(Context context) {
    if (mInstance == null) {
      mInstance = new LoginHelper(context);
    }
    return mInstance;
  }

  public boolean isLoginOver() {
    return mIsLogining;
  }

  /**
   * Skips the network. When auto-login is enabled and a token was saved, it puts code 3001 with
   * that token into the task manager and calls response() directly, so listeners get
   * onLoginSuccess at once. Returns true whenever auto-login is on and a token exists, even when a
   * logout is under way and nothing was started.
   */
  public boolean autoLogin(LoginListener listener) {
    if(getAutoLoginIfEnable(mContext)){
      String[] accounts = getAccount(mContext);
      // Index 0 holds the saved token, because saveAccount() stores the token under "account".
      if(IschoolUtil.isEmpty(accounts[0])){
        return false;
      }
      mIsAutoLogin = true;
      if(!mIsLogouting){
        registerLoginListener(listener);
        if (!mIsLogining) {
          mLoginTaskManager.clear();
          LoginResponse response = new LoginResponse();
          response.token = accounts[0];
          mLoginTaskManager.putObject("returncode", 3001);
          mLoginTaskManager.putObject("loginresponse", response);
          // No task is registered here; response() handles code 3001 synchronously.
          mLoginTaskManager.response();
        }else {
          if (listener != null) {
            listener.onStartLogin();
          }
        }
      }
      return true;
    }
    return false;
  }

  /**
   * With account, password and type all set, it runs the assign task and then LoginTask if the
   * type ends in "0" (for example "10"), otherwise PhoneLoginTask. With only the type set, types
   * "1", "2" and "3" start the QQ, Sina and WX flows. startNextTask() is called in every case that
   * is not busy, including one where no chain was registered, such as an empty type.
   */
  public void login(LoginListener listener, String account, String password,
      String nationcode, String thirdPartyLoginType) {
    if(!mIsLogouting) {
      registerLoginListener(listener);
      // If an attempt is already running, the listener joins it, is told onStartLogin, and later
      // receives that attempt's result.
      if (!mIsLogining) {
        mLoginTaskManager.clear();
        if (!IschoolUtil.isEmpty(account) && !IschoolUtil.isEmpty(password)
            && !IschoolUtil.isEmpty(thirdPartyLoginType)) {
          mLoginTaskManager.putObject("account", account);
          mLoginTaskManager.putObject("password", password);
          mLoginTaskManager.putObject("nationcode", nationcode);
          mLoginTaskManager.putObject("thirdparty_login_type",
              thirdPartyLoginType);
          if (thirdPartyLoginType.endsWith("0")) {
            mLoginTaskManager.registerTask(new Task[] {
                new GetAssignTask(mLoginTaskManager, mContext),
                new LoginTask(mLoginTaskManager, mContext)});
          } else {
            mLoginTaskManager.registerTask(new Task[] {
                new GetAssignTask(mLoginTaskManager, mContext),
                new PhoneLoginTask(mLoginTaskManager, mContext)});
          }
        } else if (!IschoolUtil.isEmpty(thirdPartyLoginType)) { // 相当于点击了第三方登录，此时是获取回调信息
          // (1:qq, 2:sina, 3:wx,如果是点击界面上的button事件，则传递第三方类型，third_party_login_type,
          // account, password 为空即可)
          mLoginTaskManager.putObject("thirdparty_login_type",
              thirdPartyLoginType);
          if ("1".equals(thirdPartyLoginType)) {
            mLoginTaskManager.registerTask(
                new Task[] {
                    new GetAssignTask(mLoginTaskManager, mContext),
                    new QQLoginTask(mLoginTaskManager,
                        mContext) });
          } else if ("2".equals(thirdPartyLoginType)) {
            // The Sina and WX chains run the platform task before the assign task; the QQ chain
            // runs the assign task first.
            mLoginTaskManager.registerTask(
                new Task[] {
                    new SinaLoginTask(mLoginTaskManager, mContext),
                    new GetAssignTask(mLoginTaskManager, mContext),
                    new LoginTask(mLoginTaskManager, mContext) });
          } else if ("3".equals(thirdPartyLoginType)) {
            mLoginTaskManager.registerTask(
                new Task[] {
                    new WXLoginTask(mLoginTaskManager, mContext),
                    new GetAssignTask(mLoginTaskManager, mContext),
                    new WXSXBLoginTask(mLoginTaskManager, mContext),
                });
          }
        }
        mLoginTaskManager.startNextTask();
      } else {
        if (listener != null) {
          listener.onStartLogin();
        }
      }
    }else {
      // A login during logout is refused, and any pending auto-login flag is dropped.
      ToastManager.showCommonToast(mContext,"正在注销，无法为您进行登录,请稍候重试...", Toast.LENGTH_SHORT);
      if(mIsAutoLogin){
        mIsAutoLogin = false;
      }
    }

  }

  /**
   * Refused with a toast while a login runs. Otherwise the listener is registered, and unless a
   * logout is already under way a single LogoutTask starts. Its codes 4000, 4001 and 4002 come
   * back through response().
   */
  public void logout(LogoutListener listener) {
    if (!mIsLogining) {
      registerLogoutListener(listener);
      if (!mIsLogouting) {
        mLoginTaskManager.clear();
        mLoginTaskManager.registerTask(new Task[] { new LogoutTask(mLoginTaskManager,mContext) });
        mLoginTaskManager.startNextTask();
      } else {
        if (listener != null) {
          listener.onStartLogout();
        }
      }
    } else {
      ToastManager.showCommonToast(mContext,"正在登陆，无法注销,请稍候重试...", Toast.LENGTH_SHORT);
    }
  }

  /**
   * Null and duplicate listeners are ignored, so a listener registered twice in one attempt is
   * notified once.
   */
  private void registerLoginListener(LoginListener listener) {
    if (listener != null && mLoginListeners.indexOf(listener) == -1) {
      mLoginListeners.add(listener);
    }
  }

  private void registerLogoutListener(LogoutListener listener) {
    if (listener != null && mLogoutListeners.indexOf(listener) == -1) {
      mLogoutListeners.add(listener);
    }
  }

  public TokenInfo getTokenInfo() {
    return mTokenInfo;
  }

  /**
   * Checks the in-memory flag first, then falls back to the iSchoolAuth cookie in the HTTP cookie
   * jar. Finding the cookie restores the token and the logged flag, so later calls take the fast
   * path. The user id is not restored this way.
   */
  public boolean isLogged() {
    if(mTokenInfo != null && mTokenInfo.mIsLogged) {
      return true;
    }else {///回退到cookie中的登录凭证
      List<Cookie> cookies = UrlLoader.getInstance(mContext).getCookieJar().loadForRequest(HttpUrl.parse("https://school.example"));
      for(Cookie cookie : cookies) {
        if("iSchoolAuth".equals(cookie.name())) {
          if(mTokenInfo == null){
            mTokenInfo = new TokenInfo();
          }
          mTokenInfo.mToken = cookie.value();
          mTokenInfo.mIsLogged = true;
          return true;
        }
      }
    }

    return false;
  }

  public UserInfo getUserInfo() {
    return mUserInfo;
  }

  /**
   * The user's islogin flag becomes the logged state; a null user keeps the previous flag. When
   * the result is "not logged", the HTTP and WebView auth cookies and the saved account are wiped,
   * so isLogged() cannot recover the session from a cookie.
   */
  public void setUserInfo(UserInfo userInfo){
    mUserInfo = userInfo;
    if(mUserInfo != null) {
      mTokenInfo.mIsLogged = mUserInfo.islogin;
    }
    if(!mTokenInfo.mIsLogged) {
      UrlLoader.getInstance(mContext).getCookieJar().clear();
      Util.removeWebCookieByKey("https://user.school.example/login",
          "iSchoolAuth", ".school.example", "/");
      clearAccount();///登录的账号密码这时也清除掉
    }
  }

  public CountInfo getCountInfo() {
    return mUserInfo != null ? mUserInfo.count : null;
  }

  /**
   * The single callback for every task and for autoLogin(). The caller must put "returncode"
   * first, because the cast unboxes it. Codes: 1000 login started (announced once, guarded by
   * mIsLogining), 1002/3002 failed, 3001 success, 3003 cancelled, 4000 logout started, 4001 logout
   * done, 4002 logout failed. Any other code does nothing.
   */
  @Override public void response() {
    int returnCode = (int) mLoginTaskManager.getObject(
        "returncode");
    if (returnCode == 1002
        || returnCode == 3002) {
      String errMsg = (String) mLoginTaskManager.getObject(
          "errormessage");
      for (LoginListener listener : mLoginListeners) {
        listener.onLoginFail(errMsg);
      }
      mIsLogining = false;
    } else if (!mIsLogining && returnCode == 1000) {
      mIsLogining = true;
      for (LoginListener listener : mLoginListeners) {
        listener.onStartLogin();
      }
    } else if (returnCode == 3001) {
      LoginResponse resp = (LoginResponse) mLoginTaskManager.getObject(
          "loginresponse");
      mTokenInfo.mIsLogged = true;
      mTokenInfo.mToken = resp.token;
      mTokenInfo.mUserId = resp.userid;
      // The token saved here is what autoLogin() replays on a later start.
      saveAccount();
      resp.logintype = (String) mLoginTaskManager.getObject("thirdparty_login_type");

      for (LoginListener listener : mLoginListeners) {
        listener.onLoginSuccess(resp);
      }
      mIsLogining = false;

      // Every copy in the package receives this, this instance included, and copies the token,
      // user and type.
      Intent intent = new Intent(ACTION_LOGIN_SUCCESS);
      intent.setPackage(mContext.getPackageName());
      intent.putExtra("login.response", resp);
      mContext.sendBroadcast(intent);
      if(!mIsAutoLogin) {///如果是从自动登录过来的则不用再更改配置数据
        setAutoLoginIfEnable(mContext, true);
      }

      ChatClientManager.restart(mContext);
    } else if (returnCode == 4000) {
      for (LogoutListener listener : mLogoutListeners) {
        listener.onStartLogout();
      }
    } else if (returnCode == 4001) {
      // Logout listeners get onLogoutSuccess from the clear-info broadcast handler, not here.
      clearLoginInfo(true);
      clearAccount();
      ChatClientManager.restart(mContext);
    } else if (returnCode == 4002) {
      String errMsg = (String) mLoginTaskManager.getObject(
          "errormessage");
      for (LogoutListener listener : mLogoutListeners) {
        listener.onLogoutFail(errMsg);
      }
    } else if (returnCode == 3003) {
      mIsLogining = false;
      for (LoginListener listener : mLoginListeners) {
        listener.onLoginCancel();
      }
    }
    // Each finished login attempt drops all login listeners, so callers must register again for
    // the next attempt.
    if (returnCode == 1002
        || returnCode == 3002
        || returnCode == 3001
        || returnCode == 3003) {
      mIsClickWXLogin = false;
      mLoginListeners.clear();
      if(mIsAutoLogin){
        mIsAutoLogin = false;
      }
    }
    // Logout listeners are dropped once a logout succeeds or fails.
    if (returnCode == 4001
        || returnCode == 4002) {
      mLogoutListeners.clear();
    }
  }


  /**
   * Stores empty strings instead of removing the keys.
   */
  public void clearAccount() {
    SharedPreferences sp = mContext.getSharedPreferences("com.ischool.perf",
        IschoolUtil.getMODE_MULTI_PROCESS());
    SharedPreferences.Editor editor = sp.edit();
    editor.putString("account", "");
    editor.putString("password", "");
    editor.putString("logintype", "");
    editor.putString("phoneNumber", "");
    editor.commit();
  }

  /**
   * Only the token is saved, under "account"; the password entry is left as it was.
   */
  private void saveAccount() {
    SharedPreferences sp = mContext.getSharedPreferences("com.ischool.perf",
        IschoolUtil.getMODE_MULTI_PROCESS());
    SharedPreferences.Editor editor = sp.edit();
    editor.putString("account", mTokenInfo.mToken);
    editor.commit();
  }

  /**
   * Index 0 is the saved token and index 1 the password entry; either is null if never written.
   */
  public static String[] getAccount(Context context) {
    SharedPreferences sp = context.getSharedPreferences("com.ischool.perf",
        IschoolUtil.getMODE_MULTI_PROCESS());
    return new String[] {
        sp.getString("account", null),
        sp.getString("password", null)
    };
  }

  public static String getWXRefreshToken(Context context) {
    SharedPreferences sp = context.getSharedPreferences("com.ischool.perf",
        IschoolUtil.getMODE_MULTI_PROCESS());
    return sp.getString("refreshtoken", null);
  }

  public static void setWXRefreshToken(Context context, String refreshToken) {
    SharedPreferences sp = context.getSharedPreferences("com.ischool.perf",
        IschoolUtil.getMODE_MULTI_PROCESS());
    SharedPreferences.Editor editor = sp.edit();
    editor.putString("refreshtoken", refreshToken);
    editor.commit();

  }

  public static boolean getAutoLoginIfEnable(Context context){
    SharedPreferences sp = context.getSharedPreferences("com.ischool.perf",
        IschoolUtil.getMODE_MULTI_PROCESS());
    // Auto-login counts as enabled when the flag was never written.
    return sp.getBoolean("autologin_ifenable",true);
  }

  public static void setAutoLoginIfEnable(Context context,boolean enable){
    IschoolUtil.getMODE_MULTI_PROCESS();
    SharedPreferences sp = context.getSharedPreferences("com.ischool.perf",
        IschoolUtil.getMODE_MULTI_PROCESS());
    SharedPreferences.Editor editor = sp.edit();
    editor.putBoolean("autologin_ifenable",enable);
    editor.commit();
  }

  /**
   * Two steps. The clear-info broadcast immediately disables auto-login, wipes the token, user and
   * cookies, and notifies logout listeners in each copy. One second later, on the main looper, the
   * logout-success broadcast clears the state again and marks the copy logged out.
   */
  public void clearLoginInfo(boolean clearCache){
    Intent intent = new Intent(ACTION_SYNC_CLEARLOGININFO);
    intent.setPackage(mContext.getPackageName());
    mContext.sendBroadcast(intent);
    android.os.Handler handler = new android.os.Handler(mContext.getMainLooper());
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        Intent intent = new Intent(ACTION_LOGOUT_SUCCESS);
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
      }
    },1000);
  }

  public static String getLoginType(Context context) {
    SharedPreferences sp = context.getSharedPreferences("com.ischool.perf",
        IschoolUtil.getMODE_MULTI_PROCESS());
    return sp.getString("logintype", "");
  }

  public static void setLoginType(Context context, String logintype) {
    SharedPreferences sp = context.getSharedPreferences("com.ischool.perf",
        IschoolUtil.getMODE_MULTI_PROCESS());
    SharedPreferences.Editor editor = sp.edit();
    editor.putString("logintype", logintype);
    editor.commit();
  }

  /**
   * Rebuilds a UserInfo from the JSON string stored under "userinfo"; returns null when nothing is
   * stored.
   */
  private UserInfo getUserInfo(Context context) {
    SharedPreferences sp = context.getSharedPreferences("com.ischool.perf",
        IschoolUtil.getMODE_MULTI_PROCESS());
    String userStr = sp.getString("userinfo", "");
    if (!TextUtils.isEmpty(userStr)) {
      UserInfo userinfo = new UserInfo();
      IschoolUtil.readJsonFromStr(userinfo, userStr);
      return userinfo;
    }
    return null;
  }


  /**
   * Broadcasts are sent with this package set, and on API 33 and later the receiver is also
   * registered as not exported.
   */
  private void registerReciver() {
    mLoginBroadcastReceiver = new LoginBroadcastReceiver();
    IntentFilter filter = new IntentFilter();
    filter.addAction(ACTION_LOGIN_SUCCESS);
    filter.addAction(ACTION_LOGOUT_SUCCESS);
    filter.addAction(ACTION_NEW_LOGINHELPER_NEWINSTANCE);
    filter.addAction(ACTION_SYNC_LOGINHELPER);
    filter.addAction("receive.message.consult1");
    filter.addAction(ACTION_SYNC_CLEARLOGININFO);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      mContext.registerReceiver(mLoginBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      mContext.registerReceiver(mLoginBroadcastReceiver, filter);
    }
  }

  public void unregisterReceiver() {
    if (mLoginBroadcastReceiver != null)
      mContext.unregisterReceiver(mLoginBroadcastReceiver);
  }

  /**
   * Runs in every process holding an instance, the sender's included. Each branch mirrors or
   * clears state so that all copies agree.
   */
  private class LoginBroadcastReceiver extends BroadcastReceiver {
    @Override public void onReceive(Context context, Intent intent) {
      String action = intent != null ? intent.getAction() : null;
      if (ACTION_LOGIN_SUCCESS.equals(action)) {
        LoginResponse resp = intent.getParcelableExtra("login.response");
        mTokenInfo.mIsLogged = true;
        mTokenInfo.mToken = resp.token;
        mTokenInfo.mUserId = resp.userid;
        mUserInfo = resp.userinfo;
        mLoginType = resp.logintype;
        mIsLogining = false;
        AspLog.v(TAG, "current proccess " + PackageUtil.getCurrentProgressName(mContext)
            +" loginsuccess:" + mTokenInfo);
      }else if (ACTION_LOGOUT_SUCCESS.equals(action)) {
        if(mTokenInfo != null) {
          mTokenInfo.clearInfo();
        }
        mUserInfo = null;
        mIsLogout = true;
        PackageUtil.isUIProgress(mContext);
      } else if (ACTION_NEW_LOGINHELPER_NEWINSTANCE.equals(action)) {
        // Answers a newly created instance with a sync broadcast carrying this copy's state, which
        // the sync branch below applies.
        if (isLogged()) {
          LoginResponse resp = new LoginResponse();
          resp.token = mTokenInfo.mToken;
          resp.userid = mTokenInfo.mUserId;
          resp.userinfo = mUserInfo;
          resp.logintype = mLoginType;
          intent = new Intent(ACTION_SYNC_LOGINHELPER);
          intent.setPackage(mContext.getPackageName());
          intent.putExtra("login.response", resp);
          mContext.sendBroadcast(intent);
        }
      } else if (ACTION_SYNC_LOGINHELPER.equals(action)) {
        LoginResponse resp = intent.getParcelableExtra("login.response");
        mTokenInfo.mIsLogged = true;
        mTokenInfo.mToken = resp.token;
        mTokenInfo.mUserId = resp.userid;
        mUserInfo = resp.userinfo;
        mLoginType = resp.logintype;
        mIsLogining = false;
      } else if("receive.message.consult1".equals(action)){
      }else if(ACTION_SYNC_CLEARLOGININFO.equals(action)){
        // Turning auto-login off stops autoLogin() from replaying the saved token after a logout.
        setAutoLoginIfEnable(mContext,false);
        if(mTokenInfo != null) {
          mTokenInfo.clearInfo();
        }
        mUserInfo = null;
        for(LoginHelper.LogoutListener logoutListener : mLogoutListeners){
          logoutListener.onLogoutSuccess();
        }
        mIsLogout = true;
        UrlLoader.getInstance(mContext).getCookieJar().clear();
        Util.removeWebCookieByKey("https://user.school.example/login",
            "iSchoolAuth", ".school.example", "/");
      }
    }
  }

  /**
   * Scans the queued tasks for a QQLoginTask and returns its UI listener, or null when none is
   * queued.
   */
  public IUiListener getIUiListener() {
    for (Task task : mLoginTaskManager.mMyTask) {
      if (task instanceof QQLoginTask) {
        return ((QQLoginTask) task).getIUListener();
      }
    }
    return null;
  }


  /**
   * Callbacks for a single login attempt; response() drops them once the attempt ends.
   */
  public interface LoginListener {
    void onStartLogin();

    void onLoginSuccess(LoginResponse response);

    void onLoginFail(String errMsg);

    void onLoginCancel();
  }

  /**
   * onLogoutSuccess comes from the clear-info broadcast; the other callbacks come from response().
   */
  public interface LogoutListener {
    void onStartLogout();

    void onLogoutSuccess();

    void onLogoutFail(String errMsg);
  }

}
