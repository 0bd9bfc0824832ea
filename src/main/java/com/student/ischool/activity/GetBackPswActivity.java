/*
 * Collects an email address, asks the server to recover the password for it, and reports the
 * outcome on the same screen. A tap on the send button checks the address, shows a progress dialog
 * that cannot be cancelled, and posts the address as a UTF-8 form through UrlLoader. One
 * GetPswParser instance then handles each reply. A reply with status 0 replaces the form with a
 * success tip; any other status is retried up to three more times before a toast shows the error.
 * The dialog and tip helpers re-post themselves to the UI thread, so the parser can call them from
 * any thread.
 */
package com.student.ischool.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.student.ischool.R;
import com.student.ischool.model.Result;
import com.student.ischool.model.login.TokenInfo;
import com.student.ischool.framework.activity.CustomFrameActivity;
import com.student.ischool.framework.json.JsonObjectReader;
import com.student.ischool.framework.json.UniformErrorException;
import com.student.ischool.framework.loader.JsonBaseParser;
import com.student.ischool.framework.loader.MakeHttpHead;
import com.student.ischool.framework.loader.UrlLoader;
import com.student.ischool.framework.util.AspireUtils;
import com.student.ischool.framework.view.TitleActionBar;
import com.student.ischool.login.LoginHelper;
import com.student.ischool.framework.loader.NetRequestGlobal;
import com.student.ischool.statistics.BaiduStatisticsWrapper;
import com.student.ischool.framework.util.ToastManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class GetBackPswActivity extends CustomFrameActivity implements View.OnClickListener {
    private EditText mAccountEditText;
    /**
     * Holds the address last accepted by onClick, so retries resend this value even if the field
     * was edited in the meantime.
     */
    private String mEmail;
    private View mSendSuccessTipView;
    private Button mSendBtn;
    /**
     * Created on the first request and kept afterwards, so its failure counter carries across
     * retries.
     */
    private GetPswParser mParser;
    /**
     * Built on first use and reused for every request.
     */
    private Dialog mLogingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.getback_psw_layout);
        TitleActionBar titleBar = (TitleActionBar)mTitleBar;
        ImageButton titleLeftImgBtn = titleBar.getLeftBtn();
        // The close icon replaces the default left button, and tapping it ends the screen without
        // sending anything.
        titleLeftImgBtn.setImageResource(R.drawable.close_ico);
        titleLeftImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TitleActionBar)mTitleBar).getTextView().setVisibility(View.GONE);
        ((TitleActionBar)mTitleBar).setTitle("找回密码");
        ((TitleActionBar) mTitleBar).getRightBar().setVisibility(View.GONE);
        mAccountEditText = (EditText) findViewById(R.id.accountedit);
        mSendSuccessTipView = findViewById(R.id.sendsuccesstip);
        mSendBtn = (Button)findViewById(R.id.sendbtn);

        mSendBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        String account = mAccountEditText.getText().toString();
        // Emptiness is checked before format, so a blank field gets its own message.
        if (AspireUtils.isEmpty(account)) {
            ToastManager.showCommonToast(this, "邮箱不能为空", Toast.LENGTH_SHORT);
        } else if(!AspireUtils.isEmail(account)) {
            ToastManager.showCommonToast(this, "错误的邮箱格式,请重新输入!", Toast.LENGTH_SHORT);
        } else {
            mEmail = account;
            showLogingDialog();
            getBackPsw();
        }
    }

    private void getBackPsw() {
        // The statistics event is logged on every call, including the retries the parser makes.
        BaiduStatisticsWrapper.onEvent(this, NetRequestGlobal.FINDPASSWORD_REQUESTID);
        String requestUrl = NetRequestGlobal.getRequestUrlByRequestIdAndContentid(NetRequestGlobal.FINDPASSWORD_REQUESTID, null);
        TokenInfo tokenInfo = LoginHelper.getInstance(this).getTokenInfo();
        if (mParser == null) {
            mParser = new GetPswParser(this);
        }
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("email", mEmail));
        HttpEntity entity = null;
        try {
            entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The header is built from whatever token LoginHelper currently holds, and the reply is
        // handled in GetPswParser.parseJsonData.
        UrlLoader.getDefault(this).loadUrl(requestUrl, entity, new MakeHttpHead(this, tokenInfo), mParser);
    }

    private void showSuccessTip() {
        // Views may only be touched on the UI thread; when isUIThread reports false, the method
        // posts itself through runOnUiThread and takes this branch there.
        if (isUIThread()) {
            mAccountEditText.setVisibility(View.GONE);
            mSendSuccessTipView.setVisibility(View.VISIBLE);
            // After success the same button becomes a confirm button: its listener is replaced, so
            // a second tap closes the screen instead of sending again.
            mSendBtn.setText("确定");
            mSendBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showSuccessTip();
                }
            });
        }
    }

    private void dismissLoginDialog() {
        if (isUIThread()) {
            if (mLogingDialog != null && mLogingDialog.isShowing()) {
                mLogingDialog.dismiss();
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoginDialog();
                }
            });
        }
    }

    private void showLogingDialog() {
        if (isUIThread()) {
            if (mLogingDialog == null) {
                mLogingDialog = new Dialog(this, R.style.MMDialog);
                LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.loging_dialog, null);
                TextView messageView = (TextView) layout.findViewById(R.id.message);
                messageView.setText("正在找回...");
                mLogingDialog.setContentView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                // Because the dialog cannot be cancelled, the user cannot dismiss it while a
                // request is pending; only the parser's success path or final failure path closes
                // it.
                mLogingDialog.setCancelable(false);
            }
            // This guard keeps a retry from calling show on a dialog that is already visible.
            if (!mLogingDialog.isShowing()) {
                mLogingDialog.show();
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLogingDialog();
                }
            });
        }
    }

    private final class GetPswParser extends JsonBaseParser {
        /**
         * Sets how many resends are allowed after a failed reply: the first request plus three
         * retries gives at most four requests per tap.
         */
        final int MAX_FAIL_COUNT = 3;
        private int mFailCount = 0;

        public GetPswParser(Context context) {
            super(context);
        }

        @Override
        protected boolean parseJsonData(JsonObjectReader reader, String requestUrl, boolean fromcache)
                throws UniformErrorException {
            Result result = new Result();
            try {
                reader.readObject(result);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // For example, replies with status 1, 1, 1, 1 raise the count to 1, 2 and 3; at the
            // fourth reply the count 3 is not below 3, so the toast is shown and the count resets
            // to 0.
            if (result.status == 0) {
                mFailCount = 0;
                dismissLoginDialog();
                showSuccessTip();
            } else {
                // Resend the request a few times before reporting the failure
                if (mFailCount < MAX_FAIL_COUNT) {
                    ++mFailCount;
                    getBackPsw();
                } else {
                    // The server's error description becomes the toast text when present; when it
                    // and requestUrl are both empty, the fixed failure text is used.
                    if (!AspireUtils.isEmpty(result.errorDescription)) {
                        requestUrl = result.errorDescription;
                    }
                    if (AspireUtils.isEmpty(requestUrl)) {
                        requestUrl = "找回密码失败";
                    }
                    // The counter is reset so that a later tap gets its full set of retries again.
                    mFailCount = 0;
                    dismissLoginDialog();
                    ToastManager.showCommonToast(GetBackPswActivity.this, requestUrl, Toast.LENGTH_SHORT);
                }
            }
            return false;
        }
    }
}
