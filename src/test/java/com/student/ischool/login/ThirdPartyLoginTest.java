/*
 * Drives the three third-party login buttons of LoginActivity, then feeds each platform's login
 * answer straight into the code that receives it. Each test checks that the stubserver binding for
 * the code, token or uid becomes the logged-in user. setUp resets the shared login helper before
 * the screen starts. WeChat takes two steps: WXEntryActivity turns a SendAuth response into a
 * weixin.login broadcast, and a TaskManager chain then trades the carried code. QQ and Weibo
 * answer the listener that the click registered, so those tests must click before answering.
 */
package com.student.ischool.login;

import static com.student.ischool.TestViews.freshLoginHelper;
import static com.student.ischool.login.LoginTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.student.ischool.R;
import com.student.ischool.activity.LoginActivity;
import com.student.ischool.framework.util.IntentExtraDataHelper;
import com.student.ischool.model.login.WXAuthInfo;
import com.student.ischool.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * WeChat, QQ and Weibo login. This device has none of the three apps, so each login stops where the
 * platform stops it; from the answer the app would get back on, the code or token goes to the stand-in's exchange.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {
	/**
	 * Login screen started anew before each test; the tests use it only for its buttons.
	 */
	LoginActivity a;

	@Before
	public void setUp() throws Exception {
		// Runs before start so the screen is created after the helper is reset.
		freshLoginHelper();
		a = start(LoginActivity.class, LoginActivity.getLaunchMeIntent(app(), null, null));
	}

	@Test
	public void weChatWithoutAppFails() throws Exception {
		a.findViewById(R.id.wxlogin).performClick();
		assertTrue(await(() -> "微信登录失败".equals(lastToast())));
		assertFalse(helper().isLogged());
		// The flag the WeChat click sets must be back to false after the failure.
		assertFalse(helper().mIsClickWXLogin);
	}

	@Test
	public void weChatCallbackCodeLogsIn() throws Exception {
		// setup() drives the entry activity through its lifecycle, so onResp can be called on it
		// directly.
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		SendAuth.Resp resp = new SendAuth.Resp();
		// 0 is the SDK's success code, so the response counts as a completed auth whose code is
		// broadcast.
		resp.errCode = 0;
		resp.code = "wxcode-17";
		resp.openId = "openid-17";
		entry.onResp(resp);
		// findFirst().get() throws NoSuchElementException when no weixin.login broadcast was sent,
		// which fails the test.
		Intent broadcast = shadowOf(app()).getBroadcastIntents().stream()
				.filter(i -> "weixin.login".equals(i.getAction())).findFirst().get();
		WXAuthInfo info = (WXAuthInfo) IntentExtraDataHelper.fromIntent(broadcast, WXAuthInfo.class.getName());
		assertEquals("wxcode-17", info.code);

		// what WXLoginTask hands on when that broadcast reaches it: the key, then the server exchange
		final TaskManager tm = new TaskManager();
		// The auth info must sit under the key the tasks read before any task is registered or
		// started.
		tm.putObject(RequestCode.KEY_WXAUTHINFO, info);
		tm.registerTask(new Task[] {new GetAssignTask(tm, app()), new WXSXBLoginTask(tm, app())});
		final LoginResponse[] done = {null};
		tm.setActionResponse(() -> {
			// Integer.equals lets a missing returncode compare as false instead of throwing on
			// unboxing; any code other than 3001 leaves done[0] null, so the await below times
			// out.
			if (Integer.valueOf(3001).equals(tm.getObject("returncode"))) done[0] = (LoginResponse) tm.getObject("loginresponse");
		});
		tm.startNextTask();
		assertTrue(await(() -> done[0] != null));
		// The token returned by the exchange must map, in Store.TOKENS, to the user bound to "wx:"
		// plus the code sent.
		assertEquals(stubserver.ApiLogin.BOUND.get("wx:wxcode-17"), stubserver.Store.TOKENS.get(done[0].token));
	}

	@Test
	public void qqWithoutAppFailsThenAnswerLogsIn() throws Exception {
		a.findViewById(R.id.qqlogin).performClick();
		assertTrue(await(() -> "未安装QQ，无法使用QQ登录".equals(lastToast())));
		assertFalse(helper().isLogged());

		// the answer QQ gives its listener after a login
		JSONObject answer = new JSONObject().put("openid", "qq-openid-18").put("access_token", "qq-token-18");
		// Answering the helper's IUiListener with openid and access_token logs in as though QQ had
		// replied.
		helper().getIUiListener().onComplete(answer);
		assertTrue(await(() -> helper().isLogged()));
		// The binding key is "qq:" plus the access token, not the openid.
		assertEquals(stubserver.ApiLogin.BOUND.get("qq:qq-token-18"), serverUser());
	}

	@Test
	public void weiboWithoutAppFailsThenAnswerLogsIn() throws Exception {
		a.findViewById(R.id.sinalogin).performClick();
		// The handler keeps the click's listener in the private field mListener; reflection reads
		// it so the test can answer for Weibo.
		Field f = com.sina.weibo.sdk.auth.sso.SsoHandler.class.getDeclaredField("mListener");
		f.setAccessible(true);
		WbAuthListener listener = (WbAuthListener) f.get(SinaLoginTask.mSsoHandler);
		assertNotNull(listener);
		assertTrue(await(() -> "没有安装微博客户端".equals(lastToast())));
		assertFalse(helper().isLogged());

		// the token Weibo hands its listener after a login
		Oauth2AccessToken token = new Oauth2AccessToken("wb-token-19", "3600");
		token.setUid("wb-uid-19");
		listener.onSuccess(token);
		assertTrue(await(() -> helper().isLogged()));
		// Weibo's key uses the uid, not the token: "wb:wb-uid-19".
		assertEquals(stubserver.ApiLogin.BOUND.get("wb:wb-uid-19"), serverUser());
	}
}
