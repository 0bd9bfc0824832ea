/*
 * Logs in through QQ with the Tencent SDK and then with the app's server. When there is no valid
 * session, run starts the SDK login from the top activity. The SDK reports to a BaseUiListener,
 * whose onComplete RSA-encrypts the returned access token with the key from the stored "PublicKey"
 * Assign. It posts that token with the Assign's Kid and State and hands the reply to a
 * LoginParser. Each error path the listener handles, and a cancel, report returncode 3002 with a
 * message through the task manager.
 */
package com.student.ischool.login;

import android.app.Activity;
import android.content.Context;

import com.android.xml.stream.XMLObjectReader;
import com.student.ischool.framework.activity.BaseFrameActivity;
import com.student.ischool.framework.loader.MakeHttpHead;
import com.student.ischool.framework.loader.UrlLoader;
import com.student.ischool.framework.util.IschoolUtil;
import com.student.ischool.framework.util.RsaHelper;
import com.student.ischool.model.login.Assign;
import com.student.ischool.model.login.AssignKey;
import com.student.ischool.model.login.TokenInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.security.PublicKey;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class QQLoginTask extends Task {

    /**
     * Static, so QQLogoutTask can log out of the same instance; each new QQLoginTask replaces it.
     */
    public static Tencent mQQAuth;
    private LoginParser mParser;
    private final String APP_ID = "YOUR_QQ_APP_ID";
    private IUiListener listener;

    public QQLoginTask(TaskManager taskManager, Context context){

        super(taskManager, context);
        mQQAuth  = Tencent.createInstance(APP_ID, mContext.getApplicationContext());

    }

    @Override
    public void run() {

        // With a valid session, run does nothing and neither responds nor starts another task.
        // Otherwise it first responds with returncode 8000 and then opens the SDK login with scope
        // "all".
        if (mQQAuth != null && !mQQAuth.isSessionValid()){
            mTaskManager.putObject("returncode", 8000);
            mTaskManager.response();

            listener = new BaseUiListener();
            Activity activity = BaseFrameActivity.getTopActivity();

            mQQAuth.login(activity,"all",listener);

        }

    }

    /**
     * Returns the listener of the last started login, or null before run has started one, so a
     * caller can pass it on to the SDK.
     */
    public IUiListener getIUListener(){
        return listener;
    }

    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {

            JSONObject json = (JSONObject)response;
            try {
                String openID= (String) json.get("openid");
                String accessToken = (String) json.get("access_token");
                if (mParser ==null) {
                    mParser = new LoginParser(mContext, mTaskManager);
                }
                Assign assign = (Assign) mTaskManager
                        .getObject("PublicKey");
                XMLObjectReader pulbicKeyreader = new XMLObjectReader(assign.PublicKey);
                AssignKey assignkey = new AssignKey();
                pulbicKeyreader.readObject(assignkey);
                PublicKey publickey = RsaHelper.decodePublicKeyFromDataStrut(assignkey);
                TokenInfo tokeninfo = LoginHelper.getInstance(mContext).getTokenInfo();

                String encodeAccount = null;
                // The access token is encrypted with the server's key, and "encrypt" is sent as
                // "true" alongside it.
                encodeAccount = RsaHelper.encryptDataFromStr(accessToken, publickey);

                if (IschoolUtil.isEmpty(encodeAccount)) {
                    mTaskManager.putObject("returncode", 3002);
                    mTaskManager.putObject("errormessage", "rsa加密失败");
                    mTaskManager.response();
                    return;
                }
                FormBody postBody = new FormBody.Builder().add("accessToken",encodeAccount)
                        .add("Kid",assign.Kid).add("state",assign.State)
                        .add("encrypt","true").build();

                UrlLoader.getInstance(mContext).loadUrl("https://user.ischool.example/login/QQAuthToken",postBody,new MakeHttpHead(mContext, tokeninfo),mParser);

            } catch (JSONException e) {
                e.printStackTrace();
                // A field missing from the SDK's JSON ends here with returncode 3002 and the
                // exception text as the message.
                mTaskManager.putObject("returncode", 3002);
                String errorDescription = e.toString();
                mTaskManager.putObject("errormessage", errorDescription);
                mTaskManager.response();
            }

        }

        @Override
        public void onError(UiError e) {
            mTaskManager.putObject("returncode", 3002);
            String errorDetail = null;
            // The SDK's error detail is used when present; otherwise a fixed message is used.
            if (!IschoolUtil.isEmpty(e.errorDetail)){
                errorDetail = e.errorDetail;
            }
            if (IschoolUtil.isEmpty(errorDetail)){
                errorDetail = "登陆失败";
            }
            mTaskManager.putObject("errormessage", errorDetail);
            mTaskManager.response();

        }

        @Override
        public void onCancel() {

            mTaskManager.putObject("returncode", 3002);
            mTaskManager.putObject("errormessage", "取消登录");
            mTaskManager.response();

        }

    }
}
