package com.student.ischool.framework.apachefixed;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ClientConnectionManagerFactory;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.params.HttpParams;

/**
 * Factory that lets HttpClient build an MMClientConnManager from its parameters, so pooled
 * connections use the logging classes here.
 */
public class MMConnectionManagerFactory implements
        ClientConnectionManagerFactory {

    /**
     * Creates a new ClientConnectionManager.
     * 
     * @param params
     *            the parameters for the connection manager
     * @param schemeRegistry
     *            the scheme registry
     * 
     * @return a new client connection manager
     */
    public ClientConnectionManager newInstance(HttpParams params,
            SchemeRegistry schemeRegistry) {
        return new MMClientConnManager(params, schemeRegistry);
    }

}
