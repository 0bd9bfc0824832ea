/*
 * Base for factories that supply extra header and footer views around a pull list for an activity;
 * subclasses return them from getTopView and getBottomView and may keep them in mTopView and
 * mBottomView. The lifecycle hooks are empty by default.
 */
package com.student.ischool.framework.datafactory;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public abstract class AbstractPullListFactory
{
    private String TAG = this.getClass().getSimpleName();
    protected Activity mCallerActivity = null;
    protected View mTopView;
    protected View mBottomView;
    
    protected AbstractPullListFactory(Activity activity)
    {
        mCallerActivity = activity;
    }
   
    public void onActivityCreate(Bundle savedInstanceState)
    {
        
    }
    public void onActivityPause()
    {
        
    }

    public void onActivityResume()
    {
        
    }
    public void onActivityDestroy()
    {
        
    }
    
    public abstract View getTopView();

	public abstract View getBottomView();

}
