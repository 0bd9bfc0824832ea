/*
 * Tracks which contexts of the app are alive so that the process can end when the last one goes.
 * Each activity is stored as the root activity returned by IschoolUtil.getRootActivity, at most
 * once, in one list that the create and destroy callbacks edit under the instance lock. When a
 * HomeActivity is destroyed or finished, the SplashActivity tied to it through the id in its
 * intent is finished too. When no activity is left, LogoutHelper.doCleanup runs, and
 * System.exit(0) follows an empty list only after setProcessExit(true) has armed it; exit()
 * instead finishes every stored activity and exits at once.
 */
package com.student.ischool.framework.util;

import android.app.Activity;
import android.content.Context;

import com.student.ischool.activity.HomeActivity;
import com.student.ischool.activity.SplashActivity;
import com.student.ischool.framework.activity.ISchoolIntent;
import com.student.ischool.login.LogoutHelper;

import java.util.ArrayList;
import java.util.List;

public class ExitManager
{
    private static final String TAG = "ExitManager";
    
    /**
     * Created lazily by getDefault under the class lock, so every caller shares one list and one
     * exit flag.
     */
    private static ExitManager sInstance;
    
    /**
     * Live contexts, with activities stored as their roots; an entry is added by dispatchOnCreate
     * and removed by dispatchOnDestroy.
     */
    private List<Context> mActiveContexts = null;
    /**
     * Armed by setProcessExit; dispatchOnDestroy clears it just before calling System.exit, so one
     * arming gives at most one exit.
     */
    private boolean mProcessCanExit = false;
    
    private ExitManager()
    {
        super();
        this.mActiveContexts = new ArrayList<Context>();
    }
    
    public static ExitManager getDefault()
    {
        synchronized (ExitManager.class)
        {
            if (sInstance == null)
            {
                sInstance = new ExitManager();
            }
            return sInstance;
        }
    }
    
    public void dispatchOnCreate(Context ctx)
    {
        synchronized (this)
        {
            try
            {
                String ctxName = "" + ctx.getClass().getName();
                AspLog.v(TAG, "dispatchOnCreate=" + ctxName);
                
                if (ctx instanceof Activity)
                {
                    // Create and destroy both map to the root; only the root's own destroy removes
                    // the entry.
                    ctx = IschoolUtil.getRootActivity((Activity) ctx);
                }
                
                // A child created after its root maps to the same entry, so this check keeps one
                // entry per root.
                if ((!this.mActiveContexts.contains(ctx)))
                {
                    this.mActiveContexts.add(ctx);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    
    public void dispatchOnDestroy(Context ctx)
    {
        boolean canExit = false;
        synchronized (this)
        {
            try
            {
                String ctxName = "" + ctx.getClass().getName();
                AspLog.v(TAG, "dispatchOnDestroy=" + ctxName);
                
                // A child activity shares its root's entry, which stays until the root itself goes.
                boolean isRoot = !(ctx instanceof Activity) || ((Activity) ctx).getParent() == null;
                // isRoot is taken from the context as passed, because after the line below it
                // would test the root instead of the activity being destroyed.
                if (ctx instanceof Activity)
                {
                    ctx = IschoolUtil.getRootActivity((Activity) ctx);
                }
                
                if (isRoot)
                {
                    this.mActiveContexts.remove(ctx);
                }
                // The test is made on the root, so destroying a child whose root is a HomeActivity
                // also finishes the matching splash.
                if (ctx instanceof HomeActivity)
                {
                    // 如果当前销毁的是HomeActivity，需要寻找销毁另外一个Splash Activity (启动此Activity的根Activity)
                    long homeAcitvityId = ISchoolIntent.getRelActivityId(((Activity) ctx).getIntent());
                    Activity splashActivity = getRelativeRootActivity(homeAcitvityId);
                    
                    if (splashActivity != null && !splashActivity.isFinishing())
                    {
                        splashActivity.finish();
                    }
                }
                
                // canExit is decided inside the lock; any context still in the list, Activity or
                // not, keeps it false.
                if (this.mActiveContexts.size() == 0)
                {
                    canExit = true;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        
        // Counts only Activity entries, so cleanup can run while non-Activity contexts still keep
        // canExit false; ctx is the root here when an activity was passed.
        if (getActivityCount() == 0)
        {
            LogoutHelper.doCleanup(ctx);
        }
        
        AspLog.v(TAG, "dispatchOnDestroy canexit=" + canExit + ",activecount=" + mActiveContexts.size() + ",lives={"
                + (canExit ? "none" : this.getActiveContexts()) + "}");
        
        // An empty list alone does not end the process unless setProcessExit(true) was called
        // first.
        if (canExit && this.mProcessCanExit)
        {
            this.mProcessCanExit = false;
            AspLog.i(TAG, "call System.exit(0) immediately.");
            System.exit(0);
        }
    }
    
    /**
     * Searches in two passes: first for a SplashActivity whose own related id equals
     * homeActivityId and is not -1, then for any SplashActivity, else it returns null. Example:
     * home id 7, with splashes holding 3 and 7, returns the one holding 7; a home id of -1 never
     * matches the first pass, so the first SplashActivity in the list is returned.
     */
    private Activity getRelativeRootActivity(long homeActivityId)
    {
        synchronized (this)
        {
            // 优先查找启动HomeActivity的当前Activity
            for (Context context : mActiveContexts)
            {
                if (context instanceof SplashActivity)
                {
                    long technologyPerformanceId = ISchoolIntent.getRelActivityId(((Activity) context).getIntent());
                    if ((homeActivityId != technologyPerformanceId) || (technologyPerformanceId == -1))
                    {
                        continue;
                    }
                    else
                    {
                        return (Activity) context;
                    }
                }
            }
            // 次优先查找任意的SplashActivity.
            for (Context context : mActiveContexts)
            {
                if (context instanceof SplashActivity)
                {
                    return (Activity) context;
                }
            }
            
            return null;
        }
    }
    
    /**
     * Same splash lookup as in dispatchOnDestroy, but the list is left unchanged, so the splash
     * can be finished as soon as HomeActivity starts finishing.
     */
    public void dispatchOnFinish(Context ctx)
    {
        if (ctx instanceof HomeActivity)
        {
            long homeAcitvityId = ISchoolIntent.getRelActivityId(((Activity) ctx).getIntent());
            Activity splashActivity = getRelativeRootActivity(homeAcitvityId);
            
            if (splashActivity != null && !splashActivity.isFinishing())
            {
                splashActivity.finish();
            }
        }
    }
    
    /**
     * Builds the log text of simple class names joined by commas, for example
     * "SplashActivity,HomeActivity", under the same lock as the list edits.
     */
    private String getActiveContexts()
    {
        StringBuilder ba = new StringBuilder();
        synchronized (this)
        {
            for (Context ctx : this.mActiveContexts)
            {
                if (ba.length() > 0)
                {
                    ba.append(',');
                }
                ba.append(ctx.getClass().getSimpleName());
            }
        }
        return ba.toString();
    }
    
    public void setProcessExit(boolean processCanExit)
    {
        this.mProcessCanExit = processCanExit;
    }
    
    public boolean processCanExit()
    {
        return this.mProcessCanExit;
    }
    
    /**
     * Only Activity entries are counted; other contexts in the list are ignored.
     */
    private int getActivityCount()
    {
        int activityCount = 0;
        for (Context context : mActiveContexts)
        {
            if (context instanceof Activity)
            {
                activityCount++;
            }
        }
        return activityCount;
    }
    
    // 主动退出程序
    public void exit()
    {
        // Finishes every stored Activity and exits whether or not setProcessExit was called.
        for (Context ctx : mActiveContexts)
        {
            if (ctx instanceof Activity)
            {
                ((Activity) ctx).finish();
            }
        }
        
        System.exit(0);
    }
}
