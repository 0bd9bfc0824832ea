/*
 * Rebinds the account's mobile number. It reads the new and old phone numbers, their nation codes
 * and a verification code from the TaskManager's shared store. It RSA-encrypts both numbers with
 * the server key that an earlier task stored under "PublicKey" and posts them as a form.
 * CommonHandlerParser reports the result back through this listener, which writes a returncode,
 * and an errormessage on failure, into the same store and then calls response(). run() needs the
 * "PublicKey" entry to be present, since it casts and reads that entry directly.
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

public class BindAccountTask extends Task implements CommonHandlerListener{

    private String TAG = BindAccountTask.class.getName();
    
    private CommonHandlerParser mParser;

    public BindAccountTask(TaskManager task, Context context) {
        super(task, context);
    }

    @Override
    public void run() {
        AspLog.v(TAG, "start bind account");

        // A missing entry stays an empty string, so every form field below gets a non-null value.
        String phone = "";
        String nationcode = "";
        String oldphone = "";
        String oldnationcode = "";
        String code = "";
        Object o = mTaskManager.getObject("phone");
        if (o != null) {
            phone = (String) o;
        }
        o = mTaskManager.getObject("nationcode");
        if (o != null) {
            nationcode = (String) o;
        }
        o = mTaskManager.getObject("oldphone");
        if (o != null) {
            oldphone = (String) o;
        }
        o = mTaskManager.getObject("oldnationcode");
        if (o != null) {
            oldnationcode = (String) o;
        }
        o = mTaskManager.getObject("code");
        if (o != null) {
            code = (String) o;
        }

        TokenInfo tokenInfo = LoginHelper.getInstance(mContext).getTokenInfo();
        // The parser is created once and reused if run() is called again on this task.
        if (mParser == null) {
            mParser = new CommonHandlerParser(mContext,this);
        }

        // The Assign carries its key as XML text. The XML is read into AssignKey fields, which
        // RsaHelper turns into a PublicKey. The same Assign's Kid is sent with the form.
        Assign assign = (Assign) mTaskManager.getObject("PublicKey");
        AspLog.v(TAG, assign.toString());
        XMLObjectReader reader = new XMLObjectReader(assign.PublicKey);
        AssignKey assignkey = new AssignKey();
        reader.readObject(assignkey);
        PublicKey publicKey = RsaHelper.decodePublicKeyFromDataStrut(assignkey);
        String encryPhone = RsaHelper.encryptDataFromStr(phone, publicKey);
        AspLog.v(TAG, "encode phone=" + encryPhone);
        String encryOldPhone = RsaHelper.encryptDataFromStr(oldphone, publicKey);
        AspLog.v(TAG, "encode oldphone=" + encryOldPhone);

        // An empty result from either encryption goes through onHandleFail, the same path a server
        // failure takes. Callers then see returncode 3012, and no request is sent.
        if (IschoolUtil.isEmpty(encryPhone) || IschoolUtil.isEmpty(encryOldPhone)) {
            onHandleFail("rsa加密失败");
            return;
        }
        
        FormBody formbody = new FormBody.Builder()
                .add("nationCode_n", nationcode)
                .add("mobile_n", encryPhone)
                .add("nationCode_o", oldnationcode)
                .add("mobile_o", encryOldPhone)
                .add("rnd", code)
                .add("Kid", assign.Kid)
                .build();
        
        // The request goes through the shared UrlLoader, with headers built from the current
        // TokenInfo. The outcome arrives later through mParser's callbacks, not as a return from
        // this method.
        UrlLoader urlLoader = UrlLoader.getInstance(mContext);
        urlLoader.loadUrl("https://user.school-app.example/account/BindMobile",
                formbody, new MakeHttpHead(mContext, tokenInfo), mParser);
    }

    @Override
    public void onHandleSuccess() {
        // Success is signalled by returncode 3011 alone, with no errormessage entry.
        mTaskManager.putObject("returncode", 3011);
        mTaskManager.response();

    }

    @Override
    public void onHandleFail(String message) {
        mTaskManager.putObject("returncode", 3012);
        mTaskManager.putObject("errormessage", message);
        mTaskManager.response();
    }

    /**
     * The start and content callbacks are left empty, so only success and failure reach the
     * TaskManager.
     */
    @Override
    public void onStarHandle() {
        
    }

    @Override
    public void onHandlerContent(Result result) {
        
    }

}
