/*
 * Runs a list of tasks one at a time and gives them a shared key-value map; a task calls
 * startNextTask to hand over, or response to notify the single registered listener. The index
 * moves forward before a task runs, so a task that calls startNextTask inside run passes control
 * on directly.
 */
package com.student.ischool.login;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 类作用： 主要负责管理一系列的任务的执行，loginManager 中的每个action 都对应着一种TaskManager
 * <p>
 * 总体思想： 把每个逻辑业务单元做成一个任务组件（Task）,然后把这些任务组件插入到队列中。TaskManager
 * 管理需要哪些任务组件以及任务执行的顺序,具体的某个任务的实现是在任务组件中完成(即继承Task类实现run方法).
 * 这样可以将各个独立的业务逻辑模块和流程控制模块分开，以便实现业务逻辑和流程控制的解耦<br/>
 */
public class TaskManager {

	public List<Task> mMyTask = new ArrayList<Task>();

	private int mTaskCount;

	private int mCurrentTaskIndex = 0;

	private HashMap<String, Object> mActionData = new HashMap<String, Object>();

	/**
	 * 所有任务执行完后是否清空缓存的任务数据和任务组件
	 */
	public boolean autoclear = true;

	/**
	 * 插入一个任务组件
	 * 
	 * @param task
	 */
	public void commitTask(Task task) {
		mMyTask.add(task);
		mTaskCount = mMyTask.size();
	}

	/**
	 * 注册任务组件
	 * 
	 * @param tasks
	 */
	public void registerTask(Task[] tasks) {
		for (Task task : tasks) {
			commitTask(task);
		}
	}
	
	
	/**
	 * 逐个执行任务组件的run方法
	 */
	public void startNextTask() {
		if (haveNextTask()) {
			Task task = mMyTask.get(mCurrentTaskIndex);
			// Advancing first means getPreTask returns the running task: after the first call the
			// index is 1 and it returns task 0.
			mCurrentTaskIndex ++; 
			task.run();
		} else {
			// The index is not reset here, so reusing the manager after an automatic clear needs
			// clear or reset before new tasks can run.
			if (autoclear) {
				mActionData.clear();
				mMyTask.clear();
			}
		}
	}

	public int getTaskCount() {
		mTaskCount = mMyTask.size();
		return mTaskCount;
	}

	private boolean haveNextTask() {
		return mCurrentTaskIndex < getTaskCount();
	}

	private boolean havePreTask() {
		return mCurrentTaskIndex > 0;
	}

	/**
	 * 
	 * @return 上一个任务组件
	 */
	public Task getPreTask() {
		if (havePreTask()) {
			return mMyTask.get(mCurrentTaskIndex - 1);
		}
		return null;
	}

	/**
	 * 设置任务执行后的响应
	 */
	private ActionResponse mActionResponse;

	public void setActionResponse(ActionResponse actionResponse) {
		this.mActionResponse = actionResponse;
	}
	

	/**
	 * 任务执行后的响应接口
	 */
	public interface ActionResponse {
		public void response();
	}

	public Object getObject(String key) {
		return mActionData.get(key);
	}

	public void putObject(String key, Object object) {
		mActionData.remove(key);
		mActionData.put(key, object);
	}

	public void response() {
		if (mActionResponse != null) {
			mActionResponse.response();
		}
	}

	public void clear() {
		mMyTask.clear();
		mCurrentTaskIndex = 0;
		mActionData.clear();
		mTaskCount = 0;
	}

	/**
	 * Keeps the registered tasks but rewinds the index and drops the shared data, so the same
	 * chain can run again.
	 */
	public void reset() {
		mActionData.clear();
		mCurrentTaskIndex = 0;
	}
}
