package com.student.ischool.framework.json;

import com.student.ischool.errorhandler.UniformErrorResponse;

/**
 * Thrown by JsonObjectReader when the body is a uniform error. It is an
 * errorhandler.UniformErrorException, so parsers declaring either type can let it through.
 */
public class UniformErrorException extends com.student.ischool.errorhandler.UniformErrorException {

	public UniformErrorException(UniformErrorResponse response) {
		super(response);
	}
}
