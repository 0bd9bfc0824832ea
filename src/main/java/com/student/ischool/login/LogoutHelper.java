/*
 * Tears down the app's activities on logout and runs the follow-up cleanup once. finishActivity
 * finishes every framework activity and starts a watchdog thread. onActivityDestroy is called
 * either from outside or by that watchdog after one second. Under a once-only flag it stops Glide,
 * optionally clears the cache, cancels pending loads when the exit manager allows the process to
 * exit, and dispatches the destroy event. Both paths share the flag and the watchdog reference
 * under the instance's monitor.
 */
package com.student.ischool.login;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.student.ischool.framework.activity.BaseFrameActivity;
import com.student.ischool.framework.loader.UrlLoader;
import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.ExitManager;
import com.student.ischool.framework.util.IschoolUtil;

public class LogoutHelper
{
    private static final String TAG = "LogoutHelper";

    public static final int CMCC_LOGOUT_ACTIVITY_CODE = 87654;

    private Activity mActivity;
    private boolean mClearCache;
    private static LogoutHelper mInstance = null;

    private boolean mActivityInDestroy;
    private Thread mWaitDestroyThread;

    private LogoutHelper(Activity activity)
    {
        this.mActivity = activity;
        mWaitDestroyThread = null;
        mClearCache = false;
        mActivityInDestroy = false;
    }

    /**
     * Keeps one instance per activity: asking with a different activity replaces the stored
     * instance, so its flags and watchdog start fresh.
     */
    public static LogoutHelper getInstance(Activity activity)
    {
        if (mInstance != null)
        {
            if (mInstance.mActivity != activity)
            {
                mInstance = new LogoutHelper(activity);
            }
        }
        else
        {
            mInstance = new LogoutHelper(activity);
        }

        return mInstance;
    }


    /**
     * The message and code arguments are not used; logout reduces to finishing the activities.
     */
    public void doLogout(String message, String cmccCode, String cmccNotice)
    {

        finishActivity();


    }

    public void finishActivity()
    {
        BaseFrameActivity.finishAll();

        synchronized (LogoutHelper.this)
        {
            // Runs the destroy handling itself if the activity has not been destroyed within a second
            mWaitDestroyThread = new Thread()
            {
                public void run()
                {
                    try
                    {
                        // An interrupt during this sleep lands in the catch below and is only
                        // logged, so the watchdog then does nothing.
                        sleep(1000);
                        synchronized (LogoutHelper.this)
                        {
                            if (!mActivityInDestroy)
                            {
                                if (!interrupted())
                                {
                                    // Cleared first so that onActivityDestroy does not interrupt
                                    // the thread running it; the monitor is reentrant, so the
                                    // nested synchronized block in onActivityDestroy does not
                                    // block.
                                    mWaitDestroyThread = null;
                                    onActivityDestroy();
                                }
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        AspLog.w(TAG, "Thread exit reason=" + Log.getStackTraceString(e));
                    }
                }
            };

            mWaitDestroyThread.start();
        }
    }

    public static void doCleanup(Context context)
    {
    }

    public static void clearCache(Context context)
    {
    }

    public void setClearCache(boolean clearCache)
    {
        mClearCache = clearCache;
    }

    public void onActivityDestroy()
    {
        AspLog.w(TAG, "onActivityDestroy ... mClearCache=" + mClearCache);

        synchronized (LogoutHelper.this) {
            // Whichever of the external call and the watchdog arrives first does the cleanup; a
            // later caller finds the flag set and returns here.
            if (mActivityInDestroy)
            {
                return;
            }
            else
            {
                mActivityInDestroy = true;
                if (mWaitDestroyThread != null)
                {
                    mWaitDestroyThread.interrupt();
                }
            }
        }

        // Glide's destroy is passed to the util's work queue rather than run inline.
        IschoolUtil.queueWork(new Runnable()
        {
            @Override
            public void run()
            {
                Glide.with(mActivity).onDestroy();
            }
        }, true);

        if (mClearCache)
        {
            clearCache(mActivity);
        }

        if (ExitManager.getDefault().processCanExit())
        {
            UrlLoader.getInstance(mActivity).cancelAll();

            AspLog.w(TAG, "After stop loginService");
            AspLog.w(TAG, "MM Process exit ok");
        }

        ExitManager.getDefault().dispatchOnDestroy(mActivity);
    }

}
