// Stand-in for the Xiaomi MiPush SDK (com.xiaomi.mipush.sdk), which no registry serves: a command result.
package com.xiaomi.mipush.sdk;

import java.util.ArrayList;
import java.util.List;

public class MiPushCommandMessage {
    private final String mCommand;
    private final List<String> mCommandArguments;
    private final long mResultCode;
    private final String mReason;

    MiPushCommandMessage(String command, List<String> commandArguments, long resultCode, String reason) {
        mCommand = command;
        mCommandArguments = commandArguments != null ? commandArguments : new ArrayList<String>();
        mResultCode = resultCode;
        mReason = reason;
    }

    public String getCommand() {
        return mCommand;
    }

    public List<String> getCommandArguments() {
        return mCommandArguments;
    }

    public long getResultCode() {
        return mResultCode;
    }

    public String getReason() {
        return mReason;
    }

    @Override
    public String toString() {
        return "MiPushCommandMessage{command=" + mCommand + ", arguments=" + mCommandArguments
                + ", resultCode=" + mResultCode + ", reason=" + mReason + "}";
    }
}
