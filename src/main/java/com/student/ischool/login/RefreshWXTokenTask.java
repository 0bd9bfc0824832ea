/*
 * Renews a WeChat access token. run requests the WeChat OAuth refresh endpoint with the stored
 * refresh token and no extra headers, and the nested parser reads a WXTokenInfo from the reply. On
 * errcode 0 the new access token replaces the task manager's "password" entry and the next task
 * starts, so that task reads the renewed token as its password. Any other outcome reports
 * returncode 3002.
 */
package com.student.ischool.login;

import android.content.Context;

import com.student.ischool.errorhandler.UniformErrorException;
import com.student.ischool.framework.json.JsonObjectReader;
import com.student.ischool.framework.loader.JsonBaseParser;
import com.student.ischool.framework.loader.UrlLoader;
import com.student.ischool.model.login.WXTokenInfo;

import java.io.IOException;

import okhttp3.Response;

public class RefreshWXTokenTask extends Task {

    public RefreshWXTokenTask(TaskManager taskManager, Context context){

        super(taskManager, context);
    }

    @Override
    public void run() {

        String url = "https://api.weixin.qq.com/sns/oauth2/refresh_token?appid="+"YOUR_WX_APP_ID"+"&grant_type=refresh_token&refresh_token="+LoginHelper.getWXRefreshToken(mContext);

        UrlLoader.getInstance(mContext).loadUrl(url,(String) null,null,new RefreshWXTokenPareser(mContext));
    }

    private class RefreshWXTokenPareser extends JsonBaseParser {

        public RefreshWXTokenPareser(Context context) {
            super(context);
        }

        @Override
        protected boolean parseJsonData(JsonObjectReader reader, Response response, String status, boolean isJson) throws UniformErrorException {

            WXTokenInfo tokenInfo = new WXTokenInfo();

            // With a null reader nothing is read, and the default field values of the new
            // WXTokenInfo decide the branch below.
            if (reader != null){
                try {
                    reader.readObject(tokenInfo);
                } catch (IOException e) {
                    e.printStackTrace();
                    mTaskManager.putObject("returncode",3002);
                    mTaskManager.putObject("errormessage","token续期失败，请重新授权登录");
                    mTaskManager.response();
                    return false;
                } catch (UniformErrorException e) {
                    mTaskManager.putObject("returncode",3002);
                    mTaskManager.putObject("errormessage","token续期失败，请重新授权登录");
                    mTaskManager.response();
                    throw e;
                }
            }

            if (tokenInfo.errcode ==0){
                mTaskManager.putObject("password",tokenInfo.access_token);
                mTaskManager.startNextTask();
            }else {
                mTaskManager.putObject("returncode",3002);
                mTaskManager.putObject("errormessage","token续期失败，请重新授权登录");
                mTaskManager.response();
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
