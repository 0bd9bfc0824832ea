/*
 * Wraps a BroadcastReceiver around a fixed list of action names and one handler. registerReceiver
 * builds an IntentFilter from the list and registers on the stored context. onReceive then
 * forwards a matching intent to the handler. unregiserReceiver must follow registration on the
 * same context.
 */
package com.student.ischool.request;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Util for broadcast register
 *
 */
public class CommonBroadcastReceiver extends BroadcastReceiver {

    public interface CommonReceiverHandler {
        void handle(String action, Intent intent);
    }

    private Context mContext;
    private String[] mActionNames;
    private CommonReceiverHandler mHandler;

    public CommonBroadcastReceiver(Context context, String[] actionNames, CommonReceiverHandler handler) {
        mContext = context;
        mActionNames = actionNames;
        mHandler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent yields a null action, which matches no name. Only the first matching name
        // is handled, so a duplicated name fires once.
        String action = intent != null ? intent.getAction() : null;

        if (mActionNames == null || mHandler == null) {
            return;
        }

        for (String activeAction : mActionNames) {
            if (activeAction.equals(action)) {
                mHandler.handle(activeAction, intent);
                break;
            }
        }
    }

    public void registerReceiver() {
        IntentFilter filter = new IntentFilter();

        // With a null list the filter has no actions, so the receiver gets nothing.
        if (mActionNames != null) {
            for (String activeAction : mActionNames) {
                filter.addAction(activeAction);
            }
        }

        mContext.registerReceiver(this, filter);
    }

    public void unregiserReceiver() {
        mContext.unregisterReceiver(this);
    }

}
