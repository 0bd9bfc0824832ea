/*
 * Logs the user out on the server and reports the outcome through the task manager's returncode.
 * run sends the logout request with token-based headers. The nested parser reads a Result and
 * reports success on a zero status. On a non-zero status it re-runs the whole task, and it reports
 * failure once the retries are used up.
 */
package com.student.ischool.login;

import android.content.Context;

import com.student.ischool.errorhandler.UniformErrorException;
import com.student.ischool.framework.json.JsonObjectReader;
import com.student.ischool.framework.loader.JsonBaseParser;
import com.student.ischool.framework.loader.MakeHttpHead;
import com.student.ischool.framework.loader.UrlLoader;
import com.student.ischool.framework.util.IschoolUtil;
import com.student.ischool.model.Result;
import com.student.ischool.model.login.TokenInfo;

import java.io.IOException;

import okhttp3.Response;

public class LogoutTask extends Task {

    private LogoutParser mParser;

    public LogoutTask(TaskManager taskManager, Context context){

        super(taskManager, context);
    }

    @Override
    public void run() {

        TokenInfo tokeninfo = LoginHelper.getInstance(mContext).getTokenInfo();
        // Only the first run creates the parser and responds with returncode 4000 before the
        // request; retries started by the parser reuse it and so skip this response.
        if (mParser == null){
            mParser = new LogoutParser(mContext);
            mTaskManager.putObject("returncode", 4000);
            mTaskManager.response();
        }

        UrlLoader.getInstance(mContext).loadUrl("https://user.ischool.example/account/Logout",(String) null,new MakeHttpHead(mContext,tokeninfo),mParser);

    }
    private final class LogoutParser extends JsonBaseParser {
        /**
         * Counts consecutive non-zero statuses; it lives in the parser, so it survives the re-runs
         * it triggers.
         */
        private int mFailCount = 0;
        final int MAX_FAIL_COUNT = 3;

        public LogoutParser(Context context) {
            super(context);
        }

        @Override
        protected boolean parseJsonData(JsonObjectReader reader, Response response, String status, boolean isJson) throws UniformErrorException {

            Result result = new Result();

            try {
                reader.readObject(result);

            } catch (IOException e) {
                e.printStackTrace();
            } catch (UniformErrorException e) {
                mTaskManager.putObject("returncode", 4002);
                String errorDescription = result.errorDescription;
                if (IschoolUtil.isEmpty(errorDescription)){
                    errorDescription = "注销失败";
                }
                mTaskManager.putObject("errormessage", errorDescription);
                mTaskManager.response();
                throw e;
            }

            if (result.status == 0){
                mFailCount = 0;
                mTaskManager.putObject("returncode", 4001);
                mTaskManager.response();
            }else {
                // Example: with MAX_FAIL_COUNT 3, three failures take the count from 0 to 1, 1 to
                // 2 and 2 to 3, each re-running the task. The fourth failure finds 3 not below 3
                // and reports 4002, so four requests are made in all.
                if (mFailCount<MAX_FAIL_COUNT) {
                    mFailCount++;
                    LogoutTask.this.run();
                }else {
                    mTaskManager.putObject("returncode", 4002);
                    // The error text falls back from the result's description to the status
                    // string, then to a fixed message.
                    String errorDescription = result.errorDescription;
                    if (IschoolUtil.isEmpty(errorDescription)){
                        errorDescription = status;
                    }
                    if (IschoolUtil.isEmpty(errorDescription)){
                        errorDescription = "注销失败";
                    }
                    mTaskManager.putObject("errormessage", errorDescription);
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
