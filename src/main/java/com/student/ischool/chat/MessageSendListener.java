/*
 * Callbacks for the start, success and failure of sending a message.
 */
package com.student.ischool.chat;

public interface MessageSendListener {
    /** 消息开始发送 */
    public void onSending();
    /** 消息发送成功 */
    public void onSendSuccess();
    /** 消息发送失败 */
    public void onSendFail();
}
