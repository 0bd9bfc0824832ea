/*
 * Builds and sends a prepay request for a product, then hands the parsed payment reply back
 * through the task manager. run reads its inputs from the task manager's shared object store:
 * product id, pay type, optional order id, point flag and coupon ids. It builds the URL and form
 * body from them and loads the request with headers made from the login token. The inner parser
 * reads the reply into a WXPayResponse or AliPayResponse, chosen by the same pay type key. It then
 * either stores the result and starts the next task, or stores return code 6002 with an error
 * message.
 */
package com.student.ischool.pay;

import android.content.Context;
import android.text.TextUtils;

import com.student.ischool.errorhandler.UniformErrorException;
import com.student.ischool.framework.json.JsonObjectReader;
import com.student.ischool.framework.loader.JsonBaseParser;
import com.student.ischool.framework.loader.MakeHttpHead;
import com.student.ischool.framework.loader.NetRequestGlobal;
import com.student.ischool.framework.loader.UrlLoader;
import com.student.ischool.framework.util.IschoolUtil;
import com.student.ischool.login.LoginHelper;
import com.student.ischool.login.Task;
import com.student.ischool.login.TaskManager;
import com.student.ischool.model.Result;
import com.student.ischool.model.login.TokenInfo;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Response;

public class WXPrepayTask extends Task{
	private PrepayParser mParser;
	public WXPrepayTask(TaskManager tr, Context context){
		super(tr, context);
	}
	
	@Override
	public void run() {
		String contentId = (String)mTaskManager.getObject("productid");
		String url = NetRequestGlobal.getRequestUrlByRequestIdAndContentid(NetRequestGlobal.PREPAY_REQUESTID, contentId);
		// The parser reads this same paytyep value again to choose the response type, so what is
		// sent here and what is parsed stay tied to one stored value.
		url +="&type="+mTaskManager.getObject("paytyep");
		
		String orderId = (String)mTaskManager.getObject("orderid");
		if(orderId!=null){
			url +="&orderid="+orderId;
		}
		
		Boolean usePoint = (Boolean)mTaskManager.getObject("usepoint");
		if(usePoint!=null){
			// The flag is sent as 1 or 0; when no flag was stored, the parameter is left out
			// entirely.
			url +="&usepoint="+(usePoint?1:0);
		}
		
		String[] couponIds = (String[])mTaskManager.getObject("couponids");
		StringBuffer sb=new StringBuffer();
		FormBody.Builder builder = new FormBody.Builder();
		// Coupon ids are joined with commas, so {"c1","c2"} gives c1,c2. The couponids form field
		// is added only when the joined text is non-empty, so an empty array sends an empty form
		// body.
		if(couponIds!=null){
			for(int i=0;i<couponIds.length;++i){
				String couponId = couponIds[i];
	            if (i > 0) {
					sb.append(",");
				}
				sb.append(couponId);
			}
			if (!TextUtils.isEmpty(sb)) {
				builder.add("couponids", sb.toString());
			}
		}
		TokenInfo tokeninfo = LoginHelper.getInstance(mContext).getTokenInfo();
		// The parser is created once per task instance and reused on later runs. Only on that
		// first creation is return code 6001 stored and a response signalled, ahead of the
		// request.
		if(mParser == null){
			mParser = new PrepayParser(mContext);
			mTaskManager.putObject("returncode", 6001);
			mTaskManager.response();
		}
		UrlLoader.getInstance(mContext).loadUrl(url, builder.build(), new MakeHttpHead(mContext, tokeninfo), mParser);
	}

    private final class PrepayParser extends JsonBaseParser{

		public PrepayParser(Context context) {
			super(context);
		}

		@Override
		protected boolean parseJsonData(JsonObjectReader reader, Response response, String json,
				boolean fromCache) throws UniformErrorException {
			Result result= null;
			// Pay type 0 selects WXPayResponse; any other value selects AliPayResponse.
			int payType = (Integer)mTaskManager.getObject("paytyep");
			if(payType == 0)
				result = new WXPayResponse();
			else
				result = new AliPayResponse();
			if(reader != null){
				try {
					reader.readObject(result);
				} catch (IOException e) {
					e.printStackTrace();
				}catch (UniformErrorException e) {
					mTaskManager.putObject("returncode", 6002);
					mTaskManager.putObject("errormessage", IschoolUtil.isEmpty(result.errorDescription)?"支付失败":result.errorDescription);
					mTaskManager.response();
					throw e;
				}
			}
			// Status 0 is success: the result is stored under payresponse and a response is
			// signalled before startNextTask advances the chain.
			if(result.status == 0){
				mTaskManager.putObject("payresponse", result);
				mTaskManager.response();
				mTaskManager.startNextTask();
			}else{
				mTaskManager.putObject("returncode", 6002);
				// The error message is chosen in order: errorDescription, then the raw JSON text,
				// then the fallback. For example, an empty description with a non-empty body
				// reports the body text itself.
				if(!IschoolUtil.isEmpty(result.errorDescription)){
					json = result.errorDescription;
				}
				json = IschoolUtil.isEmpty(json)?"支付失败":json;
				mTaskManager.putObject("errormessage", json);
				mTaskManager.response();
			}
			
			// Returns false on every path, including success.
			return false;
		}

		@Override
		protected Response appintercept(Response response) {
			return null;
		}

		@Override
		protected Response netintercept(Response response) {
			return null;
		}
    	
    }
}
