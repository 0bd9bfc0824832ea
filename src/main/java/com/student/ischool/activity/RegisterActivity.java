/*
 * Email registration screen with third-party login shortcuts. The register button checks input
 * locally first: both fields non-empty, password 6 to 12 characters, and the confirmation equal.
 * It then hands account and password to RegisterHelper, which reports back through the
 * RegisterListener callbacks. On success the saved credentials are used for an automatic login
 * through LoginHelper with type "0", while the WeChat, QQ and Sina buttons call the same login
 * with types "3", "1" and "2" and no credentials. A successful login closes this page and opens
 * the profile-completion page, and the success, failure and cancel callbacks each dismiss the
 * waiting dialog that the start callbacks show.
 */
package com.student.ischool.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.student.ischool.R;
import com.student.ischool.login.LoginResponse;
import com.student.ischool.framework.activity.CustomFrameActivity;
import com.student.ischool.framework.util.AspireUtils;
import com.student.ischool.framework.view.TitleActionBar;
import com.student.ischool.login.LoginHelper;
import com.student.ischool.login.RegisterHelper;
import com.student.ischool.framework.util.BottomMenuManager;
import com.student.ischool.framework.util.ToastManager;

/**
 * 用户注册页面
 * @ClassName: RegisterActivity 
 */
public class RegisterActivity extends CustomFrameActivity implements View.OnClickListener,RegisterHelper.RegisterListener,LoginHelper.LoginListener{
	
	private EditText mAccountEditText;     //邮箱
	private EditText mPswEditText;           //密码
	private EditText mSurePswEditText;         //确认密码
	private Button   mRegisterBtn;             //注册按钮
	
	private View mWXLoginBtn;
	
	/**
	 * Built by showNettingDialog on first use and reused; it cannot be cancelled by the user.
	 */
	private Dialog   mLogingDialog;
	
	private View mQQLoginBtn;
	
	private View mSinaLoginBtn;
	
	/**
	 * Kept from the last request that passed validation, so onRegisterSuccess can log in with the
	 * same credentials.
	 */
	private String  mAccount;
	private String  mPwd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_layout);
		TitleActionBar titleactionbar = (TitleActionBar) mTitleBar;
		ImageButton leftbtn = titleactionbar.getLeftBtn();
		
		leftbtn.setImageResource(R.drawable.close_ico);
		leftbtn.setOnClickListener(new View.OnClickListener() {  //此处点击左按钮为关闭
			
			@Override
			public void onClick(View v) {
				RegisterActivity.this.finish();
			}
		});
		titleactionbar.getTextView().setVisibility(View.GONE);   //文本不显示
		titleactionbar.setTitle("邮箱注册");
		titleactionbar.getRightBar().setVisibility(View.GONE);

		mAccountEditText = (EditText) findViewById(R.id.accountedit);
		mPswEditText = (EditText) findViewById(R.id.pswedit);
		mSurePswEditText = (EditText) findViewById(R.id.surepswedit);
		
		mRegisterBtn = (Button) findViewById(R.id.registerbtn);
		mRegisterBtn.setOnClickListener(this);
		
		mWXLoginBtn = findViewById(R.id.wxlogin);
		
		mQQLoginBtn = findViewById(R.id.qqlogin);
		
		mSinaLoginBtn = findViewById(R.id.sinalogin);
		
		mWXLoginBtn.setOnClickListener(this);
		mQQLoginBtn.setOnClickListener(this);
		mSinaLoginBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v){
		if(v == mRegisterBtn){
			String account = mAccountEditText.getText().toString();
			String psw = mPswEditText.getText().toString();
			if(AspireUtils.isEmpty(account) || AspireUtils.isEmpty(psw)){
				ToastManager.showCommonToast(this, "账号和密码不能为空", Toast.LENGTH_SHORT);
			}else{
				// The length check counts characters: a 5-character password is rejected and a
				// 12-character one accepted.
				if(psw.length() < 6 || psw.length() > 12){
					ToastManager.showCommonToast(this, "输入的密码必须是6-12位", Toast.LENGTH_SHORT);
				}else{
					String surepsw = mSurePswEditText.getText().toString();
					if(!psw.equals(surepsw)){
						// Only the confirmation field is cleared, so the user retypes it without
						// losing the password.
						mSurePswEditText.setText("");
						ToastManager.showCommonToast(this, "输入的密码不一致，请重新输入", Toast.LENGTH_SHORT);
					}else{
						mAccount = account;
						mPwd = psw;
						// This activity is the listener, so the outcome arrives in
						// onStartRegister, onRegisterSuccess or onRegisterFail.
						RegisterHelper.getInstance(this).register(this, account, psw, "");
					}
				}
			}
			
		}else if(v == mWXLoginBtn){
			// The account and password arguments are null for third-party types; the login outcome
			// arrives through the LoginListener callbacks below.
			LoginHelper.getInstance(this).login(this, null, null, null, "3");    //weixin
			
		}else if(v == mQQLoginBtn){
			LoginHelper.getInstance(this).login(this, null, null, null, "1");   //qq
			
		}else if(v == mSinaLoginBtn){
			LoginHelper.getInstance(this).login(this, null, null, null, "2");    //sina
		}
	}

	@Override
	public void onStartRegister() {
		// The waiting dialog is attached to the root activity and closed by dismissBottomMenu in
		// the result callbacks.
		BottomMenuManager.showWaitingDialog(getRootActivity(),"正在注册...");
	}


	@Override
	public void onRegisterSuccess() {
		BottomMenuManager.dismissBottomMenu(this);
		ToastManager.showCommonToast(this, "注册成功", Toast.LENGTH_SHORT);
		// Type "0" logs in with the credentials just registered, and the LoginListener callbacks
		// on this activity follow.
		LoginHelper.getInstance(this).login(this, mAccount, mPwd, null, "0");
	}

	@Override
	public void onRegisterFail(String errormessage) {
		BottomMenuManager.dismissBottomMenu(this);
		ToastManager.showCommonToast(this, errormessage, Toast.LENGTH_SHORT);
	}
	
	
	private void dismissNettingDialog() {
		// Dialog work must run on the UI thread, so calls from other threads re-post this method.
		if (isUIThread()) {
			if (mLogingDialog != null && mLogingDialog.isShowing()) {
				mLogingDialog.dismiss();
			}
		} else {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					dismissNettingDialog();
				}
			});
		}
	}

	private void showNettingDialog(final String message) {
		// On the UI thread the dialog is built once, its message replaced each call, and shown
		// only if not already visible.
		if (isUIThread()) {
			if (mLogingDialog == null) {
				mLogingDialog = new Dialog(this, R.style.MMDialog);
				LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.loging_dialog, null);
				mLogingDialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				mLogingDialog.setCancelable(false);
			}
			TextView messageview = (TextView) mLogingDialog.findViewById(R.id.message);
			messageview.setText(message);
			
			if (!mLogingDialog.isShowing()) {
				mLogingDialog.show();
			}
		} else {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

				}
			});
		}
	}

	@Override
	public void onStartLogin() {
		BottomMenuManager.showWaitingDialog(getRootActivity(), "正在自动为您登录,请稍候...");
	}

	@Override
	public void onLoginSuccess(LoginResponse response) {
		BottomMenuManager.dismissBottomMenu(this);
		ToastManager.showCommonToast(this, "登录成功", Toast.LENGTH_SHORT);
		// This page is closed and replaced by the profile-completion page that
		// LaunchActivityManager builds.
		finish();	
		Intent intent = LaunchActivityManager.getLaunchModifyUserInfoIntent(this);
		startActivity(intent);
		
	}
	

	@Override
	public void onLoginFail(String errormessage) {
		BottomMenuManager.dismissBottomMenu(this);
		ToastManager.showCommonToast(this, errormessage, Toast.LENGTH_SHORT);
	}

	@Override
	public void onLoginCancel() {
		// Cancelling only closes the waiting dialog, without a toast.
		BottomMenuManager.dismissBottomMenu(this);
	}
	
}
