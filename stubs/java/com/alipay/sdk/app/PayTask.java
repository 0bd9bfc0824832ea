// Stand-in for the Alipay SDK (com.alipay.sdk.app), which no registry serves: answers as a phone without Alipay.
// No payment is made.
package com.alipay.sdk.app;

import android.app.Activity;
import android.text.TextUtils;

public class PayTask {
    private final Activity mActivity;

    public PayTask(Activity activity) {
        mActivity = activity;
    }

    /**
     * Returns "resultStatus={..};memo={..};result={..}": 4000 for an empty order, else 6001 (not paid).
     */
    public String pay(String orderInfo, boolean showPayLoading) {
        if (TextUtils.isEmpty(orderInfo)) {
            return "resultStatus={4000};memo={订单信息为空};result={}";
        }
        return "resultStatus={6001};memo={未安装支付宝,支付未完成};result={}";
    }
}
