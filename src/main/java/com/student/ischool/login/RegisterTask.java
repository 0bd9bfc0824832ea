/*
 * Runs the registration step of a task chain: it reads the account, password and verification code
 * from the shared TaskManager data, encrypts the account and password with an RSA key parsed from
 * the server-issued Assign, and posts them through UrlLoader. The inner parser receives the reply,
 * stores REGISTER_SUCCESS or REGISTER_FAIL under KEY_RETURNCODE and notifies the manager's
 * listener. An Assign must already be stored under KEY_PUBLICKEY before run is called.
 */
package com.student.ischool.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.xml.stream.XMLObjectReader;
import com.student.ischool.errorhandler.UniformErrorException;
import com.student.ischool.framework.json.JsonObjectReader;
import com.student.ischool.framework.loader.JsonBaseParser;
import com.student.ischool.framework.loader.MakeHttpHead;
import com.student.ischool.framework.loader.NetRequestGlobal;
import com.student.ischool.framework.loader.UrlLoader;
import com.student.ischool.framework.util.IschoolUtil;
import com.student.ischool.framework.util.RsaHelper;
import com.student.ischool.model.Result;
import com.student.ischool.model.login.Assign;
import com.student.ischool.model.login.AssignKey;
import com.student.ischool.model.login.TokenInfo;

import java.io.IOException;
import java.security.PublicKey;

import okhttp3.FormBody;
import okhttp3.Response;

public class RegisterTask extends Task {
	private RegisterParser mParser;
	/**
	 * Kept so the parser, which runs when the reply arrives, can save the account that was sent.
	 */
	private String mAccount, mPassword;

	public RegisterTask(TaskManager taskmanager, Context context) {
		super(taskmanager, context);
	}

	@Override
	public void run() {

		String account = (String) mTaskManager.getObject(RequestCode.KEY_ACCOUNT);
		String password = (String) mTaskManager.getObject(RequestCode.KEY_PASSWORD);
		String code = (String) mTaskManager.getObject(RequestCode.KEY_CODE);

		mAccount = account;
		mPassword = password;

		String url = NetRequestGlobal.getRequestUrlByRequestIdAndContentid(NetRequestGlobal.REGISTER_REQUESTID, null);

		TokenInfo tokenInfo = LoginHelper.getInstance(mContext).getTokenInfo();
				
		// The parser is created only on the first run, and that is also the only time
		// REGISTER_STARING is announced, so a repeated run reuses the parser without a second
		// start notice.
		if (mParser == null) {
			mParser = new RegisterParser(mContext);
			mTaskManager.putObject(RequestCode.KEY_RETURNCODE, RequestCode.REGISTER_STARING);
			mTaskManager.response();
		}
		
		Assign assign = (Assign)mTaskManager.getObject(RequestCode.KEY_PUBLICKEY);
		
		// 服务端下发的公钥为XML结构，解析后用于RSA加密账号和密码
		XMLObjectReader reader = new XMLObjectReader(assign.PublicKey);
		AssignKey aKey = new AssignKey();
		reader.readObject(aKey);
		PublicKey mPublicKey = RsaHelper.decodePublicKeyFromDataStrut(aKey);
		
		String enAccount = RsaHelper.encryptDataFromStr(account, mPublicKey);
		String enPassword = RsaHelper.encryptDataFromStr(password,mPublicKey);
		
		// The same modulus is sent back in the PublicKey field alongside Kid, while the
		// verification code is sent unencrypted.
		FormBody body = new FormBody.Builder().add("account", enAccount).add("password", enPassword)
				.add("PublicKey", aKey.Modulus).add("Kid", assign.Kid).add("code", code).build();
		
		UrlLoader.getInstance(mContext)
		.loadUrl(url, body, new MakeHttpHead(mContext, tokenInfo), mParser);
	}

	private final class RegisterParser extends JsonBaseParser {

		public RegisterParser(Context context) {
			super(context);
		}

		@Override
		protected Response netintercept(Response response) {
			return null;
		}

		@Override
		protected Response appintercept(Response response) {
			return null;
		}

		@Override
		protected boolean parseJsonData(JsonObjectReader jsonObjectReader, Response response, String jsondata, boolean fromcache) {

			Result result = new Result();
			try {
				if (jsonObjectReader != null) {
					jsonObjectReader.readObject(result);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (UniformErrorException e) {
				e.printStackTrace();
			}
			
			// The listener is notified before the account is written to preferences, so it runs
			// while the old preference values are still in place.
			if (result.status == 0){
				
				mTaskManager.putObject(RequestCode.KEY_RETURNCODE, RequestCode.REGISTER_SUCCESS);
				mTaskManager.response();
				
				SharedPreferences userinfo = mContext.getSharedPreferences("com.ischool.perf", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = userinfo.edit();
				editor.putString(RequestCode.KEY_ACCOUNT, mAccount);
				// The password is not kept on the device.
				editor.remove(RequestCode.KEY_PASSWORD);
				// commit writes synchronously on the calling thread.
				editor.commit();
			}
			else{
				mTaskManager.putObject(RequestCode.KEY_RETURNCODE, RequestCode.REGISTER_FAIL);
				// A non-empty errorDescription is used first, then the raw reply text, then a
				// fixed fallback; for example an empty description with the body {"status":1}
				// reports that body text.
				if (!IschoolUtil.isEmpty(result.errorDescription)){
					jsondata = result.errorDescription;
				}
				if (IschoolUtil.isEmpty(jsondata)){
					jsondata = "注册失败";
				}
				mTaskManager.putObject(RequestCode.KEY_ERRORMESSAGE, jsondata);
				mTaskManager.response();
			}

			return false;
		}
	}
}
