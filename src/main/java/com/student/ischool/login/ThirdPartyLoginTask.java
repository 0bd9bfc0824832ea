/*
 * A task whose run does nothing, so the chain neither advances nor reports when it runs.
 */
package com.student.ischool.login;

import android.content.Context;

public class ThirdPartyLoginTask  extends Task{

	public ThirdPartyLoginTask(TaskManager taskmanager, Context context) {
		super(taskmanager, context);
	}

	@Override
	public void run() {
	}

}
