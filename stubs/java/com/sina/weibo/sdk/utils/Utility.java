// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk, v4 auth/share and v3 share API), which no registry serves: helper functions.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {
    private Utility() {
    }

    public static String generateGUID() {
        return UUID.randomUUID().toString();
    }
}
