/*
 * Performs login by mobile number and SMS code. The mobile number, read from the task manager's
 * "account" entry, is RSA-encrypted with the key from the stored "PublicKey" Assign. The code from
 * the "password" entry is sent in plain text as "rnd". The form also carries the nation code and
 * the Assign's Kid, and the reply goes to a LoginParser that reports through the same task
 * manager.
 */
package com.student.ischool.login;

import android.content.Context;

import com.android.xml.stream.XMLObjectReader;
import com.student.ischool.framework.loader.MakeHttpHead;
import com.student.ischool.framework.loader.UrlLoader;
import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.IschoolUtil;
import com.student.ischool.framework.util.RsaHelper;
import com.student.ischool.model.login.Assign;
import com.student.ischool.model.login.AssignKey;
import com.student.ischool.model.login.TokenInfo;

import java.security.PublicKey;

import okhttp3.FormBody;

public class PhoneLoginTask extends Task {

    private String TAG = getClass().getName();
    private LoginParser mParser;

    public PhoneLoginTask(TaskManager taskManager, Context context)
    {
        super(taskManager, context);
    }

    @Override
    public void run()
    {
        AspLog.v(TAG, "start phone login");

        // These default to empty strings, so a missing entry in the task manager still gives a
        // non-null form value.
        String mMoblie = "";
        String mSmsCode = "";
        String mMBArea = "";

        Object objAccount = mTaskManager.getObject("account");
        if (objAccount != null)
        {
            mMoblie = (String) objAccount;
        }
        Object objPassowrd = mTaskManager.getObject("password");
        if (objPassowrd != null)
        {
            mSmsCode = (String) objPassowrd;
        }

        Object objMobileArea = mTaskManager
                .getObject("nationcode");
        if (objMobileArea != null)
        {
            mMBArea = (String) objMobileArea;
        }
        AspLog.v(TAG, "mobile=" + mMoblie);

        String mtype = (String) mTaskManager
                .getObject("thirdparty_login_type");
        AspLog.v(TAG, "mtype=" + mtype);

        TokenInfo tokeninfo = LoginHelper.getInstance(mContext)
                .getTokenInfo();
        // Created once and reused when the same task runs again.
        if (mParser == null)
        {
            mParser = new LoginParser(mContext, mTaskManager);
        }

        Assign assign = (Assign) mTaskManager
                .getObject("PublicKey");
        AspLog.v(TAG, assign.toString());
        // The PublicKey field is XML describing the key; it is parsed into an AssignKey before
        // conversion to a PublicKey.
        XMLObjectReader pulbicKeyreader = new XMLObjectReader(assign.PublicKey);
        AssignKey assignkey = new AssignKey();
        pulbicKeyreader.readObject(assignkey);

        PublicKey publickey = RsaHelper
                .decodePublicKeyFromDataStrut(assignkey);

        String encodeMobile = null;
        encodeMobile = RsaHelper.encryptDataFromStr(mMoblie, publickey);
        AspLog.v(TAG, "encode mAccount=" + encodeMobile);


        // Only the mobile number is encrypted, so only its result is checked; an empty one ends
        // the task with returncode 3002 and no request.
        if (IschoolUtil.isEmpty(encodeMobile))
        {
            mTaskManager.putObject("returncode", 3002);
            mTaskManager.putObject("errormessage", "rsa加密失败");
            mTaskManager.response();
            return;
        }



        FormBody postBody = new FormBody.Builder()
                .add("nationCode",mMBArea).add("mobile", encodeMobile==null?"":encodeMobile)
                .add("rnd",mSmsCode).add("Kid",assign.Kid)
                .build();

        UrlLoader.getInstance(mContext).loadUrl("https://user.ischool.example/login",postBody,new MakeHttpHead(mContext, tokeninfo),mParser);

    }
}
