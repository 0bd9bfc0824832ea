/*
 * Runs one HTTP request through the shared UrlLoader and relays its outcome. startHandle sends
 * getRequestUrl and getHttpEntity with a token header. A CommonHandlerParser then calls back into
 * this object, which clears the busy flag and forwards to the optional listener. Subclasses supply
 * a fixed URL, body or result class by overriding the three getters, while the setters feed the
 * defaults. Only one request runs at a time: isHandleing blocks another start until a success,
 * failure, content callback or cancelHandle.
 */
package com.student.ischool.request;

import android.content.Context;
import android.widget.Toast;

import com.student.ischool.framework.loader.MakeHttpHead;
import com.student.ischool.framework.loader.UrlLoader;
import com.student.ischool.framework.util.MobileAdapter;
import com.student.ischool.framework.util.ToastManager;
import com.student.ischool.login.LoginHelper;
import com.student.ischool.model.Result;
import com.student.ischool.model.login.TokenInfo;

import okhttp3.RequestBody;

public class CommonHandler implements CommonHandlerListener {

    protected Context mContext;
    protected String mUrl;
    protected String mResultClassName;
    protected RequestBody mHttpEntity;
    protected CommonHandlerListener mListener;
    protected boolean isHandleing;

    //设置url地址
    public void setUrl(String pUrl) {
        mUrl = pUrl;
    }

    //设置结果实体类
    public void setResulClassName(String pResultClassName) {
        mResultClassName = pResultClassName;
    }

    //设置提交的参数
    public void setHttpEntity(RequestBody pHttpEntity) {
        mHttpEntity = pHttpEntity;
    }

    public CommonHandler(Context cxt) {
        mContext = cxt.getApplicationContext();
    }

    public CommonHandler(Context cxt, CommonHandlerListener pListener) {
        this(cxt);
        mListener = pListener;
    }

    public void setListener(CommonHandlerListener pListener) {
        mListener = pListener;
    }


    public void startHandle() {
        // While busy, a repeat call only shows a toast and sends nothing.
        if (isHandleing) {
            ToastManager.showCommonToast(mContext, "", Toast.LENGTH_SHORT);
            return;
        }
        // The getters are read here, so any fields a subclass uses must be set before this call.
        String requestUrl = getRequestUrl();
        RequestBody entity = getHttpEntity();
        TokenInfo tokenInfo = LoginHelper.getInstance(mContext).getTokenInfo();
        // Logged-out callers still get a header builder, made from a blank TokenInfo that carries
        // only the user agent string.
        if (tokenInfo == null) {
            tokenInfo = new TokenInfo();
            tokenInfo.mUA = MobileAdapter.getInstance().getUA(mContext);
        }

        UrlLoader.getInstance(mContext).loadUrl(requestUrl, entity,
                new MakeHttpHead(mContext, tokenInfo),
                new CommonHandlerParser(mContext, this, getResultClassName()));
        isHandleing = true;
        onStarHandle();
    }

    protected String getRequestUrl() {
        return mUrl;
    }

    protected RequestBody getHttpEntity() {
        return mHttpEntity;
    }

    protected String getResultClassName() {
        return mResultClassName;
    }

    @Override
    public void onHandleSuccess() {
        isHandleing = false;
        if (mListener != null) {
            mListener.onHandleSuccess();
        }
    }

    @Override
    public void onHandleFail(String errorMsg) {
        isHandleing = false;
        if (mListener != null) {
            mListener.onHandleFail(errorMsg);
        }
    }

    @Override
    public void onStarHandle() {
        if (mListener != null) {
            mListener.onStarHandle();
        }
    }

    @Override
    public void onHandlerContent(Result pResult) {
        isHandleing = false;
        if (mListener != null) {
            mListener.onHandlerContent(pResult);
        }
    }

    public boolean isHandleing() {
        return isHandleing;
    }

    /**
     * Cancels by getRequestUrl, so a subclass with a fixed URL cancels that URL; no listener
     * callback is made.
     */
    public void cancelHandle() {
        isHandleing = false;
        UrlLoader.getInstance(mContext).cancel(getRequestUrl());
    }
}
