/*
 * Replaces the bound phone number. The user enters the old number, the new number and a
 * verification code sent to the new number, and each number has its own country-code label.
 * afterTextChanged enables the button only when all three fields have text. The get-code button
 * asks GetCertifyCodeHandler for a code for the new number, and a successful request starts a
 * 60-second TimCutTask countdown on that button. The change button puts both numbers, both country
 * codes and the code into mBindTaskManager, whose GetAssignTask and BindAccountTask report through
 * response(), keyed on "returncode". The two country-code pickers are told apart by request code.
 */
package com.student.ischool.datafactory.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.student.ischool.R;
import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.framework.activity.ActivityRequestCode;
import com.student.ischool.framework.activity.CustomBrowserActivty;
import com.student.ischool.framework.datafactory.AbstractCustomCreateFactory;
import com.student.ischool.framework.util.BottomMenuManager;
import com.student.ischool.framework.util.IschoolUtil;
import com.student.ischool.framework.util.ToastManager;
import com.student.ischool.login.BindAccountTask;
import com.student.ischool.login.GetAssignTask;
import com.student.ischool.login.LoginHelper;
import com.student.ischool.login.Task;
import com.student.ischool.login.TaskManager;
import com.student.ischool.model.Result;
import com.student.ischool.request.CommonHandlerListener;
import com.student.ischool.request.GetCertifyCodeHandler;
import com.student.ischool.utils.Util;

public class ChangePhoneCreateFactory extends AbstractCustomCreateFactory implements TextWatcher,
    View.OnClickListener, TaskManager.ActionResponse, CommonHandlerListener {
  private EditText mAccountEditText;
  private Button mBindBtn;
  private TextView mContractTextView;
  private EditText mNewAccountEditText;
  private EditText mPswEditText;
  private TextView mGetCodeBtn, mPhoneCodeBtn, mNewPhoneCodeBtn;
  private TaskManager mBindTaskManager;
  private GetCertifyCodeHandler mGetSmscodeHandler;

  public ChangePhoneCreateFactory(CustomBrowserActivty activity) {
    super(activity);
  }

  @Override
  public void onActivityCreate(Bundle savedInstanceState) {
    mCallerActivity.setContentView(R.layout.change_account_layout);
    mGetCodeBtn = (TextView) mCallerActivity.findViewById(R.id.getcode);
    mGetCodeBtn.setOnClickListener(this);
    mPhoneCodeBtn = (TextView) mCallerActivity.findViewById(R.id.phonecode);
    mPhoneCodeBtn.setOnClickListener(this);
    mNewPhoneCodeBtn = (TextView) mCallerActivity.findViewById(R.id.phonecode1);
    mNewPhoneCodeBtn.setOnClickListener(this);
    mAccountEditText = (EditText) mCallerActivity.findViewById(R.id.phone);
    mNewAccountEditText = (EditText) mCallerActivity.findViewById(R.id.newphone);
    mPswEditText = (EditText) mCallerActivity.findViewById(R.id.passwd);
    mAccountEditText.addTextChangedListener(this);
    mNewAccountEditText.addTextChangedListener(this);
    mPswEditText.addTextChangedListener(this);
    mBindBtn = (Button) mCallerActivity.findViewById(R.id.bindbtn);
    mBindBtn.setOnClickListener(this);
    mContractTextView = (TextView) mCallerActivity.findViewById(R.id.contract);
    mContractTextView.setAutoLinkMask(Linkify.WEB_URLS);
    mContractTextView
        .setText(IschoolUtil
            .getClickableHtml(
                mCallerActivity,
                "根据<a class=\"font-color:'#ff4BB3F4';\" href='ischool://contract'>《互联网跟帖评论服务管理规定》</a>要求，发布评论需要进行身份验证，为保证你能正常评论，建议尽快完成手机号绑定"));
    mContractTextView.setMovementMethod(LinkMovementMethod.getInstance());
    mBindTaskManager = new TaskManager();
    mBindTaskManager.autoclear = false;
    mBindTaskManager.setActionResponse(this);
    // As on the bind screen, the two tasks share the manager's object store, which onClick fills
    // and response() reads.
    mBindTaskManager.registerTask(new Task[] { new GetAssignTask(mBindTaskManager, mCallerActivity),
        new BindAccountTask(mBindTaskManager, mCallerActivity) });
    mGetSmscodeHandler = new GetCertifyCodeHandler(mCallerActivity);
    mGetSmscodeHandler.setListener(this);
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  /**
   * Runs for edits in any of the three fields and rereads all of them, so one empty field, whether
   * old number, new number or code, keeps the button disabled.
   */
  @Override
  public void afterTextChanged(Editable s) {
    String account = mAccountEditText.getText().toString();
    String newAccount = mNewAccountEditText.getText().toString();
    String psw = mPswEditText.getText().toString();
    if (IschoolUtil.isEmpty(account) || IschoolUtil.isEmpty(newAccount) || IschoolUtil.isEmpty(psw)) {
      mBindBtn.setEnabled(false);
    } else {
      mBindBtn.setEnabled(true);
    }
  }

  @Override
  public void onClick(View v) {
    if (v == mGetCodeBtn) {
      // The code is requested for the new number only, with the new label's '+' removed, e.g.
      // "+44" sent as "44"; the old number is not checked on this path.
      String newAccount = mNewAccountEditText.getText().toString();
      if (IschoolUtil.isEmpty(newAccount)) {
        ToastManager.showCommonToast(mCallerActivity, "请输入新绑定的手机号码", Toast.LENGTH_SHORT);
        return;
      }
      mGetSmscodeHandler.setPhone(newAccount, mNewPhoneCodeBtn.getText().toString().replace("+", ""), "RegistOrLogin",
          null);
      mGetSmscodeHandler.startHandle();
    } else if (v == mBindBtn) {
      // After reset, "phone" and "nationcode" carry the new number and its label, while the old
      // pair goes under "oldphone" and "oldnationcode"; both labels are stored with their '+'
      // kept.
      mBindTaskManager.reset();
      mBindTaskManager.putObject("phone", mNewAccountEditText.getText().toString());
      mBindTaskManager.putObject("nationcode", mNewPhoneCodeBtn.getText().toString());
      mBindTaskManager.putObject("oldphone", mAccountEditText.getText().toString());
      mBindTaskManager.putObject("oldnationcode", mPhoneCodeBtn.getText().toString());
      mBindTaskManager.putObject("code", mPswEditText.getText().toString());
      mBindTaskManager.startNextTask();
    } else if (v == mPhoneCodeBtn) {
      Intent intent = LaunchActivityManager.getPhoneCodeSettingLaunchIntent(mCallerActivity);
      // REQUESTCODE_PHONECODE_SELECT is for the old number's country code and
      // REQUESTCODE_PHONECODE_SELECT1 for the new one's. onActivityResult depends on these
      // values.
      mCallerActivity.startActivityForResult(intent, ActivityRequestCode.REQUESTCODE_PHONECODE_SELECT);
    } else if (v == mNewPhoneCodeBtn) {
      Intent intent = LaunchActivityManager.getPhoneCodeSettingLaunchIntent(mCallerActivity);
      mCallerActivity.startActivityForResult(intent, ActivityRequestCode.REQUESTCODE_PHONECODE_SELECT1);
    }
  }

  @Override
  public void response() {
    // 1002 and 3012 close the waiting dialog after the toast, 1000 opens it, and 3011 completes
    // the change; any other value is ignored.
    int code = (Integer) mBindTaskManager.getObject("returncode");
    if (code == 1002 || code == 3012) {
      // failure: show the message returned by the task
      ToastManager.showCommonToast(mCallerActivity,
          (String) mBindTaskManager.getObject("errormessage"), Toast.LENGTH_SHORT);
      BottomMenuManager.hideWaitingDialog(mCallerActivity);
    } else if (code == 3011) {
      // On success the cached mobile becomes Util.encrymobile of the new number, not the old one.
      // The package-scoped "bindinfo_update" broadcast is sent before the activity finishes.
      LoginHelper.getInstance(mCallerActivity).getUserInfo().mobile = Util.encrymobile(mNewAccountEditText
          .getText().toString());
      BottomMenuManager.hideWaitingDialog(mCallerActivity);
      ToastManager.showCommonToast(mCallerActivity, "更换成功", Toast.LENGTH_SHORT);
      Intent bindinfo = new Intent("bindinfo_update");
      bindinfo.setPackage(mCallerActivity.getPackageName());
      mCallerActivity.sendBroadcast(bindinfo);
      mCallerActivity.finish();
      // 绑定手机号成功
    } else if (code == 1000) {
      BottomMenuManager.showWaitingDialog(mCallerActivity, "正在更换...");
    }
  }

  @Override
  public void onHandlerContent(Result result) {
  }

  @Override
  public void onHandleSuccess() {
    // The setup runs on the UI thread because it changes the button; starttime is recorded there,
    // one second before the first tick.
    mCallerActivity.runOnUiThread(new Runnable() {

      @Override
      public void run() {
        mGetCodeBtn.setEnabled(false);
        starttime = System.currentTimeMillis();
        mCallerActivity.getHandler().postDelayed(new TimCutTask(), 1000);
      }
    });

  }

  /**
   * Shared between onHandleSuccess, which sets it, and every TimCutTask tick, which derives the
   * remaining seconds from it.
   */
  private long starttime;

  @Override
  public void onHandleFail(String desc) {
  }

  @Override
  public void onStarHandle() {
  }

  private class TimCutTask implements Runnable {

    @Override
    public void run() {
      // Integer seconds left: after 2.3 s elapsed, rem is 60 - 2 = 58. At 60 s the label still
      // reads "(0s)" and reposts; at 61 s rem is -1 and the button comes back.
      long rem = 60 - ((System.currentTimeMillis() - starttime) / 1000);
      if (rem < 0) {
        mGetCodeBtn.setEnabled(true);
        mGetCodeBtn.setText("获取验证码");
      } else {
        mGetCodeBtn.setEnabled(false);
        mGetCodeBtn.setText("重新发送(" + rem + "s)");
        // A new task is posted each second, so the countdown needs no other scheduling and stops
        // only once rem goes negative.
        mCallerActivity.getHandler().postDelayed(new TimCutTask(), 1000);
      }
    }

  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Any non-OK result leaves both country-code labels unchanged.
    if (resultCode == Activity.RESULT_OK) {
      // Any OK result other than request REQUESTCODE_PHONECODE_SELECT updates the new number's
      // country-code label.
      if (requestCode == ActivityRequestCode.REQUESTCODE_PHONECODE_SELECT)
        mPhoneCodeBtn.setText(data.getStringExtra("phonecode"));
      else
        mNewPhoneCodeBtn.setText(data.getStringExtra("phonecode"));
    }
  }
}
