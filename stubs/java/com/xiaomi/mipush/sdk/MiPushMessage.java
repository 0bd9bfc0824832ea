// Stand-in for the Xiaomi MiPush SDK (com.xiaomi.mipush.sdk), which no registry serves: a push message.
package com.xiaomi.mipush.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Only topic, alias, content and extra are held: unlike the SDK's message, there is no message id,
 * title or description.
 */
public class MiPushMessage {
    private final String mTopic;
    private final String mAlias;
    private final String mContent;
    private final Map<String, String> mExtra;

    MiPushMessage(String topic, String alias, String content, Map<String, String> extra) {
        mTopic = topic;
        mAlias = alias;
        mContent = content;
        mExtra = extra != null ? extra : new HashMap<String, String>();
    }

    public String getTopic() {
        return mTopic;
    }

    public String getAlias() {
        return mAlias;
    }

    public String getContent() {
        return mContent;
    }

    public Map<String, String> getExtra() {
        return mExtra;
    }

    @Override
    public String toString() {
        return "MiPushMessage{topic=" + mTopic + ", alias=" + mAlias + ", content=" + mContent + ", extra=" + mExtra + "}";
    }
}
