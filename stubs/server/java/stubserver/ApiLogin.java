// Part of the backend stand-in (see Backend.java): the user centre's account endpoints beside the ones in Api.java:
// third-party login and binding (WeChat, QQ, Weibo), the bound accounts, binding or changing the phone, the transfer of
// a phone bound elsewhere, the picture captcha, and the older e-mail password reset. No WeChat, QQ or Weibo server can
// be asked here, so the code or token the app hands over stands for the third-party account it was issued to.
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import stubserver.Backend.Req;
import stubserver.Backend.Resp;

public class ApiLogin {
	/** Third-party accounts bound to users: "qq:", "wx:" or "wb:" followed by the account's id. */
	public static final Map<String, Store.User> BOUND = new ConcurrentHashMap<>();
	/** A phone a user asked to bind that belongs to another user, waiting for /account/Bind. */
	public static final Map<String, String> PENDING = new ConcurrentHashMap<>();
	/** Password-reset mails sent, by address. */
	public static final List<String> MAILS = new ArrayList<>();
	/** The picture captchas shown, newest last. */
	public static final List<String> CAPTCHAS = new ArrayList<>();

	static boolean empty(String s) { return s == null || s.isEmpty(); }

	static String boundId(Store.User u, String kind) {
		for (Map.Entry<String, Store.User> e : BOUND.entrySet())
			if (e.getValue() == u && e.getKey().startsWith(kind + ":")) return e.getKey().substring(kind.length() + 1);
		return "";
	}

	/** Logs in the user a third-party account is bound to; a logged-in caller binds it to himself; an unknown one gets a new user. */
	static Resp thirdParty(Req r, String key, String nickname) {
		Store.User me = Api.user(r), bound = BOUND.get(key);
		if (me != null) {
			if (bound != null && bound != me) return Resp.json(Api.result(1, "该账号已绑定其它用户"));
			BOUND.put(key, me);
			return Api.login(me);
		}
		if (bound == null) {
			bound = Store.addUser("", null, null, nickname);
			BOUND.put(key, bound);
		}
		return Api.login(bound);
	}

	static Map<String, Object> conflictUser(Store.User u) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("Id", u.id);
		m.put("NationCode", u.nationCode);
		m.put("Mobile", u.mobile);
		m.put("Nickname", u.nickname);
		m.put("Sex", u.extra.containsKey("sex") ? u.extra.get("sex") : 0);
		m.put("City", u.cityCode);
		m.put("HeadImgUrl", u.headImgUrl);
		return m;
	}

	static void register() {
		Store.User first = Store.USERS.get("13800000000");
		if (first != null && first.email == null) first.email = "13800000000@school.example";

		// WeChat: the auth code WeChat handed to the app, with the Kid and State of the key fetched before it.
		Backend.route("user.login-service.example", "/login/WXAuth", r -> {
			if (empty(r.param("code"))) return Resp.json(Api.result(1, "code不能为空"));
			if (empty(r.param("Kid")) || !Store.KEYS.containsKey(r.param("Kid"))) return Resp.json(Api.result(1, "参数错误"));
			return thirdParty(r, "wx:" + r.param("code"), "微信用户");
		});
		// QQ: the QQ access token, encrypted with the key of Kid.
		Backend.route("user.ischool.example", "/login/QQAuthToken", r -> {
			String token = "true".equals(r.param("encrypt")) ? Store.decrypt(r.param("Kid"), r.param("accessToken")) : r.param("accessToken");
			if (empty(token)) return Resp.json(Api.result(1, "参数错误"));
			return thirdParty(r, "qq:" + token, "QQ用户");
		});
		// The bound accounts of the logged user (account settings).
		Backend.route("user.school-app.example", "/account", r -> {
			Store.User u = Api.user(r);
			if (u == null) return Api.uniformError(2, "登录已失效,请重新登录");
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("Mobile", u.mobile == null ? "" : u.mobile);
			m.put("UnionID_QQ", boundId(u, "qq"));
			m.put("UnionID_Weixin", boundId(u, "wx"));
			return Resp.json(m);
		});
		// Binds a phone, or changes the bound one (mobile_o is the old phone then); the SMS code went to the new phone.
		Backend.route("user.school-app.example", "/account/BindMobile", r -> {
			Store.User u = Api.user(r);
			if (u == null) return Api.uniformError(2, "登录已失效,请重新登录");
			String kid = r.param("Kid"), mobile = Store.decrypt(kid, r.param("mobile_n"));
			if (empty(mobile)) return Resp.json(Api.result(1, "请输入手机号码"));
			if (empty(r.param("rnd")) || !r.param("rnd").equals(Store.CODES.get(mobile))) return Resp.json(Api.result(1, "验证码错误"));
			String old = empty(r.param("mobile_o")) ? "" : Store.decrypt(kid, r.param("mobile_o"));
			if (old == null || !old.isEmpty() && !old.equals(u.mobile)) return Resp.json(Api.result(1, "原手机号码不正确"));
			Store.User other = Store.USERS.get(mobile);
			if (other != null && other != u) {
				PENDING.put(u.id, mobile);
				Map<String, Object> m = Api.result(1, "此手机号已被绑定到其它账号");
				m.put("errorCode", 2001);
				m.put("errorMessage", "此手机号已被绑定到其它账号");
				m.put("dataType", 1);
				m.put("myInfo", conflictUser(u));
				List<Object> list = new ArrayList<>();
				list.add(conflictUser(other));
				m.put("list", list);
				m.put("data", mobile);
				return Resp.json(m);
			}
			if (u.mobile != null) Store.USERS.remove(u.mobile);
			u.mobile = mobile;
			u.nationCode = r.param("nationCode_n");
			Store.USERS.put(mobile, u);
			return Resp.json(Api.ok());
		});
		// Moves the phone of a conflict to the logged user.
		Backend.route("user.kidapp.example", "/account/Bind", r -> {
			Store.User u = Api.user(r);
			if (u == null) return Api.uniformError(2, "登录已失效,请重新登录");
			if (!"true".equals(r.param("confirm"))) return Resp.json(Api.result(1, "参数错误"));
			String mobile = PENDING.remove(u.id);
			if (mobile == null) return Resp.json(Api.result(1, "没有需要转绑的账号"));
			Store.User other = Store.USERS.get(mobile);
			if (other != null) other.mobile = null;
			if (u.mobile != null) Store.USERS.remove(u.mobile);
			u.mobile = mobile;
			Store.USERS.put(mobile, u);
			return Resp.json(Api.ok());
		});
		// The picture captcha: four digits drawn on an image.
		Backend.route("user.verify-portal.example", "/setting/VerifyCode", r -> {
			String code = String.format("%04d", new Random().nextInt(10000));
			synchronized (CAPTCHAS) { CAPTCHAS.add(code); }
			BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, 100, 40);
			g.setColor(Color.BLACK);
			g.drawString(code, 30, 25);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return Resp.bytes("image/png", out.toByteArray());
		});
		// The older password reset: a mail to the account's address.
		Backend.route("requestid:find_password", "", r -> {
			String email = r.param("email");
			if (empty(email)) return Resp.json(Api.result(2, "邮箱不能为空"));
			for (Store.User u : Store.USERS.values())
				if (email.equalsIgnoreCase(u.email)) {
					synchronized (MAILS) { MAILS.add(email); }
					return Resp.json(Api.result(0, ""));
				}
			return Resp.json(Api.result(2, "该邮箱未注册"));
		});
	}
}
