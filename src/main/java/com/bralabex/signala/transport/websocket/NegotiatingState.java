/*
 * First step of a connection. It sends a request to the server's negotiate endpoint and, from the
 * JSON reply, stores the connection id and moves to ConnectingState. A bad status, an empty body
 * or an unparsable reply moves the connection to DisconnectedState. The URL is built from the
 * connection URL with a slash, "negotiate", the negotiation query string carrying custom data from
 * OnSending, and any custom query string. The request runs asynchronously through UrlLoader, and
 * the inherited mIsRunning flag, taken by Run, keeps a second request from starting while one is
 * pending.
 */
package com.bralabex.signala.transport.websocket;

import com.student.ischool.framework.loader.BodyParser;
import com.student.ischool.framework.loader.HttpResponse;
import com.student.ischool.framework.loader.MakeHttpHead;
import com.student.ischool.framework.loader.UrlLoader;
import com.student.ischool.login.LoginHelper;
import com.bralabex.signala.ConnectionBase;
import com.bralabex.signala.ConnectionState;
import com.bralabex.signala.SendCallback;
import com.bralabex.signala.SignalAUtils;
import com.bralabex.signala.transport.TransportHelper;
import com.bralabex.signala.transport.longpolling.JSONHelper;

import okhttp3.FormBody;

import org.json.JSONObject;

public class NegotiatingState extends StopableStateWithCallback {

    public NegotiatingState(ConnectionBase connection) {
        super(connection);
    }

    @Override
    public ConnectionState getState() {
        return ConnectionState.Connecting;
    }

    @Override
    public void Start() {
        // Clearing the flag first lets Run's compareAndSet succeed, so Start always issues a new
        // request even if an earlier one left the flag set.
        mIsRunning.set(false);
        Run();
    }

    @Override
    public void Send(CharSequence data, SendCallback sendCallback) {
        sendCallback.OnError(new Exception("Not connected"));
    }

    @Override
    protected void OnRun() {
        if (DoStop()) return;

        String url = SignalAUtils.EnsureEndsWith(mConnection.getUrl(), "/") + "negotiate";
        String customData = mConnection.OnSending();
        String queryString = TransportHelper.GetNegotiationQueryString(mConnection, customData);
        String negotiationUrl = url + queryString;
        negotiationUrl = TransportHelper.AppendCustomQueryString(mConnection, negotiationUrl);

        BodyParser.AsyncCallback callback = new BodyParser.AsyncCallback() {
            @Override
            public void onComplete(HttpResponse resp) {
                try {
                    // If a stop was requested while the request was pending, the reply is dropped
                    // without a state change; the finally block still clears the running flag.
                    if (DoStop()) return;
                    // Only status 200 with a non-empty body is parsed; any other reply goes
                    // straight to DisconnectedState without recording an error.
                    if (resp != null && resp.getStatus() == 200 && !resp.getBodyAsString().isEmpty()) {
                        JSONObject jsonObject = JSONHelper.ToJSONObject(resp.getBodyAsString());
                        try {
                            String connectionId = jsonObject.getString("connectionId");
                            // The value is read only so that a reply lacking negotiateVersion
                            // throws and is handled as a parse failure.
                            jsonObject.getString("negotiateVersion");
                            mConnection.setConnectionId(connectionId);

                            mConnection.SetNewState(new ConnectingState(mConnection));
                        } catch (Exception ex) {
                            // A parse failure records the error and goes to DisconnectedState.
                            mConnection.setError(new Exception("Unable to parse negotiation response."));
                            mConnection.SetNewState(new DisconnectedState(mConnection));
                        }
                    } else {
                        mConnection.SetNewState(new DisconnectedState(mConnection));
                    }
                } finally {
                    // Clearing the flag allows a later Run or Start to send another negotiate
                    // request.
                    mIsRunning.set(false);
                }
            }

            @Override
            public void onError(Exception e) {
                // A transport failure keeps the original exception as the connection's error.
                mConnection.setError(e);
                mConnection.SetNewState(new DisconnectedState(mConnection));
            }
        };

        synchronized (mCallbackLock) {
        }

        // The request carries an empty form body; the headers are built from the stored login
        // token, as in ConnectingState.
        FormBody.Builder builder =new FormBody.Builder();
        MakeHttpHead head = new MakeHttpHead(mConnection.getContext(), LoginHelper.getInstance(mConnection.getContext()).getTokenInfo());
        UrlLoader.getInstance(mConnection.getContext()).loadUrl(negotiationUrl,builder.build(),head, new BodyParser(mConnection.getContext(),callback));
    }
}
