/*
 * Turns the login endpoint's JSON reply into a LoginResponse and reports it to the task manager:
 * code 3001 with the response on success, or 3002 with an error message on failure. On success the
 * token is taken from the iSchoolAuth cookie stored for the request URL, not from the JSON body.
 * An error raised by the server posts 3002 before the exception is rethrown.
 */
package com.student.ischool.login;

import android.content.Context;

import com.student.ischool.errorhandler.UniformErrorException;
import com.student.ischool.framework.json.JsonObjectReader;
import com.student.ischool.framework.loader.JsonBaseParser;
import com.student.ischool.framework.loader.UrlLoader;
import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.IschoolUtil;

import java.io.IOException;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.Response;

public class LoginParser extends JsonBaseParser {
  private TaskManager mTaskManager;

  public LoginParser(Context context, TaskManager taskManager) {
    super(context);
    mTaskManager = taskManager;
  }

  @Override protected Response appintercept(Response response) {
    return null;
  }

  @Override protected Response netintercept(Response response) {
    return null;
  }

  @Override
  protected boolean parseJsonData(JsonObjectReader reader, Response response, String message,
      boolean fromCache) throws UniformErrorException {
    LoginResponse resp = new LoginResponse();
    try {
      if (reader != null) {
        reader.readObject(resp);
      }
    } catch (IOException e) {
      e.printStackTrace();
    }catch (UniformErrorException e){///服务器返回的错误异常
      mTaskManager.putObject("returncode", 3002);
      mTaskManager.putObject("errormessage", "登陆失败");
      mTaskManager.response();
      throw e;
    }

    // Status 0 means success.
    if (resp.status == 0) {
      List<Cookie> cookies = UrlLoader.getInstance(mContext)
          .getCookieJar().loadForRequest(response.request().url());
      for (Cookie cookie : cookies) {
        if ("iSchoolAuth".equals(cookie.name())) {
          resp.token = cookie.value();
          break;
        }
      }
      AspLog.v(TAG, "start ischool login success");
      mTaskManager.putObject("returncode", 3001);
      mTaskManager.putObject("loginresponse", resp);
      mTaskManager.response();
    } else {
      AspLog.v(TAG, "start ischool login fail");
      mTaskManager.putObject("returncode", 3002);
      // The error text falls back from the body's description to the message argument, then to a
      // fixed text.
      String msg = resp.errorDescription;
      if(IschoolUtil.isEmpty(msg)){
        msg = message;
      }
      if(IschoolUtil.isEmpty(msg)){
        msg = "登陆失败";
      }
      mTaskManager.putObject("errormessage", msg);
      mTaskManager.response();
    }
    return false;
  }
}
