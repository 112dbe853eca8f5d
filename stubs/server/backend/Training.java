/*
 * Part of the backend stand-in: the training part. Answers the SSO, version and update calls (S),
 * the training API /ta/device/*.action (T), the micro-course catalogue /device/micro_course* (M),
 * the WebView pages under /ta, /jwgl and /jxpg (W) and serves the training files under /ta/.
 * Reply shapes: stubs/server/REPLIES-training.md. Data: TrainingData.
 */
package backend;

import backend.BackendServer.Reply;
import backend.BackendServer.Request;
import backend.BackendServer.Upload;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

final class Training implements BackendServer.Handler {

	private static final String TA = "/ta/device/";
	private static final String JW = "/jwgl/phone/";
	private static final String[] PATHS = {
			"/sso/sso/security!mobileLogin.action", "/sso/sso/security!mobileUpdatePassword.action",
			"/portal/user!mobileIntegrationEdition.action", "/allinone/CloudClassRoom.apk",
			JW + "clazz!findByClassByStduentCase.action",
			TA + "login!mobileLogin.action", TA + "notice.action", TA + "notice!send.action", TA + "chat.action",
			TA + "chat!submit.action", TA + "photo.action", TA + "photo!zancount.action", TA + "photo!upload.action",
			TA + "photo!zan.action", TA + "photo!delete.action", TA + "course.action", TA + "resource.action",
			TA + "hotel.action", TA + "class_user.action", TA + "discuss_user.action", TA + "staff.action",
			TA + "suggestion.action", TA + "suggestion!list.action", TA + "rear.action", TA + "rear!submit.action",
			TA + "rear!submitEvaluate.action", TA + "cook.action", TA + "guide.action", TA + "system_server.action",
			TA + "upload_avatar.action", TA + "change_password.action", TA + "catch_exception.action",
			TA + "course!sign.action", TA + "class_user!sign.action", TA + "get_exception.action",
			"/device/micro_course!subject.action", "/device/micro_course!recommend.action", "/device/micro_course.action",
			TA + "survey_result!show.action", TA + "survey_result!save.action", TA + "survey_result!list.action",
			TA + "inspect_result!show.action", "/jxpg/phone/myclassPhone.action", "/jxpg/phone/courseListPhone.action",
			JW + "evaluation!index.action", JW + "evaluation!classList.action", JW + "evaluation!list.action",
			JW + "demand!subjectList.action", JW + "demand!update.action", JW + "demand!clazzList.action",
			JW + "estimate!classList.action", JW + "class_calendar!classCalendarList.action", JW + "estimate!classStatistics.action",
			JW + "clazz!preview.action", JW + "clazz!findStudent.action", JW + "clazz!update.action",
			JW + "clazz!clazzListForMaster.action", JW + "clazz!classCalendarList.action", JW + "clazz!studentList.action",
			JW + "resource!classCalendarEcharts.action", JW + "class_calendar!classCalendarEcharts.action",
			JW + "student_statistics!index.action" };
	private static final String[] STAFF_TYPES = { "学员", "", "班主任", "工作人员", "授课教师" };

	private final TrainingData d;

	private Training(TrainingData d) {
		this.d = d;
	}

	static void register(BackendServer s) {
		Training t;
		try {
			t = new Training(new TrainingData(s.accounts));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		for (String path : PATHS) {
			s.route(path, t);
		}
		// training files: avatars, photos, repair pictures, PDFs, resources, micro-course media
		s.routePrefix("/ta/", t);
	}

	@Override
	public synchronized Reply handle(Request r) throws IOException {
		String p = r.path;
		if (p.startsWith(TA)) {
			return device(p.substring(TA.length()), r);
		}
		if (p.startsWith(JW)) {
			return jwgl(p.substring(JW.length()), r);
		}
		switch (p) {
		case "/sso/sso/security!mobileLogin.action": {
			Accounts.Account a = d.accounts.byLogin(r.get("name"));
			if (a == null || !a.password.equals(r.get("password"))) {
				return Reply.json(BackendServer.obj("status", 0, "msg", "用户名或密码错误", "userName", ""));
			}
			return Reply.json(BackendServer.obj("status", a.role, "msg", a.mustChangePassword ? "首次登录，请修改初始密码" : "", "userName", a.realname));
		}
		case "/sso/sso/security!mobileUpdatePassword.action": {
			Accounts.Account a = d.accounts.byLogin(r.get("idcard"));
			if (a == null || !a.password.equals(r.get("old_pwd"))) {
				return Reply.json(BackendServer.obj("status", 0, "msg", "原密码错误"));
			}
			if (r.get("new_pwd").isEmpty()) {
				return Reply.json(BackendServer.obj("status", 0, "msg", "新密码不能为空"));
			}
			a.password = r.get("new_pwd");
			a.mustChangePassword = false;
			return Reply.json(BackendServer.obj("status", 1, "msg", "修改成功"));
		}
		case "/portal/user!mobileIntegrationEdition.action":
			return Reply.text(compare(r.get("version"), d.version) >= 0 ? "0" : "1:发现新版本" + d.version + "，请更新");
		case "/allinone/CloudClassRoom.apk":
			return Reply.file(d.apk, "application/vnd.android.package-archive");
		case "/device/micro_course!subject.action": {
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> s : d.subjects) {
				int count = 0;
				for (Map<String, Object> c : d.courses) {
					if (c.get("subject_id").equals(s.get("id"))) {
						count++;
					}
				}
				list.add(BackendServer.obj("id", s.get("id"), "name", s.get("name"), "course_count", count, "url", abs(r, s.get("logo"))));
			}
			return Reply.json(ok("category", list));
		}
		case "/device/micro_course!recommend.action": {
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> m : d.recommend) {
				list.add(BackendServer.obj("type", m.get("type"), "subject_id", m.get("subject_id"), "course_id", m.get("course_id"), "logo", abs(r, m.get("logo"))));
			}
			return Reply.json(ok("recommend", list));
		}
		case "/device/micro_course.action": {
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> c : d.courses) {
				if (!String.valueOf(c.get("subject_id")).equals(r.get("subject_id").trim())) {
					continue;
				}
				List<Object> scorm = new ArrayList<Object>();
				for (Object o : (List<?>) c.get("parts")) {
					Map<?, ?> part = (Map<?, ?>) o;
					scorm.add(BackendServer.obj("id", part.get("id"), "name", part.get("name"), "url", abs(r, part.get("path"))));
				}
				list.add(BackendServer.obj("id", c.get("id"), "name", c.get("name"), "logo", abs(r, c.get("logo")), "url", abs(r, c.get("path")),
						"lecturer", c.get("lecturer"), "introduction", c.get("introduction"), "duration", c.get("duration"), "scorm", scorm));
			}
			return Reply.json(ok("microcourse", list));
		}
		case "/jxpg/phone/myclassPhone.action": {
			Accounts.Account a = who(r);
			StringBuilder sb = new StringBuilder("<ul>");
			for (TrainingData.Clazz c : a == null ? new ArrayList<TrainingData.Clazz>() : d.classesOf(a.id)) {
				sb.append("<li><a href=\"courseListPhone.action?idcard=").append(q(a.login)).append("&class_id=").append(c.id).append("\">")
						.append(esc(c.name)).append("</a></li>");
			}
			return page("教学评估", sb.append("</ul>").toString());
		}
		case "/jxpg/phone/courseListPhone.action": {
			Accounts.Account a = who(r);
			TrainingData.Clazz c = d.clazz(r.get("class_id"));
			if (a == null || c == null) {
				return page("课程评估", "<p>无此班级</p>");
			}
			TrainingData.Session scored = d.session(r.get("session"));
			int score = r.getInt("score", 0);
			if (scored != null && scored.classId == c.id && score >= 1 && score <= 5) {
				scored.scores.put(a.id, score);
			}
			StringBuilder sb = new StringBuilder("<table border=\"1\"><tr><th>日期</th><th>课程</th><th>教师</th><th>评分</th></tr>");
			for (TrainingData.Session s : d.sessionsOf(c.id)) {
				Integer mine = s.scores.get(a.id);
				sb.append("<tr><td>").append(s.date).append(' ').append(s.start).append("</td><td>").append(esc(s.name)).append("</td><td>")
						.append(esc(s.lecturer)).append("</td><td>");
				if (mine != null) {
					sb.append(mine).append(" 分");
				} else {
					sb.append("<form action=\"courseListPhone.action\"><input type=\"hidden\" name=\"idcard\" value=\"").append(esc(a.login))
							.append("\"><input type=\"hidden\" name=\"class_id\" value=\"").append(c.id)
							.append("\"><input type=\"hidden\" name=\"session\" value=\"").append(s.id).append("\"><select name=\"score\">");
					for (int i = 5; i >= 1; i--) {
						sb.append("<option>").append(i).append("</option>");
					}
					sb.append("</select><input type=\"submit\" value=\"评分\"></form>");
				}
				sb.append("</td></tr>");
			}
			return page(c.name + " 课程评估", sb.append("</table>").toString());
		}
		default:
			byte[] file = p.startsWith("/ta/") ? d.files.get(p.substring(3)) : null;
			return file == null ? null : Reply.file(file, type(p));
		}
	}

	/** The training API /ta/device/<name>. */
	private Reply device(String name, Request r) throws IOException {
		int uid = r.getInt("user_id", 0);
		TrainingData.Clazz c = d.clazz(r.get("class_id"));
		switch (name) {
		case "login!mobileLogin.action": {
			Accounts.Account a = d.accounts.byLogin(r.get("idcard"));
			if (a == null) {
				return Reply.json(BackendServer.obj("status", 0));
			}
			List<Object> list = new ArrayList<Object>();
			for (TrainingData.Clazz k : d.classesOf(a.id)) {
				TrainingData.Member m = d.member(k, a.id);
				list.add(BackendServer.obj("class_id", k.id, "class_name", k.name, "user_type", m.type, "class_uuid", k.uuid, "sign", m.sign));
			}
			return Reply.json(ok("user_id", a.id, "realname", a.realname, "class", list));
		}
		case "notice.action": {
			if (c == null) {
				return fail();
			}
			List<Object> list = new ArrayList<Object>();
			for (TrainingData.Post n : d.notices) {
				if (n.classId == c.id) {
					list.add(0, BackendServer.obj("id", n.id, "content", n.content, "create_time", n.time));
				}
			}
			return Reply.json(ok("notice", list));
		}
		case "notice!send.action":
			return Reply.text(add(d.notices, c, uid, r.get("content")) ? "1" : "0");
		case "chat!submit.action":
			if (!add(d.chats, c, uid, r.get("content"))) {
				return fail();
			}
			// fall through: answer the messages newer than the id sent, the new one included
		case "chat.action": {
			if (c == null) {
				return fail();
			}
			int after = r.getInt("id", 0);
			int count = r.getInt("count", Integer.MAX_VALUE);
			List<Object> list = new ArrayList<Object>();
			for (TrainingData.Post m : d.chats) {
				if (m.classId == c.id && m.id > after && list.size() < count) {
					list.add(BackendServer.obj("id", m.id, "user_id", m.userId, "realname", d.realname(m.userId), "content", m.content,
							"create_time", m.time, "avatar", d.avatar(m.userId)));
				}
			}
			// nothing deletes chat messages in the training part
			return Reply.json(ok("chat", list, "delete_chat", new ArrayList<Object>()));
		}
		case "photo.action": {
			if (c == null) {
				return fail();
			}
			int after = r.getInt("id", 0);
			int count = r.getInt("count", Integer.MAX_VALUE);
			List<Object> list = new ArrayList<Object>();
			List<Object> deleted = new ArrayList<Object>();
			for (TrainingData.Photo ph : d.photos) {
				if (ph.classId != c.id) {
					continue;
				}
				if (ph.deleted) {
					deleted.add(ph.id);
				} else if (ph.id > after && list.size() < count) {
					list.add(BackendServer.obj("id", ph.id, "title", ph.title, "realname", d.realname(ph.userId), "zan_count", ph.likes.size(),
							"create_time", ph.time, "zan", ph.likes.contains(uid) ? 1 : 0, "url", ph.path, "user_id", ph.userId));
				}
			}
			return Reply.json(ok("photo", list, "delete_photo", deleted));
		}
		case "photo!zancount.action": {
			if (c == null) {
				return fail();
			}
			List<Object> list = new ArrayList<Object>();
			for (TrainingData.Photo ph : d.photos) {
				if (ph.classId == c.id && !ph.deleted) {
					list.add(BackendServer.obj("id", ph.id, "zan_count", ph.likes.size()));
				}
			}
			return Reply.json(ok("photo", list));
		}
		case "photo!upload.action": {
			if (d.member(c, uid) == null || r.allFiles().isEmpty()) {
				return Reply.text("0");
			}
			for (Upload u : r.allFiles()) {
				TrainingData.Photo ph = new TrainingData.Photo();
				ph.id = d.nextId();
				ph.classId = c.id;
				ph.userId = uid;
				ph.title = r.get("title");
				ph.time = Media.now();
				ph.path = "/photo/" + ph.id + "." + ext(u.filename);
				d.files.put(ph.path, u.data);
				d.photos.add(ph);
			}
			return Reply.text("1");
		}
		case "photo!zan.action": {
			TrainingData.Photo ph = d.photo(r.get("photo_id"));
			if (ph == null || ph.deleted || d.accounts.byId("" + uid) == null) {
				return Reply.text("0");
			}
			ph.likes.add(uid);
			return Reply.text(ph.likes.size());
		}
		case "photo!delete.action": {
			TrainingData.Photo ph = d.photo(r.get("photo_id"));
			if (ph == null || ph.deleted || ph.userId != uid) {
				return Reply.text("0");
			}
			ph.deleted = true;
			d.files.remove(ph.path);
			return Reply.text("1");
		}
		case "course.action": {
			if (c == null) {
				return fail();
			}
			Map<String, List<Object>> days = new TreeMap<String, List<Object>>();
			for (TrainingData.Session s : d.sessionsOf(c.id)) {
				if (!days.containsKey(s.date)) {
					days.put(s.date, new ArrayList<Object>());
				}
				days.get(s.date).add(BackendServer.obj("start", s.start, "end", s.end, "course_name", s.name, "lecturer", s.lecturer,
						"introduction", s.introduction, "location", s.location, "sign", s.signed.contains(uid) ? 1 : 0));
			}
			List<Object> list = new ArrayList<Object>();
			for (Map.Entry<String, List<Object>> e : days.entrySet()) {
				list.add(BackendServer.obj("course_date", e.getKey(), "sort", list.size() + 1, "detail", e.getValue()));
			}
			return Reply.json(ok("course", list));
		}
		case "resource.action": {
			if (c == null) {
				return fail();
			}
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> res : d.resources) {
				if (res.get("class_id").equals(c.id) && res.get("category").equals(r.get("category").trim())) {
					list.add(BackendServer.obj("id", res.get("id"), "title", res.get("title"), "url", abs(r, res.get("path")), "type", res.get("type"),
							"size", res.get("size"), "lecturer", res.get("lecturer"), "introduction", res.get("introduction"),
							"create_time", res.get("create_time"), "category", res.get("category"), "icon", abs(r, res.get("icon"))));
				}
			}
			return Reply.json(ok("resource", list));
		}
		case "hotel.action": {
			TrainingData.Member m = d.member(c, uid);
			if (m == null) {
				return fail();
			}
			return Reply.json(ok("hotel", m.hotel, "room_phone", m.roomPhone, "room", m.room, "pickup", m.pickup, "sendoff", m.sendoff,
					"restaurant", c.restaurants));
		}
		case "class_user.action": {
			if (c == null) {
				return fail();
			}
			Map<String, List<Object>> groups = new LinkedHashMap<String, List<Object>>();
			for (TrainingData.Member m : c.members) {
				if (m.type == 0) {
					if (!groups.containsKey(m.group)) {
						groups.put(m.group, new ArrayList<Object>());
					}
					groups.get(m.group).add(person(m));
				}
			}
			List<Object> list = new ArrayList<Object>();
			for (Map.Entry<String, List<Object>> e : groups.entrySet()) {
				list.add(BackendServer.obj("group_no", e.getKey(), "user", e.getValue()));
			}
			return Reply.json(ok("class", list));
		}
		case "discuss_user.action": {
			if (c == null) {
				return fail();
			}
			Map<String, List<Object>> days = new LinkedHashMap<String, List<Object>>();
			for (Map<String, Object> row : c.discuss) {
				String date = (String) row.get("discuss_date");
				if (!days.containsKey(date)) {
					days.put(date, new ArrayList<Object>());
				}
				days.get(date).add(BackendServer.obj("discuss_time", row.get("discuss_time"), "discuss_no", row.get("discuss_no"),
						"topic", row.get("topic"), "location", row.get("location"), "participants", row.get("participants")));
			}
			List<Object> list = new ArrayList<Object>();
			for (Map.Entry<String, List<Object>> e : days.entrySet()) {
				list.add(BackendServer.obj("discuss_date", e.getKey(), "info", e.getValue()));
			}
			return Reply.json(ok("discuss", list));
		}
		case "staff.action": {
			if (c == null) {
				return fail();
			}
			Map<String, List<Object>> types = new LinkedHashMap<String, List<Object>>();
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (TrainingData.Member m : c.members) {
				if (m.type != 0) {
					rows.add(BackendServer.obj("type", STAFF_TYPES[m.type], "realname", m.a.realname, "introduction", m.introduction,
							"avatar", d.avatar(m.a.id), "sex", m.a.sex, "folk", m.folk, "email", m.a.email, "mobile", m.a.mobile,
							"hotel", m.hotel, "room", m.room, "room_phone", m.roomPhone, "remark", m.introduction));
				}
			}
			rows.addAll(c.staff);
			for (Map<String, Object> row : rows) {
				String type = (String) row.get("type");
				if (!types.containsKey(type)) {
					types.put(type, new ArrayList<Object>());
				}
				Map<String, Object> person = new LinkedHashMap<String, Object>(row);
				person.remove("type");
				types.get(type).add(person);
			}
			List<Object> list = new ArrayList<Object>();
			for (Map.Entry<String, List<Object>> e : types.entrySet()) {
				list.add(BackendServer.obj("type", e.getKey(), "group", e.getValue()));
			}
			return Reply.json(ok("staff", list));
		}
		case "suggestion.action":
			return Reply.text(add(d.suggestions, c, uid, r.get("content")) ? "1" : "0");
		case "suggestion!list.action": {
			if (c == null) {
				return fail();
			}
			List<Object> list = new ArrayList<Object>();
			for (TrainingData.Post s : d.suggestions) {
				if (s.classId == c.id) {
					list.add(0, BackendServer.obj("content", s.content, "create_time", s.time, "realname", d.realname(s.userId)));
				}
			}
			return Reply.json(ok("suggestion", list));
		}
		case "rear.action": {
			if (d.accounts.byId("" + uid) == null) {
				return fail();
			}
			List<Object> list = new ArrayList<Object>();
			for (TrainingData.Repair rp : d.repairs) {
				if (rp.userId == uid) {
					list.add(0, BackendServer.obj("id", rp.id, "title", rp.title, "submit_status", rp.status, "remark", rp.remark,
							"pic1", rp.pics[0], "pic2", rp.pics[1], "pic3", rp.pics[2]));
				}
			}
			return Reply.json(ok("rear", list));
		}
		case "rear!submit.action": {
			if (d.accounts.byId("" + uid) == null || r.get("title").trim().isEmpty()) {
				return Reply.text("0");
			}
			TrainingData.Repair rp = new TrainingData.Repair();
			rp.id = d.nextId();
			rp.userId = uid;
			rp.title = r.get("title");
			rp.remark = r.get("remark");
			rp.status = "待服务";
			rp.time = Media.now();
			for (int i = 0; i < 3; i++) {
				List<Upload> pic = r.files.get("Filepic" + (i + 1));
				if (pic != null && !pic.isEmpty()) {
					d.putPicture(rp, i, pic.get(0).data);
				}
			}
			d.repairs.add(rp);
			return Reply.text("1");
		}
		case "rear!submitEvaluate.action": {
			int score = r.getInt("score", 0);
			for (TrainingData.Repair rp : d.repairs) {
				if (String.valueOf(rp.id).equals(r.get("id").trim()) && rp.status.equals("待评价") && score >= 1 && score <= 5) {
					rp.score = score;
					rp.evaluate = r.get("evaluate");
					rp.status = "已评价";
					return Reply.text("1");
				}
			}
			return Reply.text("0");
		}
		case "cook.action":
		case "guide.action": {
			if (d.accounts.byId("" + uid) == null) {
				return fail();
			}
			boolean cook = name.equals("cook.action");
			List<Object> list = new ArrayList<Object>();
			list.add(BackendServer.obj("url", cook ? d.cook : d.guide));
			return Reply.json(ok(cook ? "cook" : "guide", list));
		}
		case "system_server.action":
			return Reply.json(ok("message", "", "system_server", r.baseUrl() + "/ta"));
		case "upload_avatar.action": {
			List<Upload> image = r.files.get("image");
			if (d.accounts.byId("" + uid) == null || image == null || image.isEmpty()) {
				return Reply.text("0");
			}
			String path = "/avatar/" + uid + "_" + d.nextId() + "." + ext(image.get(0).filename);
			d.files.remove(d.avatars.get(uid));
			d.files.put(path, image.get(0).data);
			d.avatars.put(uid, path);
			return Reply.text("1");
		}
		case "change_password.action": {
			Accounts.Account a = d.accounts.byId("" + uid);
			if (a == null || !a.password.equals(r.get("old_password")) || r.get("new_password").isEmpty()) {
				return Reply.text("0");
			}
			a.password = r.get("new_password");
			return Reply.text("1");
		}
		case "catch_exception.action":
			d.exceptions.add(BackendServer.obj("exception", r.get("exception"), "device", r.get("device"), "create_time", Media.now()));
			return Reply.text("1");
		case "get_exception.action":
			return Reply.json(ok("exception", d.exceptions));
		case "course!sign.action": {
			// the session given by id, else today's session running now, else today's first
			TrainingData.Session target = d.session(r.get("id"));
			if (target == null && c != null) {
				String today = TrainingData.day(0);
				String clock = Media.now().substring(11, 16);
				for (TrainingData.Session s : d.sessionsOf(c.id)) {
					if (s.date.equals(today) && (target == null || s.start.compareTo(clock) <= 0 && s.end.compareTo(clock) >= 0)) {
						target = s;
					}
				}
			}
			if (target == null || d.member(d.clazz("" + target.classId), uid) == null) {
				return Reply.json(BackendServer.obj("status", 0, "message", "今天没有课程"));
			}
			target.signed.add(uid);
			return Reply.json(ok("message", "签到成功：" + target.name));
		}
		case "class_user!sign.action": {
			TrainingData.Member m = d.member(c, uid);
			if (m == null) {
				return Reply.json(BackendServer.obj("status", 0, "message", "不是本班成员"));
			}
			m.sign = 1;
			return Reply.json(ok("message", "签到成功：" + c.name));
		}
		case "survey_result!save.action":
			if (d.member(c, uid) != null) {
				List<String> list = new ArrayList<String>();
				for (int i = 0; i < c.survey.size(); i++) {
					list.add(r.get("a" + i));
				}
				d.answers.put(c.id + ":" + uid, list);
			}
			// fall through: show the answers as saved
		case "survey_result!show.action": {
			TrainingData.Member m = d.member(c, uid);
			if (m == null) {
				return page("问卷调查", "<p>无此班级</p>");
			}
			List<String> mine = d.answers.get(c.id + ":" + uid);
			StringBuilder sb = new StringBuilder(mine == null ? "" : "<p>已提交</p>");
			sb.append("<form action=\"survey_result!save.action\"><input type=\"hidden\" name=\"user_id\" value=\"").append(uid)
					.append("\"><input type=\"hidden\" name=\"class_id\" value=\"").append(c.id).append("\">");
			for (int i = 0; i < c.survey.size(); i++) {
				sb.append("<p>").append(i + 1).append(". ").append(esc(c.survey.get(i))).append("<br><input name=\"a").append(i)
						.append("\" value=\"").append(mine == null ? "" : esc(mine.get(i))).append("\"></p>");
			}
			return page(c.name + " 问卷调查", sb.append("<input type=\"submit\" value=\"提交\"></form>").toString());
		}
		case "survey_result!list.action": {
			if (c == null) {
				return page("问卷结果", "<p>无此班级</p>");
			}
			StringBuilder sb = new StringBuilder("<table border=\"1\"><tr><th>学员</th>");
			for (String question : c.survey) {
				sb.append("<th>").append(esc(question)).append("</th>");
			}
			sb.append("</tr>");
			for (TrainingData.Member m : c.members) {
				if (m.type == 0) {
					List<String> a = d.answers.get(c.id + ":" + m.a.id);
					sb.append("<tr><td>").append(esc(m.a.realname)).append("</td>");
					for (int i = 0; i < c.survey.size(); i++) {
						sb.append("<td>").append(a == null ? "未填写" : esc(a.get(i))).append("</td>");
					}
					sb.append("</tr>");
				}
			}
			return page(c.name + " 问卷结果", sb.append("</table>").toString());
		}
		case "inspect_result!show.action": {
			StringBuilder sb = new StringBuilder("<table border=\"1\"><tr><th>报修</th><th>状态</th><th>评分</th><th>评价</th></tr>");
			for (TrainingData.Repair rp : d.repairs) {
				if (rp.userId == uid) {
					sb.append("<tr><td>").append(esc(rp.title)).append("</td><td>").append(rp.status).append("</td><td>")
							.append(rp.score == 0 ? "" : rp.score).append("</td><td>").append(esc(rp.evaluate)).append("</td></tr>");
				}
			}
			return page("后勤调研", sb.append("</table>").toString());
		}
		default:
			return null;
		}
	}

	/** The academic-admin pages /jwgl/phone/<name> and S5. */
	private Reply jwgl(String name, Request r) {
		Accounts.Account a = who(r);
		TrainingData.Clazz c = d.clazz(!r.get("uuid").isEmpty() ? r.get("uuid") : r.get("class_id"));
		StringBuilder sb = new StringBuilder();
		switch (name) {
		case "clazz!findByClassByStduentCase.action": {
			TrainingData.Member m = a == null ? null : d.member(c, a.id);
			return Reply.text(m != null && !m.profileDone ? "0" : "1");
		}
		case "clazz!findStudent.action": {
			TrainingData.Member m = a == null ? null : d.member(c, a.id);
			if (m == null) {
				return page("完善信息", "<p>无此学员</p>");
			}
			sb.append("<p>").append(esc(a.realname)).append("，").append(esc(c.name)).append("</p><form id=\"f\" onsubmit=\"return save()\">")
					.append("<p>民族<br><input name=\"folk\" value=\"").append(esc(m.folk)).append("\"></p>")
					.append("<p>工作单位<br><input name=\"unit\" value=\"").append(esc(m.unit)).append("\"></p>")
					.append("<p>个人简介<br><textarea name=\"introduction\">").append(esc(m.introduction)).append("</textarea></p>")
					.append("<input type=\"submit\" value=\"保存\"></form><script>function save(){var f=document.getElementById('f');")
					.append("var x=new XMLHttpRequest();x.open('POST','clazz!update.action',true);")
					.append("x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');")
					.append("x.onload=function(){alert(x.responseText=='1'?'保存成功':'保存失败');};")
					.append("x.send('uuid=").append(q(c.uuid)).append("&login_name=").append(q(a.login))
					.append("&folk='+encodeURIComponent(f.folk.value)+'&unit='+encodeURIComponent(f.unit.value)")
					.append("+'&introduction='+encodeURIComponent(f.introduction.value));return false;}</script>");
			return page("完善信息", sb.toString());
		}
		case "clazz!update.action": {
			TrainingData.Member m = a == null ? null : d.member(c, a.id);
			if (m == null) {
				return Reply.text("0");
			}
			m.folk = r.get("folk");
			m.unit = r.get("unit");
			m.introduction = r.get("introduction");
			m.profileDone = true;
			return Reply.text("1");
		}
		case "clazz!preview.action":
			if (c == null) {
				return page("教学计划", "<p>无此班级</p>");
			}
			return page(c.name + " 教学计划", timetable(c, null));
		case "evaluation!index.action":
			sb.append("<table border=\"1\"><tr><th>课程</th><th>教师</th><th>我的评分</th></tr>");
			for (TrainingData.Session s : d.sessions) {
				if (a != null && s.scores.containsKey(a.id)) {
					sb.append("<tr><td>").append(esc(s.name)).append("</td><td>").append(esc(s.lecturer)).append("</td><td>")
							.append(s.scores.get(a.id)).append("</td></tr>");
				}
			}
			return page("我的测量", sb.append("</table>").toString());
		case "evaluation!list.action":
			if (c == null) {
				return page("测量结果", "<p>无此班级</p>");
			}
			sb.append("<table border=\"1\"><tr><th>日期</th><th>课程</th><th>教师</th><th>人数</th><th>平均分</th></tr>");
			for (TrainingData.Session s : d.sessionsOf(c.id)) {
				int sum = 0;
				for (Integer score : s.scores.values()) {
					sum += score;
				}
				sb.append("<tr><td>").append(s.date).append("</td><td>").append(esc(s.name)).append("</td><td>").append(esc(s.lecturer))
						.append("</td><td>").append(s.scores.size()).append("</td><td>")
						.append(s.scores.isEmpty() ? "" : String.format("%.1f", sum / (double) s.scores.size())).append("</td></tr>");
			}
			return page(c.name + " 测量结果", sb.append("</table>").toString());
		case "evaluation!classList.action":
			return page("测量", classLinks(a, true, "evaluation!list.action?class_id="));
		case "estimate!classList.action":
			return page("测评", classLinks(a, false, "class_calendar!classCalendarList.action?idcard=" + (a == null ? "" : q(a.login)) + "&class_id="));
		case "class_calendar!classCalendarList.action":
			if (c == null || a == null) {
				return page("考勤", "<p>无此班级</p>");
			}
			return page(c.name + " 我的考勤", timetable(c, a));
		case "estimate!classStatistics.action":
			sb.append("<table border=\"1\"><tr><th>班级</th><th>学员</th><th>课次</th><th>签到率</th></tr>");
			for (TrainingData.Clazz k : staffClasses(a)) {
				int trainees = 0, signed = 0;
				List<TrainingData.Session> list = d.sessionsOf(k.id);
				for (TrainingData.Member m : k.members) {
					if (m.type == 0) {
						trainees++;
						for (TrainingData.Session s : list) {
							signed += s.signed.contains(m.a.id) ? 1 : 0;
						}
					}
				}
				int total = trainees * list.size();
				sb.append("<tr><td>").append(esc(k.name)).append("</td><td>").append(trainees).append("</td><td>").append(list.size())
						.append("</td><td>").append(total == 0 ? 0 : signed * 100 / total).append("%</td></tr>");
			}
			return page("测评统计", sb.append("</table>").toString());
		case "demand!update.action":
			if (a != null && d.member(c, a.id) != null) {
				Set<String> set = new LinkedHashSet<String>();
				for (String course : r.get("course").split(",")) {
					if (!course.isEmpty()) {
						set.add(course);
					}
				}
				d.demands.put(c.id + ":" + a.id, set);
				sb.append("<p>提交成功</p>");
			}
			// fall through: the subjects again
		case "demand!subjectList.action":
			for (TrainingData.Clazz k : a == null ? new ArrayList<TrainingData.Clazz>() : d.classesOf(a.id)) {
				Set<String> mine = d.demands.get(k.id + ":" + a.id);
				sb.append("<h4>").append(esc(k.name)).append("</h4><form action=\"demand!update.action\" onsubmit=\"var v=[];")
						.append("var c=this.querySelectorAll('input[name=c]');for(var i=0;i<c.length;i++){if(c[i].checked)v.push(c[i].value);}this.course.value=v.join(',');\">")
						.append("<input type=\"hidden\" name=\"idcard\" value=\"").append(esc(a.login)).append("\"><input type=\"hidden\" name=\"class_id\" value=\"")
						.append(k.id).append("\"><input type=\"hidden\" name=\"course\">");
				for (String course : courseNames(k)) {
					sb.append("<p><label><input type=\"checkbox\" name=\"c\" value=\"").append(esc(course)).append('"')
							.append(mine != null && mine.contains(course) ? " checked" : "").append("> ").append(esc(course)).append("</label></p>");
				}
				sb.append("<input type=\"submit\" value=\"提交学习需求\"></form>");
			}
			return page("学情调查", sb.toString());
		case "demand!clazzList.action":
			for (TrainingData.Clazz k : staffClasses(a)) {
				sb.append("<h4>").append(esc(k.name)).append("</h4><table border=\"1\"><tr><th>课程</th><th>需求人数</th></tr>");
				for (String course : courseNames(k)) {
					int n = 0;
					for (TrainingData.Member m : k.members) {
						Set<String> set = d.demands.get(k.id + ":" + m.a.id);
						n += set != null && set.contains(course) ? 1 : 0;
					}
					sb.append("<tr><td>").append(esc(course)).append("</td><td>").append(n).append("</td></tr>");
				}
				sb.append("</table>");
			}
			return page("学情", sb.toString());
		case "clazz!clazzListForMaster.action":
			return page("学生考勤", classLinks(a, true, "clazz!classCalendarList.action?uuid="));
		case "clazz!classCalendarList.action":
			if (c == null) {
				return page("考勤", "<p>无此班级</p>");
			}
			sb.append("<table border=\"1\"><tr><th>日期</th><th>课程</th><th>签到</th></tr>");
			for (TrainingData.Session s : d.sessionsOf(c.id)) {
				sb.append("<tr><td>").append(s.date).append(' ').append(s.start).append("</td><td><a href=\"clazz!studentList.action?uuid=")
						.append(q(c.uuid)).append("&session=").append(s.id).append("\">").append(esc(s.name)).append("</a></td><td>")
						.append(s.signed.size()).append("</td></tr>");
			}
			return page(c.name + " 考勤", sb.append("</table>").toString());
		case "clazz!studentList.action": {
			TrainingData.Session s = d.session(r.get("session"));
			if (c == null || s == null) {
				return page("考勤", "<p>无此课程</p>");
			}
			sb.append("<table border=\"1\"><tr><th>学员</th><th>小组</th><th>签到</th></tr>");
			for (TrainingData.Member m : c.members) {
				if (m.type == 0) {
					sb.append("<tr><td>").append(esc(m.a.realname)).append("</td><td>").append(esc(m.group)).append("</td><td>")
							.append(s.signed.contains(m.a.id) ? "已签到" : "未签到").append("</td></tr>");
				}
			}
			return page(s.date + " " + s.name, sb.append("</table>").toString());
		}
		case "resource!classCalendarEcharts.action":
		case "class_calendar!classCalendarEcharts.action":
		case "student_statistics!index.action": {
			boolean res = name.startsWith("resource"), calendar = name.startsWith("class_calendar");
			sb.append("<table border=\"1\"><tr><th>班级</th><th>").append(res ? "资料" : calendar ? "日期" : "学员")
					.append("</th><th>").append(res ? "份数" : calendar ? "课次" : "人数").append("</th></tr>");
			for (TrainingData.Clazz k : d.classes) {
				if (c != null && c != k) {
					continue;
				}
				Map<String, Integer> counts = new TreeMap<String, Integer>();
				if (res) {
					for (Map<String, Object> row : d.resources) {
						if (row.get("class_id").equals(k.id)) {
							count(counts, "1".equals(row.get("category")) ? "教学资料" : "作业分享");
						}
					}
				} else if (calendar) {
					for (TrainingData.Session s : d.sessionsOf(k.id)) {
						count(counts, s.date);
					}
				} else {
					for (TrainingData.Member m : k.members) {
						count(counts, m.type == 0 ? m.a.sex : STAFF_TYPES[m.type]);
					}
				}
				for (Map.Entry<String, Integer> e : counts.entrySet()) {
					sb.append("<tr><td>").append(esc(k.name)).append("</td><td>").append(esc(e.getKey())).append("</td><td>")
							.append("<div style=\"background:#4a90d9;color:#fff;width:").append(20 * e.getValue()).append("px\">")
							.append(e.getValue()).append("</div></td></tr>");
				}
			}
			return page(res ? "资源统计" : calendar ? "教学情况" : "学员统计", sb.append("</table>").toString());
		}
		default:
			return null;
		}
	}

	/** Adds a notice, chat message or suggestion from a class member. */
	private boolean add(List<TrainingData.Post> list, TrainingData.Clazz c, int uid, String content) {
		if (d.member(c, uid) == null || content.trim().isEmpty()) {
			return false;
		}
		TrainingData.Post p = new TrainingData.Post();
		p.id = d.nextId();
		p.classId = c.id;
		p.userId = uid;
		p.content = content;
		p.time = Media.now();
		list.add(p);
		return true;
	}

	private Map<String, Object> person(TrainingData.Member m) {
		return BackendServer.obj("group_no", m.group, "realname", m.a.realname, "introduction", m.introduction, "avatar", d.avatar(m.a.id),
				"sex", m.a.sex, "folk", m.folk, "email", m.a.email, "mobile", m.a.mobile, "hotel", m.hotel, "room", m.room,
				"room_phone", m.roomPhone, "group_leader", m.leader, "tutor", m.tutor, "user_id", m.a.id);
	}

	/** The person named by idcard, loginName or login_name. */
	private Accounts.Account who(Request r) {
		String login = !r.get("idcard").isEmpty() ? r.get("idcard") : !r.get("loginName").isEmpty() ? r.get("loginName") : r.get("login_name");
		return d.accounts.byLogin(login);
	}

	/** Classes where the person is staff (user_type 2, 3 or 4). */
	private List<TrainingData.Clazz> staffClasses(Accounts.Account a) {
		List<TrainingData.Clazz> list = new ArrayList<TrainingData.Clazz>();
		for (TrainingData.Clazz k : a == null ? new ArrayList<TrainingData.Clazz>() : d.classesOf(a.id)) {
			if (d.member(k, a.id).type != 0) {
				list.add(k);
			}
		}
		return list;
	}

	private String classLinks(Accounts.Account a, boolean staff, String link) {
		StringBuilder sb = new StringBuilder("<ul>");
		for (TrainingData.Clazz k : staff ? staffClasses(a) : a == null ? new ArrayList<TrainingData.Clazz>() : d.classesOf(a.id)) {
			sb.append("<li><a href=\"").append(link).append(link.endsWith("uuid=") ? q(k.uuid) : "" + k.id).append("\">").append(esc(k.name)).append("</a></li>");
		}
		return sb.append("</ul>").toString();
	}

	/** The timetable of a class; with a person, their sign-in of each session. */
	private String timetable(TrainingData.Clazz c, Accounts.Account a) {
		StringBuilder sb = new StringBuilder("<table border=\"1\"><tr><th>日期</th><th>时间</th><th>课程</th><th>教师</th><th>地点</th>");
		sb.append(a == null ? "" : "<th>签到</th>").append("</tr>");
		for (TrainingData.Session s : d.sessionsOf(c.id)) {
			sb.append("<tr><td>").append(s.date).append("</td><td>").append(s.start).append('-').append(s.end).append("</td><td>")
					.append(esc(s.name)).append("</td><td>").append(esc(s.lecturer)).append("</td><td>").append(esc(s.location)).append("</td>");
			if (a != null) {
				sb.append("<td>").append(s.signed.contains(a.id) ? "已签到" : "未签到").append("</td>");
			}
			sb.append("</tr>");
		}
		return sb.append("</table>").toString();
	}

	private List<String> courseNames(TrainingData.Clazz c) {
		Set<String> names = new LinkedHashSet<String>();
		for (TrainingData.Session s : d.sessionsOf(c.id)) {
			names.add(s.name);
		}
		return new ArrayList<String>(names);
	}

	private static void count(Map<String, Integer> counts, String key) {
		counts.put(key, counts.containsKey(key) ? counts.get(key) + 1 : 1);
	}

	/** {"status":1, ...}. */
	private static Map<String, Object> ok(Object... keysAndValues) {
		Map<String, Object> map = BackendServer.obj("status", 1);
		map.putAll(BackendServer.obj(keysAndValues));
		return map;
	}

	private static Reply fail() {
		return Reply.json(BackendServer.obj("status", 0));
	}

	/** An absolute URL of a training file. */
	private static String abs(Request r, Object path) {
		return r.baseUrl() + "/ta" + path;
	}

	/** Compares dotted versions by their numbers: "1.10" > "1.9"; text without digits counts as 0. */
	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			String p = i < x.length ? x[i].replaceAll("\\D", "") : "", q = i < y.length ? y[i].replaceAll("\\D", "") : "";
			long m = p.isEmpty() ? 0 : Long.parseLong(p), n = q.isEmpty() ? 0 : Long.parseLong(q);
			if (m != n) {
				return m < n ? -1 : 1;
			}
		}
		return 0;
	}

	private static String ext(String filename) {
		String e = filename == null || filename.lastIndexOf('.') < 0 ? "" : filename.substring(filename.lastIndexOf('.') + 1).toLowerCase();
		return e.equals("png") || e.equals("gif") || e.equals("jpeg") ? e : "jpg";
	}

	private static String type(String path) {
		String[][] types = { { ".png", "image/png" }, { ".jpg", "image/jpeg" }, { ".jpeg", "image/jpeg" }, { ".gif", "image/gif" },
				{ ".pdf", "application/pdf" }, { ".mp4", "video/mp4" } };
		for (String[] t : types) {
			if (path.endsWith(t[0])) {
				return t[1];
			}
		}
		return "application/octet-stream";
	}

	private static Reply page(String title, String body) {
		return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>");
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String q(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
