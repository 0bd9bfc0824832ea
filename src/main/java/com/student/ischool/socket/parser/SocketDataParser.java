/*
 * Base for every chat socket parser. It receives a JSON array from the hub callback and converts
 * its first element with Gson into a SocketRespones. It then passes the result to doParser. The
 * base doParser handles statuses 2 and 4, which end the login session. Subclasses call
 * super.doParser first and then queue their own handling.
 */
package com.student.ischool.socket.parser;

import android.content.Intent;

import com.google.gson.Gson;
import com.student.ischool.activity.LoginActivity;
import com.student.ischool.framework.util.PackageUtil;
import com.student.ischool.login.LoginHelper;
import com.student.ischool.socket.ChatClientSocketManager;
import com.student.ischool.socket.model.SocketRespones;
import com.bralabex.signala.hubs.HubOnDataCallback;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class SocketDataParser extends HubOnDataCallback {

    /**
     * Shared socket manager that gives subclasses the Context, the pending listeners and the room
     * list.
     */
    protected ChatClientSocketManager mClient;

    public SocketDataParser(ChatClientSocketManager client) {
        this.mClient = client;
    }

    public void doParser(final SocketRespones response) {
        // Both statuses clear the stored login info. Status 4 also clears the account. Status 2
        // either brings the login screen forward or retries login.
        if (response.status == 2  || response.status == 4) {
        	LoginHelper.getInstance(mClient.getContext()).clearLoginInfo(false);
        	
            if(response.status == 4){
                LoginHelper.getInstance(mClient.getContext()).clearAccount();
            } else {
                // When the app is in the foreground, the login activity is started as a new task.
                // Otherwise autoLogin is tried in the background, so no screen appears.
                if(PackageUtil.isRunningForeground(mClient.getContext())){
                	Intent it = LoginActivity.getLaunchMeIntent(mClient.getContext(), null, null);
                	it.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT|Intent.FLAG_ACTIVITY_NEW_TASK);
                	mClient.getContext().startActivity(it);
                }else{
                    LoginHelper.getInstance(mClient.getContext()).autoLogin(null);
                }
            }
            
        }
    }

    @Override
    public void OnReceived(JSONArray arr) {
        try {
            // Only the first element of the array is read. A JSONException, for example from an
            // empty array, is printed and doParser is not called.
            String s = arr.getString(0);
            SocketRespones response = new Gson().fromJson(s, SocketRespones.class);
            this.doParser(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
