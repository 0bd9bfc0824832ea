// Part of the backend stand-in (see Backend.java): the rest of the profile (head image on both user hosts,
// interests, the talent profile edit, the bound accounts), uploads (upload_img, upload_log, the lecturer's
// TeacherUploadFile) kept in the store and served back from file.campus.example, the version check with the
// upgrade file it names (served with Range support), the pictures the sample data refers to, and payment orders
// (prepay with the WeChat / Alipay fields, cancel_order).
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import stubserver.Backend.Req;
import stubserver.Backend.Resp;

import static stubserver.ApiSchool.ashx;
import static stubserver.ApiSchool.data;
import static stubserver.ApiSchool.empty;
import static stubserver.ApiSchool.fail;
import static stubserver.ApiSchool.find;
import static stubserver.ApiSchool.needLogin;
import static stubserver.ApiSchool.num;
import static stubserver.ApiSchool.str;

public class ApiMine {
	static final String FILE_HOST = "http://file.campus.example";
	private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
	private static final String[] INTEREST_GROUPS = {"grade", "nature", "lodging"};
	private static final String[] FOCUS_FIELDS = {"focus_grade", "focus_type", "focus_lodging"};
	/** The merchant the stand-in signs WeChat prepay answers for; the app id is the one the app registers with. */
	private static final String WX_APP_ID = "YOUR_WX_APP_ID", WX_PARTNER = "1900000109", WX_KEY = "stubserverwxpaykey0123456789abcd";

	// ------------------------------------------------------------------ files

	static String type(String path) {
		String p = path.toLowerCase();
		if (p.endsWith(".png")) return "image/png";
		if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
		if (p.endsWith(".gif")) return "image/gif";
		if (p.endsWith(".amr")) return "audio/amr";
		if (p.endsWith(".mp3")) return "audio/mpeg";
		if (p.endsWith(".mp4")) return "video/mp4";
		if (p.endsWith(".apk")) return "application/vnd.android.package-archive";
		return "application/octet-stream";
	}

	/** Serves a kept file at path on every host, whole (200) or the asked Range (206 with Content-Range). */
	static String serve(String path, byte[] bytes) {
		FILES.put(path, bytes);
		Backend.route("*", path, ApiMine::file);
		return FILE_HOST + path;
	}

	static Resp file(Req r) {
		byte[] b = FILES.get(r.path);
		if (b == null) { Resp nf = Resp.json(Api.result(404, "not found")); nf.code = 404; return nf; }
		String range = r.headers.get("range");
		Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
		if (m == null || !m.matches() || m.group(1).isEmpty() && m.group(2).isEmpty()) {
			Resp whole = Resp.bytes(type(r.path), b);
			whole.headers.put("Accept-Ranges", "bytes");
			return whole;
		}
		long start, end;
		if (m.group(1).isEmpty()) { start = Math.max(0, b.length - Long.parseLong(m.group(2))); end = b.length - 1; }
		else { start = Long.parseLong(m.group(1)); end = m.group(2).isEmpty() ? b.length - 1 : Math.min(b.length - 1, Long.parseLong(m.group(2))); }
		if (start >= b.length || start > end) {
			Resp bad = new Resp();
			bad.code = 416;
			bad.headers.put("Content-Range", "bytes */" + b.length);
			return bad;
		}
		Resp part = Resp.bytes(type(r.path), Arrays.copyOfRange(b, (int) start, (int) end + 1));
		part.code = 206;
		part.headers.put("Accept-Ranges", "bytes");
		part.headers.put("Content-Range", "bytes " + start + "-" + end + "/" + b.length);
		return part;
	}

	/** Keeps an upload under /upload/ and answers the URL it is served at. */
	static String keep(byte[] bytes, String ext) {
		String url = serve("/upload/" + UUID.randomUUID().toString().replace("-", "") + "." + ext, bytes);
		Map<String, Object> u = new LinkedHashMap<>();
		u.put("url", url);
		u.put("size", bytes.length);
		u.put("time", System.currentTimeMillis());
		data("uploads").add(u);
		return url;
	}

	/** The extension a picture's bytes call for: png or gif by their signature, else jpg. */
	static String imageExt(byte[] b) {
		if (b.length > 4 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "png";
		if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') return "gif";
		return "jpg";
	}

	static String ext(String name, String dflt) {
		int dot = name == null ? -1 : name.lastIndexOf('.');
		return dot < 0 || dot == name.length() - 1 ? dflt : name.substring(dot + 1).toLowerCase();
	}

	/** A small picture for a sample image URL, its colour taken from the name. */
	static byte[] picture(String name) throws Exception {
		BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		Random rnd = new Random(name.hashCode());
		g.setColor(new Color(80 + rnd.nextInt(160), 80 + rnd.nextInt(160), 80 + rnd.nextInt(160)));
		g.fillRect(0, 0, 96, 96);
		g.setColor(Color.WHITE);
		g.fillOval(24, 24, 48, 48);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** The upgrade package of a version: a zip (as an APK is) of about 1.5 MiB, so it comes in two Range chunks. */
	static byte[] upgradePackage(Map<String, Object> v) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("version.txt"));
			zip.write(("package=" + str(v.get("mPackageName")) + "\nversionCode=" + str(v.get("versioncode")) + "\nversionName="
					+ str(v.get("versionname")) + "\n").getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
			byte[] payload = new byte[1536 * 1024];
			new Random(num(v.get("versioncode"), 0) > 0 ? (long) num(v.get("versioncode"), 0) : 1).nextBytes(payload);
			ZipEntry e = new ZipEntry("assets/payload.bin");
			e.setMethod(ZipEntry.STORED);
			e.setSize(payload.length);
			CRC32 crc = new CRC32();
			crc.update(payload);
			e.setCrc(crc.getValue());
			zip.putNextEntry(e);
			zip.write(payload);
			zip.closeEntry();
		}
		return out.toByteArray();
	}

	static String apkPath(Map<String, Object> v) { return "/apk/ischool_" + str(v.get("versionname")) + ".apk"; }

	// ------------------------------------------------------------------ profile

	/** The interests of the user as the profile shows them (UserInfo.interest and the focus_* index lists). */
	@SuppressWarnings("unchecked")
	static void setInterests(Store.User u, List<String> selectedKeys) {
		Map<String, Object> interest = Api.ok();
		for (int g = 0; g < INTEREST_GROUPS.length; g++) {
			List<Object> kvs = new ArrayList<>();
			List<Integer> focus = new ArrayList<>();
			int i = 0;
			for (Map<String, Object> it : data("interests")) {
				if (!INTEREST_GROUPS[g].equals(it.get("group"))) continue;
				boolean sel = selectedKeys.contains(str(it.get("Key")));
				Map<String, Object> kv = new LinkedHashMap<>();
				kv.put("Key", it.get("Key"));
				kv.put("Value", String.valueOf(i));
				kv.put("selected", sel);
				kvs.add(kv);
				if (sel) focus.add(i);
				i++;
			}
			interest.put(INTEREST_GROUPS[g], kvs);
			u.extra.put(FOCUS_FIELDS[g], focus);
		}
		u.extra.put("interest", interest);
	}

	@SuppressWarnings("unchecked")
	static List<String> selectedInterests(Store.User u) {
		List<String> keys = new ArrayList<>();
		Object interest = u.extra.get("interest");
		if (interest instanceof Map) for (String g : INTEREST_GROUPS) {
			Object kvs = ((Map<String, Object>) interest).get(g);
			if (kvs instanceof List) for (Object kv : (List<Object>) kvs)
				if (Boolean.TRUE.equals(((Map<String, Object>) kv).get("selected"))) keys.add(str(((Map<String, Object>) kv).get("Key")));
		}
		return keys;
	}

	/** True when another user (of the store or the sample data) goes by the nickname. */
	static boolean nicknameTaken(Store.User u, String nickname) {
		if (empty(nickname)) return false;
		for (Store.User other : Store.USERS.values()) if (other != u && nickname.trim().equals(other.nickname)) return true;
		return find("users", "nickname", nickname.trim()) != null;
	}

	static Resp uploadHead(Req r) {
		Store.User u = Api.user(r);
		if (u == null) return needLogin();
		byte[] img = r.files.get("img");
		if (img == null || img.length == 0) return fail("请选择头像图片");
		String url = keep(img, imageExt(img));
		u.headImgUrl = url;
		return Resp.json(uploaded(url));
	}

	static Map<String, Object> uploaded(String url) {
		Map<String, Object> m = Api.ok();
		m.put("imgurl", url);
		m.put("url", url);
		m.put("cdnUrl", url);
		return m;
	}

	// ------------------------------------------------------------------ payment

	static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02X", b));
		return sb.toString();
	}

	static String randomString(int n) {
		String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
		Random rnd = new Random();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) sb.append(chars.charAt(rnd.nextInt(chars.length())));
		return sb.toString();
	}

	static void register() {
		try {
			routes();
		} catch (Exception e) {
			throw new IllegalStateException("backend stand-in: can't make its files", e);
		}
	}

	private static void routes() throws Exception {
		for (Store.User u : Store.USERS.values()) if (!u.extra.containsKey("interest")) setInterests(u, new ArrayList<String>());

		// The pictures the sample data names.
		java.util.Set<String> pictures = new java.util.TreeSet<>();
		Matcher pm = Pattern.compile(Pattern.quote(FILE_HOST) + "(/img/[A-Za-z0-9_]+\\.png)").matcher(Backend.GSON.toJson(Store.DATA));
		while (pm.find()) pictures.add(pm.group(1));
		for (String p : pictures) serve(p, picture(p));

		Backend.route("user.school-app.example", "/info/UploadHeadImg", ApiSchool.locked(ApiMine::uploadHead));
		Backend.route("user.school.example", "/info/UploadHeadImg", ApiSchool.locked(ApiMine::uploadHead));

		// One "<Key>=true" field per selected interest; the others are cleared.
		Backend.route("user.school-app.example", "/info/SetUserInterest", ApiSchool.locked(r -> {
			Store.User u = Api.user(r);
			if (u == null) return needLogin();
			List<String> keys = new ArrayList<>();
			for (Map.Entry<String, String> e : r.params.entrySet())
				if ("true".equalsIgnoreCase(e.getValue()) && find("interests", "Key", e.getKey()) != null) keys.add(e.getKey());
			setInterests(u, keys);
			return Resp.json(Api.ok());
		}));

		// cityName, introduction, nickname, and focus_grade / focus_type / focus_lodging as indices joined with "|".
		Backend.route("user3.school.example", "/Talent/EditUserData", ApiSchool.locked(r -> {
			Store.User u = Api.user(r);
			if (u == null) return needLogin();
			if (r.param("nickname") != null && r.param("nickname").trim().isEmpty()) return fail("昵称不能为空");
			if (r.param("nickname") != null) u.nickname = r.param("nickname").trim();
			if (r.param("cityName") != null) u.cityName = r.param("cityName");
			if (r.param("introduction") != null) u.introduction = r.param("introduction");
			List<String> keys = selectedInterests(u);
			for (int g = 0; g < FOCUS_FIELDS.length; g++) {
				String v = r.param(FOCUS_FIELDS[g]);
				if (v == null) continue;
				List<String> groupKeys = new ArrayList<>();
				for (Map<String, Object> it : data("interests")) if (INTEREST_GROUPS[g].equals(it.get("group"))) groupKeys.add(str(it.get("Key")));
				keys.removeAll(groupKeys);
				for (String idx : v.split("\\|")) {
					int i = (int) num(idx, -1);
					if (i >= 0 && i < groupKeys.size()) keys.add(groupKeys.get(i));
				}
			}
			setInterests(u, keys);
			return Resp.json(Api.ok());
		}));

		// The bound phone and third-party accounts (AccountInfo, bare).
		Backend.route("user.school-app.example", "/account", ApiSchool.locked(r -> {
			Store.User u = Api.user(r);
			if (u == null) return needLogin();
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("Mobile", u.mobile == null ? "" : u.mobile);
			m.put("UnionID_QQ", u.extra.containsKey("UnionID_QQ") ? str(u.extra.get("UnionID_QQ")) : "");
			m.put("UnionID_Weixin", u.extra.containsKey("UnionID_Weixin") ? str(u.extra.get("UnionID_Weixin")) : "");
			return Resp.json(m);
		}));

		// Version check (both hosts' interface.ashx): updatetype 0 may upgrade, 1 must, 2 up to date, -1 bad request.
		for (Map<String, Object> v : data("versions")) serve(apkPath(v), upgradePackage(v));
		// The package the home page's download (framework/download) fetches from the CDN: the first version's.
		serve("/apk/app_20180830.apk", upgradePackage(data("versions").get(0)));
		ashx(r -> {
			Map<String, Object> latest = null;
			for (Map<String, Object> v : data("versions"))
				if (latest == null || num(v.get("versioncode"), 0) > num(latest.get("versioncode"), 0)) latest = v;
			double code = num(r.param("versioncode"), -1);
			Map<String, Object> m = Api.ok();
			if (latest == null || code < 0) {
				m.put("status", 1);
				m.put("errorDescription", "版本号错误");
				m.put("updatetype", -1);
				return Resp.json(m);
			}
			int type = code >= num(latest.get("versioncode"), 0) ? 2 : code < num(latest.get("minversioncode"), 0) ? 1 : 0;
			m.put("updatetype", type);
			m.put("versionname", latest.get("versionname"));
			m.put("mPackageName", latest.get("mPackageName"));
			m.put("showInfo", type == 2 ? "已是最新版本" : latest.get("showInfo"));
			m.put("downloadurl", type == 2 ? "" : FILE_HOST + apkPath(latest));
			return Resp.json(m);
		}, "check_update");

		// A photo (part img, or img1..imgN): type 0 the user's head image, 1 a photo of school contentid.
		ashx(r -> {
			Store.User u = Api.user(r);
			if (u == null) return needLogin();
			List<String> urls = new ArrayList<>();
			for (Map.Entry<String, byte[]> f : r.files.entrySet())
				if (f.getKey().matches("img\\d*") && f.getValue().length > 0) urls.add(keep(f.getValue(), imageExt(f.getValue())));
			if (urls.isEmpty()) return fail("请选择图片");
			String type = r.param("type");
			if ("0".equals(type) || empty(type)) u.headImgUrl = urls.get(0);
			else if ("1".equals(type)) {
				if (find("schools", "id", r.param("contentid")) == null) return fail("学校不存在");
				for (String url : urls) {
					Map<String, Object> p = new LinkedHashMap<>();
					p.put("_schoolid", r.param("contentid"));
					p.put("_type", 0);
					p.put("_userid", u.id);
					p.put("sImg", url);
					p.put("bImg", url);
					data("photos").add(p);
				}
			}
			return Resp.json(uploaded(String.join(",", urls)));
		}, "upload_img");

		// Log files, one part each (part name = file name); empty ones are reported back as failed.
		ashx(r -> {
			List<String> failed = new ArrayList<>();
			int kept = 0;
			for (Map.Entry<String, byte[]> f : r.files.entrySet()) {
				if (f.getValue().length == 0) { failed.add(f.getKey()); continue; }
				Map<String, Object> log = new LinkedHashMap<>();
				log.put("name", f.getKey());
				log.put("url", keep(f.getValue(), ext(f.getKey(), "log")));
				Store.User u = Api.user(r);
				log.put("userid", u == null ? "" : u.id);
				data("logs").add(log);
				kept++;
			}
			if (kept == 0 && failed.isEmpty()) return fail("没有日志文件");
			Map<String, Object> m = Api.ok();
			m.put("uploadfailnames", failed);
			return Resp.json(m);
		}, "upload_log");

		// The lecturer's files for a live room: each part is a file (name = file name), plus lectureId and filetype.
		Backend.route("wk2dev.school.example", "/api/UploadTool/TeacherUploadFile", ApiSchool.locked(r -> {
			Store.User u = Api.user(r);
			if (u == null) return needLogin();
			if (empty(r.param("lectureId"))) return fail("缺少直播间编号");
			List<Object> items = new ArrayList<>();
			for (Map.Entry<String, byte[]> f : r.files.entrySet()) {
				String ext = ext(f.getKey(), "jpg");
				String url = keep(f.getValue(), ext);
				Map<String, Object> it = new LinkedHashMap<>();
				it.put("url", url);
				it.put("cdnUrl", url);
				boolean audio = type(url).startsWith("audio/");
				// AMR-NB at 12.2 kbit/s: 32-byte frames of 20 ms after the 6-byte header.
				it.put("duration", audio ? Math.round(Math.max(0, f.getValue().length - 6) / 32.0 * 0.02 * 10) / 10.0 : 0);
				if (type(url).startsWith("image/")) {
					Map<String, Object> compress = Api.ok();
					compress.put("url", url);
					compress.put("cdnUrl", url);
					it.put("compress", compress);
				}
				Map<String, Object> lf = new LinkedHashMap<>();
				lf.put("lectureId", r.param("lectureId"));
				lf.put("filetype", r.param("filetype"));
				lf.put("userid", u.id);
				lf.put("url", url);
				data("lecture_files").add(lf);
				items.add(it);
			}
			if (items.isEmpty()) return fail("请选择文件");
			Map<String, Object> m = Api.ok();
			m.put("items", items);
			return Resp.json(m);
		}));

		// An order for product contentid (or the unpaid order orderid), answered with the fields of the chosen
		// pay app: type 0 WeChat (signed as WeChat Pay signs), 1 Alipay (the order string).
		ashx(r -> {
			Store.User u = Api.user(r);
			if (u == null) return needLogin();
			String type = r.param("type");
			if (!"0".equals(type) && !"1".equals(type)) return fail("请选择支付方式");
			Map<String, Object> order = empty(r.param("orderid")) ? null : find("orders", "orderid", r.param("orderid"));
			if (order != null && (!u.id.equals(order.get("userid")) || !"unpaid".equals(order.get("state")))) return fail("订单已失效");
			if (order == null) {
				// only a new order is for a product
				Map<String, Object> product = find("products", "id", r.param("contentid"));
				if (product == null) return fail("商品不存在");
				order = new LinkedHashMap<>();
				order.put("orderid", new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()) + ApiSchool.newId());
				order.put("userid", u.id);
				order.put("productid", product.get("id"));
				order.put("name", product.get("name"));
				order.put("amount", num(product.get("price"), 0));
				order.put("couponids", r.param("couponids") == null ? "" : r.param("couponids"));
				order.put("usepoint", "1".equals(r.param("usepoint")));
				order.put("state", "unpaid");
				order.put("time", System.currentTimeMillis());
				data("orders").add(order);
			}
			order.put("paytype", type);
			Map<String, Object> m = Api.ok();
			m.put("orderid", order.get("orderid"));
			if ("0".equals(type)) {
				TreeMap<String, Object> p = new TreeMap<>();
				p.put("appid", WX_APP_ID);
				p.put("partnerid", WX_PARTNER);
				p.put("prepayid", "wx" + order.get("orderid"));
				p.put("package", "Sign=WXPay");
				p.put("noncestr", randomString(32));
				p.put("timestamp", System.currentTimeMillis() / 1000);
				StringBuilder sb = new StringBuilder();
				for (Map.Entry<String, Object> e : p.entrySet()) sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
				p.put("sign", md5(sb.append("key=").append(WX_KEY).toString()));
				p.remove("package");
				m.putAll(p);
				order.put("prepayid", p.get("prepayid"));
			} else {
				String desc = "partner=\"" + WX_PARTNER + "\"&seller_id=\"pay@school-app.example\"&out_trade_no=\"" + order.get("orderid")
						+ "\"&subject=\"" + order.get("name") + "\"&body=\"" + order.get("name") + "\"&total_fee=\""
						+ String.format("%.2f", num(order.get("amount"), 0)) + "\"&notify_url=\"https://api.campus.example/pay/notify\""
						+ "&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
				m.put("orderdesc", desc + "&sign=\"" + md5(desc + WX_KEY) + "\"&sign_type=\"MD5\"");
			}
			return Resp.json(m);
		}, "prepay");

		// Cancels the user's unpaid order of product contentid.
		ashx(r -> {
			Store.User u = Api.user(r);
			if (u == null) return needLogin();
			String product = r.param("contentid");
			Map<String, Object> order = null;
			for (Map<String, Object> o : data("orders"))
				if (u.id.equals(o.get("userid")) && str(o.get("productid")).equals(product) && "unpaid".equals(o.get("state"))) order = o;
			if (order == null) return fail("没有可取消的订单");
			order.put("state", "cancelled");
			return Resp.json(Api.ok());
		}, "cancel_order");
	}
}
