/*
 * A command envelope whose params are a ChooseImageCmd, with JSCmdInfo's callback.
 */
package com.student.ischool.framework.model;

public class ChooseImageCmdInfo extends JSCmdInfo<ChooseImageCmd> {
}
