/*
 * A base activity that builds each screen's window chrome (theme, custom title bar, status bar
 * colouring), registers top-level instances in a static list capped at ten, and routes UI work
 * from other threads onto the main looper through MyHandler. onCreate sets the theme and window
 * features, attaches the title bar and creates an optional observer by reflection; onPostCreate
 * pushes the instance onto the list and starts network listening; onDestroy undoes these steps.
 * Loading, error, login and mask overlays are added as full-size siblings of getContentView() in
 * its parent, and each show or hide method posts its own message code when called off the UI
 * thread. Request codes started by embedded child activities are tagged in their top byte so
 * onActivityResult can return the result to that child. Features that need a login go through
 * ensureLoggedUserUsing and REQUEST_CODE_DO_LOGIN.
 */
package com.student.ischool.framework.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.share.WbShareCallback;
import com.student.ischool.R;
import com.student.ischool.activity.LoginActivity;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.observer.AbstractNotificationObserver;
import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.ExitManager;
import com.student.ischool.framework.util.IschoolUtil;
import com.student.ischool.framework.util.NetworkManager;
import com.student.ischool.framework.util.PermissionsUtils;
import com.student.ischool.framework.util.ReflectHelper;
import com.student.ischool.framework.view.ErrorViewBuild;
import com.student.ischool.framework.view.FloatingView;
import com.student.ischool.framework.view.ITitleActionBar;
import com.student.ischool.framework.view.TitleActionBar;
import com.student.ischool.framework.util.ToastManager;
import com.student.ischool.login.LoginHelper;
import com.student.ischool.login.LoginResponse;
import com.student.ischool.login.LoginResultHandler;
import com.student.ischool.login.LogoutHelper;
import com.student.ischool.model.login.TokenInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 所有ACTIVITY的基类
 */
public class BaseFrameActivity extends AppCompatActivity
        implements WbShareCallback {
    /**
     * Window in milliseconds for the double back press in onKeyDown. For example, presses at t=0
     * and t=2500 exit the app, while presses at t=0 and t=3500 show the hint toast again.
     */
    static final int FINISH_LIMIT_TIME = 3000;

    /**
     * Intent extra key read in onCreate and again in onResume. When it is present, its text is put
     * on the title bar after mTitleText is applied, so it wins over mTitleText on every resume.
     */
    public final static String CUSTOM_TITLE_TEXT = "com.zentezo.mm.titletext";
    /**
     * Built from the runtime class, so log lines name the concrete subclass rather than this base
     * class.
     */
    protected String TAG = getClass().getSimpleName();
    // 栈中允许同时存在的最大Activity数
    private static final int MAX_RUNNING_ACTIVITIES = 10;
    // 延迟发送消息
    private static final int MAX_DELAY_DELTIME = 1000;

    /**
     * Message codes handled by MyHandler.handleMessage. MSG_REMOVE_ACTIVITY is posted with a delay
     * by pushMeToStack and immediately by popOldestFromStack to trim the running list.
     */
    private static final int MSG_REMOVE_ACTIVITY = 1;
    private static final int MSG_SHOW_LOADING = 2;
    private static final int MSG_HIDE_LOADING = 3;
    private static final int MSG_SHOW_ERRORMSG = 4;
    private static final int MSG_HIDE_ERRORMSG = 5;
    /**
     * Carries an AbstractListItemData in msg.obj. The handler calls the one-argument overload, so
     * when this is posted from a background thread the error view always gets match-parent params.
     */
    private static final int MSG_SHOW_ERRORMSG2 = 6;
    /**
     * Posted by showLoginMsg with the message text in msg.obj.
     */
    private static final int MSG_SHOW_LOGINGMSG = 7;
    /**
     * Posted by showMaskView with the mask text in msg.obj. The matching hide code is posted by
     * hideMaskView.
     */
    private static final int MSG_SHOW_MASK = 8;
    private static final int MSG_HIDE_MASK = 9;

    /**
     * Stays null for fullscreen or child activities, when the intent hides the title, or when no
     * CustomTitleView is found. Every title method checks it before use.
     */
    protected ITitleActionBar mTitleBar = null;
    private View mCustomTitleView;
    /**
     * The view that holds the title bar. It is either the parent of CustomTitleView or
     * CustomTitleView itself when that view hangs directly off the decor view. hideTitleBar and
     * showTitleBar toggle it, and setTitleBarColor may pad it.
     */
    private ViewGroup mCustomTitleViewContainer;
    protected View mErrorView;
    /**
     * Binder created on the first pause and reused on later pauses as the token passed to
     * setProcessForeground.
     */
    private IBinder mForegroundToken = null;
    /**
     * Set when onUserLeaveHint stops cookie sync. onResume restarts sync for a non-root activity
     * only while this is true, then clears it.
     */
    private boolean mCookieSyncStopped = false;
    /**
     * True from the start of onPause until onResume. finish() skips the exit animation while it is
     * set.
     */
    private boolean mInPause = false;
    /**
     * Last known connectivity state, kept so that onNetworkAvailable fires only on a change from
     * unavailable to available.
     */
    private boolean mNetworkAvailable = false;

    private NetworkManager.NetworkConnectivityListener mNetworkConnectivityListener;
    // loading indicator view
    protected View mMaskView;

    /**
     * Created by reflection in initObserver from a class name in the launch intent, and
     * unregistered in onDestroy.
     */
    private AbstractNotificationObserver observer;
    /**
     * Main-looper thread captured in onCreate. isUIThread compares thread ids against it, so the
     * overlay methods must not run before onCreate.
     */
    private Thread mUiThread;
    /**
     * Starts at 0, so the first back press on the first activity is always more than
     * FINISH_LIMIT_TIME after it and shows the hint toast.
     */
    private long mLastBackPressedTime = 0;

    /**
     * Created in onCreate with this activity.
     */
    public BrowserLauncher bl;
    /**
     * Reapplied as the title on every onResume when it is non-empty.
     */
    protected String mTitleText;
    /**
     * Created lazily and reset to null when the last observer leaves. Every access is guarded by
     * synchronized(this).
     */
    private List<IActivityObserver> mActivityObservers;


    protected ImageButton mLeftBtn;
    protected ImageButton mRightBtn;
    /**
     * Read in onCreate before any window feature is requested. It must already be true when
     * onCreate runs (for example set by a field initializer) to give a no-title, fullscreen window
     * with no title bar.
     */
    protected boolean isFullScreen;

    /**
     * Bound to the main looper in onCreate. The overlay methods and the stack trimming post their
     * messages here.
     */
    protected Handler mHandler;

    /**
     * Shared by all instances. It holds top-level activities oldest first, with the newest last.
     * It is created on the first push and set back to null when it empties. pushMeToStack,
     * popMeFromStack, popOldestFromStack and getTopActivity lock on BaseFrameActivity.class to use
     * it.
     */
    private static LinkedList<Activity> gRunningActivities;
    /**
     * Rolling tag for child requests. It is incremented and then masked with 0x7F, so after 127 it
     * wraps to 0 (the byte becomes -128, and -128 & 0x7F is 0). Shifted into bits 24 to 30, it
     * keeps the tagged request code non-negative.
     */
    private static byte gActivityRequestId;
    /**
     * Maps a request tag to the child activity that started the request. Created lazily on the
     * first tagged request.
     */
    private Map<Byte, Activity> mRequestActivitiesMap;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // A theme from the intent takes priority, and -1 means none was given. The default
        // R.style.Theme is applied only to top-level activities; a child with no theme extra keeps
        // its own. The theme is set before super.onCreate so that views inflated later use it.
        int theme = ISchoolIntent.getTheme(getIntent());
        if (theme != -1) {
            setTheme(theme);
        } else if (!isChild()) {
            setTheme(R.style.Theme);
        }
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            AspLog.v(TAG, "savedInstanceState is no null");
        }
        // The handler and the UI thread are captured first, so overlay calls made by subclasses
        // later in creation can tell which thread they are on.
        mHandler = new MyHandler(this, getMainLooper());
        mUiThread = Looper.getMainLooper().getThread();

        boolean showTitle = true;
        // Window features must be requested before the content view is set below. Only top-level,
        // non-fullscreen activities get the custom title feature, and for them the intent decides
        // whether the bar is shown. All others get no title.
        if (getParent() == null && !isFullScreen) {
            showTitle = ISchoolIntent.getIsShowTitleBar(getIntent());
            requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (isFullScreen) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            showTitle = false;
        }
        // Called on super so that a subclass override of setContentView is not triggered for the
        // base layout.
        super.setContentView(R.layout.baseactivity);

        // Kept to detect the case where CustomTitleView is attached straight to the decor view.
        View mockDecorView = getWindow().getDecorView();

        if (!isFullScreen) {
            // Installs the customtitle layout into the custom title area requested above. That
            // layout supplies CustomTitleView.
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.customtitle);
            mCustomTitleView = findViewById(R.id.CustomTitleView);
            if (mCustomTitleView != null) {
                mCustomTitleViewContainer = (ViewGroup) mCustomTitleView.getParent();
                // When CustomTitleView sits directly under the decor view, the view itself becomes
                // the container, provided it is a ViewGroup. Otherwise its parent is used, and
                // that parent is switched to full width with wrap-content height so a taller title
                // bar fits.
                if (mCustomTitleViewContainer == mockDecorView && mCustomTitleView instanceof ViewGroup) {
                    mCustomTitleViewContainer = (ViewGroup) mCustomTitleView;
                } else {
                    // 将标题容器的高度改为自适应
                    ViewGroup.LayoutParams params = mCustomTitleViewContainer.getLayoutParams();
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                // Padding is cleared here. setTitleBarColor may later give the container a top
                // padding equal to the status bar height.
                mCustomTitleViewContainer.setPadding(0, 0, 0, 0);

                if (showTitle) {
                    mTitleBar = createTitleView();

                }
                if (mTitleBar != null) {
                    // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the bar spans the full width
                    // at its natural height.
                    mCustomTitleViewContainer.addView((View) mTitleBar, new LinearLayout.LayoutParams(-1, -2));
                }
                Intent intent = getIntent();
                // Applied after the bar is attached, so the setTitle override reaches mTitleBar.
                String titleText = (intent != null) ? intent.getStringExtra(CUSTOM_TITLE_TEXT) : null;
                if (titleText != null) {
                    setTitle(titleText);
                }

            }
        }
        ITitleActionBar title = getTitleBar();
        if (title != null && title instanceof TitleActionBar) {
            TitleActionBar abTitle = (TitleActionBar) title;
            // The back arrow is added only when this is not the task root. The overridden
            // isTaskRoot also treats the intent's asTaskRoot flag as root.
            if (!isTaskRoot()) {
                abTitle.setLeftBtnIntent(R.drawable.back_icon, new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Sends a synthetic back down and up pair, so the arrow takes the same key
                        // path as the hardware back key, including the logic in onKeyDown.
                        KeyEvent key = new KeyEvent(0, KeyEvent.KEYCODE_BACK);
                        dispatchKeyEvent(key);
                        KeyEvent keyup = KeyEvent.changeAction(key, KeyEvent.ACTION_UP);
                        dispatchKeyEvent(keyup);
                    }

                });
            }
        }
        // Runs after the title container exists, because the coloured branch may pad that
        // container.
        setTitleBarColor();
        // The support action bar is hidden because the custom title bar takes its place.
        getSupportActionBar().hide();
        bl = new BrowserLauncher(this);
        // Called last, so the reflected observer is constructed with a fully set-up activity.
        initObserver();
    }

    /**
     * 为activity添加observer，以便其功能不需要在activity内实现
     */
    private void initObserver() {
        // The named class must have a constructor taking a single BaseFrameActivity. If
        // newInstance yields null, nothing is registered and onDestroy skips unregistering.
        String name = ISchoolIntent.getObserverName(getIntent());
        if (!IschoolUtil.isEmpty(name)) {
            observer = (AbstractNotificationObserver) ReflectHelper.newInstance(name,
                    new Class[]{BaseFrameActivity.class}, new Object[]{this});
            if (observer != null)
                observer.registerNotification();

        }
    }


    //修改titlebar的颜色
    public void setTitleBarColor() {
        // Without the extra the default is 0x00ffffff, which is neither 0 nor 0xffffffff, so the
        // coloured branch runs. A value of 0 gives a translucent status bar, and exactly
        // 0xffffffff leaves the window flags unchanged.
        int defColor = ISchoolIntent.getTitleColor(getIntent(), 0x00ffffff);
        IschoolUtil.setStatusTextColor(true, this);
        if (getParent() == null && !isFullScreen) {
            Window window = getWindow();
            if (defColor == 0) {
                // On API 14 to 21 the status bar is made translucent and the content's first child
                // stops fitting system windows, so the layout extends under the status bar.
                if ((Build.VERSION.SDK_INT >= 14) && (Build.VERSION.SDK_INT <= 21)) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    ViewGroup mContentView = (ViewGroup) findViewById(android.R.id.content);
                    if (mContentView.getChildAt(0) != null) {
                        mContentView.getChildAt(0).setFitsSystemWindows(false);
                    }
                } else if (Build.VERSION.SDK_INT > 21) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is read by name through reflection and
                    // then added through a reflective addFlags call.
                    int FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS = (Integer) ReflectHelper.getStaticFieldValue("android.view.WindowManager$LayoutParams", "FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS");
                    ReflectHelper.callMethod(window, "addFlags", new Class[]{int.class}, new Object[]{FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS});
                    ViewGroup mContentView = (ViewGroup) findViewById(android.R.id.content);
                    View mChildView = mContentView.getChildAt(0);
                    if (mChildView != null) {
                        mChildView.setFitsSystemWindows(false);
                    }
                }
            } else if (defColor != 0xffffffff) {
                // On API 14 to 21 a solid colour cannot be set, so the status bar is made
                // translucent and the title container is padded by the status bar height. The
                // title background then fills the area behind the status bar.
                if ((Build.VERSION.SDK_INT >= 14) && (Build.VERSION.SDK_INT <= 21)) {
                    ViewGroup mContentView = (ViewGroup) findViewById(android.R.id.content);
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    if (mCustomTitleViewContainer != null) {
                        int titlePaddingHeight = IschoolUtil.getStatusBarHeight(this);

                        mCustomTitleViewContainer.setPadding(0, titlePaddingHeight, 0, 0);
                    }
                } else if (Build.VERSION.SDK_INT > 21) {
                    // Above API 21 translucency is removed and the light status bar flag is set.
                    // The colour is then applied through a reflective setStatusBarColor call.
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    ReflectHelper.callMethod(window, "setStatusBarColor", new Class[]{int.class}, new Object[]{defColor});
                }
            }
        }

    }

    //清除titlebar的颜色
    public void clearTitleBarColor() {
        // Only top-level, non-fullscreen windows are affected. On API 14 to 21 the first child of
        // the content's parent gets a transparent background. Every other SDK level, including
        // those below 14, takes the else branch, which clears the translucency and
        // system-bar-background flags.
        if (getParent() == null && !isFullScreen) {
            Window window = getWindow();
            if ((Build.VERSION.SDK_INT >= 14) && (Build.VERSION.SDK_INT <= 21)) {
                ViewGroup mContentView = (ViewGroup) findViewById(android.R.id.content);
                ViewGroup mMuchContenetView = (ViewGroup) mContentView.getParent();


                View mChildView = mMuchContenetView.getChildAt(0);
                if (mChildView != null) {
                    mChildView.setBackgroundColor(0);
                }
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                int FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS = (Integer) ReflectHelper.getStaticFieldValue("android.view.WindowManager$LayoutParams", "FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS");
                ReflectHelper.callMethod(window, "clearFlags", new Class[]{int.class}, new Object[]{FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS});
            }
        }

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate has completed. It registers this activity in the running list and
        // starts the connectivity listener. If the network is already up, onNetworkAvailable is
        // called once with null info; later transitions pass the active NetworkInfo.
        pushMeToStack();
        this.registerNetworkConnectivityListener();
        if (this.isNetworkAvailable()) {
            this.mNetworkAvailable = true;
            this.onNetworkAvailableInner(null);
        }
    }

    @Override
    protected void onPause() {
        try {
            // mInPause is set before super.onPause. Any exception is logged and swallowed, so a
            // failing step skips the steps after it (floating view detach, observer dispatch,
            // foreground marking, GC) without crashing the pause.
            this.mInPause = true;
            super.onPause();
            FloatingView.get().detach(this);
            dispatchActivityPause();
            increaseAdj();
            System.gc();
            if (this.isChild())
                return;
        } catch (Exception ex) {
            AspLog.w(TAG, "onPause fail,reason=" + Log.getStackTraceString(ex));
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The floating view is attached in onPostResume and detached in onPause, so it follows
        // whichever activity is visible.
        FloatingView.get().attach(this);
    }

    @Override
    protected void onResume() {
        try {
            this.mInPause = false;
            super.onResume();
            if (!TextUtils.isEmpty(mTitleText)) {
                setTitle(mTitleText);
            }
            try {
                // A task root always starts cookie sync. Any other activity restarts it only if
                // onUserLeaveHint stopped it. This block has its own catch, so a cookie failure
                // does not skip the observer dispatch below.
                CookieSyncManager csm = CookieSyncManager.createInstance(this);
                if (csm != null) {
                    boolean isroot = isTaskRoot();
                    if (isroot) {
                        csm.startSync();
                    } else if (mCookieSyncStopped) {
                        csm.startSync();
                        mCookieSyncStopped = false;
                    }
                }
            } catch (Exception ex) {
                AspLog.e(this.getClass().getSimpleName(), "onResume call createInstance fail,reason=" + ex);
            }
            dispatchActivityResume();
            // Child activities stop after notifying observers. Top-level ones then put the intent
            // title on the bar, replacing the mTitleText applied above.
            if (this.isChild())
                return;
            if (mTitleBar != null) {
                Intent intent = getIntent();
                String titleText = (intent != null) ? intent.getStringExtra(CUSTOM_TITLE_TEXT) : null;
                if (titleText != null) {
                    mTitleBar.setTitle(titleText);
                }
            }
        } catch (Exception e) {
            AspLog.w(TAG, "onResume fail,reason=" + Log.getStackTraceString(e));
        }
    }

    @Override
    protected void onDestroy() {
        // Listening stops and observers are notified before super.onDestroy. isChild is read
        // before super.onDestroy, and the instance leaves the running list after it.
        restoreAdj();
        if (mNetworkConnectivityListener != null) {
            mNetworkConnectivityListener.stopListening();
        }

        dispatchActivityDestroy();

        boolean isChild = this.isChild();
        super.onDestroy();
        popMeFromStack();
        recycleAllImageView();
        // This unregisters the observer created in initObserver, for child activities as well.
        if (observer != null) {
            observer.unRegisterNotification();
        }
        if (isChild) {
            return;
        }
    }

    @Override
    protected void onUserLeaveHint() {
        try {
            // getInstance, rather than createInstance, is used here. If no instance was ever
            // created it throws, and the outer catch logs that.
            CookieSyncManager csm = CookieSyncManager.getInstance();
            if (csm != null) {
                csm.stopSync();
                try {
                    // 清除synchandler消息
                    Handler mhandler = (Handler) ReflectHelper.getDeclaredFieldValue(csm, "android.webkit.WebSyncManager", "mHandler");
                    if (mhandler != null) {
                        mhandler.removeMessages(101);
                    }
                } catch (Exception ex) {
                    AspLog.e(getClass().getSimpleName(), "onUserLeaveHint call WebSyncManager fail,reason=" + ex);
                }
                // Set even when clearing the sync handler's messages failed, so onResume will
                // still restart sync for a non-root activity.
                mCookieSyncStopped = true;
            }
        } catch (Exception ex) {
            AspLog.e(this.getClass().getSimpleName(), "onUserLeaveHint call  CookieSyncManager.getInstance fail,reason=" + ex);
        }
    }

    protected boolean isNetworkAvailable() {
        return NetworkManager.isNetworkAvailable(this);
    }

    /**
     * The single path to onNetworkAvailable, used both by onPostCreate (with null) and by the
     * listener (with the active NetworkInfo).
     */
    private void onNetworkAvailableInner(NetworkInfo ni) {
        onNetworkAvailable(ni);
    }

    /**
     * The listener is created only once per activity. The change notifier is registered with
     * mHandler before startListening begins delivering events.
     */
    private void registerNetworkConnectivityListener() {
        if (mNetworkConnectivityListener == null) {
            if (AspLog.isPrintLog) {
                AspLog.i(TAG, "registerNetworkConnectivityListener class=" + getClass().getSimpleName());
            }
            mNetworkConnectivityListener = new NetworkManager.NetworkConnectivityListener(this);
            mNetworkConnectivityListener.registerHandler(mHandler, new NetworkManager.NetworkChangedNotifier() {
                @Override
                public void onNetworkChanged(
                        NetworkManager.NetworkConnectivityListener serv, NetworkInfo ni) {

                    if (AspLog.isPrintLog) {
                        AspLog.i(TAG, "call onNetworkChanged class=" + BaseFrameActivity.this.getClass().getSimpleName() + ",avail=" + mNetworkAvailable + ",ni=" + ni);
                    }
                    // onNetworkAvailable fires only on a transition from unavailable, as tracked
                    // by mNetworkAvailable. onNetworkUnavailable fires on every unavailable event
                    // and clears that flag.
                    if (mNetworkConnectivityListener.isNetworkAvailable()) {
                        if (!mNetworkAvailable) {
                            mNetworkAvailable = true;
                            if (AspLog.isPrintLog) {
                                AspLog.i(TAG, "call onNetworkAvailable class=" + BaseFrameActivity.this.getClass().getSimpleName());
                            }
                            // Passes the current active NetworkInfo, unlike the initial call from
                            // onPostCreate, which passes null.
                            onNetworkAvailableInner(NetworkManager.getActiveNetworkInfo(BaseFrameActivity.this));
                        }
                    } else {
                        mNetworkAvailable = false;
                        onNetworkUnavailable();
                    }
                }

                @Override
                public void onAnyDataConnectionChanged(
                        NetworkManager.NetworkConnectivityListener serv, int networkType) {

                }
            });
            mNetworkConnectivityListener.startListening();
        }
    }

    /**
     * Hook for subclasses; does nothing here.
     */
    protected void onNetworkAvailable(NetworkInfo ni) {
    }

    /**
     * Static so it does not hold an implicit outer reference, but it keeps an explicit strong
     * reference to its activity for the messages it runs.
     */
    private static class MyHandler extends Handler {
        BaseFrameActivity mThisActivity;

        MyHandler(BaseFrameActivity thisActivty, Looper looper) {
            super(looper);
            mThisActivity = thisActivty;
        }

        @Override
        public void handleMessage(Message msg) {
            // Checks the root of the activity group, so a child drops its queued UI work once its
            // parent is finishing. Dropped and unknown messages fall through to
            // Handler.handleMessage.
            Activity rootActivity = mThisActivity.getRootActivity();
            if (rootActivity.isFinishing()) {// 如果root结束了，就不需要做更新
                // UI的动作了
                super.handleMessage(msg);
                return;
            }
            switch (msg.what) {
                case MSG_SHOW_LOADING:
                    mThisActivity.showLoadingIndicator();
                    break;
                case MSG_HIDE_LOADING:
                    mThisActivity.hideLoadingIndicator();
                    break;
                case MSG_REMOVE_ACTIVITY:
                    // 由于Activity的栈中的个数超过了一定数值，结束最早的Activity
                    mThisActivity.popOldestFromStack();
                    break;
                case MSG_SHOW_LOGINGMSG:
                    mThisActivity.showLoginMsg((String) msg.obj);
                    break;
                case MSG_SHOW_ERRORMSG:
                    // arg1 carries resId, and arg2 encodes backToPrevious as 1 or 0, matching how
                    // showErrorMsg posts the message.
                    mThisActivity.showErrorMsg((String) msg.obj, msg.arg1, msg.arg2 == 1 ? true : false);
                    break;
                case MSG_HIDE_ERRORMSG:
                    mThisActivity.hideErrorMsg();
                    break;
                case MSG_SHOW_ERRORMSG2:
                    mThisActivity.showErrorMsg((AbstractListItemData) msg.obj);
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

    /**
     * Factory for the title bar, called only when the title is to be shown. Subclasses override it
     * to supply a different ITitleActionBar.
     */
    protected ITitleActionBar createTitleView() {
        return TitleActionBar.CreateTitleBar(this);
    }

    public ITitleActionBar getTitleBar() {
        return mTitleBar;
    }

    public CharSequence getTitleBarText() {
        if (this.mTitleBar != null) {
            return this.mTitleBar.getTitle();
        }
        return null;
    }

    /**
     * Hides the whole container, including any status-bar padding added by setTitleBarColor.
     */
    public void hideTitleBar() {
        if (mCustomTitleViewContainer != null) {
            mCustomTitleViewContainer.setVisibility(View.GONE);
        }
    }

    public void showTitleBar() {
        if (mCustomTitleViewContainer != null) {
            mCustomTitleViewContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (mTitleBar != null) {
            mTitleBar.setTitle(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        if (mTitleBar != null) {
            // Passes getTitle() after super.setTitle, so the bar receives the string resolved from
            // the resource id.
            mTitleBar.setTitle(getTitle());
        }
    }

    @Override
    public void setTitleColor(int textColor) {
        super.setTitleColor(textColor);
        if (mTitleBar != null) {
            mTitleBar.setTitleColor(textColor);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Splits the request code: the low 24 bits are the caller's code and the top byte is the
        // child tag. For example, a child request 5 tagged 3 arrives as 0x03000005, giving ridx=5
        // and idx=3. Untagged codes have a top byte of 0.
        int ridx = requestCode & 0x00ffffff;
        byte idx = (byte) (requestCode >> 24);
        Activity doActivity = null;
        if (mRequestActivitiesMap != null) {
            doActivity = mRequestActivitiesMap.get(Byte.valueOf(idx));
        }
        if (doActivity != null) {
            // The entry is removed before delivery, so each tag answers once. The child's
            // protected onActivityResult is reached through reflection on android.app.Activity
            // with the untagged code.
            mRequestActivitiesMap.remove(Byte.valueOf(idx));
            ReflectHelper.callDeclaredMethod(doActivity, "android.app.Activity", "onActivityResult",
                    new Class[]{int.class, int.class, Intent.class}, new Object[]{Integer.valueOf(ridx), Integer.valueOf(resultCode), data});
        } else {
            super.onActivityResult(ridx, resultCode, data);
        }
        // 分享结果回调
        if (IschoolUtil.shareHandler != null)
            IschoolUtil.shareHandler.doResultIntent(data, this);

        // 处理登陆回调
        if (ridx == 55) {
            // RESULT_OK calls doRefresh; any other result shows the login prompt overlay with the
            // fixed message.
            if (resultCode == Activity.RESULT_OK) {
                doRefresh();
            } else {
                showLoginMsg("\u8be5\u529f\u80fd\u9700\u8981\u767b\u5f55\u540e\u4f7f\u7528");
            }
        }
        // The pending handler is cleared before it is called, so the callback can start a new
        // ensureLoggedUserUsing. Success or failure is decided by the actual login state, not by
        // resultCode.
        if (ridx == REQUEST_CODE_DO_LOGIN && mLoginResultHandler != null && !isFinishing()) {
            final LoginResultHandler callback = mLoginResultHandler;
            mLoginResultHandler = null;
            if (LoginHelper.getInstance(this).isLogged()) {
                callback.onLoggedSuccess();
            } else {
                callback.onLoggedFail();
            }
        }
    }

    /**
     * Compared against the untagged low 24 bits of the returned code.
     */
    private static final int REQUEST_CODE_DO_LOGIN = 8;
    private LoginResultHandler mLoginResultHandler;

    //已登录时直接回调onLoggedSuccess，否则打开登录页，返回后回调onLoggedSuccess或onLoggedFail
    public void ensureLoggedUserUsing(LoginResultHandler handler) {
        if (LoginHelper.getInstance(this).isLogged()) {
            handler.onLoggedSuccess();
        } else {
            ToastManager.showCommonToast(this, "该功能需要登录后才能操作", Toast.LENGTH_SHORT);
            // Only one handler is kept. A second call before the login screen returns replaces the
            // first, and the first is never called.
            mLoginResultHandler = handler;
            startActivityForResult(LoginActivity.getLaunchMeIntent(this, null, null), REQUEST_CODE_DO_LOGIN);
        }
    }

    /**
     * 获取用户正在使用的token
     */
    public TokenInfo getTokenInfo() {
        // Reads the token from the LoginHelper singleton for this context.
        return LoginHelper.getInstance(this).getTokenInfo();
    }

    /**
     * 登录成功的回调，子类按需处理
     */
    public void onLoginSuccess(LoginResponse loginResponse) {
    }

    @Override
    public void startActivityFromChild(Activity child, Intent intent,
                                       int requestCode) {
        // Requests go up to the outermost parent, so only a top-level activity tags and records
        // them. A non-negative code whose top byte is empty gets the next tag. For example, code 5
        // with the previous tag 2 becomes 0x03000005, with the child stored under 3. Other codes
        // pass through untagged.
        Activity parent = getParent();
        if (parent != null) {
            parent.startActivityFromChild(child, intent, requestCode);
        } else {
            if (requestCode >= 0 && (requestCode & 0xff000000) == 0) {
                gActivityRequestId++;
                gActivityRequestId &= 0x7F;
                if (mRequestActivitiesMap == null) {
                    mRequestActivitiesMap = new HashMap<Byte, Activity>();
                }
                mRequestActivitiesMap.put(Byte.valueOf(gActivityRequestId), child);
                requestCode = (requestCode & 0x00ffffff) | (gActivityRequestId << 24);
            }
            // Goes straight to super, so this class's startActivityForResult override and its
            // slide animation are not used for child requests.
            super.startActivityForResult(intent, requestCode);
        }

    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        try {
            if (this == this) {
                super.startActivityForResult(intent, requestCode);
            } else {
                startActivityForResult(intent, requestCode);
            }
            // After launching, the start animation comes from the intent, or the push-left pair
            // when none is given. Any exception, such as no matching activity, is logged and not
            // rethrown.
            int[] anim = ISchoolIntent.getStartAnim(intent);
            if (anim == null) {
                IschoolUtil.animateActivity(this, R.anim.push_left_in,
                        R.anim.push_left_out);
            } else {
                IschoolUtil.animateActivity(this, anim[0], anim[1]);
            }
        } catch (Exception e) {
            AspLog.e(getClass().getSimpleName(), "startActivityForResult exception,reason=" + e);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Activities finished while paused (for example by popOldestFromStack or finishAll) get no
        // exit animation; only a visible activity animates its exit.
        if (!mInPause) {// 如果是退出了，就使用退出动画
            int[] anim = ISchoolIntent.getFinishAnim(getIntent());
            if (anim == null) {
                IschoolUtil.animateActivity(this, R.anim.push_right_in,
                        R.anim.push_right_out);
            } else {
                IschoolUtil.animateActivity(this, anim[0], anim[1]);
            }
        }

    }

    public boolean isInPause() {
        // True only while paused and not finishing.
        return this.mInPause && (!isFinishing());
    }

    @Override
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        // Walks getParent to the outermost activity, so a service connection belongs to the top of
        // the activity group. unbindService walks the same chain, so both calls reach the same
        // activity.
        Activity act = this;
        Activity parent = null;
        while ((parent = act.getParent()) != null) {
            act = parent;
        }
        if ((act == this)) {
            return super.bindService(service, conn, flags);
        } else {
            return act.bindService(service, conn, flags);
        }
    }

    @Override
    public void unbindService(ServiceConnection cn) {
        Activity act = this;
        Activity parent = null;
        while ((parent = act.getParent()) != null) {
            act = parent;
        }
        if (act == this) {
            super.unbindService(cn);
        } else {
            act.unbindService(cn);
        }
    }

    protected View getLoadingIndicatorView() {
        // Throws unless overridden. showLoadingIndicator, hideLoadingIndicator and
        // loadingIndicatorIsShown all call it, so a subclass that uses the loading indicator must
        // override it.
        throw new IllegalStateException("you must implement getLoadingIndicatorView");
    }

    protected View getContentView() {
        // Overlays are added to this view's parent, and this view is hidden while an error or
        // loading overlay is shown. Subclasses return their own content view here.
        return getWindow().getDecorView();
    }

    protected void ensureLoadingIndicatorView() {
        // Throws unless overridden. showLoadingIndicator calls it before every show so the
        // subclass can create or re-add the indicator.
        throw new IllegalStateException("you must implement ensureLoadingIndicatorView");
    }

    public void showLoadingIndicator() {

        // Off the UI thread the call only posts MSG_SHOW_LOADING and returns at once; the real
        // work runs later on the main looper.
        if (!isUIThread()) {
            mHandler.obtainMessage(MSG_SHOW_LOADING).sendToTarget();
            return;
        }

        ensureLoadingIndicatorView();
        View loadingIndicatorView = getLoadingIndicatorView();
        View contentView = getContentView();
        // The content is hidden only when an indicator view exists, so a null indicator leaves the
        // screen unchanged.
        if (loadingIndicatorView != null) {
            loadingIndicatorView.setVisibility(View.VISIBLE);
            if (contentView != null) {
                contentView.setVisibility(View.GONE);
            }
        }

    }

    public void hideLoadingIndicator() {
        if (!isUIThread()) {
            mHandler.obtainMessage(MSG_HIDE_LOADING).sendToTarget();
            return;
        }
        View loadingIndicatorView = getLoadingIndicatorView();
        View contentView = getContentView();
        if (loadingIndicatorView != null) {
            // The indicator is removed from its parent rather than hidden, so
            // ensureLoadingIndicatorView must attach it again before the next show.
            ViewGroup root = (ViewGroup) loadingIndicatorView.getParent();
            root.removeView(loadingIndicatorView);
        }
        if (contentView != null && contentView.getVisibility() != View.VISIBLE) {
            contentView.setVisibility(View.VISIBLE);
        }
    }

    public boolean loadingIndicatorIsShown() {
        View loadingIndicatorView = getLoadingIndicatorView();
        return loadingIndicatorView != null && loadingIndicatorView.getVisibility() == View.VISIBLE;
    }

    public void showLoginMsg(String errorMsg) {
        if (!isUIThread()) {
            mHandler.obtainMessage(MSG_SHOW_LOGINGMSG, errorMsg).sendToTarget();
            return;
        }
        // Login and error overlays share mErrorView, so showing one replaces the other.
        // hideErrorMsg removes whichever is current.
        if (this.mErrorView != null) {
            ViewGroup root = (ViewGroup) mErrorView.getParent();
            if (root != null) {
                root.removeView(mErrorView);
            }
        }
        View newErrorView = ErrorViewBuild.buildLogingView(this, errorMsg);
        View root = getContentView();
        root.setVisibility(View.GONE);
        ((ViewGroup) root.getParent()).addView(newErrorView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mErrorView = newErrorView;
    }

    public void showErrorMsg(String error, int resId, boolean backToPrevious) {
        if (!isUIThread()) {
            mHandler.obtainMessage(MSG_SHOW_ERRORMSG, resId, backToPrevious ? 1 : 0, error).sendToTarget();
            return;
        }

        if (this.mErrorView != null) {
            ViewGroup root = (ViewGroup) mErrorView.getParent();
            if (root != null) {
                root.removeView(mErrorView);
            }
        }
        // resId and backToPrevious are passed to ErrorViewBuild as given.
        View newErrorView = ErrorViewBuild.buildErrorView(this, error, resId, backToPrevious);
        View root = getContentView();
        root.setVisibility(View.GONE);

        ((ViewGroup) root.getParent()).addView(newErrorView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mErrorView = newErrorView;
    }

    public void showErrorMsg(AbstractListItemData errorMsg, FrameLayout.LayoutParams params) {
        if (!isUIThread()) {
            mHandler.obtainMessage(MSG_SHOW_ERRORMSG2, errorMsg).sendToTarget();
            return;
        }

        if (this.mErrorView != null) {
            ViewGroup root = (ViewGroup) mErrorView.getParent();
            if (root != null) {
                root.removeView(mErrorView);
            }
        }
        View root = getContentView();
        root.setVisibility(View.GONE);
        ViewGroup parent = (ViewGroup) root.getParent();
        // The item's own view becomes the overlay, taken from position 0 with no view to reuse.
        mErrorView = errorMsg.getView(0, null);
        // When params is null, a full-size FrameLayout layout is used, the same as the other
        // overlays.
        if (params == null) {
            params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        }
        parent.addView(mErrorView, params);
    }

    public void showErrorMsg(AbstractListItemData errorMsg) {
        showErrorMsg(errorMsg, null);
    }

    public void hideErrorMsg() {
        if (!isUIThread()) {
            mHandler.obtainMessage(MSG_HIDE_ERRORMSG).sendToTarget();
            return;
        }
        // Does nothing when no error or login overlay is present. Otherwise the content becomes
        // visible again and the overlay is removed from the content's parent.
        if (this.mErrorView != null) {
            View contentView = getContentView();
            contentView.setVisibility(View.VISIBLE);
            ViewGroup root = (ViewGroup) contentView.getParent();
            root.removeView(mErrorView);
            mErrorView = null;
        }
    }

    protected View generateMaskView() {
        // The inflated layout must contain a TextView with id loadingmsg, because showMaskView
        // sets its text without a null check.
        return getLayoutInflater().inflate(R.layout.upgrade_test_loading, null);
    }

    public void hideMaskView() {
        if (!isUIThread()) {
            mHandler.obtainMessage(MSG_HIDE_MASK).sendToTarget();
            return;
        }
        // The mask is removed from the content's parent. The content itself was never hidden for a
        // mask, so its visibility is not touched.
        if (mMaskView != null) {
            ViewGroup root = (ViewGroup) getContentView().getParent();
            root.removeView(mMaskView);
            mMaskView = null;
        }
    }

    public void showMaskView(String msg) {
        if (!isUIThread()) {
            mHandler.obtainMessage(MSG_SHOW_MASK, msg).sendToTarget();
            return;
        }

        // A previous mask is removed first, so at most one mask is attached at a time.
        if (this.mMaskView != null) {
            ViewGroup root = (ViewGroup) mMaskView.getParent();
            if (root != null) {
                root.removeView(mMaskView);
            }
        }

        View newLoadingView = generateMaskView();
        TextView top = (TextView) newLoadingView.findViewById(R.id.loadingmsg);
        top.setText(msg);
        // Unlike the error overlays, the mask is laid over the content without hiding it.
        View root = getContentView();
        ((ViewGroup) root.getParent()).addView(newLoadingView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mMaskView = newLoadingView;
    }

    protected void showErrorMsgAndRefresh(String finalErrorMsg, int errorCode) {
        // The refresh variant passes backToPrevious false; the go-back variant below passes true.
        showErrorMsg(finalErrorMsg, errorCode, false);
    }

    protected void hideErrorMsgAndRefresh() {
        hideErrorMsg();
    }

    protected void showErrorMsgAndGoback(String finalErrorMsg, int errorCode) {
        showErrorMsg(finalErrorMsg, errorCode, true);

    }

    protected void hideErrorMsgAndGoback() {
        hideErrorMsg();
    }

    protected Activity getRootActivity() {
        return IschoolUtil.getRootActivity(this);
    }

    public boolean isUIThread() {
        Thread cur_thread = Thread.currentThread();
        // Compares thread ids against the main-looper thread captured in onCreate.
        if ((this.mUiThread.getId()) == (cur_thread.getId())) {
            return true;
        }
        return false;
    }

    private boolean needIncreaseAdj() {
        // Only top-level activities change the process foreground state, because a child's parent
        // already handles its own pause.
        if (this.isChild()) {
            return false;
        }
        return true;
    }

    private void increaseAdj() {
        if (!needIncreaseAdj()) {
            return;
        }
        if (this.mForegroundToken == null) {
            this.mForegroundToken = new Binder();
        }
        // Called on every top-level pause with the same token and this process id.
        IschoolUtil.setProcessForeground(mForegroundToken, android.os.Process.myPid(), true);
    }

    private void restoreAdj() {
        if (!needIncreaseAdj()) {
            return;
        }
    }

    private void pushMeToStack() {
        if (this.isChild()) {
            return;
        }
        // Child activities are never listed. Adding the 11th activity schedules a trim after
        // MAX_DELAY_DELTIME. Removing any pending trim first means a burst of launches within one
        // second produces a single trim.
        synchronized (BaseFrameActivity.class) {
            if (gRunningActivities == null) {
                gRunningActivities = new LinkedList<Activity>();
            }
            gRunningActivities.add(this);
            AspLog.i(TAG, "Activity Manager: push me " + this + ",total=" + gRunningActivities.size());
            // 栈中Activity超过最大数量时，延迟结束最早的Activity
            if (gRunningActivities.size() > MAX_RUNNING_ACTIVITIES) {
                mHandler.removeMessages(MSG_REMOVE_ACTIVITY);
                Message gotMsg = mHandler.obtainMessage(MSG_REMOVE_ACTIVITY);
                mHandler.sendMessageDelayed(gotMsg, MAX_DELAY_DELTIME);
            }
        }
    }

    private void popMeFromStack() {
        if (this.isChild()) {
            return;
        }
        synchronized (BaseFrameActivity.class) {
            if (gRunningActivities != null) {
                gRunningActivities.remove(this);
                AspLog.i(TAG, "Activity Manager: pop me " + this + ",total=" + gRunningActivities.size());
                // When the list empties, any pending trim is cancelled and the list is set to
                // null; the next push creates it again.
                if (gRunningActivities.isEmpty()) {
                    if (mHandler != null) {
                        mHandler.removeMessages(MSG_REMOVE_ACTIVITY);
                    }
                    gRunningActivities = null;
                }
            }
        }
    }

    private void popOldestFromStack() {
        synchronized (BaseFrameActivity.class) {
            if (gRunningActivities == null) {
                return;
            }
            int mMaxCount = gRunningActivities.size();
            if (mMaxCount > MAX_RUNNING_ACTIVITIES) {
                Activity activity = gRunningActivities.get(0);
                // Finds the first activity in indices 0 to 9 that is not a task root. For example,
                // if index 0 is a root and index 1 is not, the loop sets index 1 and stops. If
                // indices 0 to 9 are all roots, index 9 is chosen.
                for (int i = 0; activity.isTaskRoot() && i < MAX_RUNNING_ACTIVITIES; i++) {
                    activity = gRunningActivities.get(i);
                }
                // Removed here, so the victim's own popMeFromStack later finds nothing to remove.
                gRunningActivities.remove(activity);
                AspLog.i(TAG, "Activity Manager: finish oldest Activity=" + this + ",finishing=" + activity.isFinishing());
                if (!activity.isFinishing()) {
                    activity.finish();
                }
                // If the list is still over the limit, another trim is posted at once rather than
                // delayed, until the size is back to MAX_RUNNING_ACTIVITIES.
                if (gRunningActivities.size() > MAX_RUNNING_ACTIVITIES) {
                    mHandler.removeMessages(MSG_REMOVE_ACTIVITY);
                    Message gotMsg = mHandler.obtainMessage(MSG_REMOVE_ACTIVITY);
                    mHandler.sendMessage(gotMsg);
                }
            }
        }
    }

    public static void finishAll() {
        if (gRunningActivities != null) {
            // finish() only requests the finish. Each activity leaves the list later in its own
            // onDestroy, so the list is not changed while this loop walks it.
            for (Activity activity : gRunningActivities) {
                activity.finish();
            }
        }
    }

    public static void backhome() {
        if (gRunningActivities != null) {
            // Finishes and removes activities from the newest down to index 1, keeping the oldest.
            // For example, with four entries, indices 3, 2 and 1 are finished and index 0 stays.
            for (int i = gRunningActivities.size() - 1; i > 0; i--) {
                Activity activity = gRunningActivities.get(i);
                activity.finish();
                gRunningActivities.remove(i);
            }
        }
    }

    protected void onNetworkUnavailable() {

    }

    public void registerActivityObserver(IActivityObserver observer) {
        synchronized (this) {
            if (mActivityObservers == null) {
                mActivityObservers = new ArrayList<IActivityObserver>();
            }
            // Duplicate registrations are ignored, so each observer is notified once per event.
            if (!mActivityObservers.contains(observer)) {
                mActivityObservers.add(observer);
            }
        }
    }

    public void unregisterActivityObserver(IActivityObserver observer) {
        synchronized (this) {
            if (mActivityObservers != null) {
                mActivityObservers.remove(observer);
                // The list is set back to null when empty, so dispatching then does no copying.
                if (mActivityObservers.size() == 0) {
                    mActivityObservers = null;
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void dispatchActivityCreate() {
        // Observers are copied under the lock and called outside it, so a callback may register or
        // unregister observers. An exception from one observer is logged and the rest are still
        // called.
        ArrayList<IActivityObserver> tmpList = null;
        synchronized (this) {
            if (mActivityObservers != null) {
                tmpList = new ArrayList<IActivityObserver>();
                for (IActivityObserver obs : mActivityObservers) {
                    tmpList.add(obs);
                }
            }
        }
        if (tmpList != null) {
            for (IActivityObserver obs : tmpList) {
                try {
                    obs.onActivityCreate(this);
                } catch (Exception ex) {
                    AspLog.w(TAG, "call ActivityObserver.onActivityCreate fail,reason=" + ex);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void dispatchActivityResume() {
        ArrayList<IActivityObserver> tmpList = null;
        synchronized (this) {
            if (mActivityObservers != null) {
                tmpList = new ArrayList<IActivityObserver>();
                for (IActivityObserver obs : mActivityObservers) {
                    tmpList.add(obs);
                }
            }
        }
        if (tmpList != null) {
            for (IActivityObserver obs : tmpList) {
                try {
                    obs.onActivityResume(this);
                } catch (Exception ex) {
                    AspLog.w(TAG, "call ActivityObserver.onActivityResume fail,reason=" + ex);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void dispatchActivityPause() {
        ArrayList<IActivityObserver> tmpList = null;
        synchronized (this) {
            if (mActivityObservers != null) {
                tmpList = new ArrayList<IActivityObserver>();
                for (IActivityObserver obs : mActivityObservers) {
                    tmpList.add(obs);
                }
            }
        }
        if (tmpList != null) {
            for (IActivityObserver obs : tmpList) {
                try {
                    obs.onActivityPause(this);
                } catch (Exception ex) {
                    AspLog.w(TAG, "call ActivityObserver.onActivityPause fail,reason=" + ex);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void dispatchActivityDestroy() {
        ArrayList<IActivityObserver> tmpList = null;
        synchronized (this) {
            if (mActivityObservers != null) {
                tmpList = new ArrayList<IActivityObserver>();
                for (IActivityObserver obs : mActivityObservers) {
                    tmpList.add(obs);
                }
            }
        }
        if (tmpList != null) {
            for (IActivityObserver obs : tmpList) {
                try {
                    obs.onActivityDestroy(this);
                } catch (Exception ex) {
                    AspLog.w(TAG, "call ActivityObserver.onActivityDestroy fail,reason=" + ex);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // 如果是子Activity，不处理，让父Activity来处理
                if (isChild()) {
                    // Returns without calling super, leaving the back key to the parent activity.
                    return false;
                }

                // 第一个activity按两次返回键才退出
                if (isFirstActivity()) {
                    long curTime = System.currentTimeMillis();
                    // The first press, or any press more than 3000 ms after the recorded one,
                    // shows the hint toast and records the time. For example, presses at 10000 and
                    // 12000 exit; presses at 10000 and 14000 toast again.
                    if (curTime - mLastBackPressedTime > FINISH_LIMIT_TIME) {
                        Toast.makeText(this, "\u518d\u6309\u4e00\u6b21\u9000\u51fa", Toast.LENGTH_LONG).show();
                        mLastBackPressedTime = System.currentTimeMillis();
                        return false;
                    }
                    // A second press within the window exits through logout without clearing the
                    // cache.
                    doExit(false);
                    return true;
                }
            }
            return super.onKeyDown(keyCode, event);
        } catch (Exception ex) {
            AspLog.w(TAG, Log.getStackTraceString(ex));
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 判断是否是应用的第一个activity
     *
     * @return
     */
    protected boolean isFirstActivity() {
        // Child activities never count as first, so the double-press rule applies only to
        // top-level screens.
        return !isChild() && isFirstActivity(this);
    }

    public static boolean isFirstActivity(Activity act) {
        // An ACTION_MAIN launch intent counts as first even when the activity is not the task
        // root. Through the overridden isTaskRoot, an intent with asTaskRoot counts too.
        return Intent.ACTION_MAIN.equals(act.getIntent().getAction()) || act.isTaskRoot();
    }

    public void doExit(boolean cleanCache) {
        // The LogoutHelper is obtained for the root activity. Process exit is flagged before
        // doLogout runs, which is called with three empty strings. Without a helper the activity
        // just finishes.
        LogoutHelper helper = LogoutHelper.getInstance(IschoolUtil.getRootActivity(this));
        if (helper != null) {
            helper.setClearCache(cleanCache);
            ExitManager.getDefault().setProcessExit(true);
            helper.doLogout("", "", "");
        } else {
            finish();
        }

    }

    @Override
    public boolean isTaskRoot() {
        // Also true when the intent asks to be treated as task root. That affects the back arrow,
        // cookie sync on resume, isFirstActivity, and which activity popOldestFromStack skips.
        boolean result = super.isTaskRoot();
        if (!result) {
            if (ISchoolIntent.asTaskRoot(getIntent())) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 禁用查询
     */
    @Override
    public boolean onSearchRequested() {
        // Returning false tells the framework the search request was not handled, so no search UI
        // opens.
        return false;
    }

    public static Activity getTopActivity() {
        synchronized (BaseFrameActivity.class) {
            if (gRunningActivities != null) {
                // The most recently pushed top-level activity, or null when none is running. Child
                // activities are never returned.
                return gRunningActivities.peekLast();
            }
            return null;
        }

    }

    public Handler getHandler() {
        // The main-looper handler created in onCreate. It is null before onCreate runs.
        return mHandler;
    }

    public void hideStatusBar() {
        // On API 21 and up the content is laid out behind a transparent status bar; on every level
        // the support action bar is hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(0);
        }
        getSupportActionBar().hide();
    }

    public void showStatusBar() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // The colour is set through reflection to 0x00ffffff, the same default used by
        // setTitleBarColor.
        ReflectHelper.callMethod(getWindow(), "setStatusBarColor", new Class[]{int.class}, new Object[]{0x00ffffff});
    }

    public void enterFullScreen() {
        int flag;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // From API 16 both system bars are hidden, with immersive sticky added from API 19 so
            // a swipe shows them only briefly. Below API 16 only the low-profile and
            // hide-navigation flags are used.
            flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                flag |= View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }
        } else {
            flag = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        View decor = this.getWindow().getDecorView();
        if (decor != null) {
            decor.setSystemUiVisibility(flag);
        }
    }

    public void exitFullScreen() {
        int flag = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // The layout flags are kept so the content stays laid out behind the bars while they
            // become visible again. Below API 16 all flags are cleared.
            flag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
        View decor = this.getWindow().getDecorView();
        if (decor != null) {
            decor.setSystemUiVisibility(flag);
        }
    }

    /**
     * Hook called when the login started with request code 55 returns RESULT_OK; does nothing
     * here.
     */
    public void doRefresh() {
    }

    /**
     * Hook for subclasses; does nothing here.
     */
    public void doRefreshBackground() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is handed to the PermissionsUtils singleton after super, with this activity
        // as context.
        PermissionsUtils
                .getInstance()
                .onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }


    private void recycleAllImageView(){
        if (isChild()) {
			return;
		}

		//Activity最外层的最小容器
		View rootView = getWindow().getDecorView();
		if (!(rootView instanceof ViewGroup)) {
			return;
		}
    }

    /**
     * Share callbacks required by the implemented interface. They do nothing here, and subclasses
     * override them to react.
     */
    @Override
    public void onWbShareSuccess() {

    }

    @Override
    public void onWbShareFail() {

    }

    @Override
    public void onWbShareCancel() {

    }
}
