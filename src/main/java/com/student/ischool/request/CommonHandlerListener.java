/*
 * Callbacks for one request's lifecycle: start, parsed result, then success or failure.
 */
package com.student.ischool.request;

import com.student.ischool.model.Result;

public interface CommonHandlerListener {
    void onHandleSuccess();

    void onHandleFail(String errorMsg);

    void onStarHandle();

    void onHandlerContent(Result pResult);
}
