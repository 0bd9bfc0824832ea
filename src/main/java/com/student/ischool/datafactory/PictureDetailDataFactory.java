/*
 * Builds three photo tabs for one school. Each tab launches the school photo screen with the
 * school id from the launch intent and a category value of 0, 1 or 2.
 */
package com.student.ischool.datafactory;

import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.framework.activity.TabBrowserActivity;
import com.student.ischool.framework.datafactory.TabCreateSpec;
import com.student.ischool.framework.loader.NetRequestGlobal;
import java.util.Arrays;
import java.util.List;

public class PictureDetailDataFactory extends DividerFixTabCeateFactory
{

    private String mSchoolId;
    protected PictureDetailDataFactory(TabBrowserActivity activity)
    {
        super(activity);
        // Read once in the constructor; if the extra is absent, null goes into every tab intent.
        mSchoolId = mCallerActivity.getIntent().getStringExtra(NetRequestGlobal.EXTRA_SCHOOLID);
    }

    @Override
    public List<TabCreateSpec> createTabCreateSpec()
    {
        TabCreateSpec[] tabs = new TabCreateSpec[] {
                new TabCreateSpec("全部", -1, LaunchActivityManager.getLaunchSchoolPhotoIntent(mCallerActivity,mSchoolId,0)),
                new TabCreateSpec("环境教材", -1, LaunchActivityManager.getLaunchSchoolPhotoIntent(mCallerActivity,mSchoolId,1)),
                new TabCreateSpec("教学场景", -1, LaunchActivityManager.getLaunchSchoolPhotoIntent(mCallerActivity,mSchoolId,2)),
        };
        return Arrays.asList(tabs);
    }
}
