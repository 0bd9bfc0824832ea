/*
 * Opens a web page in the fragment browser: getLaunchMeIntent builds an intent naming this factory
 * and carrying the page url, and getFragment later reads that url back from the caller activity's
 * intent to build the web fragment.
 */
package com.student.ischool.framework.datafactory;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.student.ischool.framework.activity.FragmentBrowserActivity;
import com.student.ischool.framework.activity.ISchoolIntent;
import com.student.ischool.framework.fragment.BrowserWapFragment;

public class BrowserCustomCreateFactory extends AbstractFragmentCreateFactory
{
    public static ISchoolIntent getLaunchMeIntent(Context ctx,
            String contentUrl)
    {
        
        // The browser intent is tagged with this factory's class name, and the content url is
        // added to it afterwards.
        ISchoolIntent intent = FragmentBrowserActivity.getLaunchMeIntent(ctx,
                BrowserCustomCreateFactory.class.getName());
        intent.setContentUrl(contentUrl);
        return intent;
    }
    

    public BrowserCustomCreateFactory(FragmentBrowserActivity activity)
    {
        super(activity);
    }


    @Override
    public Fragment getFragment()
    {
        // Reads back the url that getLaunchMeIntent stored in the launching intent.
        String url = ISchoolIntent.getContentUrl(mCallerActivity.getIntent());
        return BrowserWapFragment.getLaunchMeIntent(mCallerActivity, url, null);
    }

    @Override
    public String getFragmentName()
    {
        return BrowserWapFragment.class.getName();
    }

}
