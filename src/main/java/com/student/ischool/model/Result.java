/*
 * Base response whose hasError is true for any status other than STATUS_SUCCESS, including the
 * unset default of -1.
 */
package com.student.ischool.model;

public class Result {
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_FAIL = 1;
    public int status = -1;
    public String errorDescription;

    public boolean hasError() {
        return (this.status != STATUS_SUCCESS);
    }
}
