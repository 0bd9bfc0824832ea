/*
 * A command envelope whose params are a WeiKeMessage, with JSCmdInfo's callback.
 */
package com.student.ischool.framework.model;

import com.student.ischool.socket.model.WeiKeMessage;

public class LectureMessageCmdInfo extends JSCmdInfo<WeiKeMessage> {
}
