/*
 * Tracks the app's live contexts in one shared list so that the process can end once the last of
 * them is gone. Components report creation and destruction through dispatchOnCreate and
 * dispatchOnDestroy. Each activity is stored as its root activity, and any other context is stored
 * as itself. When a destroy leaves no activity entries, LogoutHelper.doCleanup runs. When the list
 * is empty and setProcessExit(true) was called beforehand, System.exit(0) ends the process.
 */
package com.student.ischool.utils;

import android.app.Activity;
import android.content.Context;

import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.AspireUtils;
import com.student.ischool.login.LogoutHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * This class manage exit APP, when all contexts are destroyed and process exit
 * is allowed, system exit.
 */
public class ExitManager {
    private static final String TAG = "ExitManager";
    /**
     * Lazily created under the class lock in getDefault, so every caller shares the same instance
     * and list.
     */
    private static ExitManager sInstance = null;
    /**
     * Holds no duplicates, and is guarded by this instance's lock in the dispatch methods and in
     * getActiveContexts.
     */
    private List<Context> mActiveContexts = null;

    private ExitManager() {
        mActiveContexts = new ArrayList<Context>();
    }

    public static ExitManager getDefault() {
        synchronized (ExitManager.class) {
            if (sInstance == null) {
                sInstance = new ExitManager();
            }
            return sInstance;
        }
    }

    public void dispatchOnCreate(Context context) {
        synchronized (this) {
            try {
                String clsname = "" + context.getClass().getName();
                AspLog.v(TAG, "dispatchOnCreate=" + clsname);
                // Activities are stored as their root activity, so a child activity and its root
                // share one entry. dispatchOnDestroy removes it when the root itself is destroyed.
                if(context instanceof Activity){
                    context = AspireUtils.getRootActivity((Activity)context);
                }
                // Repeated create calls for the same context add nothing, so a single destroy of
                // that context removes it.
                if (!mActiveContexts.contains(context)) {
                    mActiveContexts.add(context);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void dispatchOnDestroy(Context context) {
        // Stays false if the locked block throws, so a failure there never leads to exit.
        boolean canexit = false;
        synchronized (this) {
            try {
                String clsname = "" + context.getClass().getName();
                AspLog.v(TAG, "dispatchOnDestroy=" + clsname);
                // A child activity shares its root's entry, which stays until the root itself goes.
                boolean isroot = !(context instanceof Activity) || ((Activity)context).getParent() == null;
                if(context instanceof Activity){
                    context = AspireUtils.getRootActivity((Activity)context);
                }
               
                if (isroot) {
                    mActiveContexts.remove(context);
                }
                // Exit is only possible when nothing at all is left, including contexts that are
                // not activities.
                if (mActiveContexts.size() == 0) {
                    canexit = true;
                }
                else {
                    canexit = false;
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Counts only Activity entries, so cleanup can run while other contexts remain. When an
        // activity was passed in, context here is already its root activity.
        if(getActivityCount() == 0){
            LogoutHelper.doCleanup(context);
        }
        AspLog.v(TAG, "dispatchOnDestroy canexit=" + canexit + ",activecount=" + mActiveContexts.size() + ",lives={"
                + (canexit ? "none" : getActiveContexts()) + "}");
        if (canexit&&mProcessCanExit) {
            mProcessCanExit = false;
            AspLog.i(TAG, "call System.exit(0) immediately.");
            System.exit(0);
        }
    }

    private String getActiveContexts() {
        StringBuilder sb = new StringBuilder();
        synchronized (this) {
            for (Context c : mActiveContexts) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(c.getClass().getSimpleName());
            }
        }
        return sb.toString();
    }

    private boolean mProcessCanExit = false;

    public void setProcessExit(boolean canExit) {
        mProcessCanExit = canExit;
    }

    public boolean processCanExit() {
        return mProcessCanExit;
    }
    
    /**
     * Example: a list holding one activity and one non-activity context gives 1.
     */
    private int getActivityCount(){
        int count = 0;
        for (Context c : mActiveContexts) {
            if (c instanceof Activity){
                count++;
            }
        }
        return count;
    }
}
