/*
 * Runs the login screen, which has two tabs (password and SMS code) plus third-party sign-in
 * buttons, and all of them end in LoginHelper.login with a different login type string.
 * LoginHelper reports back through the LoginListener callbacks, while GetCertifyCodeHandler
 * reports the SMS request through the CommonHandlerListener callbacks, and a successful request
 * starts a 60-second countdown on the get-code button. Callers can pass two PendingIntents in the
 * launch extras. finish() sends one of them, chosen by whether LoginHelper reports a logged-in
 * state at that moment.
 */
package com.student.ischool.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.student.ischool.R;
import com.student.ischool.framework.activity.ActivityRequestCode;
import com.student.ischool.framework.activity.IschoolFrameActivity;
import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.BottomMenuManager;
import com.student.ischool.framework.util.IschoolUtil;
import com.student.ischool.framework.util.ToastManager;
import com.student.ischool.framework.view.TitleActionBar;
import com.student.ischool.login.LoginHelper;
import com.student.ischool.login.LoginResponse;
import com.student.ischool.model.Result;
import com.student.ischool.request.CommonHandlerListener;
import com.student.ischool.request.GetCertifyCodeHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

/**
 * 登录界面
 */

public class LoginActivity extends IschoolFrameActivity
        implements View.OnClickListener , LoginHelper.LoginListener, TextWatcher, CompoundButton.OnCheckedChangeListener, CommonHandlerListener {
    private final String TAG = "LoginActivity";
    private EditText mAccountEditText;
    private EditText mPswEditText;
    private TextView mPwdLoginBtn;
    private TextView mPhoneCodeBtn;
    private View mLoginBtn;
    private View mSinaLoginBtn;
    private View mForgetPswBtn;
    private View mQQLoginBtn;
    private View mWXLoginBtn;
    private ToggleButton mEyeBtn;
    private TextView mGetCodeBtn;
    private TextView mCodeLoginBtn;

    /**
     * Underlined agreement links; each opens its own fixed agreement page from onClick.
     */
    private TextView mContractText1,mContractText2;
    /**
     * Read from the launch extras in onCreate and set to null once sent, so each is sent at most
     * once.
     */
    private PendingIntent mLoggedPendingIntent;
    private PendingIntent mLogFailPendingIntent;

    public static final String KEY_LOGGED_INTENT = "loggedintent";
    public static final String KEY_LOGFAIL_INTENT = "logfailintent";
    public static final String KEY_LOGIN_TIMEOUT = "timeout"; //log timeout
    public static final String KEY_SCREEN_ORIENTATION = "screen_orientation";
    /**
     * Sends the SMS code request, and calls back into this activity through onHandleSuccess and
     * the other handler callbacks.
     */
    private GetCertifyCodeHandler mGetSmscodeHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);

        // When already logged in, finish() runs before the extras are read, so both pending
        // intents are still null and nothing is sent.
        if (LoginHelper.getInstance(LoginActivity.this).isLogged()) {
            finish();
            return;
        }

        Intent intent = getIntent();
        mLoggedPendingIntent = (PendingIntent) intent.getParcelableExtra(KEY_LOGGED_INTENT);
        mLogFailPendingIntent = (PendingIntent) intent.getParcelableExtra(KEY_LOGFAIL_INTENT);

        //标题栏
        TitleActionBar mTitleBar = (TitleActionBar) this.mTitleBar;
        mTitleBar.getTextView().setVisibility(View.GONE);
        mTitleBar.setTitle("登 录");
        mTitleBar.getRightBar().setVisibility(View.GONE);
        mTitleBar.getLeftBtn().setImageResource(R.drawable.back_icon);
        mTitleBar.setBackgroundColor(Color.WHITE);

        mAccountEditText = (EditText)findViewById(R.id.phone);
        mAccountEditText.addTextChangedListener(this);

        mPswEditText = (EditText)findViewById(R.id.passwd);
        mPswEditText.addTextChangedListener(this);

        mLoginBtn = findViewById(R.id.loginbtn);
        mForgetPswBtn = findViewById(R.id.forgetpwd);
        mWXLoginBtn = findViewById(R.id.wxlogin);
        mQQLoginBtn = findViewById(R.id.qqlogin);
        mSinaLoginBtn = findViewById(R.id.sinalogin);
        mEyeBtn = (ToggleButton)findViewById(R.id.eye);
        mGetCodeBtn = (TextView)findViewById(R.id.getcode);
        mPhoneCodeBtn = (TextView)findViewById(R.id.phonecode);
        mCodeLoginBtn = (TextView)findViewById(R.id.codelogin);
        // The tag marks the active tab, with 1 for active and 0 for inactive; the code tab starts
        // active.
        mCodeLoginBtn.setTag(1);
        mPwdLoginBtn = (TextView)findViewById(R.id.passwdlogin);
        mPwdLoginBtn.setTag(0);


        mContractText1=(TextView) findViewById(R.id.contract1);
        mContractText1.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        mContractText1.getPaint().setAntiAlias(true);
        mContractText2=(TextView) findViewById(R.id.contract2);
        mContractText2.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        mContractText2.getPaint().setAntiAlias(true);
        mContractText1.setOnClickListener(this);
        mContractText2.setOnClickListener(this);

        mLoginBtn.setOnClickListener(this);
        mForgetPswBtn.setOnClickListener(this);
        mWXLoginBtn.setOnClickListener(this);
        mQQLoginBtn.setOnClickListener(this);
        mSinaLoginBtn.setOnClickListener(this);
        mGetCodeBtn.setOnClickListener(this);
        mEyeBtn.setOnClickListener(this);
        mPhoneCodeBtn.setOnClickListener(this);
        mCodeLoginBtn.setOnClickListener(this);
        mPwdLoginBtn.setOnClickListener(this);
        // The eye button also reaches onClick, but no branch there matches it; only this listener
        // reacts, by switching the password input type.
        mEyeBtn.setOnCheckedChangeListener(this);

        mGetSmscodeHandler = new GetCertifyCodeHandler(this);
        mGetSmscodeHandler.setListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v == mLoginBtn){
            String account =  mAccountEditText.getText().toString();
            String psw =  mPswEditText.getText().toString();

            // The area code button shows a leading plus, which is removed before login, so "+86"
            // is sent as "86".
            String code = mPhoneCodeBtn.getText().toString().replace("+","");

            // Type "0" is used while the password tab is active and type "4" while the code tab is
            // active, with the password field carrying the code in that case.
            if((Integer) mPwdLoginBtn.getTag() == 1) {
                LoginHelper.getInstance(LoginActivity.this).login(this, account, psw.toString(), code, "0");
            }else{
                LoginHelper.getInstance(LoginActivity.this).login(this, account, psw.toString(), code, "4");
            }
        }else if(v == mCodeLoginBtn||v==mPwdLoginBtn) {
            // Clicking the tab that is already active does nothing; only the inactive tab swaps
            // tags and colours and calls changeTab.
            boolean isChecked =  (Integer) v.getTag() == 1? true : false;

            if (!isChecked) {
                changeTab();

                if(v == mCodeLoginBtn) {
                    mCodeLoginBtn.setTextColor(0xff1ea0f1);
                    mCodeLoginBtn.setTag(1);
                    mPwdLoginBtn.setTag(0);
                    mPwdLoginBtn.setTextColor(0xff333333);
                }else{
                    mPwdLoginBtn.setTextColor(0xff1ea0f1);
                    mPwdLoginBtn.setTag(1);
                    mCodeLoginBtn.setTag(0);
                    mCodeLoginBtn.setTextColor(0xff333333);
                }
            }
        }else if(v == mForgetPswBtn){
            Intent intent  = LaunchActivityManager.getFindPwdLaunchIntent(this);
            startActivity(intent);
        }else if(v == mWXLoginBtn){
            // The QQ and Sina branches share one flag that blocks repeated clicks while a
            // third-party login is pending; onResume and onRestoreInstanceState clear it.
            if(!LoginHelper.getInstance(LoginActivity.this).mIsClickWXLogin) {
                LoginHelper.getInstance(LoginActivity.this).mIsClickWXLogin = true;
                LoginHelper.getInstance(LoginActivity.this).login(this, null, null, null, "3");
            }
        }else if(v == mQQLoginBtn){
            if(!LoginHelper.getInstance(LoginActivity.this).mIsClickWXLogin) {
                LoginHelper.getInstance(LoginActivity.this).mIsClickWXLogin = true;
                LoginHelper.getInstance(LoginActivity.this).login(this, null, null, null, "1");
            }
        }else if(v == mSinaLoginBtn){
            if(!LoginHelper.getInstance(LoginActivity.this).mIsClickWXLogin) {
                LoginHelper.getInstance(LoginActivity.this).mIsClickWXLogin = true;
                LoginHelper.getInstance(LoginActivity.this).login(this, null, null, null, "2");
            }
        }else if(v == mGetCodeBtn) {
             String phone = mAccountEditText.getText().toString();
             if(IschoolUtil.isEmpty(phone)){
                 ToastManager.showCommonToast(this,"请输入手机号码", Toast.LENGTH_SHORT);
                 return;
             }
            // Unlike login, this passes the area code with its plus sign still in place.
            mGetSmscodeHandler.setPhone(phone,mPhoneCodeBtn.getText().toString(),"RegistOrLogin",null);
            mGetSmscodeHandler.startHandle();
        }else if(v== mPhoneCodeBtn){
            Intent intent  = LaunchActivityManager.getPhoneCodeSettingLaunchIntent(this);
            startActivityForResult(intent,ActivityRequestCode.REQUESTCODE_PHONECODE_SELECT);
        }else if(v == mContractText1){
            bl.launchBrowser("","https://user.campus.example/Agreement/TermsOfService",false);
        }else if(v == mContractText2){
            bl.launchBrowser("","https://user.campus.example/Agreement/Privacy",false);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(!isChecked){
            mPswEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
        }else{
            mPswEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD|InputType.TYPE_CLASS_TEXT);
        }
    }

    @Override
    public void onStarHandle() {
        
    }

    @Override
    public void onHandlerContent(Result result) {

    }

    @Override
    public void onHandleSuccess() {
        // The handler may call back off the main thread, so the view changes and the countdown
        // start are posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mGetCodeBtn.setEnabled(false);
                // TimCutTask measures elapsed time from this value, not by counting ticks.
                starttime = System.currentTimeMillis();
                mHandler.postDelayed(new TimCutTask(),1000);
            }
        });
    }

    @Override
    public void onHandleFail(String message) {
    }

    @Override
    public void onStartLogin() {
        BottomMenuManager.showWaitingDialog(getRootActivity(),"正在登录,请稍候...");
    }

    @Override
    public void onLoginSuccess(LoginResponse response) {
        BottomMenuManager.dismissBottomMenu(this);
        ToastManager.showCommonToast(this,"登录成功", Toast.LENGTH_SHORT);
        // finish() then sends the logged pending intent, provided LoginHelper already reports
        // logged in.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onLoginFail(String message) {
        BottomMenuManager.dismissBottomMenu(this);
        ToastManager.showCommonToast(this,message, Toast.LENGTH_SHORT);
        // The activity stays open after a failed login. Which pending intent is sent depends on
        // isLogged at this moment. The failure intent is sent at most once.
        sendPendingIntent();
        mLogFailPendingIntent = null;
    }

    @Override
    public void onLoginCancel() {

    }

    protected void onNetworkAvailableInner(NetworkInfo networkInfo) {

    }

    /**
     * Sends at most one intent: the logged intent when logged in, otherwise the failure intent. A
     * null field or a cancelled intent is only logged.
     */
    private void sendPendingIntent() {
        if (LoginHelper.getInstance(this).isLogged()) {
            AspLog.i(TAG, "sendPendingIntent login suc");
            if (mLoggedPendingIntent != null) {
                try {
                    AspLog.i(TAG, "sendPendingIntent mLoggedPendingIntent");
                    mLoggedPendingIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    AspLog.d(TAG, "Sending logged-pendingIntent was canceled!");
                }
            }
        } else {
            if (mLogFailPendingIntent != null) {
                try {
                    mLogFailPendingIntent.send();
                    AspLog.i(TAG, "sendPendingIntent mLogFailPendingIntent");
                } catch (PendingIntent.CanceledException e) {
                    AspLog.d(TAG, "Sending logfail-pendingIntent was canceled!");
                }
            }
        }
    }

    @Override
    public void finish() {
        // The isFinishing guard makes a second finish() call send nothing, and clearing the fields
        // stops any later send.
        if (!isFinishing()) {
            sendPendingIntent();
            mLoggedPendingIntent = null;
            mLogFailPendingIntent = null;
        }
        super.finish();
    }

    /**
     * An extra is only added for a non-null argument; onCreate then reads a missing extra as null.
     */
    public static Intent getLaunchMeIntent(Context context, PendingIntent logged, PendingIntent failed) {
        Intent i = new Intent(context, LoginActivity.class);

        if (logged != null) {
            i.putExtra(KEY_LOGGED_INTENT, logged);
        }

        if (failed != null) {
            i.putExtra(KEY_LOGFAIL_INTENT, failed);
        }

        return i;
    }

    public static Intent getLaunchMeActivityIntent(Context context, Intent logged, Intent failed) {
        PendingIntent pi1 = null;
        if (logged != null) {
            // Both intents use request code 0 and FLAG_UPDATE_CURRENT, so a matching PendingIntent
            // that already exists gets its extras replaced.
            pi1 = PendingIntent.getActivity(context, 0, logged, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        PendingIntent pi2 = null;
        if (failed != null) {
            pi2 = PendingIntent.getActivity(context, 0, failed, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Intent intent = getLaunchMeIntent(context, pi1, pi2);
        // NEW_TASK lets a context that is not an activity start this intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For this request code the result goes to the Tencent SDK, using the listener held by
        // LoginHelper.
        if(requestCode == 11101){
            IUiListener listener = LoginHelper.getInstance(LoginActivity.this).getIUiListener();
            // A cancel with no data is handed on with an empty Intent instead of null.
            if(resultCode == Activity.RESULT_CANCELED && data == null){
                data = new Intent();
            }
            Tencent.onActivityResultData(requestCode, resultCode, data, listener);
        }
        super.onActivityResult(requestCode, resultCode, data);

        // REQUESTCODE_PHONECODE_SELECT is the area code picker started from onClick. An empty
        // result keeps the current code.
        if(requestCode ==  ActivityRequestCode.REQUESTCODE_PHONECODE_SELECT && resultCode == Activity.RESULT_OK){
             String phonecode = data.getStringExtra("phonecode");
             if(!IschoolUtil.isEmpty(phonecode)){
                 mPhoneCodeBtn.setText(phonecode);
             }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to the screen, for example from a third-party login app, makes the
        // third-party buttons clickable again.
        LoginHelper.getInstance(LoginActivity.this).mIsClickWXLogin = false;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        LoginHelper.getInstance(LoginActivity.this).mIsClickWXLogin = false;
        // Removes a waiting dialog that may still be showing from before the activity was
        // recreated.
        BottomMenuManager.hideWaitingDialog(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        hideLoadingIndicator();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        
    }

    /**
     * Both input fields share this watcher. The login button is enabled only when both fields are
     * non-empty, so clearing them in changeTab disables it.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String account =  mAccountEditText.getText().toString();
        String psw =  mPswEditText.getText().toString();

        if(!IschoolUtil.isEmpty(account) && !IschoolUtil.isEmpty(psw)){
            mLoginBtn.setEnabled(true);
        }else{
            mLoginBtn.setEnabled(false);
        }
    }

    /**
     * Switches between the two tabs by resetting the area code to "+86", clearing both fields and
     * toggling three views. Only INVISIBLE is flipped to VISIBLE; any other state, including GONE,
     * becomes INVISIBLE.
     */
    private void changeTab(){
        mPhoneCodeBtn.setText("+86");
        mPswEditText.setText("");
        mAccountEditText.setText("");
        mGetCodeBtn.setVisibility(mGetCodeBtn.getVisibility() == View.INVISIBLE? View.VISIBLE : View.INVISIBLE );
        mEyeBtn.setVisibility(mEyeBtn.getVisibility() == View.INVISIBLE? View.VISIBLE : View.INVISIBLE );
        mForgetPswBtn.setVisibility(mForgetPswBtn.getVisibility() == View.INVISIBLE? View.VISIBLE : View.INVISIBLE );
        // The hint is chosen after the toggle, so a visible get-code button means the code tab is
        // now active.
        mPswEditText.setHint(mGetCodeBtn.getVisibility() == View.VISIBLE? "请输入验证码" : "请输入密码");

        // The code tab uses numeric input. On the password tab the eye toggle's current state
        // decides whether the password is hidden or shown.
        if(mGetCodeBtn.getVisibility() == View.VISIBLE){
            mPswEditText.setKeyListener(null);
            mPswEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }else if(!mEyeBtn.isChecked()){
            mPswEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
        }else{
            mPswEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD|InputType.TYPE_CLASS_TEXT);
        }
    }

    /**
     * Updates the get-code countdown once per second and reposts itself until the time runs out.
     */
    private class TimCutTask implements Runnable{
        @Override
        public void run() {
            if(isFinishing()){
                return;
            }
            long time  = System.currentTimeMillis();
            // Whole elapsed seconds are subtracted from 60. For example, 15,400 ms elapsed gives
            // 15, so the button shows 45 s.
            long lefttime = (time - starttime)/1000;

            lefttime = 60 - lefttime;

            // The label reaches 0 s first; one tick later the value is -1, and the button is
            // enabled again.
            if(lefttime<0){
                mGetCodeBtn.setEnabled(true);
                mGetCodeBtn.setText("获取验证码");
            }else{
                mGetCodeBtn.setEnabled(false);
                mGetCodeBtn.setText("重新发送("+lefttime+"s)");
                // Each run posts a new task, and the chain stops in the branch above or once the
                // activity is finishing.
                mHandler.postDelayed(new TimCutTask(), 1000);
            }
        }
    }

    private Dialog mLoggingInDialog;
    /**
     * Set in onHandleSuccess and read by each TimCutTask run.
     */
    private long starttime;
}
