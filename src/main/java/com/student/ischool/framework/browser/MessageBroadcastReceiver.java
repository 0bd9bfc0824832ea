/*
 * Relays chat broadcasts to page script through the bridge's excutecmd. For the lecture, question
 * and online actions it forwards the WeiKeMessage parcelable from the "chat.message" extra. For
 * room entry success or failure it sends a map holding only roomid.
 */
package com.student.ischool.framework.browser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.student.ischool.socket.model.WeiKeMessage;

import java.util.HashMap;

public class MessageBroadcastReceiver extends BroadcastReceiver {

    private IJSBridge mBridge;

    public MessageBroadcastReceiver(IJSBridge bridge) {
        mBridge = bridge;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent gives a null action, which matches no branch because equals is called on
        // the literals; unknown actions are ignored the same way.
        String action =  intent!=null?intent.getAction():null;
        if("receive.lecturemessage".equals(action)){
            WeiKeMessage msg =  intent.getParcelableExtra("chat.message");
            mBridge.excutecmd("onReceiveLecture",msg);

        }else  if("receive.questionmessage".equals(action)){
            WeiKeMessage msg =  intent.getParcelableExtra("chat.message");
            mBridge.excutecmd("onReceiveQuestion",msg);

        }else  if("online".equals(action)){
            WeiKeMessage msg =  intent.getParcelableExtra("chat.message");
            mBridge.excutecmd("onLineCount",msg);

        }else  if("inroom.success".equals(action)){
            HashMap<String,Object> map = new HashMap<>();
            map.put("roomid",intent.getStringExtra("roomid"));
            mBridge.excutecmd("onInroomSuccess",map);

        }else  if("inroom.fail".equals(action)){
            HashMap<String,Object> map = new HashMap<>();
            map.put("roomid",intent.getStringExtra("roomid"));
            mBridge.excutecmd("onInroomFail",map);
        }
    }
}
