/*
 * Runs one step of a third-party login. It asks RsaHelper for a key pair and posts the stored
 * "code", the login type and the public key's exponent and modulus to the token endpoint. The
 * nested parser reads the reply and uses the private key to decrypt the returned account and
 * password. All shared state passes through mTaskManager: on success "account" and "password" are
 * stored and the next task starts; on failure "returncode" and "errormessage" are stored and
 * response() is called. run() sets mPrivateKey, which the parser reads later.
 */
package com.student.ischool.login;

import android.content.Context;

import com.android.xml.stream.XMLObjectReader;
import com.student.ischool.model.login.AssignKey;
import com.student.ischool.model.login.TokenInfo;
import com.student.ischool.model.login.WXTokenInfoData;
import com.student.ischool.framework.json.JsonObjectReader;
import com.student.ischool.framework.json.UniformErrorException;
import com.student.ischool.framework.loader.JsonBaseParser;
import com.student.ischool.framework.loader.MakeHttpHead;
import com.student.ischool.framework.loader.UrlLoader;
import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.Base64Helper;
import com.student.ischool.framework.util.RsaHelper;
import com.student.ischool.framework.loader.NetRequestGlobal;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class GetWXTokenTask extends Task {
	private static final String TAG ="GetWXTokenTask";
	public GetWXTokenTask(TaskManager task, Context ctx) {
		super(task, ctx);
	}
	/**
	 * Set only when run() gets a key pair. When it is null, the parser passes on the account and
	 * password exactly as the server sent them.
	 */
	private PrivateKey mPrivateKey;
	@Override
	public void run() {
		//获取公钥密钥
		KeyPair keypair = RsaHelper.generateRSAKeyPair();
		
		AssignKey key = new AssignKey();
		// If no pair is made, key stays freshly constructed, and its Exponent and Modulus are sent
		// as they are.
		if(keypair!=null)
		{
			mPrivateKey = keypair.getPrivate(); 
			PublicKey publicKey= keypair.getPublic(); 
			// The public key goes to XML and is read back into AssignKey, so its exponent and
			// modulus can be sent as separate form fields.
			String publicKeyString=RsaHelper.encodePublicKeyToXml(publicKey);
			XMLObjectReader reader = new XMLObjectReader(publicKeyString);
			reader.readObject(key);
		}
		
		// An earlier step must have put both values into the task manager; they are cast to
		// String.
		String code = (String)mTaskManager.getObject("code");
		String ctype = (String)mTaskManager.getObject("thirdparty_login_type");
		
		String url = NetRequestGlobal.getRequestUrlByRequestIdAndContentid(NetRequestGlobal.GET_WX_TOKEN_REQUESTID, null);

		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        // 参数
		nvps.add(new BasicNameValuePair("code", code));
		nvps.add(new BasicNameValuePair("type", ctype));
		nvps.add(new BasicNameValuePair("exponent", key.Exponent));
		nvps.add(new BasicNameValuePair("modulus", key.Modulus));
        
        // If UTF-8 is not supported, entity stays null and loadUrl is called without a body.
        HttpEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(nvps, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
        
        AspLog.v(TAG, "start get wx token : " + url);
    	TokenInfo tokeninfo = LoginHelper.getInstance(mContext).getTokenInfo();
        // The headers come from the currently stored token info, and the reply is handled by
        // GetWXTokenPareser below.
        UrlLoader.getDefault(mContext).loadUrl(url,entity, new MakeHttpHead(mContext,tokeninfo), new GetWXTokenPareser(mContext));
        
	}
	private class GetWXTokenPareser extends JsonBaseParser
	{
		public GetWXTokenPareser(Context context) {
			super(context);
		}
		@Override
		protected boolean parseJsonData(JsonObjectReader json,String date,boolean isCache) throws UniformErrorException {
			
			WXTokenInfoData tokeninfo = new WXTokenInfoData();
			if(json!=null)
			{
				try
				{
					json.readObject(tokeninfo);
				}catch(IOException e)
				{
					e.printStackTrace();
				}
			}
			// A null json or a failed read leaves tokeninfo as constructed. Anything other than
			// status 0 with a non-null item takes the error branch.
			if(tokeninfo.status==0&&tokeninfo.item!=null)
			{
				AspLog.v(TAG,tokeninfo.item.toString());
				String account = tokeninfo.item.account;
				String password = tokeninfo.item.password;
				if(mPrivateKey!=null)
				{
					try
					{
						// Each field is Base64-decoded and then decrypted. If the charset throws
						// after the first line, account is decrypted but password keeps its raw
						// value.
						account = new String(RsaHelper.decryptData(Base64Helper.decode(tokeninfo.item.account),mPrivateKey),"utf-8");
						password = new String(RsaHelper.decryptData(Base64Helper.decode(tokeninfo.item.password),mPrivateKey),"utf-8");
					}catch(UnsupportedEncodingException e)
					{
						e.printStackTrace();
					}
				}
				AspLog.v(TAG,"after decrypt account = "+account);
				mTaskManager.putObject("account",account); 
				mTaskManager.putObject("password",password); 
				mTaskManager.startNextTask();
			}
			else
			{
				mTaskManager.putObject("returncode",3002); 
				mTaskManager.putObject("errormessage","获取accesstoken失败,请重试"); 
				mTaskManager.response();
			}
			return false;
		
		}
	}

}
