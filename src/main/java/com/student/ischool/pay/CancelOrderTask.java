/*
 * Cancels the order for a product id as a TaskManager step. It builds the cancel-order URL from
 * the "productid" entry, loads it with headers built from the current token, and parses the JSON
 * reply into a Result. The parser stores 8002 for status 0 or 8003 with an error message, then
 * calls response() so that the TaskManager's listener, PayHelper here, can react.
 */
package com.student.ischool.pay;

import android.content.Context;

import com.student.ischool.errorhandler.UniformErrorException;
import com.student.ischool.framework.json.JsonObjectReader;
import com.student.ischool.framework.loader.JsonBaseParser;
import com.student.ischool.framework.loader.MakeHttpHead;
import com.student.ischool.framework.loader.NetRequestGlobal;
import com.student.ischool.framework.loader.UrlLoader;
import com.student.ischool.framework.util.IschoolUtil;
import com.student.ischool.login.LoginHelper;
import com.student.ischool.login.Task;
import com.student.ischool.login.TaskManager;
import com.student.ischool.model.Result;
import com.student.ischool.model.login.TokenInfo;

import java.io.IOException;

import okhttp3.Response;

public class CancelOrderTask extends Task {
    private PrepayParser mParser;

    public CancelOrderTask(TaskManager taskManager, Context context) {
        super(taskManager, context);
    }

    @Override
    public void run() {
        String productid = (String) mTaskManager.getObject("productid");
        String url = NetRequestGlobal.getRequestUrlByRequestIdAndContentid(NetRequestGlobal.CANCELORDER_REQUESTID, productid);
        TokenInfo tokenInfo = LoginHelper.getInstance(mContext).getTokenInfo();
        // On the first run this creates the parser and reports 8001, which PayHelper treats as the
        // start of an operation, before the request is sent. Later runs on the same task reuse the
        // parser and skip that report.
        if (mParser == null) {
            mParser = new PrepayParser(mContext);
            mTaskManager.putObject("returncode", 8001);
            mTaskManager.response();
        }
        // There is no request body (null). The reply is handled in mParser.parseJsonData, which
        // reports the final code.
        UrlLoader.getInstance(mContext).loadUrl(url, (String) null, new MakeHttpHead(mContext, tokenInfo), mParser);
    }

    final private class PrepayParser extends JsonBaseParser {
        public PrepayParser(Context context) {
            super(context);
        }

        @Override
        protected Response appintercept(Response data) {
            return null;
        }

        @Override
        protected Response netintercept(Response data) {
            return null;
        }

        @Override
        protected boolean parseJsonData(JsonObjectReader parser, Response data, String errorMessage,
                                        boolean cacheChecked) throws UniformErrorException {
            Result object = new Result();
            if (parser != null) {
                try {
                    // readObject fills object from the JSON. An IOException is only printed, so
                    // execution goes on to check object.status whatever the read left there.
                    parser.readObject(object);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (UniformErrorException jpe) {
                    mTaskManager.putObject("returncode", 8003);
                    // The message is chosen in this order: the server's errorDescription if
                    // non-empty, else the errorMessage passed in, else the fixed "取消订单失败". For
                    // example, an empty description and a null errorMessage give the fixed text.
                    if (!IschoolUtil.isEmpty(object.errorDescription)) {
                        errorMessage = object.errorDescription;
                    }
                    if (IschoolUtil.isEmpty(errorMessage)) {
                        errorMessage = "取消订单失败";
                    }
                    mTaskManager.putObject("errormessage", errorMessage);
                    mTaskManager.response();
                    throw jpe;
                }
            }
            // Status 0 is the only success value. Whenever parser is null nothing is read, and the
            // branch depends on the status of a fresh Result.
            if (object.status == 0) {
                mTaskManager.putObject("returncode", 8002);
                mTaskManager.response();
            } else {
                mTaskManager.putObject("returncode", 8003);
                if (!IschoolUtil.isEmpty(object.errorDescription)) {
                    errorMessage = object.errorDescription;
                }
                if (IschoolUtil.isEmpty(errorMessage)) {
                    errorMessage = "取消订单失败";
                }
                mTaskManager.putObject("errormessage", errorMessage);
                mTaskManager.response();
            }

            return false;
        }
    }

}
