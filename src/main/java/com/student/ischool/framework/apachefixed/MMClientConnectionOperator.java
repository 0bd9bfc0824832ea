/*
 * Client connection operator that makes every new pooled connection an MMClientConnection and
 * reports failed opens. openConnection hands off to the default operator. If that throws an
 * IOException, it logs the connection, target and message when AspLog.isPrintLog is set, then
 * rethrows the same exception, so callers see the failure unchanged.
 */
package com.student.ischool.framework.apachefixed;

import com.student.ischool.framework.util.AspLog;

import java.io.IOException;
import java.net.InetAddress;

import org.apache.http.HttpHost;
import org.apache.http.conn.OperatedClientConnection;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.DefaultClientConnectionOperator;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

public class MMClientConnectionOperator extends
        DefaultClientConnectionOperator {

    private final String TAG = "apachehttp";

    public MMClientConnectionOperator(SchemeRegistry schemes) {
        super(schemes);
    }

    @Override
    public OperatedClientConnection createConnection() {
        // Each connection the manager asks this operator for is created here, which is how the
        // timing logs reach every pooled connection.
        return new MMClientConnection();
    }

    @Override
    public void openConnection(OperatedClientConnection conn,
            HttpHost target, InetAddress local, HttpContext context,
            HttpParams params) throws IOException {
        try {
            super.openConnection(conn, target, local, context, params);
        } catch (IOException e) {
            if (AspLog.isPrintLog) {
                AspLog.e(TAG, "conn=" + conn + " openConnection fail target="
                        + target + ",reason=" + e.getMessage());
            }
            // Rethrowing keeps the default retry and error handling; the catch only adds a log
            // line.
            throw e;
        }
    }

}
