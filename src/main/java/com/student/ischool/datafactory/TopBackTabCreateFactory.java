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
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        // The layout ID is written into the launch intent before the base onActivityCreate runs,
        // so it is already there when that call starts.
        MMIntent.setLayoutID(mCallerActivity.getIntent(), R.layout.pktab_bar_layout);
        super.onActivityCreate(savedInstanceState);
        // The built-in title bar is hidden. The layout's own back view closes the screen.
        mCallerActivity.hideTitleBar();
		mCallerActivity.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCallerActivity.finish();
			}
		});
    }
}
