/*
 * Supplies a CustomBrowserFragment set up with HelloWordCreateFactory's class name, so the button
 * page appears inside a fragment; getFragmentName returns that same class name.
 */
package com.student.ischool.datafactory;

import android.support.v4.app.Fragment;

import com.student.ischool.framework.activity.FragmentBrowserActivity;
import com.student.ischool.framework.datafactory.AbstractFragmentCreateFactory;
import com.student.ischool.framework.fragment.CustomBrowserFragment;

public class HelloWordFragmentCreateFactory extends AbstractFragmentCreateFactory {
    public HelloWordFragmentCreateFactory(FragmentBrowserActivity activity) {
        super(activity);
    }

    @Override
    public Fragment getFragment() {
        return CustomBrowserFragment.getLaunchMeIntent(mCallerActivity,HelloWordCreateFactory.class.getName());
    }

    @Override
    public String getFragmentName() {
        return HelloWordCreateFactory.class.getName();
    }
}
