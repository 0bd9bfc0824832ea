/*
 * A dialog that collects a typed code and passes it to an IVertifyService when the verify button
 * is pressed, and asks an IGetVertifyCodeService for a code when the get-code view is clicked. The
 * get-code view also shows a countdown. starttime records when a code was last requested, or when
 * the dialog started, and TimCutTask reruns once a second on mMyHandler to show the seconds left
 * and keep the view disabled until they run out. Both services are set after construction; without
 * them the verify and get-code clicks do nothing.
 */
package com.student.ischool.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.framework.util.IschoolUtil;
import com.student.ischool.service.GetCodeCallBack;
import com.student.ischool.service.IGetVertifyCodeService;
import com.student.ischool.service.IVertifyService;

public class MessageVertifyDailog extends Dialog implements View.OnClickListener, TextWatcher, GetCodeCallBack {

    private TextView mGetCodeBtn;
    private Button mVertifyBtn;
    private EditText mPswEditText;
    private View mCloseBtn;

    private IGetVertifyCodeService mVertifyCodeService;

    private IVertifyService mVertifyService;

    /**
     * Bound to the main looper so countdown tasks run on the UI thread and can update mGetCodeBtn
     * directly.
     */
    private Handler mMyHandler;
    /**
     * Time in milliseconds when the current 60-second countdown started; onStart and each get-code
     * click set it, and TimCutTask reads it.
     */
    private long starttime;
    private boolean mIfShowCuttime;

    public MessageVertifyDailog(@NonNull Context context) {
        super(context, R.style.MMChannelGuidePage);
        initView();
    }

    public MessageVertifyDailog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        initView();
    }

    public MessageVertifyDailog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView();
    }

    private void initView(){
        setContentView(R.layout.message_vertify_dialog);
        mVertifyBtn = (Button) findViewById(R.id.vertifybtn);
        mGetCodeBtn = (TextView) findViewById(R.id.getcode);
        mCloseBtn = findViewById(R.id.close);
        mPswEditText = (EditText) findViewById(R.id.passwd);
        mVertifyBtn.setOnClickListener(this);
        mGetCodeBtn.setOnClickListener(this);
        mCloseBtn.setOnClickListener(this);
        mPswEditText.addTextChangedListener(this);
        mMyHandler = new Handler(getContext().getMainLooper());
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }


    public void setPhone(String phone,boolean ifshow) {
        mIfShowCuttime = ifshow;
    }

    @Override
    public void show() {
        super.show();
        if(mIfShowCuttime){
            mGetCodeBtn.performLongClick();
        }
        Window window = getWindow();
        Rect viewRect = new Rect();
        // Sizes the window to the whole default display rectangle and pins it to the top, so the
        // dialog covers the screen instead of wrapping its content.
        getWindow().getWindowManager().getDefaultDisplay().getRectSize(viewRect);
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.height = viewRect.height();
        windowParams.width = viewRect.width();
        windowParams.gravity = Gravity.TOP;
        window.setAttributes(windowParams);
    }

    @Override
    public void onClick(View view) {
        if(view == mVertifyBtn){
            if(mVertifyService != null){
                mVertifyService.vertify(mPswEditText.getText().toString());
            }
        }else if(view == mGetCodeBtn){
            if(mVertifyCodeService != null){
                mVertifyCodeService.getCode();
                starttime = System.currentTimeMillis();
                // Cancels any pending countdown first so only one chain of TimCutTask reposts
                // runs; without this, a second click would start a parallel chain and the label
                // would update twice a second.
                mMyHandler.removeCallbacksAndMessages(null);
                // Posted at once rather than delayed, so the label switches to the countdown
                // immediately.
                mMyHandler.post(new TimCutTask());
            }
        }else if(view == mCloseBtn){
            dismiss();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The button is enabled only while IschoolUtil.isEmpty reports the text as non-empty, so
        // deleting the last character disables it again.
        if(!IschoolUtil.isEmpty(mPswEditText.getText().toString())){
            mVertifyBtn.setEnabled(true);
        }else{
            mVertifyBtn.setEnabled(false);
        }
    }

    @Override
    public void onStart() {
        // The countdown also runs from the moment the dialog starts, with the first label update
        // one second later.
        starttime = System.currentTimeMillis();
        mMyHandler.postDelayed(new TimCutTask(),1000);
    }

    @Override
    protected void onStop() {
        // Drops every pending countdown task so none runs after the dialog stops.
        mMyHandler.removeCallbacksAndMessages(null);
        super.onStop();
    }

    @Override
    public void onSuccess(String img) {
    }

    @Override
    public void onFail() {

    }

    public void setVertifyCodeService(IGetVertifyCodeService vertifyCodeService) {
        mVertifyCodeService = vertifyCodeService;
        // Registers this dialog as the service's callback; a null argument throws
        // NullPointerException at this call.
        mVertifyCodeService.setGetCodeCallBack(this);
    }

    public void setVertifyService(IVertifyService vertifyService) {
        mVertifyService = vertifyService;
    }

    // Counts down 60 seconds before the code can be requested again
    private class TimCutTask implements Runnable{

        @Override
        public void run() {
            long timeleft;
            long currentTimeMillis = System.currentTimeMillis();
            // Integer division floors the elapsed seconds: after 2,500 ms, timeleft is 60 - 2 =
            // 58. It shows 0 between 60,000 and 60,999 ms, and only at 61,000 ms does it reach -1
            // and end the chain, so the view stays disabled for about 61 seconds.
            timeleft = 60 - (currentTimeMillis - starttime)/1000 ;
            if(timeleft < 0){
                // The countdown is over, so the view is re-enabled with its idle label and no
                // further task is posted.
                mGetCodeBtn.setEnabled(true);
                mGetCodeBtn.setText("获取验证码");
            }else{
                mGetCodeBtn.setEnabled(false);
                mGetCodeBtn.setText("重新发送(" + timeleft + "s)");
                // Each run posts a fresh task one second later; the chain stops only when timeleft
                // drops below 0 or when removeCallbacksAndMessages clears it.
                mMyHandler.postDelayed(new TimCutTask(),1000);
            }

        }

    }
}
