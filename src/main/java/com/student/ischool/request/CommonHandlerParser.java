/*
 * Parses a JSON response into a Result, or into a Result subclass given by class name, and reports
 * to a CommonHandlerListener. parseJsonData reads the body and delivers the parsed object. It then
 * calls success when status is 0 and failure otherwise, and always returns false to
 * JsonBaseParser.
 */
package com.student.ischool.request;

import android.content.Context;
import android.text.TextUtils;

import com.student.ischool.errorhandler.UniformErrorException;
import com.student.ischool.framework.json.JsonObjectReader;
import com.student.ischool.framework.loader.JsonBaseParser;
import com.student.ischool.framework.util.IschoolUtil;
import com.student.ischool.framework.util.ReflectHelper;
import com.student.ischool.model.Result;

import java.io.IOException;

import okhttp3.Response;

public class CommonHandlerParser extends JsonBaseParser {

    private CommonHandlerListener mListener;
    private String mResultClassName;

    public CommonHandlerParser(Context appContext, CommonHandlerListener listener) {
        super(appContext);
        mListener = listener;
    }

    public CommonHandlerParser(Context appContext, CommonHandlerListener listener, String resultClassName) {
        this(appContext, listener);
        mResultClassName = resultClassName;
    }

    @Override
    protected Response netintercept(Response response) {
        return null;
    }

    @Override
    protected Response appintercept(Response response) {
        return null;
    }

    @Override
    protected boolean parseJsonData(JsonObjectReader jsonReader, Response response, String cacheFile, boolean needCheckLogin) throws UniformErrorException {
        Result result = new Result();
        // A non-empty name is instantiated reflectively and cast, so it must name a Result
        // subclass.
        if (!TextUtils.isEmpty(mResultClassName)) {
            result = (Result) ReflectHelper.newInstance(mResultClassName);
        }
        if (jsonReader != null) {
            try {
                jsonReader.readObject(result);

            } catch (IOException e) {
                e.printStackTrace();
            } catch (UniformErrorException e){
              if(mListener != null){
                  mListener.onHandleFail(e.getErrorMessage());
                  mListener.onHandlerContent(result);
              }
              throw e;
            }
        }
        // Content is withheld after cancellation, but the success or failure call below is still
        // made.
        if (!mBeCancel && mListener != null) {
            mListener.onHandlerContent(result);
        }
        if (result.status == 0) {
            if (mListener != null) {
                mListener.onHandleSuccess();
            }
        } else {
            // The third argument doubles as an error message: a non-empty value wins over the
            // result's errorDescription.
            String msg = cacheFile;
            if (IschoolUtil.isEmpty(cacheFile)) {
                msg = result.errorDescription;
            }
            if (mListener != null) {
                mListener.onHandleFail(msg);
            }
        }
        return false;
    }

}
