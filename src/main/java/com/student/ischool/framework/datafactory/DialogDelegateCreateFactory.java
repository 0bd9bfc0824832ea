/*
 * Hosts a dialog-style screen inside the custom browser activity by delegating to an
 * AbstractDialogFactory whose class name arrives in the launching intent. onActivityCreate builds
 * the delegate by reflection, sets the content view it asks for, or a transparent full-window view
 * when it asks for none, and then lets the delegate initialize. The lifecycle, key, result and
 * login callbacks overridden here forward to the delegate when one exists: lifecycle and result
 * callbacks call super first, key callbacks fall back to super only without a delegate, and login
 * callbacks skip super entirely.
 */
package com.student.ischool.framework.datafactory;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.student.ischool.framework.activity.CustomBrowserActivty;
import com.student.ischool.framework.activity.ISchoolIntent;
import com.student.ischool.framework.util.ReflectHelper;
import com.student.ischool.login.LoginResponse;

public class DialogDelegateCreateFactory extends AbstractCustomCreateFactory
{
    /**
     * Created in onActivityCreate; the forwarding methods check it for null before each call.
     */
    private AbstractDialogFactory mDialogFactory;

    public DialogDelegateCreateFactory(CustomBrowserActivty activty)
    {
        super(activty);
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState)
    {

        Intent intent = mCallerActivity.getIntent();
        // The class named by the intent's fragment name must have a constructor taking a
        // CustomBrowserActivty; it receives the caller activity.
        mDialogFactory = (AbstractDialogFactory) ReflectHelper.newInstance(
                ISchoolIntent.getFragmentName(intent),
                new Class[] { CustomBrowserActivty.class },
                new Object[] { mCallerActivity });
        View mRootView = new View(mCallerActivity);
        mRootView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mRootView.setBackgroundResource(android.R.color.transparent);
        // A content view id of 0 means the delegate supplies no layout: the window alpha is set to
        // 0, its background becomes a transparent drawable, and the empty full-size view is used
        // as content, so the activity window itself is invisible.
        if (getContentViewId() == 0)
        {
            Window win = mCallerActivity.getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            winParams.alpha = 0f;
            win.setAttributes(winParams);
            win.setBackgroundDrawable(new ColorDrawable(0));
            mCallerActivity.setContentView(mRootView);
        }
        else
        {
            mCallerActivity.setContentView(getContentViewId());
        }
        // Runs after setContentView, so the content view is already in place when the delegate
        // sets itself up.
        if (null != mDialogFactory)
            mDialogFactory.onActivityCreate(savedInstanceState);
    }
    
    
    @Override
    public void onActivityDestroy()
    {
        super.onActivityDestroy();
        if (null != mDialogFactory)
        {
            mDialogFactory.onActivityDestroy();
        }
    }

    @Override
    public void onActivityResume()
    {
        super.onActivityResume();
        if (null != mDialogFactory)
        {
            mDialogFactory.onActivityResume();
        }
    }

    @Override
    public void onActivityPause()
    {
        super.onActivityPause();
        if (null != mDialogFactory)
        {
            mDialogFactory.onActivityPause();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (null == mDialogFactory)
        {
            return super.onKeyDown(keyCode, event);
        }
        // With a delegate, its answer replaces the inherited handling entirely.
        return mDialogFactory.onKeyDown(keyCode, event);
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if (null == mDialogFactory)
        {
            return super.onKeyUp(keyCode, event);
        }
        return mDialogFactory.onKeyUp(keyCode, event);
    }

    /**
     * Asks the delegate for its layout id; onActivityCreate calls this after the delegate has been
     * created.
     */
    protected int getContentViewId()
    {
        return mDialogFactory.getContentViewId();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (null != mDialogFactory)
        {
            mDialogFactory.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onStartLogin()
    {

        // Login and logout events go only to the delegate; the inherited handlers are not called.
        if (null != mDialogFactory)
        {
            mDialogFactory.onStartLogin();
        }
    }

    @Override
    public void onLoginSuccess(LoginResponse response)
    {

        if (null != mDialogFactory)
        {
            mDialogFactory.onLoginSuccess(response);
        }
    }

    @Override
    public void onLoginFail(String msg)
    {

        if (null != mDialogFactory)
        {
            mDialogFactory.onLoginFail(msg);
        }

    }

    @Override
    public void onStartLogout()
    {

        if (null != mDialogFactory)
        {
            mDialogFactory.onStartLogout();

        }
    }

    @Override
    public void onLogoutSuccess()
    {

        if (null != mDialogFactory)
        {
            mDialogFactory.onLogoutSuccess();
        }

    }

    @Override
    public void onLogoutFail(String msg)
    {
        if (null != mDialogFactory)
        {
            mDialogFactory.onLogoutFail(msg);
        }
    }

   
}
