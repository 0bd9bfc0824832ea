/*
 * A command envelope whose params are a PlayVoiceCmd, with JSCmdInfo's callback.
 */
package com.student.ischool.framework.model;

public class PlayVoiceCmdInfo extends JSCmdInfo<PlayVoiceCmd> {
}
