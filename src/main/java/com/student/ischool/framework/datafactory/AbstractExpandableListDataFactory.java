/*
 * Base for factories that feed an expandable list and control how it behaves, bound to either an
 * activity or a fragment. It also serves as the list's scroll listener. Its defaults are no
 * paging, no error, no saved state and no handled keys, and getNextPageUrl builds the next page's
 * request by appending paging parameters to an absolute HTTP(S) URL.
 */
package com.student.ischool.framework.datafactory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.AbsListView;

import com.student.ischool.framework.activity.BaseFrameActivity;
import com.student.ischool.framework.activity.MMListAdapter;
import com.student.ischool.framework.itemdata.AbstractExpandableListItemData;
import com.student.ischool.framework.model.ErrorInfo;
import com.student.ischool.framework.model.PageInfo;
import com.student.ischool.framework.view.TitleActionBar;

import java.util.List;

import okhttp3.Response;

/**
 * 提供ExpandableListView的数据，以及控制ExpandableListView显示等功能。
 * 
 * 每个ExpandableListView对应一个AbstractExpandableListDataFactory，每个模块的展示如果用ExpandableListView，
 * 则必须继承此类来定制自己的ListView的一些行为
 */
public abstract class AbstractExpandableListDataFactory implements AbsListView.OnScrollListener{
    /**
     * Set only by the activity constructor; null otherwise.
     */
    protected Activity mCallerActivity = null;
    /**
     * Set only by the fragment constructor; null otherwise.
     */
    protected Fragment mCallerFragment = null;

    public AbstractExpandableListDataFactory(Activity callerActivity) {
        mCallerActivity = callerActivity;
    }

    public AbstractExpandableListDataFactory(Fragment callerFragment) {
        mCallerFragment = callerFragment;
    }

    /**
     * 返回调用者所在顶层Activity的标题栏，没有时返回null
     */
    public TitleActionBar getTitleActionBar() {
        // Falls back to the fragment's activity, which is null when the fragment is not attached,
        // so the method then returns null.
        Activity activity = mCallerActivity != null ? mCallerActivity : (mCallerFragment != null ? mCallerFragment.getActivity() : null);
        while (activity != null && activity.getParent() != null) activity = activity.getParent();
        // After walking up to the root activity, a bar is returned only if that root is a
        // BaseFrameActivity and its bar is a TitleActionBar.
        Object bar = (activity instanceof BaseFrameActivity) ? ((BaseFrameActivity) activity).getTitleBar() : null;
        return (bar instanceof TitleActionBar) ? (TitleActionBar) bar : null;
    }

    /**
     * 分页信息，没有分页时返回null
     */
    public PageInfo getPageInfo() {
        return null;
    }

    /**
     * 返回列表的ITEM类型，默认为MMListAdapter.MAX_SUPPORT_VIEWTYPE
     *
     * @return
     */
    public int getSupportedViewTypeCount() {
        // Subclasses with more item layouts than this default must override it.
        return MMListAdapter.MAX_SUPPORT_VIEWTYPE;
    }

    /**
     * 列表滚动时回调
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * 列表滚动状态变化时回调
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * 如果是分页数据，则计算下一页URL
     *
     * @param curReqUrl   当前请求的url
     * @param curPage
     * @param stampOfFirstRequest 大于0时作为totalRows参数附加到url上
     * @return
     */
    public String getNextPageUrl(String curReqUrl, int curPage, int stampOfFirstRequest) {
        // A page number of zero or less returns the URL unchanged.
        if (curPage <= 0) {
            return curReqUrl;
        }

        if (curReqUrl.startsWith("http://") || curReqUrl.startsWith("https://")) {
            curReqUrl += "&currentPage=" + (curPage + 1);
            if (stampOfFirstRequest > 0) {
                curReqUrl += "&totalRows=" + stampOfFirstRequest;
            }
        }

        return curReqUrl;
    }

    /**
     * 检查当前数据是否有错误，默认认为没有错误。返回不为null时表示当前数据有错误。
     * @return
     */
    public ErrorInfo checkErrorIfOccured() {
        // null means no error; a non-null ErrorInfo reports one.
        return null;
    }

    /**
     * 用于即将显示错误信息，支持定制化错误信息显示过程。
     *
     * @param data
     * @param errCode
     * @return true,表示已经有了完全的处理。则框架将不会在进行默认显示处理，否则，框架将采用默认显示机制
     */
    public boolean showErrorMsg(String data, int errCode) {
        // false lets the framework show its default error display.
        return false;
    }

    /**
     * onActivityCreate
     *
     * @param savedState
     */
    public void onActivityCreate(Bundle savedState) {
    }

    /**
     * 界面Activity的onDestroy()
     */
    public void onActivityDestroy() {

    }

    /**
     * 保存子界面的数据，返回一个Bundle
     *
     * @return
     */
    public Bundle saveInstanceState() {
        return null;
    }

    /**
     * 界面Activity的onResume()
     */
    public void onActivityResume() {

    }

    /**
     * 界面Activity的onPause()
     */
    public void onActivityPause() {

    }

    /**
     * keyup
     *
     * @param keyCode
     * @param event
     * @return
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * 键盘事件，如果在子界面里面又需要键盘操作，则可选择实现，如浏览器返回键
     * @param keyCode
     * @param event
     * @return
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * 取消请求
     */
    public void onCancel() {
    }

    /**
     * onHttpResponse发生的状态
     * @param response 返回信息
     * @param fromCache
     */
    public void onHttpResponse(Response response, boolean fromCache) {

    }

    public Response netintercept(Response response) {
        // The default returns null and ignores the response.
        return null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * 从状态中读取数据，用于恢复列表数据。返回null表示不需要从状态中读取。
     *
     * @return
     */
    public List<AbstractExpandableListItemData> readFromState() {
        // null tells the caller not to restore the list from state.
        return null;
    }

}
