/*
 * Runs an Alipay payment as one step of a TaskManager chain. It takes the "payresponse" object
 * that an earlier step stored, passes its order string to the SDK's PayTask, and reports the
 * outcome through the shared TaskManager as a "returncode" and an "errormessage".
 */
package com.student.ischool.pay;

import android.content.Context;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.student.ischool.framework.activity.BaseFrameActivity;
import com.student.ischool.login.Task;
import com.student.ischool.login.TaskManager;

public class AliPayTask extends Task {
    public AliPayTask(TaskManager taskManager, Context context) {
        super(taskManager, context);
    }

    @Override
    public void run() {
        // The cast assumes the earlier task stored an AliPayResponse under "payresponse". Any
        // other type throws ClassCastException, and a missing entry fails at
        // payResponse.orderdesc.
        AliPayResponse payResponse = (AliPayResponse) mTaskManager.getObject("payresponse");
        PayTask task = new PayTask(BaseFrameActivity.getTopActivity());
        String result = task.pay(payResponse.orderdesc, true);
        handleResult(result);
    }

    private void handleResult(String result) {
        PayResult payResult = new PayResult(result);
        payResult.getResult();
        String resultStatus = payResult.getResultStatus();
        // Status "9000" maps to return code 7002 and any other status to 7003. "8000" gets the
        // message "支付结果确认中" instead of the generic "支付失败". PayHelper treats 7002 as success and
        // 7003 as failure.
        if (TextUtils.equals(resultStatus, "9000")) {
            mTaskManager.putObject("returncode", 7002);
            mTaskManager.response();
        } else {
            mTaskManager.putObject("returncode", 7003);
            if (TextUtils.equals(resultStatus, "8000")) {
                mTaskManager.putObject("errormessage", "支付结果确认中");
            } else {
                mTaskManager.putObject("errormessage", "支付失败");
            }
            mTaskManager.response();
        }
    }
}
