/*
 * Fills its host fragment with the activity_main layout and handles its two buttons: btn1 opens a
 * FragmentBrowserActivity named by HelloWordFragmentCreateFactory, and btn opens a browser page at
 * a fixed portal address. Both buttons get their click listener in onActivityPostCreate, so clicks
 * only reach onClick after it has run.
 */
package com.student.ischool.datafactory;

import android.os.Bundle;
import android.view.View;

import com.student.ischool.R;
import com.student.ischool.framework.activity.CustomBrowserActivty;
import com.student.ischool.framework.activity.FragmentBrowserActivity;
import com.student.ischool.framework.activity.ISchoolIntent;
import com.student.ischool.framework.datafactory.AbstractCustomCreateFactory;
import com.student.ischool.framework.datafactory.BrowserCustomCreateFactory;
import com.student.ischool.framework.fragment.CustomBrowserFragment;

public class HelloWordCreateFactory extends AbstractCustomCreateFactory implements View.OnClickListener {

    public HelloWordCreateFactory(CustomBrowserActivty activity) {
        super(activity);
    }

    protected HelloWordCreateFactory(CustomBrowserFragment fragment) {
        super(fragment);
    }

    @Override
    public void onActivityPostCreate(Bundle savedInstanceState) {
        super.onActivityPostCreate(savedInstanceState);
        mCallerFragment.setContentView(R.layout.activity_main);
        mCallerFragment.findViewById(R.id.btn1).setOnClickListener(this);
        mCallerFragment.findViewById(R.id.btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (R.id.btn1 == v.getId()) {
            // The factory is passed by class name, and HelloWordFragmentCreateFactory in turn
            // hosts this factory inside a CustomBrowserFragment.
            ISchoolIntent it = FragmentBrowserActivity.getLaunchMeIntent(mCallerFragment.getContext(), HelloWordFragmentCreateFactory.class.getName());
            mCallerFragment.startActivity(it);
        } else if (R.id.btn == v.getId()) {
            ISchoolIntent it = BrowserCustomCreateFactory.getLaunchMeIntent(mCallerFragment.getContext(), "https://m.school-portal.example");
            mCallerFragment.startActivity(it);
        }
    }
}
