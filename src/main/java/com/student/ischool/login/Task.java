/*
 * Base for one step in a TaskManager chain, giving run access to the shared manager and a Context.
 */
package com.student.ischool.login;

import android.content.Context;

/**
 * 每个逻辑业务单元（任务）都继承此类,并实现具体的run方法
 */
public abstract class Task {

	public Task(TaskManager taskmanager, Context context) {
		this.mTaskManager = taskmanager;
		this.mContext = context;
	}

	protected TaskManager mTaskManager;
	protected Context mContext;

	abstract public void run();
}
