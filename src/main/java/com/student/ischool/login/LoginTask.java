/*
 * Performs account-and-password login. It reads the account, password and nation code from the
 * shared task manager and RSA-encrypts the account and password with a key built from the Assign
 * stored under "PublicKey". It then posts them as a form together with that Assign's Kid. The
 * reply goes to a LoginParser, which reports back through the same task manager. The "PublicKey"
 * Assign must already be stored when run is called.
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

public class LoginTask extends Task
{
	private String TAG = "LoginTask";

	public static final String LOGINTYPE_NORMAL = "0";
	public static final String LOGINTYPE_QQ = "1";
	public static final String LOGINTYPE_SINA = "2";
	public static final String LOGINTYPE_WEIXIN = "3";

	public static final String LOGINTYPE_MOBILE = "4";

	/**
	 * Created on the first run and reused on later runs of the same task.
	 */
	private LoginParser mParser;

	public LoginTask(TaskManager taskManager, Context context)
	{
		super(taskManager, context);
	}

	@Override
	public void run()
	{
		AspLog.v(TAG, "start account login");

		String mAccount = null;
		String mPassword = null;
		String mMobileArea = null;

		Object objAccount = mTaskManager.getObject("account");
		if (objAccount != null)
		{
			mAccount = (String) objAccount;
		}
		Object objPassowrd = mTaskManager.getObject("password");
		if (objPassowrd != null)
		{
			mPassword = (String) objPassowrd;
		}

		Object objMobileArea = mTaskManager
				.getObject("nationcode");
		if (objMobileArea != null)
		{
			mMobileArea = (String) objMobileArea;
		}
		AspLog.v(TAG, "mAccount=" + mAccount);

		String mtype = (String) mTaskManager
				.getObject("thirdparty_login_type");
		AspLog.v(TAG, "mtype=" + mtype);


		TokenInfo tokeninfo = LoginHelper.getInstance(mContext)
				.getTokenInfo();

		if (mParser == null)
		{
			mParser = new LoginParser(mContext, mTaskManager);
		}

		// The Assign's PublicKey field holds XML, which is read into an AssignKey and then
		// converted into a java.security.PublicKey used for both encryptions below.
		Assign assign = (Assign) mTaskManager
				.getObject("PublicKey");
		AspLog.v(TAG, assign.toString());
		XMLObjectReader pulbicKeyreader = new XMLObjectReader(assign.PublicKey);
		AssignKey assignkey = new AssignKey();
		pulbicKeyreader.readObject(assignkey);

		PublicKey publickey = RsaHelper
				.decodePublicKeyFromDataStrut(assignkey);

		String encodeAccount = null;
		encodeAccount = RsaHelper.encryptDataFromStr(mAccount, publickey);
		AspLog.v(TAG, "encode mAccount=" + encodeAccount);

		String encodepassword = null;
		encodepassword = RsaHelper.encryptDataFromStr(mPassword, publickey);
		AspLog.v(TAG, "encode encodepassword=" + encodepassword);

		// If either encryption gives an empty result, the task ends here with returncode 3002 and
		// an error message, and no request is sent.
		if (IschoolUtil.isEmpty(encodeAccount)
				|| IschoolUtil.isEmpty(encodepassword))
		{
			mTaskManager.putObject("returncode", 3002);
			mTaskManager.putObject("errormessage", "rsa加密失败");
			mTaskManager.response();
			return;
		}


		// Absent values go out as empty strings rather than null, so all four fields are always
		// present in the form.
		FormBody postBody = new FormBody.Builder()
				.add("nationCode",mMobileArea==null?"":mMobileArea)
				.add("mobile",encodeAccount==null?"":encodeAccount)
				.add("password",encodepassword==null?"":encodepassword)
				.add("Kid",assign.Kid==null?"":assign.Kid)
				.build();

		// The request carries headers built from the current token info, and its reply is handed
		// to mParser rather than handled in this method.
		UrlLoader.getInstance(mContext).loadUrl("https://user.ischool.example/login",postBody,new MakeHttpHead(mContext, tokeninfo),mParser);


	}
}
