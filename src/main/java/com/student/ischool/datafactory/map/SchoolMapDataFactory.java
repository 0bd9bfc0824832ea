/*
 * Pages a school list whose address comes from the launching intent. The constructor trims any
 * paging query off that address, and getNextPageUrl rebuilds it for the page before or after the
 * one recorded in mSchools.pageinfo. loadData passes that url to the shared UrlLoader, with a
 * header built from the current login token and a SchoolMapParser to handle the response.
 * startLoader only shows the host list activity's loading indicator, getPageInfo reports no paging
 * info, and cancel does nothing.
 */
package com.student.ischool.datafactory.map;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.student.ischool.framework.model.PageInfo;
import com.student.ischool.data.Schools;
import com.student.ischool.model.login.TokenInfo;
import com.student.ischool.framework.activity.ListBrowserActivity;
import com.student.ischool.framework.activity.MMIntent;
import com.student.ischool.framework.datafactory.AsyncListDataLoader;
import com.student.ischool.framework.json.JsonObjectReader;
import com.student.ischool.framework.json.UniformErrorException;
import com.student.ischool.framework.loader.JsonBaseParser;
import com.student.ischool.framework.loader.MakeHttpHead;
import com.student.ischool.framework.loader.UrlLoader;
import com.student.ischool.login.LoginHelper;
import okhttp3.RequestBody;

public class SchoolMapDataFactory extends AsyncListDataLoader {

	private View mPageControllerBarView;
	private View mPrePageView;
	private View mNextPageView;
	private View mRefreshView;
	private Schools mSchools;
	/**
	 * Direction that loadData asks getNextPageUrl for; it starts at true, which means forward.
	 */
	private boolean mIsNext = true;
	private int mCurPage;
	private String mBaseUrl;
	private View mPageView;

	public SchoolMapDataFactory(Activity activity, ListItemListener listener) {
		super(activity, listener);
		mBaseUrl = MMIntent.getContentUrl(mCallerActivity.getIntent());
		// strip any paging parameters carried over from the launching url
		int index = mBaseUrl.indexOf("&currentPage=");
		// Example: "…/list?type=2&currentPage=3&totalRows=48" becomes "…/list?type=2". The match
		// needs the leading ampersand, so a url whose first query parameter is currentPage keeps
		// it.
		if(index != -1){
			mBaseUrl = mBaseUrl.substring(0, index);
		}
	}

	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);

	}

	@Override
	public void startLoader() {
		((ListBrowserActivity) mCallerActivity).showLoadingIndicator();
	}

	private void loadData() {
		UrlLoader loader = UrlLoader.getDefault(mCallerActivity);
		// The token is read at call time, so each request carries whatever login is current.
		TokenInfo tokenInfo = LoginHelper.getInstance(mCallerActivity).getTokenInfo();
		loader.loadUrl(getNextPageUrl(mIsNext), (RequestBody) null, new MakeHttpHead(
				mCallerActivity, tokenInfo), new SchoolMapParser(
				mCallerActivity));
	}

	private final class SchoolMapParser extends JsonBaseParser {

		public SchoolMapParser(Context context) {
			super(context);
		}

		@Override
		protected boolean parseJsonData(JsonObjectReader jsonreader,
				String updatetime, boolean isCache)
				throws UniformErrorException {
			return false;
		}
	}

	@Override
	public void cancel() {
	}

	@Override
	public PageInfo getPageInfo() {
		return null;
	}

	/**
	 * Forward needs a known current page below totalPage, and backward needs a page above 1.
	 * Example: curPage 5 of 5 gives false forward and true backward, and missing page info gives
	 * false either way. Unlike getNextPageUrl, this leaves curPage untouched.
	 */
	private boolean haveNextPage(boolean isnext) {
		if (mSchools == null || mSchools.pageinfo == null)
			return false;
		PageInfo pageinfo = mSchools.pageinfo;
		if (isnext) {
			if (pageinfo.curPage > 0 && pageinfo.curPage < pageinfo.totalPage)
				return true;
		} else if (pageinfo.curPage > 1) {
			return true;
		}
		return false;
	}

	/**
	 * Builds the url for the neighbouring page. With no page info, no such page, or a base url
	 * that is not http or https, the base url comes back unchanged. Example: curPage 2 of 5 with
	 * totalRows 48, going forward, gives base + "&currentPage=3&totalRows=48&timestamp=" +
	 * pageinfo.timestamp.
	 */
	public String getNextPageUrl(boolean isnext) {
		String nexturl = mBaseUrl;
		if (mSchools == null || mSchools.pageinfo == null)
			return nexturl;
		PageInfo pageinfo = mSchools.pageinfo;
		if (isnext) {
			if (pageinfo.curPage > 0 && pageinfo.curPage < pageinfo.totalPage) {
				if (mBaseUrl.startsWith("http://")
						|| mBaseUrl.startsWith("https://")) {
					// The increment writes into the shared mSchools.pageinfo, so the stored page
					// now names the requested one, and a second call without new data moves on
					// again. A base url that isn't http or https leaves both the url and curPage
					// unchanged.
					pageinfo.curPage++;
					nexturl += "&currentPage=" + pageinfo.curPage;
					// totalRows is sent only when it is known (above zero), while timestamp is
					// always appended.
					if (pageinfo.totalRows > 0) {
						nexturl += "&totalRows=" + pageinfo.totalRows;
					}
					nexturl += "&timestamp=" + pageinfo.timestamp;
				}
			}
		} else if (pageinfo.curPage > 1) {
			if (mBaseUrl.startsWith("http://")
					|| mBaseUrl.startsWith("https://")) {
				// Example: curPage 3 going backward becomes 2 and the url gains "&currentPage=2".
				// On page 1 nothing is added.
				pageinfo.curPage--;
				nexturl += "&currentPage=" + pageinfo.curPage;
				if (pageinfo.totalRows > 0) {
					nexturl += "&totalRows=" + pageinfo.totalRows;
				}
				nexturl += "&timestamp=" + pageinfo.timestamp;
			}
		}
		return nexturl;
	}

}
