/*
 * Fetches the server's public-key assignment, which the encryption tasks later read from the
 * TaskManager store under "PublicKey". run() reports returncode 1000, then sends a request with no
 * body and token headers. AssignParser reads the JSON reply into an Assign. A status of 0 stores
 * the Assign, reports 1001 and starts the next task. A nonzero status retries by calling run()
 * again, up to a limit, before reporting 1002 with an error message.
 */
package com.student.ischool.login;

import android.content.Context;

import com.student.ischool.errorhandler.UniformErrorException;
import com.student.ischool.framework.json.JsonObjectReader;
import com.student.ischool.framework.loader.JsonBaseParser;
import com.student.ischool.framework.loader.MakeHttpHead;
import com.student.ischool.framework.loader.UrlLoader;
import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.IschoolUtil;
import com.student.ischool.model.login.Assign;
import com.student.ischool.model.login.TokenInfo;

import java.io.IOException;

import okhttp3.Response;

public class GetAssignTask extends Task {

    private static final String TAG = "GetAssignTask";

    private AssignParser mParser;
    private Assign mAssign;

    public GetAssignTask(TaskManager task, Context context) {
        super(task, context);
    }

    @Override
    public void run() {

        TokenInfo tokenInfo = LoginHelper.getInstance(mContext).getTokenInfo();
        if (mParser == null) {
            mParser = new AssignParser(mContext);
        }

        // This is reported before the request is sent, and again on every retry, because retries
        // re-enter run().
        mTaskManager.putObject("returncode", 1000);
        mTaskManager.response();

        UrlLoader urlLoader = UrlLoader.getInstance(mContext);
        urlLoader.loadUrl("https://user.school-app.example/login",
                (String)null, new MakeHttpHead(mContext, tokenInfo), mParser);
    }

    private final class AssignParser extends JsonBaseParser {

        /**
         * The counter belongs to the single parser that run() reuses, so it persists across
         * retries. Starting from 0, failures raise it to 1, 2 and 3 with a retry each time. The
         * fourth failed reply finds 3 and reports 1002, so four requests are made in all. A
         * success resets the counter to 0.
         */
        final int MAX_FAIL_COUNT = 3;
        private int mFailCount = 0;

        public AssignParser(Context context) {
            super(context);
        }

        @Override
        protected boolean parseJsonData(JsonObjectReader reader, Response response, 
            String responseBodyString, boolean parseFromCache) throws UniformErrorException {
            JsonObjectReader r = reader;
            // The raw response body is the first choice for the error text.
            // Assign.errorDescription is used only when the body is empty, and the fixed fallback
            // text only when both are empty.
            String errorDesc = responseBodyString;

            mAssign = new Assign();
            try {
                if (r != null) {
                    r.readObject(mAssign);
                }            
            } catch (IOException e) {
                AspLog.e(TAG, e.toString());
            } catch (UniformErrorException e) {
                mTaskManager.putObject("returncode", 1002);
                if (IschoolUtil.isEmpty(errorDesc)) {
                    errorDesc = mAssign.errorDescription;
                }
                if (IschoolUtil.isEmpty(errorDesc)) {
                    errorDesc = "获取公钥失败";
                }
                mTaskManager.putObject("errormessage", errorDesc);
                mTaskManager.response();
                throw e;
            }

            // Status 0 means the key was issued. It is stored before startNextTask, so the next
            // task can find it.
            if (mAssign.status == 0) {
                AspLog.v(TAG, mAssign.toString());
                mTaskManager.putObject("returncode", 1001);
                mTaskManager.putObject("PublicKey", mAssign);
                mTaskManager.response();
                mFailCount = 0;
                mTaskManager.startNextTask();
            } else {
                // retry a limited number of times before reporting failure
                if (mFailCount < MAX_FAIL_COUNT) {
                    mFailCount++;
                    GetAssignTask.this.run();
                } else {
                    mTaskManager.putObject("returncode", 1002);
                    if (IschoolUtil.isEmpty(errorDesc)) {
                        errorDesc = mAssign.errorDescription;
                    }
                    if (IschoolUtil.isEmpty(errorDesc)) {
                        errorDesc = "获取公钥失败";
                    }
                    AspLog.v(TAG, errorDesc);
                    mTaskManager.putObject("errormessage", errorDesc);
                    mTaskManager.response();
                }
            }
            return false;
        }

        @Override
        protected Response appintercept(Response response) {
            return null;
        }

        @Override
        protected Response netintercept(Response response) {
            return null;
        }

    }

}
