/*
 * Fetches lists of administrative areas, from province down to street, from the location endpoint.
 * The area level and an optional parent id are added to the URL, a statistics event is logged, and
 * the request is sent with no body. The parser forces a one-day Cache-Control on the reply before
 * the base parsing. It then reads a Locations object and reports success or failure to the
 * ResponseListener.
 */
package com.student.ischool.request;

import android.content.Context;

import com.student.ischool.data.Locations;
import com.student.ischool.model.login.TokenInfo;
import com.student.ischool.framework.json.JsonObjectReader;
import com.student.ischool.framework.json.UniformErrorException;
import com.student.ischool.framework.loader.JsonBaseParser;
import com.student.ischool.framework.loader.MakeHttpHead;
import com.student.ischool.framework.loader.UrlLoader;
import com.student.ischool.framework.util.AspireUtils;
import com.student.ischool.login.LoginHelper;
import com.student.ischool.statistics.BaiduStatisticsWrapper;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import com.student.ischool.framework.loader.NetRequestGlobal;

public class GetAreaInfoHelper {
	public final static int GET_TYPE_PROVINCE = 1;// 省
	public final static int GET_TYPE_CITY = 2; // 市
	public final static int GET_TYPE_DISTRICT = 3;// 区（县）
	public final static int GET_TYPE_STREET = 4;// 街道
	private Context mContext;
	private ResponseListener mListener;

	/**
	 * Creates a new helper for each call, so every request keeps its own listener.
	 */
	public static void getAreaInfo(Context mContext, int type,
			String parentId, ResponseListener mListener) {
		GetAreaInfoHelper helper = new GetAreaInfoHelper(mContext);
		helper.setListener(mListener);
		helper.loadAreaInfo(type, parentId);
	}

	public GetAreaInfoHelper(Context context) {
		mContext = context;
	}

	public void setListener(ResponseListener listener) {
		mListener = listener;
	}

	public void loadAreaInfo(int type, String parentId) {
		String url = NetRequestGlobal.getRequestUrlByRequestIdAndContentid(
				NetRequestGlobal.GET_LOCATION_REQUESTID, null);
		// Query parameters are added with "&". For example, type 2 with parentId "X" appends
		// "&type=2&parentID=X".
		url = url + "&type=" + type;
		String eventid = null;
		// Types 2 to 4 share a single event name, and any other value logs nothing.
		switch (type) {// 1省; 2市; 3区（县）; 4街道
			case 1:
				eventid = "GetProvince";
				break;

			case 2:
			case 3:
			case 4:
				eventid = "GetStreet";
				break;

			default:
				break;
		}
		if(!AspireUtils.isEmpty(eventid)){
			BaiduStatisticsWrapper.onEvent(mContext, eventid);
		}
		// The parent id is left out when empty, as in the top-level province request.
		if (!AspireUtils.isEmpty(parentId)) {
			url = url + "&parentID=" + parentId;
		}
		TokenInfo token = LoginHelper.getInstance(mContext).getTokenInfo();
		// The (String) null cast selects the loadUrl overload with a string argument rather than
		// the HttpEntity one.
		UrlLoader.getDefault(mContext).loadUrl(url, (String) null,
				new MakeHttpHead(mContext, token), new LocationJsonParser(mContext));
	}

	private final class LocationJsonParser extends JsonBaseParser {
		
		public LocationJsonParser(Context context) {
			super(context);
		}

		@Override
		public void doParse(String url, HttpResponse httpResp, InputStream is,
				String urlParameters) {
			// 缓存有效期设为一天，缓存存在时不再请求
			if (httpResp != null) {
				httpResp.removeHeaders("Cache-Control");
				httpResp.addHeader("Cache-Control",
						"max-age=" + 60 * 60 * 24);
			}
			super.doParse(url, httpResp, is, urlParameters);
		}

		@Override
		protected boolean parseJsonData(JsonObjectReader jsonreader,
				String errormsg, boolean iserror)
				throws UniformErrorException {
			Locations locations = new Locations();
			boolean isSuccess = false;
			// A null reader or a read error leaves isSuccess false, which leads to onLoadFail.
			if (jsonreader != null) {
				try {
					jsonreader.readObject(locations);
					isSuccess = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// With no listener set, the parsed result is dropped.
			if (mListener != null) {
				if (isSuccess) {
					mListener.onLoadSuccess(locations);
				} else {
					mListener.onLoadFail();
				}
			}
			return true;
		}

	};

	public interface ResponseListener {
		void onLoadSuccess(Locations locations);

		void onLoadFail();
	}
}
