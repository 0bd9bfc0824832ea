/*
 * Base for secondary tab screens that use pktab_bar_layout and a back button in place of the
 * activity's title bar. Subclasses get the layout choice and the back handling without writing it
 * themselves.
 */
package com.student.ischool.datafactory;

import android.os.Bundle;
import android.view.View;

import com.student.ischool.R;
import com.student.ischool.framework.activity.MMIntent;
import com.student.ischool.framework.activity.TabBrowserActivity;
import com.student.ischool.framework.datafactory.SecondaryTabCreateFactory;

public abstract class TopBackTabCreateFactory extends SecondaryTabCreateFactory {
    protected TopBackTabCreateFactory(TabBrowserActivity activity)
    {
        super(activity);        
        // The tab host lays out the intent's layout before onActivityCreate runs.
        MMIntent.setLayoutID(mCallerActivity.getIntent(), R.layout.pktab_bar_layout);
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        mCallerActivity.hideTitleBar();
		// R.id.back must be in pktab_bar_layout, otherwise findViewById returns null here.
		mCallerActivity.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCallerActivity.finish();
			}
		});
    }
}
