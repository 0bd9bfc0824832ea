/*
 * Callbacks for a collect or delete action: success gives the new state, and failure gives the old
 * state and a message.
 */
package com.student.ischool.request;

public interface FamilyHandlerListener {

	/**
	 * 操作成功
	 * @param iscollected 操作后的收藏状态
	 */
	void onHandleSuccess(boolean iscollected);
	
	void onHandleFail(boolean oldiscollected, String errormsg);

	void onStarHandle();

}
