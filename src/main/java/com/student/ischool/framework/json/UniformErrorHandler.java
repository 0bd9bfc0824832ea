/*
 * Callback that receives a request URL and the parsed error response for it.
 */
package com.student.ischool.framework.json;

public interface UniformErrorHandler {

	void handle(String requrl, UniformErrorResponse error);
}
