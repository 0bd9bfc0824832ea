/*
 * A generic command envelope: a callback string plus parameters of type T, with public fields
 * filled directly.
 */
package com.student.ischool.framework.model;

public class JSCmdInfo<T> {
	public String callback;
	public T params;
}
