/*
 * Fragment factory that shows whichever fragment class the launching intent names: getFragmentName
 * returns that name and getFragment instantiates it by reflection.
 */
package com.student.ischool.framework.datafactory;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.student.ischool.framework.activity.FragmentBrowserActivity;
import com.student.ischool.framework.activity.ISchoolIntent;
import com.student.ischool.framework.fragment.BaseFragment;
import com.student.ischool.framework.util.ReflectHelper;

public class SimpleFragmentCreateFactory extends AbstractFragmentCreateFactory
{

    public SimpleFragmentCreateFactory(FragmentBrowserActivity activity)
    {
        super(activity);
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState)
    {
        // Only hides the loading indicator; the inherited creation hook is not called.
        mCallerActivity.hideLoadingIndicator();
    }

    @Override
    public Fragment getFragment()
    {
        // Uses the no-argument constructor (null parameter types and values); the created object
        // must be a BaseFragment for the cast to succeed.
        return (BaseFragment) ReflectHelper.newInstance(ISchoolIntent
                .getFragmentName(mCallerActivity.getIntent()), null, null);
    }

    @Override
    public String getFragmentName()
    {
        return ISchoolIntent.getFragmentName(mCallerActivity.getIntent());
    }
}
