/*
 * Resets a forgotten password. It collects the phone number, nation code, new password and
 * verification code from the TaskManager store. The phone and password are RSA-encrypted with the
 * server key stored under "PublicKey", and everything is posted together with that key's Kid. The
 * parser reports back through this listener, which stores returncode 3031 on success or 3032 with
 * an errormessage, then calls response(). The "PublicKey" entry is required, because run() uses it
 * without checking.
 */
package com.student.ischool.login;

import android.content.Context;

import com.android.xml.stream.XMLObjectReader;
import com.student.ischool.framework.loader.MakeHttpHead;
import com.student.ischool.framework.loader.UrlLoader;
import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.IschoolUtil;
import com.student.ischool.framework.util.RsaHelper;
import com.student.ischool.model.Result;
import com.student.ischool.model.login.Assign;
import com.student.ischool.model.login.AssignKey;
import com.student.ischool.model.login.TokenInfo;
import com.student.ischool.request.CommonHandlerListener;
import com.student.ischool.request.CommonHandlerParser;

import java.security.PublicKey;

import okhttp3.FormBody;

public class ForgetPasswdTask extends Task implements CommonHandlerListener{

    private String TAG = BindAccountTask.class.getName();

    private CommonHandlerParser mParser;

    public ForgetPasswdTask(TaskManager task, Context context) {
        super(task, context);
    }

    @Override
    public void run() {
        AspLog.v(TAG, "start bind account");

        // Empty-string defaults keep every form value non-null when an entry is absent.
        String phone = "";
        String nationcode = "";
        String passwd = "";
        String code = "";
        Object o = mTaskManager.getObject("phone");
        if (o != null) {
            phone = (String) o;
        }
        o = mTaskManager.getObject("nationcode");
        if (o != null) {
            nationcode = (String) o;
        }
        o = mTaskManager.getObject("password");
        if (o != null) {
            passwd = (String) o;
        }
        o = mTaskManager.getObject("code");
        if (o != null) {
            code = (String) o;
        }

        String mtype = (String) mTaskManager.getObject("thirdparty_login_type");
        AspLog.v(TAG, "mtype=" + mtype);

        TokenInfo tokenInfo = LoginHelper.getInstance(mContext).getTokenInfo();
        if (mParser == null) {
            mParser = new CommonHandlerParser(mContext,this);
        }

        // The server key is read from the XML in Assign.PublicKey into AssignKey, then rebuilt as
        // a PublicKey for both encryptions.
        Assign assign = (Assign) mTaskManager.getObject("PublicKey");
        AspLog.v(TAG, assign.toString());
        XMLObjectReader reader = new XMLObjectReader(assign.PublicKey);
        AssignKey assignkey = new AssignKey();
        reader.readObject(assignkey);
        PublicKey publicKey = RsaHelper.decodePublicKeyFromDataStrut(assignkey);
        String encryPhone = RsaHelper.encryptDataFromStr(phone, publicKey);
        AspLog.v(TAG, "encode phone=" + encryPhone);
        String encryPasswd = RsaHelper.encryptDataFromStr(passwd, publicKey);
        AspLog.v(TAG, "encode passwd=" + encryPasswd);

        // If either value fails to encrypt, the task ends here with 3032 and no request is made.
        if (IschoolUtil.isEmpty(encryPhone) || IschoolUtil.isEmpty(encryPasswd)) {
            onHandleFail("rsa加密失败");
            return;
        }

        // The nation code, code and Kid go out unencrypted. Only the mobile and password fields
        // carry ciphertext.
        FormBody body = new FormBody.Builder()
                .add("nationCode", nationcode)
                .add("mobile", encryPhone)
                .add("password", encryPasswd)
                .add("rnd", code)
                .add("Kid", assign.Kid)
                .build();
        // The answer comes back asynchronously through mParser, which calls onHandleSuccess or
        // onHandleFail.
        UrlLoader urlLoader = UrlLoader.getInstance(mContext);
        urlLoader.loadUrl("https://user.school-app.example/login/ForgetPSW", body,
                new MakeHttpHead(mContext, tokenInfo), mParser);
    }

    @Override
    public void onHandleSuccess() {
        mTaskManager.putObject("returncode", 3031);
        mTaskManager.response();

    }

    @Override
    public void onHandleFail(String message) {
        mTaskManager.putObject("returncode", 3032);
        mTaskManager.putObject("errormessage", message);
        mTaskManager.response();
    }

    @Override
    public void onStarHandle() {
        
    }

    @Override
    public void onHandlerContent(Result result) {
        
    }

}
