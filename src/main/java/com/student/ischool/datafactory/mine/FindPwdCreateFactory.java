/*
 * Runs a two-step forgot-password screen, using the visibility of mPhoneBar as the step flag. In
 * the first step only the phone number matters; the bind button then reveals the code bar and
 * opens a picture-verification dialog. The dialog's vertify callback stores imgcode and clicks the
 * get-code button, which sends the phone, the country code without '+', ForgetPSW and imgcode to
 * GetCertifyCodeHandler; a success starts a 60-second countdown. In the second step the bind
 * button stores phone, country code, code and password in mFindPwdTaskManager and starts
 * GetAssignTask and then ForgetPasswdTask. The manager's response reads returncode from the same
 * store to show a dialog or a toast, or to finish.
 */
package com.student.ischool.datafactory.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.student.ischool.login.ForgetPasswdTask;
import com.student.ischool.login.GetAssignTask;
import com.student.ischool.login.Task;
import com.student.ischool.login.TaskManager;
import com.student.ischool.model.Result;
import com.student.ischool.request.CommonHandlerListener;
import com.student.ischool.request.GetCertifyCodeHandler;
import com.student.ischool.service.GetCodeCallBack;
import com.student.ischool.service.IGetVertifyCodeService;
import com.student.ischool.service.IVertifyService;
import com.student.ischool.view.PicVertifyDialog;

/**
 * One instance is the listener for every view it binds, for both dialog services, for the SMS
 * handler and for the task manager, so callbacks compare references to find their source.
 */
public class FindPwdCreateFactory extends AbstractCustomCreateFactory implements View.OnClickListener, TextWatcher, IVertifyService,IGetVertifyCodeService, CommonHandlerListener, TaskManager.ActionResponse {

    private EditText mAccountEditText;
    private EditText mCodeEditText;
    private EditText mPswEditText;
    private Button mBindBtn;
    private TextView mGetCodeBtn;
    private PicVertifyDialog mPicVertifyDialog;
    private View mPhoneBar;
    private View mPhoneCodeBar;
    private TextView mPhoneCodeBtn;


    /**
     * Picture code from the dialog; it is null until vertify runs, and while it is empty a
     * get-code click opens the dialog instead of sending a request.
     */
    private String imgcode;
    private GetCertifyCodeHandler mGetSmscodeHandler;
    private TaskManager mFindPwdTaskManager;

    /**
     * Assigned only in setGetCodeCallBack, so it is null until that method is called.
     */
    private GetCodeCallBack callBack;
    private  long starttime;

    public FindPwdCreateFactory(CustomBrowserActivty activty) {
        super(activty);
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        mCallerActivity.setContentView(R.layout.find_pwd_layout);
        mGetCodeBtn = mCallerActivity.findViewById(R.id.getcode);
        mGetCodeBtn.setOnClickListener(this);
        mPhoneCodeBtn = mCallerActivity.findViewById(R.id.phonecode);
        mPhoneCodeBtn.setOnClickListener(this);
        mAccountEditText = mCallerActivity.findViewById(R.id.phone);
        mPswEditText = mCallerActivity.findViewById(R.id.passwd);
        mAccountEditText.addTextChangedListener(this);
        mPswEditText.addTextChangedListener(this);

        mCodeEditText = mCallerActivity.findViewById(R.id.code);
        mCodeEditText.addTextChangedListener(this);
        mBindBtn = mCallerActivity.findViewById(R.id.bindbtn);
        mBindBtn.setOnClickListener(this);
        // The dialog gets this object both as its verification service and as its code service.
        mPicVertifyDialog = new PicVertifyDialog(mCallerActivity);
        mPicVertifyDialog.setVertifyService(this);
        mPicVertifyDialog.setVertifyCodeService(this);
        mPhoneBar = mCallerActivity.findViewById(R.id.accountbar);
        mPhoneCodeBar = mCallerActivity.findViewById(R.id.codebar);
        mGetSmscodeHandler = new GetCertifyCodeHandler(mCallerActivity);
        mGetSmscodeHandler.setListener(this);

        // GetAssignTask is registered ahead of ForgetPasswdTask; the second-step bind click only
        // supplies the values and starts them.
        mFindPwdTaskManager = new TaskManager();
        mFindPwdTaskManager.autoclear = false;
        mFindPwdTaskManager.setActionResponse(this);
        mFindPwdTaskManager.registerTask(new Task[]{new GetAssignTask(mFindPwdTaskManager,mCallerActivity),
                new ForgetPasswdTask(mFindPwdTaskManager,mCallerActivity)});
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Visible means the first step, where the button needs only a phone number; otherwise the
        // code and the password must both be non-empty.
        if(mPhoneBar.getVisibility()==View.VISIBLE){
            if(!IschoolUtil.isEmpty(mAccountEditText.getText().toString())){
                mBindBtn.setEnabled(true);
            }else{
                mBindBtn.setEnabled(false);
            }
        }else{
            if(!IschoolUtil.isEmpty(mCodeEditText.getText().toString())&&!IschoolUtil.isEmpty(mPswEditText.getText().toString())){
                mBindBtn.setEnabled(true);
            }else{
                mBindBtn.setEnabled(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(v==mBindBtn){
            if(mPhoneBar.getVisibility()==View.VISIBLE){
                // Making the phone bar INVISIBLE flips the step flag, so later clicks and text
                // changes take the second branch; mAccountEditText keeps its text and is still
                // read when the request is submitted.
                mBindBtn.setText("提交");
                mPhoneBar.setVisibility(View.INVISIBLE);
                mPhoneCodeBar.setVisibility(View.VISIBLE);
                mPicVertifyDialog.show();
            }else{
                // Reset runs before the four values are stored, so it cannot affect the values
                // stored for this attempt; response later reads returncode and errormessage from
                // the same manager.
                mFindPwdTaskManager.reset();
                mFindPwdTaskManager.putObject("phone",mAccountEditText.getText().toString());
                // The label text is stored as shown here, whereas the SMS request below removes
                // '+' from it.
                mFindPwdTaskManager.putObject("nationcode",mPhoneCodeBtn.getText().toString());
                mFindPwdTaskManager.putObject("code",mCodeEditText.getText().toString());
                mFindPwdTaskManager.putObject("password",mPswEditText.getText().toString());
                mFindPwdTaskManager.startNextTask();
            }
        }else if(v==mGetCodeBtn){
            String account = mAccountEditText.getText().toString();
            if(IschoolUtil.isEmpty(account)){
                ToastManager.showCommonToast(mCallerActivity,"请输入手机号码",Toast.LENGTH_SHORT);
                return;
            }
            // With a phone number but no picture code, the click shows the dialog, and the
            // dialog's vertify call repeats this click once imgcode is set.
            if(IschoolUtil.isEmpty(imgcode)){
                mPicVertifyDialog.show();
                return;
            }
            // For example, a label of "+86" is sent as "86"; replace removes every '+' in the
            // text.
            mGetSmscodeHandler.setPhone(account,mPhoneCodeBtn.getText().toString().replace("+",""),"ForgetPSW",imgcode);
            mGetSmscodeHandler.startHandle();;
        }else if(v==mPhoneCodeBtn){
           Intent intent = LaunchActivityManager.getPhoneCodeSettingLaunchIntent(mCallerActivity);
           // Request code REQUESTCODE_PHONECODE_SELECT must match the check in onActivityResult.
           mCallerActivity.startActivityForResult(intent,ActivityRequestCode.REQUESTCODE_PHONECODE_SELECT);
        }
    }

    @Override
    public void vertify(String code) {
        // imgcode is stored before performClick so that the get-code branch passes its imgcode
        // check and sends at once; if the phone field is empty, that click only shows the toast.
        imgcode = code;
        mGetCodeBtn.performClick();
    }

    @Override
    public void getCode() {
        ToastManager.showCommonToast(mCallerActivity,"开始获取验证码",Toast.LENGTH_SHORT);
        //模拟耗时的后台任务
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        //成功则回调
        callBack.onSuccess("https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1564401522670&di=53a21f0bc4cc4fe48b61746823c6ccf4&imgtype=0&src=http%3A%2F%2Fwww.xiaobaixitong.com%2Fd%2Ffile%2Fhelp%2F2018-08-06%2Ff15ce5d652d8da38e9e0e384f35b39d7.png");
    }

    @Override
    public void setGetCodeCallBack(GetCodeCallBack getCodeCallBack) {
       this.callBack = getCodeCallBack;
    }

    @Override
    public void onStarHandle() {

    }

    @Override
    public void onHandleSuccess() {
        mCallerActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mGetCodeBtn.setEnabled(false);
                starttime = System.currentTimeMillis();
                mCallerActivity.getHandler().postDelayed(new TimCutTask(),1000);
            }
        });
    }

    private class TimCutTask implements Runnable{
        @Override
        public void run() {
            // The seconds left are recomputed from starttime on each tick; truncation shows 59
            // after 1.0 s and 0 after 60.4 s, and the button is restored from 61 s.
            long time = 60-(System.currentTimeMillis()-starttime)/1000;
            if(time<0){
                mGetCodeBtn.setEnabled(true);
                mGetCodeBtn.setText("获取验证码");
            }else{
                mGetCodeBtn.setEnabled(false);
                mGetCodeBtn.setText("重新发送("+time+"s)");
                mCallerActivity.getHandler().postDelayed(new TimCutTask(),1000);
            }
        }
    }

    @Override
    public void onHandlerContent(Result result) {

    }

    @Override
    public void onHandleFail(String msg) {

    }

    @Override
    public void response() {
        // returncode is unboxed straight to int, so it must be stored before response is called.
        // 1002 and 3032 toast the stored errormessage and hide the dialog.
        int returncode = (int)mFindPwdTaskManager.getObject("returncode");
        if(returncode==1002||returncode==3032){
            String msg = (String)mFindPwdTaskManager.getObject("errormessage");
            ToastManager.showCommonToast(mCallerActivity,msg,Toast.LENGTH_SHORT);
            BottomMenuManager.hideWaitingDialog(mCallerActivity);
        }else if(returncode==3031){
            BottomMenuManager.hideWaitingDialog(mCallerActivity);
            ToastManager.showCommonToast(mCallerActivity,"成功找回密码",Toast.LENGTH_SHORT);
            mCallerActivity.finish();
        }else if(returncode==3030||returncode==1000){
            BottomMenuManager.showWaitingDialog(mCallerActivity,"正在为你找回...");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored; with OK and the picker's request code, the
        // phonecode extra becomes the label text that both the SMS request and the submission
        // read.
        if(resultCode== Activity.RESULT_OK){
            if(requestCode==ActivityRequestCode.REQUESTCODE_PHONECODE_SELECT){
                mPhoneCodeBtn.setText(data.getStringExtra("phonecode"));
            }
        }
    }
}
