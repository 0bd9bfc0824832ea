/*
 * Turns a server error response into a checked exception, using its message and putting an empty
 * response in place of null so the getters have an object to read.
 */
package com.student.ischool.errorhandler;

//服务器返回统一错误{"errorCode":int,"errorMessage":"..."}时抛出
public class UniformErrorException extends Exception {

    private final UniformErrorResponse mResponse;

    public UniformErrorException(UniformErrorResponse response) {
        super(response != null ? response.errorMessage : null);
        mResponse = response != null ? response : new UniformErrorResponse();
    }

    public UniformErrorResponse getErrorResponse() {
        return mResponse;
    }

    public int getErrorCode() {
        // A missing error code reads as 0.
        return mResponse.errorCode != null ? mResponse.errorCode : 0;
    }

    public String getErrorMessage() {
        return mResponse.errorMessage;
    }
}
