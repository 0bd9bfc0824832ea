// Part of the backend stand-in (see Backend.java): the endpoints the app calls, each doing its work on the Store.
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import stubserver.Backend.Req;
import stubserver.Backend.Resp;

public class Api {
	static Map<String, Object> result(int status, String description) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("status", status);
		m.put("errorDescription", description);
		return m;
	}

	static Map<String, Object> ok() { return result(0, ""); }

	/** The uniform error envelope the app's error handler reads. */
	static Resp uniformError(int code, String message) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("errorCode", code);
		m.put("errorMessage", message);
		return Resp.json(m);
	}

	static Map<String, Object> userInfo(Store.User u) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("islogin", u != null);
		if (u == null) return m;
		m.put("id", u.id);
		m.put("nickname", u.nickname);
		m.put("headImgUrl", u.headImgUrl);
		m.put("mobile", u.mobile);
		m.put("cityName", u.cityName);
		m.put("cityCode", u.cityCode);
		m.put("introduction", u.introduction);
		Map<String, Object> count = new LinkedHashMap<>();
		int publish = 0, reply = 0, like = 0, message = 0;
		synchronized (ApiSchool.LOCK) {
			for (Map<String, Object> c : ApiSchool.data("comments")) {
				boolean top = ApiSchool.empty(ApiSchool.str(c.get("parentid")));
				if (u.id.equals(ApiSchool.str(c.get("userid")))) { if (!top) reply++; else if ("speak".equals(c.get("_kind"))) publish++; }
				else if (!top) {
					Map<String, Object> p = ApiSchool.find("comments", "id", ApiSchool.str(c.get("parentid")));
					if (p != null && u.id.equals(ApiSchool.str(p.get("userid")))) message++;
				}
			}
			for (Map<String, Object> col : ApiSchool.data("collections")) if (u.id.equals(ApiSchool.str(col.get("userid")))) like++;
		}
		count.put("publish", publish);
		count.put("reply", reply);
		count.put("follow", ApiSchool.follows(u.id, false).size());
		count.put("like", like);
		count.put("message", message);
		m.put("count", count);
		m.putAll(u.extra);
		return m;
	}

	static Resp login(Store.User u) {
		Map<String, Object> m = ok();
		String token = Store.newToken(u);
		m.put("token", token);
		m.put("userid", u.id);
		m.put("userinfo", userInfo(u));
		return Resp.json(m).cookie("iSchoolAuth", token);
	}

	static Store.User user(Req r) { return r.token == null ? null : Store.TOKENS.get(r.token); }

	static void register() {
		// The RSA key the login family encrypts with.
		Backend.route("user.school-app.example", "/login", r -> {
			String kid = Store.newKey();
			Map<String, Object> m = ok();
			m.put("State", Integer.toHexString(new Random().nextInt()));
			m.put("Kid", kid);
			m.put("PublicKey", Store.publicKeyXml(kid));
			return Resp.json(m);
		});
		// Password login, or SMS-code login that registers an unknown phone.
		Backend.route("user.ischool.example", "/login", r -> {
			String kid = r.param("Kid");
			String mobile = Store.decrypt(kid, r.param("mobile"));
			if (mobile == null) return Resp.json(result(1, "参数错误"));
			Store.User u = Store.USERS.get(mobile);
			if (r.param("rnd") != null) {
				if (!r.param("rnd").equals(Store.CODES.get(mobile))) return Resp.json(result(1, "验证码错误"));
				if (u == null) u = Store.addUser(r.param("nationCode"), mobile, null, mobile);
				return login(u);
			}
			String password = Store.decrypt(kid, r.param("password"));
			// Weibo: no area code, the Weibo uid as account and its access token as password.
			if ((r.param("nationCode") == null || r.param("nationCode").isEmpty()) && u == null) {
				if (password == null || password.isEmpty()) return Resp.json(result(1, "参数错误"));
				return ApiLogin.thirdParty(r, "wb:" + mobile, "微博用户");
			}
			if (u == null) return Resp.json(result(1, "账号不存在"));
			if (password == null || !password.equals(u.password)) return Resp.json(result(1, "密码错误"));
			return login(u);
		});
		// SMS code: the code is kept, as a phone would receive it.
		Backend.route("user.school.example", "/login/getrndcode", r -> {
			String mobile = r.param("mobile");
			// Changing the password: the code goes to the logged user's phone.
			if ("ChangePSW".equals(r.param("codeType")) && user(r) != null) {
				mobile = user(r).mobile;
				if (mobile == null) return uniformError(2000, "请先绑定手机号");
			}
			if (mobile == null || mobile.isEmpty()) return Resp.json(result(1, "请输入手机号"));
			if ("86".equals(r.param("nationCode")) && !mobile.matches("1\\d{10}")) return uniformError(1001, "手机号码格式不正确");
			if ("ForgetPSW".equals(r.param("codeType")) && (r.param("imgrnd") == null || r.param("imgrnd").isEmpty()))
				return Resp.json(result(1, "请输入图片验证码"));
			// Unlike a real SMS service, nothing is sent: the six-digit, zero-padded code (nextInt
			// giving 42 becomes "000042") only replaces the phone's earlier code in Store.CODES.
			// The rnd checks of /login, ForgetPSW, ChangePSW and BindMobile read it from there.
			Store.CODES.put(mobile, String.format("%06d", new Random().nextInt(1000000)));
			return Resp.json(ok());
		});
		Backend.route("user.ischool.example", "/account/Logout", r -> {
			if (r.token != null) Store.TOKENS.remove(r.token);
			return Resp.json(ok()).cookie("iSchoolAuth", "");
		});
		Backend.route("user.school-app.example", "/login/ForgetPSW", r -> {
			String kid = r.param("Kid"), mobile = Store.decrypt(kid, r.param("mobile"));
			Store.User u = mobile == null ? null : Store.USERS.get(mobile);
			if (u == null) return Resp.json(result(1, "账号不存在"));
			if (r.param("rnd") == null || !r.param("rnd").equals(Store.CODES.get(mobile))) return Resp.json(result(1, "验证码错误"));
			u.password = Store.decrypt(kid, r.param("password"));
			return Resp.json(ok());
		});
		Backend.route("user.school-app.example", "/account/ChangePSW", r -> {
			Store.User u = user(r);
			if (u == null) return uniformError(2, "请先登录");
			if (u.mobile == null) return uniformError(2000, "请先绑定手机号");
			if (r.param("rnd") == null || !r.param("rnd").equals(Store.CODES.get(u.mobile))) return Resp.json(result(1, "验证码错误"));
			u.password = Store.decrypt(r.param("Kid"), r.param("password"));
			return Resp.json(ok());
		});
		Backend.route("requestid:register", "", r -> {
			String kid = r.param("Kid");
			String account = Store.decrypt(kid, r.param("account")), password = Store.decrypt(kid, r.param("password"));
			if (account == null || password == null) return Resp.json(result(1, "参数错误"));
			if (Store.USERS.containsKey(account)) return Resp.json(result(1, "账号已存在"));
			Store.addUser("86", account, password, account);
			return Resp.json(ok());
		});
		// The "我的" tab's profile: the logged user, or islogin:false.
		Backend.route("user.school-portal.example", "/", r -> Resp.json(userInfo(user(r))));
		Backend.route("user.school-app.example", "/info/UpdateNickname", r -> {
			Store.User u = user(r);
			if (u == null) return uniformError(2, "请先登录");
			if (r.param("nickname") == null || r.param("nickname").trim().isEmpty()) return Resp.json(result(1, "请输入用户昵称"));
			if (ApiMine.nicknameTaken(u, r.param("nickname"))) return Resp.json(result(1, "昵称已被使用"));
			u.nickname = r.param("nickname");
			return Resp.json(ok());
		});
		ApiSchool.register();
		ApiTest.register();
		ApiMine.register();
		ApiLogin.register();
	}
}
