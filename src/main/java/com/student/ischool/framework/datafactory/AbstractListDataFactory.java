/*
 * Base for list data sources that feed a list screen hosted by either an Activity or a Fragment;
 * it keeps the caller, builds an image loader from the caller's activity, and listens to list
 * scrolling. Almost every method is a default hook that does nothing or returns null or false, so
 * subclasses override only the lifecycle, login, key, network and state callbacks they need. The
 * one abstract method, getPageInfo, supplies the paging state, and getPrePageUrl returns its url
 * untouched when that state is null. getNextPageUrl and getPrePageUrl append page query parameters
 * to http or https urls for paged loading.
 */
package com.student.ischool.framework.datafactory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;

import com.student.ischool.framework.activity.BaseFrameActivity;
import com.student.ischool.framework.activity.MMListAdapter;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.loader.ViewImageLoader;
import com.student.ischool.framework.model.ErrorInfo;
import com.student.ischool.framework.model.PageInfo;
import com.student.ischool.framework.view.TitleActionBar;
import com.student.ischool.login.LoginResponse;

import java.util.List;

import okhttp3.Response;

public abstract class AbstractListDataFactory implements
		AbsListView.OnScrollListener {
	/**
	 * Both constructors set this to the simple name of the runtime subclass, so log tags name the
	 * concrete factory.
	 */
	protected String TAG = "";
	/**
	 * Only the caller field that matches the constructor used is set; the other stays null.
	 */
	protected Activity mCallerActivity = null;
	protected Fragment mCallerFragment = null;
	protected ViewImageLoader mBitmapLoader;

	protected AbstractListDataFactory(Activity activity) {
		TAG = this.getClass().getSimpleName();
		mCallerActivity = activity;
		// The image loader is created only when an activity is given; with a null activity
		// mBitmapLoader stays null.
		if (activity != null) mBitmapLoader = new ViewImageLoader(activity);
	}

	protected AbstractListDataFactory(Fragment fragment) {
		TAG = this.getClass().getSimpleName();
		mCallerFragment = fragment;
		// A fragment that is not yet attached has no activity, so in that case no image loader is
		// created.
		if (fragment != null && fragment.getActivity() != null) mBitmapLoader = new ViewImageLoader(fragment.getActivity());
	}

	/**
	 * 返回调用者所在顶层Activity的标题栏，没有时返回null
	 */
	public TitleActionBar getTitleActionBar() {
		// Takes the activity from whichever caller is set, then walks getParent() up to the
		// outermost activity, so an activity embedded in a parent uses the parent's title bar.
		Activity activity = mCallerActivity != null ? mCallerActivity : (mCallerFragment != null ? mCallerFragment.getActivity() : null);
		while (activity != null && activity.getParent() != null) activity = activity.getParent();
		// Null is returned if the top activity is not a BaseFrameActivity or if its title bar is
		// not a TitleActionBar.
		Object bar = (activity instanceof BaseFrameActivity) ? ((BaseFrameActivity) activity).getTitleBar() : null;
		return (bar instanceof TitleActionBar) ? (TitleActionBar) bar : null;
	}

	/**
	 * The lifecycle, login and activity-result hooks that follow are empty; subclasses override
	 * the ones they need.
	 */
	public void onActivityCreate(Bundle savedInstanceState) {

	}

	public void onActivityStart() {

	}

	public void onPostCreate(Bundle savedInstanceState) {

	}

	public void onActivityResume() {

	}

	public void onActivityPause() {

	}

	public void onActivityDestroy() {

	}

	public void onStartLogin() {
	}

	public void onLoginSuccess(LoginResponse response) {

	}

	public void onLoginFail(String msg) {

	}

	public void onStartLogout() {
	}

	public void onLogoutSuccess() {

	}

	public void onLogoutFail(String msg) {

	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	public int getSupportedViewTypeCount() {
		// Defaults to the adapter's maximum number of view types.
		return MMListAdapter.MAX_SUPPORT_VIEWTYPE;

	}

	public boolean showErrorMsg(String errInfo, int error) {
		return false;
	}

	/**
	 * @param url
	 *            initial url to access data
	 * @param pageNum
	 *            the page number of returned list
	 * @param pageSize
	 *            the size of returned list
	 * @param timestamp
	 *            refresh the list
	 */
	public String getNextPageUrl(String url, int pageNum, int pageSize,
			long timestamp) {
		// Page 0 or below returns the url as is. Otherwise, pageNum 2, pageSize 20 and timestamp
		// 1000 give url + "&currentPage=3&totalRows=20&timestamp=1000".
		if (pageNum <= 0) {
			return url;
		}
		// Only absolute http or https urls get parameters; any other url comes back unchanged.
		// Parameters are joined with '&', so the url must already carry a query string.
		if (url.startsWith("http://") || url.startsWith("https://")) {
			url = url + "&currentPage=" + (pageNum + 1);
			if (pageSize > 0) {
				// totalRows is added only for a positive page size.
				url = url + "&totalRows=" + pageSize;
			}
			return url + "&timestamp=" + timestamp;
		}
		return url;
	}

	/**
	 * @param url
	 *            initial url to access data
	 * @param pageNum
	 *            the page number of returned list
	 * @param pageSize
	 *            the size of returned list
	 * @param timestamp
	 *            refresh the list
	 */
	public String getPrePageUrl(String url, int pageNum, int pageSize,
			long timestamp) {
		// Without page info the url is returned unchanged; otherwise the page before pageNum is
		// requested, so pageNum 3 gives currentPage=2.
		if (getPageInfo() == null) {
			return url;
		}
		if (url.startsWith("http://") || url.startsWith("https://")) {
			url = url + "&currentPage=" + (pageNum - 1);
			if (pageSize > 0) {
				url = url + "&totalRows=" + pageSize;
			}
			return url + "&timestamp=" + timestamp;
		}
		return url;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	public void onCancel() {

	}

	/**
	 * Both interceptor hooks return null by default.
	 */
	public Response netintercept(Response response) {
		return null;
	}

	public Response appintercept(Response response) {
		return null;
	}

	public void onHttpResponse(Response response, boolean requestSuccess) {
	}

	public Bundle saveInstanceState() {
		return null;
	}

	public List<AbstractListItemData> readFromState() {
		return null;
	}
	/**
	 * Supplies the paging state; getPrePageUrl treats null as no paging.
	 */
	public abstract PageInfo getPageInfo();

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	public void setUserVisibleHint(boolean isVisibleToUser) {

	}

	public ErrorInfo checkErrorIfOccured() {
		return null;
	}
	public void addChildView(View parent){
		
	}
}
