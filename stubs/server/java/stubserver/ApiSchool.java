// Part of the backend stand-in (see Backend.java): the older native school and comment API on interface.ashx
// (schools, categories, areas, photos, reviews, communities, posts, collections, follows, counters, the user's
// own lists), registered under the older request ids and the framework ones where they differ. Lists come from
// data.json and are filtered and paged as asked; writes change the Store, so a later read shows them.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.Backend.Req;
import stubserver.Backend.Resp;

public class ApiSchool {
	static final Object LOCK = new Object();
	private static final AtomicInteger NEXT_ID = new AtomicInteger(9000);
	static final int PAGE_SIZE = 10;

	// ------------------------------------------------------------------ helpers shared by the Api* files

	/** Registers an interface.ashx handler under each request id given; handlers run one at a time on the Store. */
	static void ashx(Backend.Handler h, String... requestIds) {
		for (String id : requestIds) Backend.route("requestid:" + id, "", locked(h));
	}

	static Backend.Handler locked(Backend.Handler h) { return r -> { synchronized (LOCK) { return h.handle(r); } }; }

	static String newId() { return String.valueOf(NEXT_ID.incrementAndGet()); }

	/** The named list of the store, created when absent so writes land in it. */
	static List<Map<String, Object>> data(String name) {
		List<Map<String, Object>> l = Store.DATA.get(name);
		if (l == null) { l = new ArrayList<>(); Store.DATA.put(name, l); }
		return l;
	}

	static Map<String, Object> find(String list, String key, String value) {
		if (value == null) return null;
		for (Map<String, Object> m : data(list)) if (value.equals(str(m.get(key)))) return m;
		return null;
	}

	static String str(Object o) {
		if (o == null) return null;
		if (o instanceof Double && ((Double) o) == Math.rint((Double) o)) return String.valueOf(((Double) o).longValue());
		return String.valueOf(o);
	}

	static double num(Object o, double dflt) {
		if (o instanceof Number) return ((Number) o).doubleValue();
		try { return o == null ? dflt : Double.parseDouble(String.valueOf(o).trim()); } catch (NumberFormatException e) { return dflt; }
	}

	static int intParam(Req r, String name, int dflt) { return (int) num(r.param(name), dflt); }

	static boolean empty(String s) { return s == null || s.trim().isEmpty(); }

	static boolean bool(Object o) { return o instanceof Boolean ? (Boolean) o : "true".equals(str(o)) || "1".equals(str(o)); }

	/** A copy fit to send: internal keys (starting with "_") dropped, whole numbers written as integers. */
	@SuppressWarnings("unchecked")
	static Object clean(Object o) {
		if (o instanceof Map) {
			Map<String, Object> m = new LinkedHashMap<>();
			for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet())
				if (!e.getKey().startsWith("_")) m.put(e.getKey(), clean(e.getValue()));
			return m;
		}
		if (o instanceof List) {
			List<Object> l = new ArrayList<>();
			for (Object x : (List<Object>) o) l.add(clean(x));
			return l;
		}
		if (o instanceof Double && ((Double) o) == Math.rint((Double) o) && !((Double) o).isInfinite()) return ((Double) o).longValue();
		return o;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> cleanMap(Map<String, Object> m) { return (Map<String, Object>) clean(m); }

	/** The answer when the request needs a logged user: read as a failed status by both Result kinds and as
	 * the uniform "token expired" error (2) by the JSON reader. */
	static Resp needLogin() {
		Map<String, Object> m = Api.result(2, "请先登录");
		m.put("errorCode", 2);
		m.put("errorMessage", "请先登录");
		return Resp.json(m);
	}

	static Resp fail(String description) { return Resp.json(Api.result(1, description)); }

	/** Puts the page of all that the request asks for (currentPage, totalRows = rows per page) into m as
	 * items plus the page info under pageKey. */
	static Map<String, Object> page(Map<String, Object> m, List<?> all, Req r, String pageKey) {
		int size = intParam(r, "totalRows", PAGE_SIZE);
		if (size <= 0) size = PAGE_SIZE;
		int cur = Math.max(1, intParam(r, "currentPage", 1));
		int totalPage = Math.max(1, (all.size() + size - 1) / size);
		List<Object> items = new ArrayList<>();
		for (int i = (cur - 1) * size; i < Math.min(all.size(), cur * size); i++) items.add(clean(all.get(i)));
		m.put("items", items);
		Map<String, Object> pi = new LinkedHashMap<>();
		pi.put("curPage", cur);
		pi.put("totalPage", totalPage);
		pi.put("totalRows", size);
		String ts = r.param("timestamp");
		pi.put("timestamp", empty(ts) || num(ts, -1) <= 0 ? System.currentTimeMillis() : (long) num(ts, 0));
		pi.put("havePrePage", cur > 1);
		m.put(pageKey, pi);
		return m;
	}

	static JsonObject jsonBody(Req r) {
		try {
			JsonElement e = JsonParser.parseString(new String(r.body, StandardCharsets.UTF_8));
			return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()); }

	static Store.User userById(String id) {
		if (id == null) return null;
		for (Store.User u : Store.USERS.values()) if (id.equals(u.id)) return u;
		return null;
	}

	/** Adds the credit of action to the user's record, as get_credit_detail lists it. */
	static void credit(Store.User u, String action) {
		if (u == null) return;
		Map<String, Object> rule = find("credit_rules", "action", action);
		if (rule == null) return;
		Map<String, Object> c = new LinkedHashMap<>();
		c.put("_userid", u.id);
		c.put("reason", rule.get("reason"));
		c.put("credit", rule.get("credit"));
		c.put("time", System.currentTimeMillis());
		data("credits").add(c);
	}

	// ------------------------------------------------------------------ users

	static Set<String> follows(String userid, boolean fans) {
		Set<String> s = new java.util.LinkedHashSet<>();
		for (Map<String, Object> f : data("follows")) {
			if (!fans && userid.equals(str(f.get("userid")))) s.add(str(f.get("targetid")));
			if (fans && userid.equals(str(f.get("targetid")))) s.add(str(f.get("userid")));
		}
		return s;
	}

	/** A data/User of the sample users or the registered ones, with its counters; null if nobody has that id. */
	static Map<String, Object> userItem(String userid, Store.User viewer) {
		Map<String, Object> m;
		Map<String, Object> sample = find("users", "userid", userid);
		Store.User u = userById(userid);
		if (sample != null) m = new LinkedHashMap<>(sample);
		else if (u != null) {
			m = new LinkedHashMap<>();
			m.put("userid", u.id);
			m.put("nickname", u.nickname);
			m.put("headimgurl", u.headImgUrl);
			m.put("cityname", u.cityName);
			m.put("userlevel", level(u.id));
			if (u.extra.containsKey("babysex")) m.put("childrensex", u.extra.get("babysex"));
			if (u.extra.containsKey("babybirthday")) {
				long birth = (long) num(u.extra.get("babybirthday"), 0);
				m.put("childrenage", (int) ((System.currentTimeMillis() - birth) / (365.25 * 24 * 3600 * 1000)));
			}
		} else return null;
		m.put("attentioncount", follows(userid, false).size());
		m.put("fanscount", follows(userid, true).size());
		int families = 0;
		for (Map<String, Object> mb : data("members")) {
			Map<String, Object> c = find("communities", "id", str(mb.get("communityid")));
			if (userid.equals(str(mb.get("userid"))) && c != null && "0".equals(str(c.get("_type")))) families++;
		}
		m.put("familycount", families);
		int schools = 0;
		for (Map<String, Object> c : data("comments"))
			if ("evaluation".equals(c.get("_kind")) && userid.equals(str(c.get("userid"))) && empty(str(c.get("parentid")))) schools++;
		m.put("commentedschoolcount", schools);
		m.put("isattention", viewer != null && follows(viewer.id, false).contains(userid));
		return m;
	}

	static int level(String userid) {
		int total = 0;
		for (Map<String, Object> c : data("credits")) if (userid.equals(str(c.get("_userid")))) total += (int) num(c.get("credit"), 0);
		return total / 50 + 1;
	}

	// ------------------------------------------------------------------ schools

	static double distance(double lat1, double lon1, double lat2, double lon2) {
		double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * r * Math.asin(Math.sqrt(a));
	}

	static List<Map<String, Object>> evaluations(String schoolId) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> c : data("comments"))
			if ("evaluation".equals(c.get("_kind")) && schoolId.equals(str(c.get("_schoolid"))) && empty(str(c.get("parentid")))) l.add(c);
		return l;
	}

	static double score(Map<String, Object> c) {
		return (num(c.get("teachscore"), 0) + num(c.get("teachersscore"), 0) + num(c.get("hardwarescore"), 0)) / 3;
	}

	/** The school with what the reviews make of it (user count, scores) and its distance from (lat, lon). */
	static Map<String, Object> schoolItem(Map<String, Object> s, Double lat, Double lon, Store.User viewer) {
		Map<String, Object> m = new LinkedHashMap<>(s);
		List<Map<String, Object>> evs = evaluations(str(s.get("id")));
		Set<String> users = new HashSet<>();
		double teach = 0, teachers = 0, hardware = 0;
		for (Map<String, Object> c : evs) {
			users.add(str(c.get("userid")));
			teach += num(c.get("teachscore"), 0); teachers += num(c.get("teachersscore"), 0); hardware += num(c.get("hardwarescore"), 0);
		}
		int n = evs.size();
		m.put("userCount", String.valueOf(users.size()));
		m.put("teachscore", n == 0 ? 0 : round1(teach / n));
		m.put("teachersscore", n == 0 ? 0 : round1(teachers / n));
		m.put("hardwarescore", n == 0 ? 0 : round1(hardware / n));
		m.put("comment", n == 0 ? "" : String.valueOf(round1((teach + teachers + hardware) / (3 * n))));
		if (lat != null && lon != null) m.put("distance", String.valueOf(Math.round(distance(lat, lon, num(s.get("latitude"), 0), num(s.get("longitude"), 0)))));
		else m.put("distance", "");
		boolean joined = false;
		if (viewer != null) for (Map<String, Object> c : data("communities"))
			if (str(s.get("id")).equals(str(c.get("_schoolid"))) && isMember(viewer.id, str(c.get("id")))) joined = true;
		m.put("isJoin", joined);
		return m;
	}

	static double round1(double d) { return Math.round(d * 10) / 10.0; }

	static Double dbl(String s) { return empty(s) ? null : num(s, 0); }

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> schoolList(Req r) {
		Double lat = dbl(r.param("latitude")), lon = dbl(r.param("longitude"));
		if (lat != null && lon != null && lat == 0 && lon == 0) lat = lon = null;
		String category = r.param("categoryid"), keyword = r.param("keyword"), area = r.param("areaid");
		int distanceid = intParam(r, "distanceid", 0), sortid = intParam(r, "sortid", 0), type = intParam(r, "type", -1);
		double[] limits = {0, 1000, 3000, 5000};
		Store.User viewer = Api.user(r);
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> s : data("schools")) {
			if (!empty(category) && !((List<Object>) s.get("_categories")).contains(category)) continue;
			if (!empty(area) && !((List<Object>) s.get("_areas")).contains(area)) continue;
			if (!empty(keyword) && !(str(s.get("name")).contains(keyword.trim()) || str(s.get("address")).contains(keyword.trim()))) continue;
			if (type == 0 && !bool(s.get("iscard"))) continue;
			if (type == 1 && !bool(s.get("_brand"))) continue;
			if (type == 2 && !bool(s.get("_hot"))) continue;
			Map<String, Object> m = schoolItem(s, lat, lon, viewer);
			if (distanceid > 0 && distanceid < limits.length && lat != null && num(m.get("distance"), 0) > limits[distanceid]) continue;
			out.add(m);
		}
		Comparator<Map<String, Object>> byDistance = Comparator.comparingDouble(m -> num(m.get("distance"), 0));
		Comparator<Map<String, Object>> order;
		if (sortid == 1) order = Comparator.<Map<String, Object>, Boolean>comparing(m -> !bool(m.get("isticket"))).thenComparing(byDistance);
		else if (sortid == 2) order = Comparator.<Map<String, Object>>comparingDouble(m -> -num(m.get("comment"), 0)).thenComparing(byDistance);
		else if (sortid == 3) order = Comparator.<Map<String, Object>>comparingDouble(m -> -num(m.get("userCount"), 0)).thenComparing(byDistance);
		else order = byDistance;
		out.sort(order);
		return out;
	}

	// ------------------------------------------------------------------ comments and communities

	static boolean isMember(String userid, String communityId) {
		for (Map<String, Object> mb : data("members"))
			if (userid.equals(str(mb.get("userid"))) && communityId.equals(str(mb.get("communityid")))) return true;
		return false;
	}

	static List<Map<String, Object>> replies(String id) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> c : data("comments")) if (id.equals(str(c.get("parentid")))) l.add(c);
		return l;
	}

	static boolean collected(Store.User u, String type, String contentId) {
		if (u == null) return false;
		for (Map<String, Object> c : data("collections"))
			if (u.id.equals(str(c.get("userid"))) && type.equals(str(c.get("type"))) && contentId.equals(str(c.get("contentid")))) return true;
		return false;
	}

	static int collectCount(String contentId) {
		int n = 0;
		for (Map<String, Object> c : data("collections")) if (contentId.equals(str(c.get("contentid")))) n++;
		return n;
	}

	/** A data/Comment with the names, counters and floor filled from the store. */
	static Map<String, Object> commentItem(Map<String, Object> c) {
		Map<String, Object> m = new LinkedHashMap<>(c);
		String id = str(c.get("id"));
		m.put("replycount", replies(id).size());
		m.put("collectcount", collectCount(id));
		Map<String, Object> school = find("schools", "id", str(c.get("_schoolid")));
		if (school != null) m.put("schoolname", school.get("name"));
		Map<String, Object> community = find("communities", "id", str(c.get("communityid")));
		if (community != null) {
			m.put("communityname", community.get("title"));
			m.put("communitytype", "0".equals(str(community.get("_type"))) ? 3 : 2);
		} else if (school != null) m.put("communitytype", 1);
		Map<String, Object> author = userItem(str(c.get("userid")), null);
		if (author != null) {
			m.put("nickname", author.get("nickname"));
			m.put("headimgurl", author.get("headimgurl"));
			m.put("userlevel", author.get("userlevel"));
			if (author.containsKey("childrenage")) m.put("childrenage", author.get("childrenage"));
			if (author.containsKey("childrensex")) m.put("childrensex", author.get("childrensex"));
		}
		String parent = str(c.get("parentid"));
		if (!empty(parent)) {
			List<Map<String, Object>> siblings = replies(parent);
			m.put("floornumber", siblings.indexOf(c) + 1);
		}
		if (school != null && "evaluation".equals(c.get("_kind"))) m.put("grade", round1(score(c)));
		return m;
	}

	static List<Map<String, Object>> commentItems(List<Map<String, Object>> l) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> c : l) out.add(commentItem(c));
		return out;
	}

	static List<Map<String, Object>> newestFirst(List<Map<String, Object>> l) {
		l.sort(Comparator.<Map<String, Object>>comparingDouble(c -> -num(c.get("date"), 0)));
		return l;
	}

	static Map<String, Object> communityItem(Map<String, Object> c, Store.User viewer) {
		Map<String, Object> m = new LinkedHashMap<>(c);
		String id = str(c.get("id"));
		int members = 0, posts = 0, all = 0;
		for (Map<String, Object> mb : data("members")) if (id.equals(str(mb.get("communityid")))) members++;
		for (Map<String, Object> p : data("comments")) {
			if (!id.equals(str(p.get("communityid")))) continue;
			all++;
			if (empty(str(p.get("parentid")))) posts++;
		}
		m.put("usercount", members);
		m.put("commentcount", posts);
		m.put("replycount", all - posts);
		m.put("isjoin", viewer != null && isMember(viewer.id, id));
		return m;
	}

	/** Keeps an uploaded picture of a multipart request (part img) and answers its URL; "" if none. */
	static String keepImage(Req r) {
		byte[] img = r.files.get("img");
		return img == null || img.length == 0 ? "" : ApiMine.keep(img, ApiMine.imageExt(img));
	}

	// ------------------------------------------------------------------ routes

	static void register() {
		ashx(r -> {
			Map<String, Object> m = Api.ok();
			return Resp.json(page(m, schoolList(r), r, "pageinfo"));
		}, "get_school_list", "get_school_list_v2");

		ashx(r -> {
			Map<String, Object> s = find("schools", "id", r.param("contentid"));
			if (s == null) return fail("学校不存在");
			Map<String, Object> m = Api.ok();
			m.put("detail", clean(schoolItem(s, dbl(r.param("latitude")), dbl(r.param("longitude")), Api.user(r))));
			return Resp.json(m);
		}, "get_school_detail", "get_school_detail_v2");

		ashx(r -> {
			String id = r.param("contentid");
			if (find("schools", "id", id) == null) return fail("学校不存在");
			int type = intParam(r, "type", 0);
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> p : data("photos"))
				if (id.equals(str(p.get("_schoolid"))) && (type < 0 || type == (int) num(p.get("_type"), 0))) l.add(p);
			return Resp.json(page(Api.ok(), l, r, "pageinfo"));
		}, "get_school_photo_list", "get_school_photo_list_v2");

		// Category groups with how many schools each category holds; get_category takes type 0 school / 1 training.
		Backend.Handler categories = r -> {
			String id = r.param("requestid");
			String kind = "get_train_category".equals(id) ? "train" : "get_school_category".equals(id) ? "school"
					: "1".equals(r.param("type")) ? "train" : "0".equals(r.param("type")) ? "school" : null;
			List<Object> groups = new ArrayList<>();
			for (Map<String, Object> g : data("categories")) {
				if (kind != null && !kind.equals(g.get("location"))) continue;
				Map<String, Object> gm = cleanMap(g);
				Set<String> schools = new HashSet<>();
				for (Object o : (List<?>) gm.get("items")) {
					@SuppressWarnings("unchecked") Map<String, Object> cat = (Map<String, Object>) o;
					for (Map<String, Object> s : data("schools")) if (((List<?>) s.get("_categories")).contains(str(cat.get("id")))) schools.add(str(s.get("id")));
				}
				gm.put("count", schools.size());
				groups.add(gm);
			}
			Map<String, Object> m = Api.ok();
			m.put("items", groups);
			return Resp.json(m);
		};
		ashx(categories, "get_school_category", "get_train_category", "get_category");

		ashx(r -> {
			int type = intParam(r, "type", 1);
			String parent = r.param("parentID");
			List<Object> l = new ArrayList<>();
			for (Map<String, Object> loc : data("locations"))
				if ((int) num(loc.get("_type"), 0) == type && (empty(parent) || parent.equals(str(loc.get("_parent"))))) l.add(clean(loc));
			Map<String, Object> m = Api.ok();
			m.put("items", l);
			return Resp.json(m);
		}, "get_location", "get_location_v2");

		// Reviews of a school: type 0 all, 1 good (average 6 of 10 and up), 2 bad; item is the viewer's own review, left out of items.
		ashx(r -> {
			String id = r.param("contentid");
			if (find("schools", "id", id) == null) return fail("学校不存在");
			int type = intParam(r, "type", 0);
			Store.User viewer = Api.user(r);
			List<Map<String, Object>> l = new ArrayList<>();
			Set<String> users = new HashSet<>();
			int replyCount = 0;
			Map<String, Object> mine = null;
			List<Map<String, Object>> all = evaluations(id);
			for (Map<String, Object> c : all) {
				users.add(str(c.get("userid")));
				replyCount += replies(str(c.get("id"))).size();
				if (viewer != null && viewer.id.equals(str(c.get("userid")))) mine = c;
				double s = score(c);
				if (type == 1 && s < 6 || type == 2 && s >= 6) continue;
				l.add(c);
			}
			l.remove(mine);
			Map<String, Object> m = Api.ok();
			if (mine != null) m.put("item", clean(commentItem(mine)));
			page(m, commentItems(newestFirst(l)), r, "pageinfo");
			m.put("usercount", users.size());
			m.put("evaluationcount", all.size());
			m.put("replycount", replyCount);
			return Resp.json(m);
		}, "get_evaluation_list");

		// A review or post with its replies (oldest first, floor by floor).
		ashx(r -> {
			Map<String, Object> c = find("comments", "id", r.param("contentid"));
			if (c == null) return fail("内容不存在或已删除");
			Map<String, Object> m = Api.ok();
			m.put("item", clean(commentItem(c)));
			page(m, commentItems(replies(str(c.get("id")))), r, "pageinfo");
			Store.User viewer = Api.user(r);
			m.put("iscollected", collected(viewer, "3", str(c.get("id"))) || collected(viewer, "5", str(c.get("id"))));
			String title = str(c.get("title"));
			if (empty(title)) {
				Map<String, Object> item = commentItem(c);
				title = item.containsKey("schoolname") ? str(item.get("schoolname")) : str(item.get("communityname"));
			}
			m.put("title", title == null ? "" : title);
			return Resp.json(m);
		}, "get_evaluation_detail");

		// A school review (the form has studystatus), a reply (parentid), or a post in community contentid.
		ashx(r -> {
			Store.User u = Api.user(r);
			if (u == null) return needLogin();
			String content = r.param("content"), contentid = r.param("contentid"), parent = r.param("parentid");
			if (empty(content)) return fail("请输入内容");
			Map<String, Object> c = new LinkedHashMap<>();
			c.put("id", newId());
			c.put("userid", u.id);
			c.put("nickname", u.nickname);
			c.put("headimgurl", u.headImgUrl);
			c.put("title", r.param("title") == null ? "" : r.param("title"));
			c.put("content", content);
			c.put("time", now());
			c.put("date", System.currentTimeMillis());
			String pic = keepImage(r);
			c.put("haveimg", !pic.isEmpty());
			c.put("picurl", pic);
			c.put("parentid", "");
			Map<String, Object> family = r.param("studystatus") != null && empty(parent) ? find("communities", "id", contentid) : null;
			if (family != null && family.get("_schoolid") != null) {
				// a post in a parents' meeting that also reviews its school (SpeakActivity's sync bar)
				String school = str(family.get("_schoolid"));
				boolean reviewed = false;
				for (Map<String, Object> e : evaluations(school)) if (u.id.equals(str(e.get("userid")))) reviewed = true;
				if (!reviewed) {
					Map<String, Object> e = new LinkedHashMap<>(c);
					e.put("id", newId());
					e.put("title", "");
					e.put("_kind", "evaluation");
					e.put("_schoolid", school);
					evaluationFields(e, r);
					data("comments").add(e);
					credit(u, "add_evaluation");
				}
				c.put("_kind", "speak");
				c.put("communityid", contentid);
				credit(u, "add_comment");
			} else if (r.param("studystatus") != null) {
				if (find("schools", "id", contentid) == null) return fail("学校不存在");
				for (Map<String, Object> e : evaluations(contentid))
					if (u.id.equals(str(e.get("userid")))) return fail("您已点评过该学校，可以修改点评");
				c.put("_kind", "evaluation");
				c.put("_schoolid", contentid);
				evaluationFields(c, r);
				credit(u, "add_evaluation");
			} else if (!empty(parent)) {
				Map<String, Object> p = find("comments", "id", parent);
				if (p == null) return fail("内容不存在或已删除");
				c.put("_kind", p.get("_kind"));
				c.put("parentid", parent);
				c.put("communityid", p.get("communityid"));
				c.put("_schoolid", p.get("_schoolid"));
				String replyTo = r.param("replyID");
				Map<String, Object> target = empty(replyTo) ? null : find("comments", "id", replyTo);
				if (target != null && !parent.equals(replyTo)) c.put("content", "回复" + target.get("nickname") + "：" + content);
				credit(u, "reply");
			} else {
				Map<String, Object> community = find("communities", "id", contentid);
				if (community == null) return fail("圈子不存在");
				c.put("_kind", "speak");
				c.put("communityid", contentid);
				credit(u, "add_comment");
			}
			data("comments").add(c);
			if (!empty(parent)) ChatServer.replied(u, parent);
			Map<String, Object> m = Api.ok();
			m.put("contentid", c.get("id"));
			return Resp.json(m);
		}, "add_comment", "add_evaluation");

		ashx(r -> {
			Store.User u = Api.user(r);
			if (u == null) return needLogin();
			Map<String, Object> c = find("comments", "id", r.param("commentid"));
			if (c == null) {
				for (Map<String, Object> e : evaluations(r.param("contentid") == null ? "" : r.param("contentid")))
					if (u.id.equals(str(e.get("userid")))) c = e;
			}
			if (c == null || !u.id.equals(str(c.get("userid")))) return fail("点评不存在");
			if (!empty(r.param("content"))) c.put("content", r.param("content"));
			evaluationFields(c, r);
			String pic = keepImage(r);
			if (!pic.isEmpty()) { c.put("picurl", pic); c.put("haveimg", true); }
			else if ("0".equals(r.param("haveimg"))) { c.put("picurl", ""); c.put("haveimg", false); }
			c.put("time", now());
			c.put("date", System.currentTimeMillis());
			return Resp.json(Api.ok());
		}, "update_evaluation");

		// Communities: type 0 the parents' meetings, 1 the square; with contentid only those that user joined.
		ashx(r -> {
			String type = r.param("type"), userid = r.param("contentid");
			Store.User viewer = Api.user(r);
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> c : data("communities")) {
				if (!empty(type) && !type.equals(str(c.get("_type")))) continue;
				if (!empty(userid) && !isMember(userid, str(c.get("id")))) continue;
				l.add(communityItem(c, viewer));
			}
			return Resp.json(page(Api.ok(), l, r, "pageInfo"));
		}, "get_communitys");

		// Posts of a community, with the reviews of its school in a parents' meeting: type 0 last replied
		// first, 1 newest first, 2 only the reviews.
		ashx(r -> {
			Map<String, Object> c = find("communities", "id", r.param("contentid"));
			if (c == null) return fail("圈子不存在");
			Store.User viewer = Api.user(r);
			String type = empty(r.param("type")) ? "0" : r.param("type");
			List<Map<String, Object>> posts = new ArrayList<>();
			if (!"2".equals(type))
				for (Map<String, Object> p : data("comments"))
					if (str(c.get("id")).equals(str(p.get("communityid"))) && empty(str(p.get("parentid")))) posts.add(p);
			if (c.get("_schoolid") != null) posts.addAll(evaluations(str(c.get("_schoolid"))));
			List<Map<String, Object>> items = commentItems(newestFirst(posts));
			if ("0".equals(type)) items.sort(Comparator.<Map<String, Object>>comparingDouble(p -> -lastReply(p)));
			Map<String, Object> m = Api.ok();
			Map<String, Object> ci = communityItem(c, viewer);
			m.put("community", clean(ci));
			m.put("isjoin", ci.get("isjoin"));
			boolean commented = false;
			if (viewer != null && c.get("_schoolid") != null)
				for (Map<String, Object> e : evaluations(str(c.get("_schoolid")))) if (viewer.id.equals(str(e.get("userid")))) commented = true;
			m.put("iscommentschool", commented);
			return Resp.json(page(m, items, r, "pageinfo"));
		}, "get_community_detail");

		ashx(r -> collect(r, true), "add_collection");
		ashx(r -> collect(r, false), "delete_collection");

		// The user's favourites: type 3 posts (default), 5 reviews, 13 smart-test results.
		ashx(r -> {
			Store.User u = Api.user(r);
			if (u == null) return needLogin();
			String type = empty(r.param("type")) ? "3" : r.param("type");
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> col : data("collections")) {
				if (!u.id.equals(str(col.get("userid"))) || !type.equals(str(col.get("type")))) continue;
				if ("13".equals(type)) {
					Map<String, Object> item = ApiTest.resultAsComment(u, str(col.get("contentid")));
					if (item != null) l.add(item);
				} else {
					Map<String, Object> c = find("comments", "id", str(col.get("contentid")));
					if (c != null) l.add(commentItem(c));
				}
			}
			Collections.reverse(l);
			return Resp.json(page(Api.ok(), l, r, "pageinfo"));
		}, "get_collection_list");

		// Posts (speak), replies and reviewed schools of the user contentid, or of the logged user.
		ashx(r -> ownComments(r, "speak"), "get_speak", "get_speak_v3");
		ashx(r -> ownComments(r, "reply"), "get_reply", "get_reply_v3");
		ashx(r -> ownComments(r, "evaluation"), "get_commented_school");

		// Follows (type 0) or fans (type 1) of the user contentid, or of the logged user.
		ashx(r -> {
			Store.User viewer = Api.user(r);
			String id = r.param("contentid");
			if (empty(id)) {
				if (viewer == null) return needLogin();
				id = viewer.id;
			}
			List<Map<String, Object>> l = new ArrayList<>();
			for (String other : follows(id, "1".equals(r.param("type")))) {
				Map<String, Object> m = userItem(other, viewer);
				if (m != null) l.add(m);
			}
			return Resp.json(page(Api.ok(), l, r, "pageinfo"));
		}, "get_attention");

		// Schools the user has not reviewed yet, nearest first when a location is given.
		ashx(r -> {
			Store.User u = Api.user(r);
			if (u == null) return needLogin();
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> s : schoolList(r)) {
				boolean done = false;
				for (Map<String, Object> e : evaluations(str(s.get("id")))) if (u.id.equals(str(e.get("userid")))) done = true;
				if (!done) l.add(s);
			}
			return Resp.json(page(Api.ok(), l, r, "pageinfo"));
		}, "get_maybe_comment_school");

		ashx(r -> {
			Map<String, Object> user = userItem(r.param("contentid"), Api.user(r));
			if (user == null) return fail("用户不存在");
			List<Map<String, Object>> posts = new ArrayList<>();
			for (Map<String, Object> c : data("comments"))
				if (str(user.get("userid")).equals(str(c.get("userid"))) && empty(str(c.get("parentid")))) posts.add(c);
			Map<String, Object> m = Api.ok();
			m.put("userinfo", clean(user));
			m.put("items", clean(commentItems(newestFirst(posts))));
			return Resp.json(m);
		}, "get_userinfo");

		ashx(r -> {
			JsonObject body = jsonBody(r);
			JsonArray ids = body == null || !body.has("userids") ? new JsonArray() : body.getAsJsonArray("userids");
			List<Object> l = new ArrayList<>();
			Store.User viewer = Api.user(r);
			for (JsonElement e : ids) {
				Map<String, Object> m = userItem(e.getAsString(), viewer);
				if (m != null) l.add(clean(m));
			}
			Map<String, Object> m = Api.ok();
			m.put("userinfos", l);
			return Resp.json(m);
		}, "get_userinfos");

		ashx(r -> {
			Store.User u = Api.user(r);
			if (u == null) return needLogin();
			Map<String, Object> m = Api.ok();
			int speak = 0, reply = 0, schools = 0, collects = 0, inbox = 0;
			for (Map<String, Object> c : data("comments")) {
				boolean own = u.id.equals(str(c.get("userid")));
				boolean top = empty(str(c.get("parentid")));
				if (own && top && "speak".equals(c.get("_kind"))) speak++;
				if (own && !top) reply++;
				if (own && top && "evaluation".equals(c.get("_kind"))) schools++;
				if (!own && !top) {
					Map<String, Object> p = find("comments", "id", str(c.get("parentid")));
					if (p != null && u.id.equals(str(p.get("userid")))) inbox++;
				}
			}
			for (Map<String, Object> col : data("collections")) if (u.id.equals(str(col.get("userid")))) collects++;
			int families = 0;
			for (Map<String, Object> mb : data("members")) if (u.id.equals(str(mb.get("userid")))) families++;
			m.put("attentioncount", follows(u.id, false).size());
			m.put("fanscount", follows(u.id, true).size());
			m.put("myactivitycount", families);
			m.put("mycollectcount", collects);
			m.put("replycount", reply);
			m.put("messagecount", inbox);
			m.put("speakcount", speak);
			m.put("newscount", inbox);
			m.put("commentedschoolcount", schools);
			m.put("draftcount", 0);
			m.put("publish", speak);
			m.put("reply", reply);
			m.put("follow", follows(u.id, false).size());
			m.put("like", collects);
			m.put("message", inbox);
			return Resp.json(m);
		}, "get_count");

		ashx(r -> {
			Store.User u = Api.user(r);
			if (u == null) return needLogin();
			if (ApiMine.nicknameTaken(u, r.param("nickname"))) return fail("昵称已被使用");
			if (!empty(r.param("nickname"))) u.nickname = r.param("nickname");
			for (String k : new String[] {"sex", "babysex", "babybirthday", "classname", "grade"})
				if (!empty(r.param(k))) u.extra.put(k, (long) num(r.param(k), -1));
			if (!empty(r.param("schoolname"))) u.extra.put("schoolname", r.param("schoolname"));
			if (!empty(r.param("city"))) {
				u.cityCode = (int) num(r.param("city"), 0);
				u.extra.put("citycode", u.cityCode);
				Map<String, Object> loc = find("locations", "citycode", r.param("city"));
				if (loc != null) { u.cityName = str(loc.get("name")); u.extra.put("cityname", u.cityName); }
			}
			return Resp.json(Api.ok());
		}, "modify_userinfo");

		ashx(r -> {
			if (empty(r.param("content"))) return fail("请输入反馈内容");
			Store.User u = Api.user(r);
			Map<String, Object> s = new LinkedHashMap<>();
			s.put("id", newId());
			s.put("userid", u == null ? "" : u.id);
			s.put("content", r.param("content"));
			s.put("time", now());
			data("suggestions").add(s);
			credit(u, "give_suggestion");
			return Resp.json(Api.ok());
		}, "give_suggestion");

		ashx(r -> {
			String name = r.param("name");
			if (empty(name)) return fail("请输入学校名称");
			Store.User u = Api.user(r);
			Map<String, Object> s = new LinkedHashMap<>();
			s.put("id", newId());
			s.put("userid", u == null ? "" : u.id);
			for (String k : new String[] {"name", "address", "category", "phonenumber", "desc"}) s.put(k, r.param(k) == null ? "" : r.param(k));
			s.put("img", keepImage(r));
			s.put("time", now());
			data("school_reports").add(s);
			credit(u, "report_school");
			return Resp.json(Api.ok());
		}, "report_school");

		// Corrections: type 1 closed, 2 new name/address/category/phone (applied to the school), 3 other (kept).
		ashx(r -> {
			Map<String, Object> s = find("schools", "id", r.param("contentid"));
			if (s == null) return fail("学校不存在");
			String type = r.param("type");
			if (empty(type)) return fail("请选择纠错内容");
			Store.User u = Api.user(r);
			Map<String, Object> c = new LinkedHashMap<>(r.params);
			c.remove("requestid");
			c.put("userid", u == null ? "" : u.id);
			c.put("time", now());
			data("school_corrections").add(c);
			if ("1".equals(type)) s.put("_closed", true);
			if ("2".equals(type)) {
				if (!empty(r.param("name"))) s.put("name", r.param("name"));
				if (r.param("address") != null) s.put("address", r.param("address"));
				if (r.param("phonenumber") != null) s.put("tel", r.param("phonenumber"));
				if (!empty(r.param("category"))) s.put("type", r.param("category"));
			}
			credit(u, "modify_school_info");
			return Resp.json(Api.ok());
		}, "modify_school_info");
	}

	static void evaluationFields(Map<String, Object> c, Req r) {
		// the form sends its five stars; scores are kept and answered on a 10-point scale
		for (String k : new String[] {"teachscore", "teachersscore", "hardwarescore"})
			if (!empty(r.param(k))) c.put(k, 2 * num(r.param(k), 0));
		if (!empty(r.param("courseprice"))) c.put("courseprice", num(r.param("courseprice"), 0));
		if (!empty(r.param("studystatus"))) c.put("studystatus", (int) num(r.param("studystatus"), -1));
		if (r.param("coursename") != null) c.put("coursename", r.param("coursename"));
	}

	/** When the post or its latest reply was written. */
	static double lastReply(Map<String, Object> post) {
		double last = num(post.get("date"), 0);
		for (Map<String, Object> reply : replies(str(post.get("id")))) last = Math.max(last, num(reply.get("date"), 0));
		return last;
	}

	static Resp ownComments(Req r, String what) {
		Store.User viewer = Api.user(r);
		String id = r.param("contentid");
		if (empty(id)) {
			if (viewer == null) return needLogin();
			id = viewer.id;
		}
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> c : data("comments")) {
			if (!id.equals(str(c.get("userid")))) continue;
			boolean top = empty(str(c.get("parentid")));
			if ("reply".equals(what) ? !top : top && what.equals(c.get("_kind"))) l.add(c);
		}
		return Resp.json(page(Api.ok(), commentItems(newestFirst(l)), r, "pageinfo"));
	}

	static Resp join(Req r, boolean join) {
		Store.User u = Api.user(r);
		if (u == null) return needLogin();
		// A school's detail joins (follows) the school by its own id: that is its parents' meeting.
		Map<String, Object> family = find("communities", "id", r.param("contentid")) == null ? find("communities", "_schoolid", r.param("contentid")) : null;
		String id = family != null ? str(family.get("id")) : r.param("contentid");
		if (find("communities", "id", id) == null) return fail("圈子不存在");
		boolean member = isMember(u.id, id);
		if (join && !member) {
			Map<String, Object> mb = new LinkedHashMap<>();
			mb.put("userid", u.id);
			mb.put("communityid", id);
			data("members").add(mb);
		}
		if (!join) data("members").removeIf(mb -> u.id.equals(str(mb.get("userid"))) && id.equals(str(mb.get("communityid"))));
		return Resp.json(Api.ok());
	}

	/**
	 * add_collection / delete_collection by type: 1, 2 join or leave a community; 6, 7 delete the user's own post
	 * or reply; 8 drop a fan; 9 follow or unfollow a user; 12 drafts stay on the phone; the rest (3 posts, 4
	 * activities, 5 reviews, 10 news, 11 messages, 13 smart-test results, 14 score results) are favourites.
	 */
	static Resp collect(Req r, boolean add) {
		Store.User u = Api.user(r);
		if (u == null) return needLogin();
		String type = r.param("type"), id = r.param("contentid");
		if (empty(type)) return fail("参数错误");
		switch (type) {
		case "1":
		case "2":
			return join(r, add);
		case "6":
		case "7": {
			Map<String, Object> c = find("comments", "id", id);
			if (c == null || !u.id.equals(str(c.get("userid")))) return fail("内容不存在或已删除");
			List<Map<String, Object>> gone = new ArrayList<>(replies(id));
			gone.add(c);
			data("comments").removeAll(gone);
			data("collections").removeIf(col -> id.equals(str(col.get("contentid"))));
			return Resp.json(Api.ok());
		}
		case "8":
			data("follows").removeIf(f -> u.id.equals(str(f.get("targetid"))) && str(f.get("userid")).equals(id));
			return Resp.json(Api.ok());
		case "9": {
			if (empty(id) || userItem(id, null) == null) return fail("用户不存在");
			if (id.equals(u.id)) return fail("不能关注自己");
			data("follows").removeIf(f -> u.id.equals(str(f.get("userid"))) && id.equals(str(f.get("targetid"))));
			if (add) {
				Map<String, Object> f = new LinkedHashMap<>();
				f.put("userid", u.id);
				f.put("targetid", id);
				data("follows").add(f);
			}
			return Resp.json(Api.ok());
		}
		case "12":
			return Resp.json(Api.ok());
		default:
			if (empty(id)) return fail("参数错误");
			if ("13".equals(type) && add && ApiTest.resultAsComment(u, id) == null) return fail("请先完成测评");
			if (!"13".equals(type) && !"14".equals(type) && add && find("comments", "id", id) == null) return fail("内容不存在或已删除");
			boolean had = collected(u, type, id);
			if (add && had) return fail("已经收藏过了");
			if (!add && !had) return fail("尚未收藏");
			if (add) {
				Map<String, Object> col = new LinkedHashMap<>();
				col.put("userid", u.id);
				col.put("type", type);
				col.put("contentid", id);
				col.put("time", System.currentTimeMillis());
				data("collections").add(col);
			} else data("collections").removeIf(col -> u.id.equals(str(col.get("userid"))) && type.equals(str(col.get("type")))
					&& id.equals(str(col.get("contentid"))));
			return Resp.json(Api.ok());
		}
	}
}
