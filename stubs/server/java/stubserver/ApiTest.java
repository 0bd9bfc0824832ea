// Part of the backend stand-in (see Backend.java): the older API's tests and analyses on interface.ashx: smart
// tests (list, questions, analysis of the posted answers, the stored result), score analysis of the posted
// scores, competitive analysis and comparison of schools, and the credit record.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.Backend.Req;
import stubserver.Backend.Resp;

import static stubserver.ApiSchool.ashx;
import static stubserver.ApiSchool.clean;
import static stubserver.ApiSchool.data;
import static stubserver.ApiSchool.empty;
import static stubserver.ApiSchool.fail;
import static stubserver.ApiSchool.find;
import static stubserver.ApiSchool.needLogin;
import static stubserver.ApiSchool.num;
import static stubserver.ApiSchool.round1;
import static stubserver.ApiSchool.str;

public class ApiTest {

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> maps(Object o) { return o instanceof List ? (List<Map<String, Object>>) o : new ArrayList<Map<String, Object>>(); }

	static Map<String, Object> storedResult(Store.User u, String testId) {
		if (u == null || testId == null) return null;
		Map<String, Object> found = null;
		for (Map<String, Object> t : data("testresults"))
			if (u.id.equals(str(t.get("_userid"))) && testId.equals(str(t.get("_testid")))) found = t;
		return found;
	}

	/** The user's stored result of a test as a data/Comment for the favourites list; null if never taken. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> resultAsComment(Store.User u, String testId) {
		Map<String, Object> t = storedResult(u, testId);
		Map<String, Object> test = find("smarttests", "id", testId);
		if (t == null || test == null) return null;
		Map<String, Object> result = (Map<String, Object>) t.get("result");
		Map<String, Object> c = new LinkedHashMap<>();
		c.put("id", testId);
		c.put("userid", u.id);
		c.put("nickname", u.nickname);
		c.put("headimgurl", u.headImgUrl);
		c.put("title", test.get("name"));
		StringBuilder sb = new StringBuilder();
		for (Map<String, Object> s : maps(result.get("scores"))) sb.append(sb.length() > 0 ? "，" : "").append(s.get("name")).append(" ").append(str(s.get("score"))).append("分");
		c.put("content", sb.toString());
		long time = (long) num(result.get("time"), 0);
		c.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time)));
		c.put("date", time);
		c.put("picurl", test.get("logourl"));
		c.put("haveimg", false);
		return c;
	}

	static int childAge(Store.User u) {
		if (u == null || !u.extra.containsKey("babybirthday")) return 0;
		long birth = (long) num(u.extra.get("babybirthday"), 0);
		return (int) ((System.currentTimeMillis() - birth) / (365.25 * 24 * 3600 * 1000));
	}

	/** Scores each dimension of the test from the chosen options (0-100), with advice and courses for weak ones. */
	static Map<String, Object> analyse(Map<String, Object> test, Map<String, String> answers, Store.User u) {
		Map<String, double[]> dims = new LinkedHashMap<>();
		for (Object d : (List<?>) test.get("dimensions")) dims.put(str(d), new double[2]);
		for (Map<String, Object> q : maps(test.get("items"))) {
			String chosen = answers.get(str(q.get("questionid")));
			for (Map<String, Object> o : maps(q.get("options"))) {
				if (!str(o.get("answerid")).equals(chosen)) continue;
				double[] acc = dims.get(str(o.get("_dimension")));
				if (acc == null) continue;
				acc[0] += num(o.get("_score"), 0);
				acc[1] += 5;
			}
		}
		List<Object> scores = new ArrayList<>(), groups = new ArrayList<>();
		double sum = 0;
		for (Map.Entry<String, double[]> e : dims.entrySet()) {
			double score = e.getValue()[1] == 0 ? 0 : round1(100 * e.getValue()[0] / e.getValue()[1]);
			sum += score;
			Map<String, Object> s = new LinkedHashMap<>();
			s.put("name", e.getKey());
			s.put("score", score);
			scores.add(s);
			Map<String, Object> g = new LinkedHashMap<>();
			g.put("title", e.getKey());
			g.put("expanable", true);
			List<Object> results = new ArrayList<>();
			results.add(kv("subtitle", "得分", "result", score + "分"));
			String level = score >= 80 ? "优秀" : score >= 50 ? "良好" : "需要加强";
			results.add(kv("subtitle", "评价", "result", e.getKey() + level));
			results.add(kv("subtitle", "建议", "result", score >= 80 ? "继续保持现在的好习惯。" : "每天安排固定的时间陪孩子练习" + e.getKey() + "。"));
			g.put("results", results);
			List<Object> courses = new ArrayList<>();
			if (score < 80) for (Map<String, Object> c : maps(test.get("courses")))
				if (e.getKey().equals(str(c.get("_dimension")))) courses.add(clean(c));
			g.put("recommendcourses", courses);
			groups.add(g);
		}
		double total = dims.isEmpty() ? 0 : sum / dims.size();
		int lower = 0, all = 0;
		for (Map<String, Object> t : data("testresults"))
			if (str(test.get("id")).equals(str(t.get("_testid")))) { all++; if (num(t.get("_total"), 0) < total) lower++; }
		Map<String, Object> result = new LinkedHashMap<>();
		result.put("childrenage", childAge(u));
		result.put("time", System.currentTimeMillis());
		result.put("percent", all == 0 ? total / 100 : round2((double) lower / all));
		result.put("iscollected", false);
		result.put("items", groups);
		result.put("scores", scores);
		result.put("_total", total);
		return result;
	}

	static double round2(double d) { return Math.round(d * 100) / 100.0; }

	static Map<String, Object> kv(String k1, Object v1, String k2, Object v2) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put(k1, v1);
		m.put(k2, v2);
		return m;
	}

	static void register() {
		ashx(r -> {
			Map<String, Object> home = Store.list("smarttest_home").isEmpty() ? new LinkedHashMap<String, Object>()
					: new LinkedHashMap<>(Store.list("smarttest_home").get(0));
			List<Object> items = new ArrayList<>();
			int taken = 0;
			for (Map<String, Object> t : data("smarttests")) {
				Map<String, Object> i = new LinkedHashMap<>();
				i.put("id", t.get("id"));
				i.put("name", t.get("name"));
				i.put("logourl", t.get("logourl"));
				items.add(i);
			}
			taken = data("testresults").size();
			home.put("joincount", (long) num(home.get("joincount"), 0) + taken);
			home.put("items", items);
			Map<String, Object> m = Api.ok();
			m.put("item", clean(home));
			return Resp.json(m);
		}, "get_smarttest");

		ashx(r -> {
			Map<String, Object> t = find("smarttests", "id", r.param("contentid"));
			if (t == null) return fail("测评不存在");
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("logourl", t.get("logourl"));
			item.put("infos", t.get("infos"));
			item.put("items", t.get("items"));
			Map<String, Object> m = Api.ok();
			m.put("item", clean(item));
			m.put("istest", storedResult(Api.user(r), str(t.get("id"))) != null);
			return Resp.json(m);
		}, "get_smarttest_detail");

		// The answers come as a JSON body {"items":[{questionid, answerid}]}; a logged user's result is kept.
		ashx(r -> {
			Map<String, Object> t = find("smarttests", "id", r.param("contentid"));
			if (t == null) return fail("测评不存在");
			JsonObject body = ApiSchool.jsonBody(r);
			JsonArray items = body == null || !body.has("items") ? new JsonArray() : body.getAsJsonArray("items");
			Map<String, String> answers = new LinkedHashMap<>();
			for (JsonElement e : items) {
				JsonObject a = e.getAsJsonObject();
				if (a.has("questionid") && a.has("answerid")) answers.put(a.get("questionid").getAsString(), a.get("answerid").getAsString());
			}
			if (answers.size() < maps(t.get("items")).size()) return fail("请回答全部题目");
			Store.User u = Api.user(r);
			Map<String, Object> result = analyse(t, answers, u);
			if (u != null) {
				Map<String, Object> kept = new LinkedHashMap<>();
				kept.put("_userid", u.id);
				kept.put("_testid", t.get("id"));
				kept.put("_total", result.get("_total"));
				kept.put("result", result);
				data("testresults").add(kept);
				result.put("iscollected", ApiSchool.collected(u, "13", str(t.get("id"))));
			}
			Map<String, Object> m = Api.ok();
			m.put("result", clean(result));
			return Resp.json(m);
		}, "smarttest_analysis");

		ashx(r -> {
			Store.User u = Api.user(r);
			if (u == null) return needLogin();
			Map<String, Object> kept = storedResult(u, r.param("contentid"));
			if (kept == null) return fail("您还没有做过该测评");
			@SuppressWarnings("unchecked") Map<String, Object> result = new LinkedHashMap<>((Map<String, Object>) kept.get("result"));
			result.put("iscollected", ApiSchool.collected(u, "13", r.param("contentid")));
			Map<String, Object> m = Api.ok();
			m.put("result", clean(result));
			return Resp.json(m);
		}, "get_testresult");

		// ScorePostData as a JSON body: the average of the posted scores against the city's records of that course.
		ashx(r -> {
			JsonObject body = ApiSchool.jsonBody(r);
			if (body == null || !body.has("items") || body.getAsJsonArray("items").size() == 0) return fail("请先录入成绩");
			JsonObject student = body.has("studentinfo") && body.get("studentinfo").isJsonObject() ? body.getAsJsonObject("studentinfo") : new JsonObject();
			String city = student.has("cityname") ? student.get("cityname").getAsString() : "";
			double sum = 0, first = 0, last = 0;
			int n = 0, course = -1;
			long firstTime = Long.MAX_VALUE, lastTime = Long.MIN_VALUE;
			for (JsonElement e : body.getAsJsonArray("items")) {
				JsonObject s = e.getAsJsonObject();
				double score = s.has("score") ? s.get("score").getAsDouble() : 0;
				long time = s.has("time") ? s.get("time").getAsLong() : 0;
				if (course < 0 && s.has("coursetype")) course = s.get("coursetype").getAsInt();
				sum += score;
				n++;
				if (time <= firstTime) { firstTime = time; first = score; }
				if (time >= lastTime) { lastTime = time; last = score; }
			}
			double avg = round1(sum / n);
			List<Double> others = new ArrayList<>();
			for (Map<String, Object> s : data("score_samples"))
				if ((empty(city) || city.equals(str(s.get("cityname")))) && (course < 0 || course == (int) num(s.get("coursetype"), -1)))
					others.add(num(s.get("score"), 0));
			int position = 1;
			for (double o : others) if (o > avg) position++;
			int count = others.size() + 1;
			double rank = (double) position / count;
			Map<String, Object> sample = new LinkedHashMap<>();
			sample.put("cityname", city);
			sample.put("coursetype", course);
			sample.put("score", avg);
			data("score_samples").add(sample);
			Map<String, Object> courseInfo = find("courses", "id", String.valueOf(course));
			String courseName = courseInfo == null ? "该科" : str(courseInfo.get("name"));
			List<Object> groups = new ArrayList<>();
			groups.add(kv("title", "成绩概况", "result", "共" + n + "次" + courseName + "成绩，平均分" + avg + "分，超过了" + (count - position) + "名同学。"));
			String trend = n < 2 ? "成绩记录不足两次，暂时无法判断走势。"
					: last > first ? "成绩呈上升趋势，从" + first + "分提高到" + last + "分。"
					: last < first ? "成绩有所下滑，从" + first + "分降到" + last + "分。" : "成绩保持稳定。";
			groups.add(kv("title", "成绩走势", "result", trend));
			groups.add(kv("title", "学习建议", "result", rank <= 0.2 ? "成绩优秀，可以尝试更有挑战的拓展内容。"
					: rank <= 0.5 ? "成绩良好，巩固薄弱知识点还能更进一步。" : "建议梳理错题，打牢基础知识。"));
			Map<String, Object> result = new LinkedHashMap<>();
			result.put("items", groups);
			result.put("studentCount", count);
			result.put("position", position);
			result.put("avg", avg);
			result.put("cityname", empty(city) ? "全国" : city);
			result.put("level", rank <= 0.2 ? 1 : rank <= 0.5 ? 2 : 0);
			Map<String, Object> m = Api.ok();
			m.put("result", result);
			return Resp.json(m);
		}, "score_analysis");

		// The school against the other schools of its category: score per dimension, the average and its rank.
		ashx(r -> {
			Map<String, Object> s = find("schools", "id", r.param("contentid"));
			if (s == null) return fail("学校不存在");
			Store.User viewer = Api.user(r);
			Object category = ((List<?>) s.get("_categories")).get(0);
			List<Map<String, Object>> peers = new ArrayList<>();
			for (Map<String, Object> o : data("schools"))
				if (((List<?>) o.get("_categories")).contains(category)) peers.add(ApiSchool.schoolItem(o, null, null, viewer));
			Map<String, Object> self = ApiSchool.schoolItem(s, null, null, viewer);
			String[][] dims = {{"教学水平", "teachscore"}, {"老师水平", "teachersscore"}, {"硬件水平", "hardwarescore"}, {"招生积分", "point"}};
			List<Object> groups = new ArrayList<>();
			for (String[] d : dims) {
				double mine = num(self.get(d[1]), 0), total = 0;
				int rank = 1;
				for (Map<String, Object> p : peers) { double v = num(p.get(d[1]), 0); total += v; if (v > mine) rank++; }
				Map<String, Object> g = new LinkedHashMap<>();
				g.put("name", d[0]);
				g.put("score", mine);
				g.put("expanable", true);
				List<Object> items = new ArrayList<>();
				items.add(kv("name", "同类学校平均", "content", String.valueOf(round1(total / peers.size()))));
				items.add(kv("name", "同类排名", "content", "第" + rank + "名 / 共" + peers.size() + "所"));
				g.put("items", items);
				groups.add(g);
			}
			Map<String, Object> m = Api.ok();
			m.put("items", groups);
			return Resp.json(m);
		}, "competitive_analysis");

		// Two schools side by side; the JSON body is {"ids":[a,b],"latitude":..,"longitude":..}.
		ashx(r -> {
			JsonObject body = ApiSchool.jsonBody(r);
			List<Map<String, Object>> schools = new ArrayList<>();
			Double lat = body != null && body.has("latitude") ? body.get("latitude").getAsDouble() : null;
			Double lon = body != null && body.has("longitude") ? body.get("longitude").getAsDouble() : null;
			if (lat != null && lon != null && lat == 0 && lon == 0) lat = lon = null;
			if (body != null && body.has("ids")) for (JsonElement e : body.getAsJsonArray("ids")) {
				Map<String, Object> s = find("schools", "id", e.getAsString());
				if (s != null) schools.add(ApiSchool.schoolItem(s, lat, lon, Api.user(r)));
			}
			if (schools.size() < 2) return fail("请选择两所学校");
			String[][][] layout = {
					{{"基本信息"}, {"名称", "name"}, {"地址", "address"}, {"电话", "tel"}, {"距离(米)", "distance"}},
					{{"点评"}, {"点评人数", "userCount"}, {"综合评分", "comment"}, {"教学水平", "teachscore"}, {"老师水平", "teachersscore"}, {"硬件水平", "hardwarescore"}},
					{{"招生"}, {"招生积分", "point"}, {"智能积分", "grade"}, {"简介", "intro"}}};
			List<Object> groups = new ArrayList<>();
			for (String[][] g : layout) {
				List<Object> items = new ArrayList<>();
				for (int i = 1; i < g.length; i++) {
					List<Object> values = new ArrayList<>();
					for (Map<String, Object> s : schools) values.add(s.get(g[i][1]) == null ? "" : str(s.get(g[i][1])));
					Map<String, Object> item = kv("name", g[i][0], "result", values);
					item.put("expanable", "intro".equals(g[i][1]));
					items.add(item);
				}
				groups.add(kv("name", g[0][0], "items", items));
			}
			Map<String, Object> m = Api.ok();
			m.put("groups", groups);
			return Resp.json(m);
		}, "school_compare", "school_compare_v2");

		ashx(r -> {
			Store.User u = Api.user(r);
			if (u == null) return needLogin();
			List<Map<String, Object>> records = new ArrayList<>();
			int total = 0;
			for (Map<String, Object> c : data("credits"))
				if (u.id.equals(str(c.get("_userid")))) { records.add(0, c); total += (int) num(c.get("credit"), 0); }
			Map<String, Object> m = Api.ok();
			m.put("level", total / 50 + 1);
			m.put("totalcredit", total);
			return Resp.json(ApiSchool.page(m, records, r, "pageinfo"));
		}, "get_credit_detail");
	}
}
