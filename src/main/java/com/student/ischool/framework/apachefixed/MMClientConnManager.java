/*
 * Connection manager built on Apache HttpClient's thread-safe pooling manager that supplies its
 * own connection operator, so the pooled connections come from this package's logging operator and
 * connection types.
 */
package com.student.ischool.framework.apachefixed;

import com.student.ischool.framework.util.AspLog;

import org.apache.http.conn.ClientConnectionOperator;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

public class MMClientConnManager extends ThreadSafeClientConnManager {

    private final String TAG = "MMClientConnManager";

    public MMClientConnManager(HttpParams params, SchemeRegistry schreg) {
        super(params, schreg);
    }

    @Override
    protected ClientConnectionOperator createConnectionOperator(
            SchemeRegistry schreg) {
        // The superclass calls this hook to get its operator; a warning is logged on each call.
        AspLog.w(TAG,
                "ClientConnectionOperator->createConnectionOperator");
        return new MMClientConnectionOperator(schreg);
    }

}
