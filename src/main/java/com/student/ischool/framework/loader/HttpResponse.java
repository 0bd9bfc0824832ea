package com.student.ischool.framework.loader;

/**
 * Status and whole body text of a response, as reported by BodyParser.
 */
public class HttpResponse {

    private final int mStatus;
    private final String mBody;

    public HttpResponse(int status, String body) {
        mStatus = status;
        mBody = body != null ? body : "";
    }

    public int getStatus() {
        return mStatus;
    }

    public String getBodyAsString() {
        return mBody;
    }
}
