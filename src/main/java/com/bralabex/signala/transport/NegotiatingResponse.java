/*
 * Data object that adds a connection id and negotiate version to Result.
 */
package com.bralabex.signala.transport;

import com.student.ischool.model.Result;

public class NegotiatingResponse  extends Result {
    public String connectionId;
    public String negotiateVersion;
}
