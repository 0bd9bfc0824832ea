/*
 * Binds a phone number using a verification code. afterTextChanged lets the number and code fields
 * gate the bind button. The get-code button hands the number and its country code to
 * GetCertifyCodeHandler, and that handler's success callback starts a 60-second resend countdown
 * driven by TimCutTask and the starttime field. The bind button writes phone, nationcode and code
 * into mBindTaskManager, which holds GetAssignTask and BindAccountTask and reports back through
 * response(). There the "returncode" value selects between an error toast, a waiting dialog, or
 * storing the number, broadcasting "bindinfo_update" and finishing.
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
import com.student.ischool.view.MessageVertifyDailog;

public class BindPhoneCreateFactory extends AbstractCustomCreateFactory implements TextWatcher,
    View.OnClickListener, TaskManager.ActionResponse, CommonHandlerListener {
  private EditText mAccountEditText;
  private Button mBindBtn;
  private TextView mContractTextView;
  private EditText mPswEditText;
  private TextView mGetCodeBtn, mPhoneCodeBtn;
  private MessageVertifyDailog mMessageVertifyDailog;
  private View mPhoneBar;
  private View mPhoneCodeBar;
  private TaskManager mBindTaskManager;
  private GetCertifyCodeHandler mGetSmscodeHandler;

  public BindPhoneCreateFactory(CustomBrowserActivty activity) {
    super(activity);
  }

  @Override
  public void onActivityCreate(Bundle savedInstanceState) {
    mCallerActivity.setContentView(R.layout.bind_account_layout);
    mGetCodeBtn = (TextView) mCallerActivity.findViewById(R.id.getcode);
    mGetCodeBtn.setOnClickListener(this);
    mPhoneCodeBtn = (TextView) mCallerActivity.findViewById(R.id.phonecode);
    mPhoneCodeBtn.setOnClickListener(this);
    mAccountEditText = (EditText) mCallerActivity.findViewById(R.id.phone);
    mPswEditText = (EditText) mCallerActivity.findViewById(R.id.passwd);
    mAccountEditText.addTextChangedListener(this);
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
    mMessageVertifyDailog = new MessageVertifyDailog(mCallerActivity);
    mPhoneBar = mCallerActivity.findViewById(R.id.accountbar);
    mPhoneCodeBar = mCallerActivity.findViewById(R.id.phonecodebar);
    mBindTaskManager = new TaskManager();
    mBindTaskManager.autoclear = false;
    mBindTaskManager.setActionResponse(this);
    // The tasks are registered in this order and share the manager's object store, which onClick
    // fills with inputs and response() reads for "returncode" and "errormessage".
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
   * Runs for edits in either field and rereads both, so the button is enabled only while the
   * number and the code are both non-empty, whichever one changed.
   */
  @Override
  public void afterTextChanged(Editable s) {
    String account = mAccountEditText.getText().toString();
    String psw = mPswEditText.getText().toString();
    if (IschoolUtil.isEmpty(account) || IschoolUtil.isEmpty(psw)) {
      mBindBtn.setEnabled(false);
    } else {
      mBindBtn.setEnabled(true);
    }
  }

  @Override
  public void onClick(View v) {
    if (v == mGetCodeBtn) {
      String phone = mAccountEditText.getText().toString();
      if (IschoolUtil.isEmpty(phone)) {
        ToastManager.showCommonToast(mCallerActivity, "请输入手机号码", Toast.LENGTH_SHORT);
        return;
      }
      // The label's '+' is stripped before the request, so "+44" is sent as "44"; the
      // "RegistOrLogin" purpose string is passed unchanged.
      mGetSmscodeHandler.setPhone(phone, mPhoneCodeBtn.getText().toString().replace("+", ""), "RegistOrLogin",
          null);
      mGetSmscodeHandler.startHandle();
    } else if (v == mPhoneCodeBtn) {
      Intent intent = LaunchActivityManager.getPhoneCodeSettingLaunchIntent(mCallerActivity);
      // Request code REQUESTCODE_PHONECODE_SELECT must match the check in onActivityResult.
      mCallerActivity.startActivityForResult(intent, ActivityRequestCode.REQUESTCODE_PHONECODE_SELECT);
    } else if (v == mBindBtn) {
      // reset runs before the inputs are stored, so each attempt uses the field values at click
      // time; unlike the code request, the country code is stored with its '+' kept.
      mBindTaskManager.reset();
      mBindTaskManager.putObject("phone", mAccountEditText.getText().toString());
      mBindTaskManager.putObject("nationcode", mPhoneCodeBtn.getText().toString());
      mBindTaskManager.putObject("code", mPswEditText.getText().toString());
      mBindTaskManager.startNextTask();
    }
  }

  @Override
  public void response() {
    // Only the returncode values 1002, 3012, 3011 and 1000 are acted on; any other value leaves
    // the screen unchanged.
    int code = (Integer) mBindTaskManager.getObject("returncode");
    if (code == 1002 || code == 3012) {
      // failure: show the message returned by the task
      ToastManager.showCommonToast(mCallerActivity,
          (String) mBindTaskManager.getObject("errormessage"), Toast.LENGTH_SHORT);
      BottomMenuManager.hideWaitingDialog(mCallerActivity);
    } else if (code == 3011) {
      // The cached user info gets Util.encrymobile of the typed number rather than the raw text,
      // and the waiting dialog is hidden before the toast and finish.
      LoginHelper.getInstance(mCallerActivity).getUserInfo().mobile = Util.encrymobile(mAccountEditText
          .getText().toString());
      BottomMenuManager.hideWaitingDialog(mCallerActivity);
      ToastManager.showCommonToast(mCallerActivity, "绑定成功", Toast.LENGTH_SHORT);
      Intent bindinfo = new Intent("bindinfo_update");
      // setPackage limits the broadcast to receivers inside this app.
      bindinfo.setPackage(mCallerActivity.getPackageName());
      mCallerActivity.sendBroadcast(bindinfo);
      mCallerActivity.finish();
      // 绑定手机号成功
    } else if (code == 1000) {
      // 1000 only opens the waiting dialog; a 1002, 3012 or 3011 response hides it again.
      BottomMenuManager.showWaitingDialog(mCallerActivity, "正在绑定...");
    }
  }

  @Override
  public void onHandlerContent(Result result) {
  }

  @Override
  public void onHandleSuccess() {
    // The button is disabled at once so no second request can start during the countdown; the
    // first TimCutTask runs one second after starttime is recorded.
    mGetCodeBtn.setEnabled(false);
    starttime = System.currentTimeMillis();
    mCallerActivity.getHandler().postDelayed(new TimCutTask(), 1000);
  }

  /**
   * Time in milliseconds when the code request succeeded; set by onHandleSuccess and read on every
   * TimCutTask tick.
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
      // Seconds left, using integer division: after 1.5 s elapsed, rem is 60 - 1 = 59. At 60 s it
      // is 0, the label shows "(0s)" and another tick is posted. Only at 61 s does rem reach -1
      // and re-enable the button.
      long rem = 60 - ((System.currentTimeMillis() - starttime) / 1000);
      if (rem < 0) {
        mGetCodeBtn.setEnabled(true);
        mGetCodeBtn.setText("获取验证码");
      } else {
        mGetCodeBtn.setEnabled(false);
        mGetCodeBtn.setText("重新发送(" + rem + "s)");
        // Each tick posts a fresh task, so the countdown keeps running until rem goes negative.
        mCallerActivity.getHandler().postDelayed(new TimCutTask(), 1000);
      }
    }

  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only an OK result for request REQUESTCODE_PHONECODE_SELECT updates the label, using the
    // "phonecode" extra.
    if (resultCode == Activity.RESULT_OK && requestCode == ActivityRequestCode.REQUESTCODE_PHONECODE_SELECT) {
      mPhoneCodeBtn.setText(data.getStringExtra("phonecode"));
    }
  }
}
