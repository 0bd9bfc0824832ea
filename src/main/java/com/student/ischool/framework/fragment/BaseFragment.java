/*
 * Base fragment that wires host-activity services into each screen and swaps content, loading,
 * error and mask views inside the content view's parent. onActivityCreated builds a Handler on the
 * main looper, records the UI thread and, once the fragment is also visible, creates an observer
 * named by the intent and starts a network listener. Show and hide calls made off the UI thread
 * are posted to that Handler and replayed by MyHandler on the UI thread. Activity results are
 * routed by an id packed into the request code, and title-bar calls are forwarded only when the
 * host is a BaseFrameActivity.
 */
package com.student.ischool.framework.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.framework.activity.BaseFrameActivity;
import com.student.ischool.framework.activity.BrowserLauncher;
import com.student.ischool.framework.activity.ISchoolIntent;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.observer.AbstractNotificationObserver;
import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.IschoolUtil;
import com.student.ischool.framework.util.NetworkManager;
import com.student.ischool.framework.util.ReflectHelper;
import com.student.ischool.framework.view.ErrorViewBuild;
import com.student.ischool.framework.view.ITitleActionBar;

import java.util.LinkedList;
import java.util.Map;

/**
 * 自己框架的fragment基类
 */
public class BaseFragment extends Fragment {
    /**
     * log tag
     */
    protected String TAG = this.getClass().getSimpleName();

    public static final String CUSTOM_TITLE_TEXT = "com.zentezo.mm.titletext";
    /**
     * 最多同时运行10个activity
     */
    private static final int MAX_RUNNING_ACTIVITIES = 10;

    private static final int MAX_DELAY_DELTIME = 1000;

    /**
     * Message codes for MyHandler: each show or hide method posts its own code when called off the
     * UI thread, and MyHandler calls the same method again with the message's arguments.
     */
    private static final int MSG_REMOVE_ACTIVITY = 1;
    private static final int MSG_SHOW_LOADING = 2;
    private static final int MSG_HIDE_LOADING = 3;
    private static final int MSG_SHOW_ERRORMSG = 4;
    private static final int MSG_HIDE_ERRORMSG = 5;
    private static final int MSG_SHOW_ERRORMSG2 = 6;
    private static final int MSG_SHOW_LOGINGMSG = 7;
    private static final int MSG_SHOW_MASK = 8;
    private static final int MSG_HIDE_MASK = 9;

    /**
     * 窗口焦点的标记对象
     */
    private IBinder mForegroundToken = null;

    /**
     * 是否已停止Cookie同步
     */
    private boolean mCookieSyncStopped = false;

    /**
     * 是否执行过onPause
     */
    private boolean mInPause = false;

    /**
     * onresume是否需要刷新
     */
    protected boolean mResumeFresh = false;

    /**
     * 活动的Activity队列
     */
    private static LinkedList<Activity> gRunningActivities;

    /**
     * activity请求码
     */
    private static byte gActivityRequestId;

    /**
     * requestId到request activity映射
     */
    private Map<Byte, android.app.Activity> mRequestActivitiesMap;

    /**
     * Created once by registerNetworkConnectivityListener, which does nothing while this is
     * non-null, and stopped in onDestroy.
     */
    private NetworkManager.NetworkConnectivityListener mNetworkListener;

    /**
     * Last network state the notifier acted on; it starts false, so the first report of an
     * available network counts as a transition and fires onNetworkAvailable.
     */
    private boolean mNetworkAvailable = false;
    /**
     * Bound to the main looper in onActivityCreated; it stays null before then, so the off-thread
     * branches of the show and hide methods need onActivityCreated to have run.
     */
    private Handler mHandler;

    /**
     * ui线程
     */
    private Thread mUiThread;
    /**
     *是否全屏
     */
    protected boolean isFullScreen;

    /**
     * Created lazily by getIntent, so callers of getIntent never receive null even when setIntent
     * was never called.
     */
    protected Intent mIntent;

    /**
     * 浏览器启动器
     */
    public BrowserLauncher bl;

    /**
     * Built by reflection in initObserver from the class name carried by the intent, and
     * unregistered in onDestroy.
     */
    private AbstractNotificationObserver observer;

    protected ImageButton mLeftBtn;
    protected ImageButton mRightBtn;
    /**
     * Defaults to true, so a fragment that never receives setUserVisibleHint still passes the gate
     * in initNetListener once its activity is created.
     */
    protected boolean isVisibleToUser = true;
    /**
     * Set only in onActivityCreated; together with isVisibleToUser it gates initNetListener.
     */
    protected boolean isViewInitiated;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Posting to this handler runs the work on the UI thread, which is how the show and hide
        // methods move calls made from other threads.
        mHandler = new MyHandler(this,getActivity().getMainLooper());
        // isUIThread compares against this thread's id, so it also depends on onActivityCreated
        // having run.
        mUiThread = Looper.getMainLooper().getThread();
        bl = new BrowserLauncher(getActivity());
        // Must be set before initNetListener runs, otherwise the visibility gate fails and no
        // observer or listener is created on this path.
        isViewInitiated = true;
        initNetListener();
    }

    private void initObserver() {
        // The observer class name is read from the intent, so setIntent must be called before the
        // fragment becomes visible and initialized for the observer to be built.
        String observableName = ISchoolIntent.getObserverName(getIntent());
        if(observer == null && !IschoolUtil.isEmpty(observableName)){
            // The observer class needs a constructor taking a single BaseFragment; this fragment
            // is passed in. The null check on observer means repeated calls from initNetListener
            // build at most one observer.
            observer = (AbstractNotificationObserver) ReflectHelper.newInstance(observableName,
                new Class[]{BaseFragment.class},new Object[]{this});
            if(observer != null){
                // Registration happens only when construction returned an object; on a null result
                // nothing is registered and onDestroy skips unregistering.
                observer.registerNotification();
            }
        }
    }

    public Intent getIntent() {
        if(mIntent == null){
           mIntent = new Intent();
        }
        return mIntent;
    }

    public void setIntent(Intent intent) {
        mIntent = intent;
    }

    @Override
    public void onStart() {
        super.onStart();

    }


    @Override
    public void onPause() {
        super.onPause();

        try {
            mInPause = true;
            // Entering pause also requests a garbage collection; mInPause is what the refresh
            // methods test to tell a paused screen.
            System.gc();
        } catch (Exception e) {

        }
    }


    @Override
    public void onResume() {
        super.onResume();

        try {
            mInPause = false;
        } catch (Exception e) {

        }
    }

    /**
     * 设置resume刷新标志
     */
    public void setResumeRefresh(boolean needRefresh) {
        mResumeFresh = needRefresh;

    }

    @Override
    public void onDestroy() {
        // Teardown order: stop network callbacks, recycle images under the content view, then
        // unregister the observer.
        super.onDestroy();
        if (mNetworkListener != null)
            mNetworkListener.stopListening();

        // When the content view is null or not a ViewGroup, recycleAllImageView returns without
        // recycling anything.
        recycleAllImageView();
        if(observer!=null){
            observer.unRegisterNotification();
        }
    }

    /**
     * Stops CookieSyncManager syncing and then, by reflection, reads the mHandler field declared
     * on android.webkit.WebSyncManager to drop its queued messages with code 101. A failure in the
     * reflective step is only logged and still sets mCookieSyncStopped; a failure in getInstance
     * is logged and leaves the flag unchanged.
     */
    protected void onUserLeaveHint() {
        try {
            CookieSyncManager csm = CookieSyncManager.getInstance();
            if (csm != null) {
                csm.stopSync();
                try {
                    // 移除WebSyncManager内部Handler中待处理的同步消息
                    Handler mHandler = (Handler) ReflectHelper.getDeclaredFieldValue(csm,
                            "android.webkit.WebSyncManager", "mHandler");

                    if (mHandler != null) {
                        mHandler.removeMessages(101);
                    }
                } catch (Exception e) {
                    AspLog.e(this.getClass().getSimpleName(),
                            "onUserLeaveHint call WebSyncManager fail,reason=" + e);
                }

                mCookieSyncStopped = true;
            }
        } catch (Exception e) {
            AspLog.e(this.getClass().getSimpleName(),
                    "onUserLeaveHint call  CookieSyncManager.getInstance fail,reason=" + e);
        }

    }

    /**
     * Returns whether a network connection is available.
     */
    protected boolean isNetworkAvailable() {

        return NetworkManager.isNetworkAvailable(getActivity());
    }

    /**
     * Provides a way for the network connectivity listener to notify derived
     * classes that the network is now available.
     * <p>
     * It should be overridden if any work needs to be done when the network
     * transitions to a connected state.
     *
     * @param ni NetworkInfo object corresponding to the type of network that
     *           is now available.
     */
    protected void onNetworkAvailable(NetworkInfo ni) {

    }

    /**
     * Provides a way for the network connectivity listener to notify derived
     * classes that the network is now unavailable
     * <p>
     * It should be overridden if any work needs to be done when the network
     * is unavailable.
     */
    protected void onNetworkUnavailable() {

    }

    private void onNetworkAvailableInner(NetworkInfo ni) {
        onNetworkAvailable(ni);
    }

    /**
     * 将网络监听注册到消息循环
     */
    private void registerNetworkConnectivityListener() {
        // Runs at most once per fragment because mNetworkListener is non-null after the first
        // call, even though initNetListener may call this many times.
        if (mNetworkListener == null) {
            if (AspLog.isPrintLog) {
                AspLog.i(TAG, "registerNetworkConnectivityListener class=" + this.getClass().getSimpleName());
            }
            mNetworkListener = new NetworkManager.NetworkConnectivityListener(getContext());
            NetworkManager.NetworkChangedNotifier notifier = new NetworkManager.NetworkChangedNotifier() {

                @Override
                public void onNetworkChanged(NetworkManager.NetworkConnectivityListener connectivityChecker,
                                             NetworkInfo ni) {
                    if (AspLog.isPrintLog) {
                        AspLog.i(TAG, "call onNetworkChanged class=" + BaseFragment.this.getClass().getSimpleName()
                                + ",avail=" + mNetworkAvailable + ",ni=" + ni);
                    }
                    // Reads the current state from the stored listener rather than the
                    // connectivityChecker parameter.
                    NetworkManager.NetworkConnectivityListener checker = mNetworkListener;
                    if (checker.isNetworkAvailable()) {
                        // Available is reported only on a change from unavailable, so repeated
                        // available events are ignored; for example true then true fires
                        // onNetworkAvailable once.
                        if (!mNetworkAvailable) {

                            mNetworkAvailable = true;
                            if (AspLog.isPrintLog) {
                                AspLog.i(TAG, "call onNetworkAvailable class="
                                        + BaseFragment.this.getClass().getSimpleName());
                            }

                            // 发出网络连接的通知
                            onNetworkAvailableInner(NetworkManager.getActiveNetworkInfo(getActivity()));
                        }
                    } else {
                        // Unlike the available branch, this fires onNetworkUnavailable on every
                        // unavailable report, even when the state was already false.
                        mNetworkAvailable = false;
                        // 发出网络中断的通知
                        onNetworkUnavailable();
                    }

                }

                @Override
                public void onAnyDataConnectionChanged(NetworkManager.NetworkConnectivityListener connectivityChecker,
                                                       int type) {

                }

            };
            // Change callbacks are delivered through mHandler, so they run on the main looper
            // thread.
            mNetworkListener.registerHandler(mHandler, notifier);
            mNetworkListener.startListening();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Makes sure mIntent exists before subclasses build their views; the base returns null, so
        // a subclass that wants a view must return its own.
        getIntent();
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 高8位为请求activity的id，低24位为实际请求码
        int realRequestCode = requestCode & 0xffffff;
        // Example: requestCode 0x03000010 gives requestId 3 and realRequestCode 0x10 (16). The
        // shift keeps the sign, so a top byte of 0xFF gives requestId -1.
        byte requestId = (byte) (requestCode >> 24);
        android.app.Activity requestActivity = null;

        if (mRequestActivitiesMap != null) {
            requestActivity = mRequestActivitiesMap.get(requestId);
        }

        if (requestActivity != null) {
            // The entry is removed before dispatch, so a later result with the same id falls
            // through to super.
            mRequestActivitiesMap.remove(requestId);
            // The recorded activity's own onActivityResult is invoked by reflection with the
            // unpacked code; super is not called on this path.
            ReflectHelper.callDeclaredMethod(requestActivity,
                    "android.app.Activity", "onActivityResult", new Class[]{
                            int.class, int.class, Intent.class}, new Object[]{
                            realRequestCode, resultCode, data});
        } else {
            super.onActivityResult(realRequestCode, resultCode, data);
        }
    }

    /**
     * 判断是否主线程
     */
    public boolean isUIThread() {

        Thread nowThread = Thread.currentThread();

        // Thread ids are compared, so this needs mUiThread to be set by onActivityCreated first.
        return mUiThread.getId() == nowThread.getId();

    }

    /**
     * 刷新Activity内容
     */
    public void doRefresh() {
        if (mInPause) {
        }
    }

    /**
     * 界面不显示时刷新
     */
    public void doRefreshBackground() {
        if (mInPause) {
        }
    }

    protected View getLoadingIndicatorView() {
        // Subclasses that use the loading indicator must override this; the base throws, and
        // hideLoadingIndicator and loadingIndicatorIsShown call it as well.
        throw new IllegalStateException("you must implement getLoadingIndicatorView");
    }

    protected View getContentView() {
        return getView();
    }

    protected void ensureLoadingIndicatorView() {
        // Expected to create the indicator and attach it to the layout; showLoadingIndicator calls
        // this before reading the indicator, and the base throws.
        throw new IllegalStateException("you must implement ensureLoadingIndicatorView");
    }

    /**
     * 显示加载的指示器
     */
    public void showLoadingIndicator() {
        if (!isUIThread()) {
            mHandler.obtainMessage(MSG_SHOW_LOADING).sendToTarget();
            return;
        }

        // Because hideLoadingIndicator detaches the indicator from its parent, this step has to
        // attach it again before it can be shown.
        ensureLoadingIndicatorView();

        View loadingIndicator = getLoadingIndicatorView();
        View contentView = getContentView();

        if (loadingIndicator != null) {

            loadingIndicator.setVisibility(View.VISIBLE);
            if (contentView != null) {
                // The content view is hidden only when an indicator exists, so a null indicator
                // leaves the screen unchanged.
                contentView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 隐藏加载中的指示器
     */
    public void hideLoadingIndicator() {

        if (!isUIThread()) {
            mHandler.obtainMessage(MSG_HIDE_LOADING).sendToTarget();
            return;
        }

        View loadingIndicator = getLoadingIndicatorView();
        View contentView = getContentView();

        if (loadingIndicator != null) {

            // The indicator is detached from its parent rather than made invisible;
            // loadingIndicatorIsShown tests for a parent for this reason.
            ViewGroup parent = (ViewGroup) loadingIndicator.getParent();
            if (parent != null) {
                parent.removeView(loadingIndicator);
            }
        }

        if (contentView != null) {
            if (contentView.getVisibility() != View.VISIBLE) {
                contentView.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * 是否正在加载中
     */
    public boolean loadingIndicatorIsShown() {
        View loadingIndicator = getLoadingIndicatorView();
        // True only when the indicator exists, is attached to a parent and is VISIBLE.
        return loadingIndicator != null && loadingIndicator.getParent() != null
                && loadingIndicator.getVisibility() == View.VISIBLE;
    }

    /**
     * 显示登录中的错误提示
     *
     */
    public void showLoginMsg(String errMsg) {
        if (!isUIThread()) {
            mHandler.obtainMessage(MSG_SHOW_LOGINGMSG, errMsg).sendToTarget();
            return;
        }

        // Detaching any earlier error view first keeps one error view attached at a time.
        if (mErrorView != null) {
            ViewGroup parent = (ViewGroup) mErrorView.getParent();
            if (parent != null) {
                parent.removeView(mErrorView);
            }
        }

        View newErrorView = ErrorViewBuild.buildLogingView(getActivity(), errMsg);
        View contentView = getContentView();
        // No null check here: getContentView must return a view whose parent is a ViewGroup, which
        // the new view is added to full size.
        contentView.setVisibility(View.GONE);
        ViewGroup parent = (ViewGroup) contentView.getParent();
        parent.addView(newErrorView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mErrorView = newErrorView;
    }

    /**
     * 显示网络错误的提示
     *
     * @param isGobackBtn 是否是goback的事件
     */
    public void showErrorMsg(String errMsg, int rstCode, boolean isGobackBtn) {

        if (!isUIThread()) {
            // The reason code travels in arg1 and the go-back flag in arg2 as 1 or 0; MyHandler
            // turns arg2 == 1 back into the boolean.
            mHandler.obtainMessage(MSG_SHOW_ERRORMSG, rstCode, isGobackBtn ? 1 : 0, errMsg)
                    .sendToTarget();
            return;
        }

        if (mErrorView != null) {
            ViewGroup parent = (ViewGroup) mErrorView.getParent();
            if (parent != null) {
                parent.removeView(mErrorView);
            }
        }

        // Built from the message, result code and go-back flag; it replaces the hidden content
        // view inside the same parent.
        View newErrorView = ErrorViewBuild.buildErrorView(getActivity(), errMsg, rstCode,
                isGobackBtn);
        View contentView = getContentView();
        contentView.setVisibility(View.GONE);
        ViewGroup parent = (ViewGroup) contentView.getParent();
        parent.addView(newErrorView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mErrorView = newErrorView;
    }

    /**
     * 显示错误的提示
     */
    public void showErrorMsg(AbstractListItemData item, ViewGroup.LayoutParams params) {

        if (!isUIThread()) {
            // Only the item is posted, so when replayed on the UI thread the call goes through the
            // one-argument overload and uses the default full-size params.
            mHandler.obtainMessage(MSG_SHOW_ERRORMSG2, item).sendToTarget();
            return;
        }

        if (mErrorView != null) {
            ViewGroup parent = (ViewGroup) mErrorView.getParent();
            if (parent != null) {
                parent.removeView(mErrorView);
            }
        }

        View contentView = getContentView();
        contentView.setVisibility(View.GONE);
        ViewGroup parent = (ViewGroup) contentView.getParent();
        // The item's view is built with position 0 and no view to reuse.
        View newErrorView = item.getView(0, null);
        mErrorView = newErrorView;
        // With null params the error view fills the parent using FrameLayout params.
        if (params == null) {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        parent.addView(newErrorView, params);
    }

    public void showErrorMsg(AbstractListItemData item) {
        showErrorMsg(item, null);
    }

    /**
     * 隐藏网络错误提示
     */
    public void hideErrorMsg() {

        if (!isUIThread()) {
            mHandler.obtainMessage(MSG_HIDE_ERRORMSG).sendToTarget();
            return;
        }

        // Does nothing when no error view is tracked; otherwise it makes the content view visible
        // again and removes the error view from the content view's parent.
        if (mErrorView != null) {
            View contentView = getContentView();
            contentView.setVisibility(View.VISIBLE);
            ViewGroup parent = (ViewGroup) contentView.getParent();
            parent.removeView(mErrorView);
            mErrorView = null;
        }

    }

    protected View mErrorView;
    protected View mMaskView;

    protected View generateMaskView() {

        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent; showMaskView expects this layout to contain a TextView with id
        // loadingmsg.
        return inflater.inflate(R.layout.upgrade_test_loading, null);

    }

    public void hideMaskView() {

        if (!isUIThread()) {
            mHandler.obtainMessage(MSG_HIDE_MASK).sendToTarget();
            return;
        }

        // The mask is removed from the content view's parent, the container showMaskView added it
        // to.
        if (mMaskView != null) {
            View contentView = getContentView();
            ViewGroup parent = (ViewGroup) contentView.getParent();
            parent.removeView(mMaskView);
            mMaskView = null;

        }

    }

    public void showMaskView(String info) {

        if (!isUIThread()) {
            mHandler.obtainMessage(MSG_SHOW_MASK, info).sendToTarget();
            return;
        }

        // Any earlier mask is detached first so only one mask is attached at a time.
        if (mMaskView != null) {
            ViewGroup parent = (ViewGroup) mMaskView.getParent();
            if (parent != null) {
                parent.removeView(mMaskView);
            }
        }

        View newMaskView = generateMaskView();
        TextView loadingTip = (TextView) newMaskView.findViewById(R.id.loadingmsg);
        loadingTip.setText(info);

        View contentView = getContentView();
        ViewGroup parent = (ViewGroup) contentView.getParent();
        // Unlike the error views, the mask is added on top without hiding the content view.
        parent.addView(newMaskView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mMaskView = newMaskView;

    }

    /**
     * Replays posted show and hide requests by calling the same public methods; on the main looper
     * isUIThread is true, so they run directly.
     */
    private static class MyHandler extends Handler {

        /**
         * Holds the fragment strongly so the handler can reach its views and its host activity.
         */
        BaseFragment mThisActivity;

        MyHandler(BaseFragment aThis, Looper mainLooper) {
            super(mainLooper);
            mThisActivity = aThis;
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive once the fragment is detached or the host activity is
            // finishing are dropped rather than touching its views.
            FragmentActivity activity = mThisActivity.getActivity();
            if (activity == null || activity.isFinishing()) {
                // Activity Excuting Finished, Now
                // Don't Do Anything Here.
                super.handleMessage(msg);
                return;
            }

            // Messages with unknown codes go to the default Handler behavior; MSG_REMOVE_ACTIVITY
            // is accepted and does nothing.
            switch (msg.what) {
                case MSG_REMOVE_ACTIVITY:
                    break;
                case MSG_SHOW_LOADING:
                    mThisActivity.showLoadingIndicator();
                    break;
                case MSG_HIDE_LOADING:
                    mThisActivity.hideLoadingIndicator();
                    break;
                case MSG_SHOW_ERRORMSG:
                    mThisActivity.showErrorMsg((String) msg.obj, msg.arg1, msg.arg2 == 1);
                    break;
                case MSG_HIDE_ERRORMSG:
                    mThisActivity.hideErrorMsg();
                    break;
                case MSG_SHOW_ERRORMSG2:
                    mThisActivity.showErrorMsg((AbstractListItemData) msg.obj);
                    break;
                case MSG_SHOW_LOGINGMSG:
                    mThisActivity.showLoginMsg((String) msg.obj);
                    break;
                case MSG_SHOW_MASK:
                    mThisActivity.showMaskView((String) msg.obj);
                    break;

                case MSG_HIDE_MASK:
                    mThisActivity.hideMaskView();
                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    public void onContentChanged() {
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false, meaning the key is not consumed; subclasses override to handle keys.
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    private void recycleAllImageView() {
        // Recycling covers only ImageViews under the content view.
        final View view = getContentView();
        if (!(view instanceof ViewGroup)) {
            return;
        }
        IschoolUtil.recycleAllImageView((ViewGroup) view);
    }

    protected void showErrorMsgAndRefresh(String errorMsg, int errcode) {

        // Passes false as the go-back flag to the three-argument showErrorMsg, while
        // showErrorMsgAndGoback passes true.
        showErrorMsg(errorMsg, errcode, false);

    }

    protected void hideErrorMsgAndRefresh() {
        hideErrorMsg();
    }

    protected void showErrorMsgAndGoback(String errorMsg, int errcode) {

        showErrorMsg(errorMsg, errcode, true);

    }

    protected void hideErrorMsgAndGoback() {
        hideErrorMsg();
    }

    public View findViewById(int id) {
        // Searches only inside the content view and returns null when there is no view yet or it
        // has been released.
        if(getContentView() != null){
            return getContentView().findViewById(id);
        }
        return null;
    }

    public ITitleActionBar getTitleBar() {
        FragmentActivity a = getActivity();
        // Title-bar calls take effect only when the host is a BaseFrameActivity; otherwise the
        // getters return null and the setters do nothing.
        if (a instanceof BaseFrameActivity) {
            return ((BaseFrameActivity) a).getTitleBar();
        }
        return null;
    }

    public CharSequence getTitleBarText() {
        FragmentActivity a = getActivity();
        if (a instanceof BaseFrameActivity) {
            return ((BaseFrameActivity) a).getTitleBarText();
        }
        return null;
    }

    public void hideTitleBar() {
        FragmentActivity a = getActivity();
        if (a instanceof BaseFrameActivity) {
            ((BaseFrameActivity) a).hideTitleBar();
        }
    }

    public void showTitleBar() {
        FragmentActivity a = getActivity();
        if (a instanceof BaseFrameActivity) {
            ((BaseFrameActivity) a).showTitleBar();
        }
    }

    public void setTitle(CharSequence text) {
        FragmentActivity a = getActivity();
        if (a instanceof BaseFrameActivity) {
            ((BaseFrameActivity) a).setTitle(text);
        }
    }

    public void setTitle(int resId) {
        FragmentActivity a = getActivity();
        if (a instanceof BaseFrameActivity) {
            ((BaseFrameActivity) a).setTitle(resId);
        }
    }

    public void setTitleColor(int colorRes) {
        FragmentActivity a = getActivity();
        if (a instanceof BaseFrameActivity) {
            ((BaseFrameActivity) a).setTitleColor(colorRes);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        // Becoming visible can be the moment both gates pass; if the activity is not created yet
        // this is a no-op and onActivityCreated runs it later.
        initNetListener();
    }

    public void finish() {
        // Needs the fragment to be attached, because getActivity is used without a null check.
        getActivity().finish();
    }

    public Handler getHandler() {
        // Null until onActivityCreated has run.
        return mHandler;
    }

    protected void initNetListener() {
        // Both flags must be true; called from onActivityCreated and setUserVisibleHint, and the
        // guards in the two callees make repeated calls create nothing new.
        if (isVisibleToUser && isViewInitiated ) {
            initObserver();
            registerNetworkConnectivityListener();
        }
    }
}
