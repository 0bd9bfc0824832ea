/*
 * Runs a change-password screen: it binds the layout's views, keeps the clear buttons and the
 * confirm button in step with three text fields, and sends both an SMS code request and a password
 * change. A successful SMS request starts a countdown on the get-code button, driven by repeated
 * TimCutTask posts that share starttime. After the two passwords match, a confirm click stores the
 * password and code in mChangeTaskManager and starts its registered tasks. The manager then calls
 * response, which reads returncode from the same manager to show a waiting dialog or an error
 * toast, or to finish the activity.
 */
package com.student.ischool.datafactory.mine;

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
import com.student.ischool.framework.activity.CustomBrowserActivty;
import com.student.ischool.framework.datafactory.AbstractCustomCreateFactory;
import com.student.ischool.framework.fragment.CustomBrowserFragment;
import com.student.ischool.framework.util.BottomMenuManager;
import com.student.ischool.framework.util.IschoolUtil;
import com.student.ischool.framework.util.ToastManager;
import com.student.ischool.login.ChangePwdTask;
import com.student.ischool.login.GetAssignTask;
import com.student.ischool.login.Task;
import com.student.ischool.login.TaskManager;
import com.student.ischool.model.Result;
import com.student.ischool.model.login.UserInfo;
import com.student.ischool.request.CommonHandlerListener;
import com.student.ischool.request.GetCertifyCodeHandler;

/**
 * One instance serves as text watcher, click listener, check listener, task response and SMS
 * handler listener, so each callback tells its sources apart by comparing references with the
 * stored view fields.
 */
public class EditPwdCreateFactory extends AbstractCustomCreateFactory implements TextWatcher, View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, TaskManager.ActionResponse, CommonHandlerListener {

    private EditText  mPhoneCodeEditText;
    private EditText  mNewPwdEditText;
    private EditText  mConfirmEditText;
    private View      mNewClearBtn;
    private View      mConfirmClearBtn;
    private ToggleButton  mNewEyeBtn;
    private ToggleButton  mConfirmEyeBtn;
    private View mConfirmBtn;
    private TextView mPhoneTextView;
    private TextView mGetCodeBtn;

    private GetCertifyCodeHandler mGetSmscodeHandler;
    private TaskManager mChangeTaskManager;

    /**
     * Time in milliseconds at which the SMS request last succeeded; TimCutTask measures the
     * countdown from this value.
     */
    private  long starttime;

    protected EditPwdCreateFactory(CustomBrowserFragment fragment){
        super(fragment);
    }

    public EditPwdCreateFactory(CustomBrowserActivty activty){
        super(activty);
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        // The layout must be set before the findViewById calls below, because they look up ids
        // inside it.
        mCallerActivity.setContentView(R.layout.pwd_edit_layout);
        mConfirmBtn = mCallerActivity.findViewById(R.id.confirmbtn);
        mConfirmBtn.setOnClickListener(this);
        mGetCodeBtn = mCallerActivity.findViewById(R.id.getcode);
        mGetCodeBtn.setOnClickListener(this);
        mPhoneTextView = mCallerActivity.findViewById(R.id.account);
        mPhoneCodeEditText = mCallerActivity.findViewById(R.id.phonecode);
        mNewPwdEditText = mCallerActivity.findViewById(R.id.passwd2);
        mConfirmEditText = mCallerActivity.findViewById(R.id.passwd3);
        mNewClearBtn  = mCallerActivity.findViewById(R.id.clearbtn2);
        mNewClearBtn.setOnClickListener(this);
        mConfirmClearBtn = mCallerActivity.findViewById(R.id.clearbtn3);
        mConfirmClearBtn.setOnClickListener(this);
        mNewEyeBtn = mCallerActivity.findViewById(R.id.eye2);
        mNewEyeBtn.setOnCheckedChangeListener(this);
        mConfirmEyeBtn = mCallerActivity.findViewById(R.id.eye3);
        mConfirmEyeBtn.setOnCheckedChangeListener(this);

        // All three fields share one watcher, so afterTextChanged rereads every field instead of
        // using the Editable it is passed.
        mPhoneCodeEditText.addTextChangedListener(this);
        mNewPwdEditText.addTextChangedListener(this);
        mConfirmEditText.addTextChangedListener(this);

        mChangeTaskManager = new TaskManager();
        mChangeTaskManager.autoclear = false;
        mChangeTaskManager.setActionResponse(this);
        // GetAssignTask is registered ahead of ChangePwdTask; the confirm click only supplies the
        // values and starts the chain.
        mChangeTaskManager.registerTask(new Task[]{new GetAssignTask(mChangeTaskManager,mCallerActivity),
                new ChangePwdTask(mChangeTaskManager,mCallerActivity)});

        UserInfo userInfo = mCallerActivity.getUserInfo();
        // When no user info is available, the phone label keeps the text it has in the layout.
        if(userInfo!=null){
            mPhoneTextView.setText(userInfo.mobile);
        }

        mGetSmscodeHandler = new GetCertifyCodeHandler(mCallerActivity);
        mGetSmscodeHandler.setListener(this);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String bindcode = mPhoneCodeEditText.getText().toString();
        String pwd = mNewPwdEditText.getText().toString();
        String confirmPwd = mConfirmEditText.getText().toString();

        boolean isEmpty1 = IschoolUtil.isEmpty(bindcode);
        boolean isEmpty2 = IschoolUtil.isEmpty(pwd);
        boolean isEmpty3 = IschoolUtil.isEmpty(confirmPwd);

        // Each clear button is shown only while its own field has text, and takes no space while
        // it is gone.
        if(!isEmpty2){
            mNewClearBtn.setVisibility(View.VISIBLE);
        }else{
            mNewClearBtn.setVisibility(View.GONE);
        }

        if(!isEmpty3){
            mConfirmClearBtn.setVisibility(View.VISIBLE);
        }else{
            mConfirmClearBtn.setVisibility(View.GONE);
        }

        // Confirm is enabled only while all three fields have text; it is disabled when any
        // one of them is empty.
        if(isEmpty1||isEmpty2||isEmpty3){
            mConfirmBtn.setEnabled(false);
        }else{
            mConfirmBtn.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        if(v==mNewClearBtn){
            // Clearing through setText fires afterTextChanged, which hides this clear button again
            // and disables confirm.
            mNewPwdEditText.setText("");
        }else if(v==mConfirmClearBtn){
            mConfirmEditText.setText("");
        }else if(v==mConfirmBtn){
            String pwd = mNewPwdEditText.getText().toString();
            String confirmPwd = mConfirmEditText.getText().toString();

            // Only equality is checked here; empty fields keep the confirm button disabled.
            if(!pwd.equals(confirmPwd)){
                ToastManager.showCommonToast(mCallerActivity,"两次输入的密码不一致，请重新确认",Toast.LENGTH_SHORT);
                return;
            }
            // Reset runs before the values are stored, so it cannot affect the values stored for
            // this attempt; the keys password and code are the ones this class supplies to the
            // tasks.
            mChangeTaskManager.reset();
            mChangeTaskManager.putObject("password",confirmPwd);
            mChangeTaskManager.putObject("code",mPhoneCodeEditText.getText().toString());
            mChangeTaskManager.startNextTask();
        }else if(v==mGetCodeBtn){
            // Only the ChangePSW type string is passed here; the phone and the other arguments are
            // null.
            mGetSmscodeHandler.setPhone(null,null,"ChangePSW",null);
            mGetSmscodeHandler.startHandle();;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(buttonView==mNewEyeBtn){
            // Unchecked masks the field as a password and checked shows the plain text; both
            // settings keep TYPE_CLASS_TEXT.
            if(!isChecked){
                mNewPwdEditText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }else{
                mNewPwdEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD|InputType.TYPE_CLASS_TEXT);
            }
        }else if(buttonView==mConfirmEyeBtn){
            if(!isChecked){
                mConfirmEditText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }else{
                mConfirmEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD|InputType.TYPE_CLASS_TEXT);
            }
        }
    }

    @Override
    public void response() {
        // The stored returncode is unboxed straight to int, so it must be present before response
        // runs; a missing value would throw NullPointerException here.
        int returncode = (int)mChangeTaskManager.getObject("returncode");
        // 1002 and 3022 take the error path, which toasts the stored errormessage and hides the
        // waiting dialog.
        if(returncode==1002||returncode==3022){
            String msg = (String)mChangeTaskManager.getObject("errormessage");
            ToastManager.showCommonToast(mCallerActivity,msg,Toast.LENGTH_SHORT);
            BottomMenuManager.hideWaitingDialog(mCallerActivity);
        }else if(returncode==3021){
            BottomMenuManager.hideWaitingDialog(mCallerActivity);
            ToastManager.showCommonToast(mCallerActivity,"修改密码成功",Toast.LENGTH_SHORT);
            mCallerActivity.finish();
        }else if(returncode==1000){
            BottomMenuManager.showWaitingDialog(mCallerActivity,"正在修改...");
        }
    }

    @Override
    public void onStarHandle() {

    }

    @Override
    public void onHandleSuccess() {
        // The view changes and the first post run inside runOnUiThread, so they happen on the
        // activity's main thread whichever thread calls this method.
        mCallerActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mGetCodeBtn.setEnabled(false);
                // starttime is set before the first tick is posted, so that first tick already
                // sees the new start time.
                starttime = System.currentTimeMillis();
                mCallerActivity.getHandler().postDelayed(new TimCutTask(),1000);
            }
        });
    }
    /**
     * Each run recomputes the seconds left from starttime instead of decrementing a counter, so a
     * tick that runs late still shows the right value.
     */
    private class TimCutTask implements  Runnable{
        @Override
        public void run() {
            // Integer division truncates: at 1.0 s elapsed this gives 60-1=59, and at 60.4 s it
            // gives 0, so the label shows 0s. Only from 61 s does the value fall below zero and
            // restore the button.
            long time = 60-(System.currentTimeMillis()-starttime)/1000;
            if(time<0){
                mGetCodeBtn.setEnabled(true);
                mGetCodeBtn.setText("获取验证码");
            }else{
                mGetCodeBtn.setEnabled(false);
                mGetCodeBtn.setText("重新发送("+time+"s)");
                // Each tick posts a new instance one second later, and the chain stops only when
                // it reaches the negative branch.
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
}
