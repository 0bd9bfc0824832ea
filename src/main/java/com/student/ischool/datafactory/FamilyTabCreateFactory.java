/*
 * Supplies the two tabs of a tab browser screen. Each tab pairs a label with an intent that is
 * built from the caller activity and launches that tab's content.
 */
package com.student.ischool.datafactory;

import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.framework.activity.TabBrowserActivity;
import com.student.ischool.framework.datafactory.TabCreateSpec;
import java.util.Arrays;
import java.util.List;

public class FamilyTabCreateFactory extends TopBackTabCreateFactory
{
    protected FamilyTabCreateFactory(TabBrowserActivity activity)
    {
        super(activity);
    }

    @Override
    public List<TabCreateSpec> createTabCreateSpec()
    {
        TabCreateSpec[] tabs = new TabCreateSpec[] {
                new TabCreateSpec("社区广场", -1, LaunchActivityManager.getLaunchCommunityIntent(mCallerActivity)),
                new TabCreateSpec("家长会", -1, LaunchActivityManager.getLaunchFamilyIntent(mCallerActivity)),
        };
        // Arrays.asList returns a fixed-size list backed by the array, so callers cannot add or
        // remove tabs from it.
        return Arrays.asList(tabs);
    }
}
