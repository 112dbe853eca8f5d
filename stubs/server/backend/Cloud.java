/*
 * Part of the backend stand-in: the cloud classroom API (/cs/device/*.do), the course content
 * under /cs/course, and the files under /cs/upload. Reply shapes: ../REPLIES-cloud.md.
 */
package backend;

import backend.BackendServer.Reply;
import backend.BackendServer.Request;
import backend.BackendServer.Upload;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static backend.BackendServer.obj;

final class Cloud {

	private static final String[] PATHS = { "login!mobileLogin", "login!newVersionSign", "user_status!userStatus", "stat!track",
			"notice!register", "notice", "notice!send", "user_course", "course", "course!elective", "course!unelective",
			"channel!course", "course!list", "course!type", "course!year", "search", "channel", "category", "subject",
			"recommend", "stat", "comment!list", "comment!send", "course_note", "course_note!save", "datetime", "study_sync",
			"photo", "photo!zancount", "photo!upload", "photo!zan", "photo!delete", "chat", "chat!submit", "class_chat",
			"class_chat!submit", "group!list", "group!user", "clazz!user", "clazz!teacher", "clazz!studentCourse", "user_class",
			"teacher_class", "clazz", "clazz!course", "clazz!schedule", "resource", "interest", "interest!update", "user_record",
			"upload_avatar", "exception!push", "clazz!sign", "group!join", "group!quit", "course_exam!start",
			"exam_user!getExamList", "exam_user!classExam", "login!scanCodeLogin" };
	/** Comments per page (C22). */
	private static final int PAGE = 10;

	private final BackendServer s;
	private final CloudData d;

	private Cloud(BackendServer s) {
		this.s = s;
		System.setProperty("java.awt.headless", "true");
		d = new CloudData(s.accounts);
	}

	static void register(BackendServer s) {
		final Cloud cloud = new Cloud(s);
		BackendServer.Handler handler = new BackendServer.Handler() {
			@Override
			public Reply handle(Request r) throws IOException {
				synchronized (cloud) {
					return cloud.answer(r);
				}
			}
		};
		for (String p : PATHS) {
			s.route("/cs/device/" + p + ".do", handler);
		}
		s.routePrefix("/cs/course/", handler);
		s.routePrefix("/cs/upload/", handler);
		s.routePrefix("/cs/page/", handler);
	}

	private Reply answer(Request r) throws IOException {
		String p = r.path;
		if (p.startsWith("/cs/course/")) {
			byte[] data = d.content(p.substring(11));
			return data == null ? null : Reply.file(data, type(p));
		}
		if (p.startsWith("/cs/upload/")) {
			byte[] data = d.files.get(p.substring(3));
			return data == null ? null : Reply.file(data, type(p));
		}
		if (p.startsWith("/cs/page/")) {
			return page(p.substring(9).replace(".html", ""));
		}
		String n = p.substring(11, p.length() - 3);
		Accounts.Account me = s.accounts.byId(r.get("user_id"));
		int uid = me == null ? 0 : me.id;
		if (n.equals("login!mobileLogin")) {
			Accounts.Account a = s.accounts.byLogin(r.get("idcard"));
			if (a == null) {
				return Reply.json(obj("status", 0, "message", "用户不存在"));
			}
			d.online.add(a.id);
			return Reply.json(obj("status", 1, "user", obj("id", a.id, "uuid", a.uuid, "realname", a.realname, "avatar", d.avatars.get(a.id),
					"status", a.active), "system_uuid", CloudData.SYSTEM_UUID, "is_class_teacher", heads(a.id).isEmpty() ? "0" : "1"));
		} else if (n.equals("login!newVersionSign") || n.equals("stat!track") || n.equals("exception!push")) {
			d.log.add(n + " " + r.params);
			return Reply.text(1);
		} else if (n.equals("user_status!userStatus")) {
			if (me == null) {
				return Reply.json(obj("status", 0, "userStatus", 0, "message", "用户不存在", "course_server", ""));
			}
			return Reply.json(obj("status", 1, "userStatus", me.active, "message", me.active == 1 ? "" : "账号已停用",
					"course_server", r.baseUrl() + "/cs"));
		} else if (n.equals("notice!register")) {
			return Reply.json(obj("status", 1, "uuid", relations(uid)));
		} else if (n.equals("notice")) {
			Accounts.Account a = me != null ? me : s.accounts.byId(r.get("class_id"));
			List<String> mine = relations(a == null ? 0 : a.id);
			List<Object> list = new ArrayList<Object>();
			for (CloudData.Post t : d.notices) {
				if (mine.contains(t.uuid)) {
					list.add(obj("id", t.id, "content", t.text, "create_time", t.time, "uuid", t.uuid));
				}
			}
			return Reply.json(obj("status", 1, "notice", list));
		} else if (n.equals("notice!send")) {
			CloudData.Rel c = d.rel(r.get("class_id"));
			if (c == null && !heads(uid).isEmpty()) {
				c = heads(uid).get(0);
			}
			if (c == null || me == null || r.get("content").trim().isEmpty()) {
				return Reply.text(0);
			}
			d.notices.add(new CloudData.Post(next(d.notices), c.uuid, uid, r.get("content"), Media.now()));
			return Reply.text(1);
		} else if (n.equals("user_course")) {
			List<Object> list = new ArrayList<Object>();
			for (CloudData.Enrol e : d.enrols) {
				if (e.user == uid) {
					Map<String, Object> c = course(d.course(e.course), r);
					c.putAll(obj("course_id", e.course, "status", e.status, "progress", e.progress, "elective_time", e.time, "complete_year", e.year));
					list.add(c);
				}
			}
			return Reply.json(obj("status", 1, "user_course", list));
		} else if (n.equals("course")) {
			CloudData.Course c = d.course(r.getInt("course_id", 0));
			List<Object> list = new ArrayList<Object>();
			if (c != null) {
				list.add(course(c, r));
			}
			return Reply.json(obj("status", c == null ? 0 : 1, "course", list));
		} else if (n.equals("course!elective") || n.equals("course!unelective")) {
			CloudData.Course c = d.course(r.getInt("course_id", 0));
			if (c == null || me == null) {
				return Reply.json(obj("status", 0, "message", "课程不存在", "elective_count", 0));
			}
			CloudData.Enrol e = d.enrolOf(uid, c.id);
			String message;
			if (n.equals("course!elective")) {
				message = e != null ? "您已参加该课程" : "选课成功";
				if (e == null) {
					d.enrol(uid, c.id, Media.now());
				}
			} else {
				message = e == null ? "您未参加该课程" : "退选成功";
				d.enrols.remove(e);
			}
			return Reply.json(obj("status", message.endsWith("成功") ? 1 : 0, "message", message, "elective_count", d.electiveCount(c.id)));
		} else if (n.equals("channel!course")) {
			CloudData.Named ch = d.named(d.channels, r.getInt("channel_id", 0));
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; ch != null && i < ch.courses.size(); i++) {
				Map<String, Object> c = course(d.course(ch.courses.get(i)), r);
				c.put("sn", i + 1);
				list.add(c);
			}
			return Reply.json(obj("status", 1, "course", list));
		} else if (n.equals("course!list") || n.equals("course!type") || n.equals("course!year") || n.equals("search")) {
			List<Object> list = new ArrayList<Object>();
			for (CloudData.Course c : d.courses) {
				if (n.equals("course!list") ? d.inSubject(c, r.getInt("subject_id", -1))
						: n.equals("course!type") ? String.valueOf(c.type).equals(r.get("type"))
						: n.equals("course!year") ? c.time.startsWith(r.get("year") + "-")
						: !r.get("keyword").isEmpty() && (c.name + c.lecturer + c.intro).contains(r.get("keyword"))) {
					list.add(course(c, r));
				}
			}
			return Reply.json(obj("status", 1, "course", list));
		} else if (n.equals("channel")) {
			List<Object> list = new ArrayList<Object>();
			for (CloudData.Named ch : d.channels) {
				if (ch.type != 0 && String.valueOf(ch.type).equals(r.get("channel_type"))) {
					list.add(obj("id", ch.id, "name", ch.name));
				}
			}
			return Reply.json(obj("status", 1, "channel", list));
		} else if (n.equals("category")) {
			List<Object> list = new ArrayList<Object>();
			for (CloudData.Named c : d.categories) {
				list.add(obj("id", c.id, "name", c.name));
			}
			return Reply.json(obj("status", 1, "category", list));
		} else if (n.equals("subject")) {
			List<Object> list = new ArrayList<Object>();
			for (CloudData.Named sub : d.subjects) {
				if (sub.parent == r.getInt("category_id", 0)) {
					int count = 0;
					double hours = 0;
					for (CloudData.Course c : d.courses) {
						if (d.inSubject(c, sub.id)) {
							count++;
							hours += Double.parseDouble(c.hour);
						}
					}
					list.add(obj("id", sub.id, "name", sub.name, "logo1", "/upload/subject/" + sub.id + ".png", "course_count", count,
							"total_course_hour", number(hours), "create_time", sub.time, "type", sub.type));
				}
			}
			return Reply.json(obj("status", 1, "subject", list));
		} else if (n.equals("recommend")) {
			return recommend(r, uid);
		} else if (n.equals("stat")) {
			return Reply.json(obj("courseCount", String.valueOf(d.courses.size()), "onlineCount", String.valueOf(d.online.size())));
		} else if (n.equals("comment!list")) {
			int course = r.getInt("course_id", 0);
			int before = r.getInt("comment_id", Integer.MAX_VALUE);
			List<Object> list = new ArrayList<Object>();
			Object mine = null;
			for (int i = d.comments.size() - 1; i >= 0; i--) {
				CloudData.Comment m = d.comments.get(i);
				if (m.course == course) {
					if (m.id < before && list.size() < PAGE) {
						list.add(comment(m));
					}
					if (m.user == uid) {
						mine = comment(m);
					}
				}
			}
			return Reply.json(obj("status", 1, "comment", list, "mycomment", mine));
		} else if (n.equals("comment!send")) {
			CloudData.Course c = d.course(r.getInt("course_id", 0));
			int score = r.getInt("score", 0);
			if (c == null || me == null || score < 1 || score > 5) {
				return Reply.text(0);
			}
			CloudData.Comment m = null;
			for (CloudData.Comment x : d.comments) {
				if (x.course == c.id && x.user == uid) {
					m = x;
				}
			}
			if (m == null) {
				int id = 0;
				for (CloudData.Comment x : d.comments) {
					id = Math.max(id, x.id);
				}
				d.comments.add(new CloudData.Comment(id + 1, c.id, uid, r.get("comment"), score, Media.now()));
			} else {
				m.text = r.get("comment");
				m.score = score;
				m.time = Media.now();
			}
			return Reply.text(1);
		} else if (n.equals("course_note")) {
			String note = d.notes.get(uid + "/" + r.get("course_id"));
			return Reply.text(note == null ? "" : note);
		} else if (n.equals("course_note!save")) {
			if (me == null) {
				return Reply.text(0);
			}
			d.notes.put(uid + "/" + r.get("course_id"), r.get("note"));
			return Reply.text(1);
		} else if (n.equals("datetime")) {
			return Reply.text(Media.now());
		} else if (n.equals("study_sync")) {
			return Reply.text(des(studySync(r.get("data")), Cipher.ENCRYPT_MODE));
		} else if (n.equals("photo")) {
			int id = r.getInt("id", 0);
			boolean older = r.get("type").equals("1");
			List<Object> list = new ArrayList<Object>();
			List<Object> deleted = new ArrayList<Object>();
			for (int i = d.photos.size() - 1; i >= 0; i--) {
				CloudData.Post t = d.photos.get(i);
				if (t.uuid.equals(r.get("relation_id"))) {
					if (t.deleted) {
						deleted.add(t.id);
					} else if ((older ? t.id < id : t.id > id) && list.size() < r.getInt("count", 20)) {
						list.add(obj("id", t.id, "title", t.text, "realname", name(t.user), "zan_count", t.likes.size(), "create_time", t.time,
								"zan", t.likes.contains(uid) ? 1 : 0, "url", t.url, "user_id", t.user));
					}
				}
			}
			return Reply.json(obj("status", 1, "photo", list, "delete_photo", deleted));
		} else if (n.equals("photo!zancount")) {
			List<Object> list = new ArrayList<Object>();
			for (CloudData.Post t : d.photos) {
				if (t.uuid.equals(r.get("relation_id")) && !t.deleted) {
					list.add(obj("id", t.id, "zan_count", t.likes.size()));
				}
			}
			return Reply.json(obj("status", 1, "photo", list));
		} else if (n.equals("photo!upload")) {
			CloudData.Rel rel = d.rel(r.get("relation_id"));
			if (me == null || rel == null || r.allFiles().isEmpty()) {
				return Reply.text(0);
			}
			for (Upload f : r.allFiles()) {
				CloudData.Post t = new CloudData.Post(next(d.photos), rel.uuid, uid, r.get("title"), Media.now());
				t.url = "/upload/photo/" + t.id + extension(f.filename, ".jpg");
				d.files.put(t.url, f.data);
				d.photos.add(t);
			}
			return Reply.text(1);
		} else if (n.equals("photo!zan") || n.equals("photo!delete")) {
			CloudData.Post t = d.post(d.photos, r.getInt("photo_id", 0));
			if (t == null || t.deleted || me == null) {
				return Reply.text(0);
			}
			if (n.equals("photo!zan")) {
				t.likes.add(uid);
				return Reply.text(t.likes.size());
			}
			if (t.user != uid) {
				return Reply.text(0);
			}
			t.deleted = true;
			d.files.remove(t.url);
			return Reply.text(1);
		} else if (n.equals("chat") || n.equals("chat!submit") || n.equals("class_chat") || n.equals("class_chat!submit")) {
			CloudData.Rel rel = d.rel(r.get("relation_id"));
			if (n.endsWith("!submit") && me != null && rel != null && !r.get("content").trim().isEmpty()) {
				d.chats.add(new CloudData.Post(next(d.chats), rel.uuid, uid, r.get("content"), Media.now()));
			}
			List<Object> list = new ArrayList<Object>();
			for (CloudData.Post t : d.chats) {
				if (t.uuid.equals(r.get("relation_id")) && t.id > r.getInt("id", 0)) {
					list.add(obj("id", t.id, "user_id", t.user, "realname", name(t.user), "content", t.text, "create_time", t.time,
							"avatar", avatar(t.user)));
				}
			}
			int count = r.getInt("count", list.size());
			// chats are never deleted
			return Reply.json(obj("status", 1, "chat", list.subList(Math.max(0, list.size() - count), list.size()), "delete_chat", new ArrayList<Object>()));
		} else if (n.equals("group!list")) {
			List<Object> list = new ArrayList<Object>();
			for (CloudData.Rel g : d.rels) {
				if (!g.clazz) {
					list.add(obj("id", g.id, "group_name", g.name, "uuid", g.uuid, "status", g.has(uid) ? 1 : 0));
				}
			}
			return Reply.json(obj("status", 1, "group", list));
		} else if (n.equals("group!user") || n.equals("clazz!user") || n.equals("clazz!teacher")) {
			CloudData.Rel rel = d.rel(n.startsWith("group") ? r.get("group_id") : r.get("class_id"));
			List<Object> list = new ArrayList<Object>();
			if (rel != null) {
				for (int id : n.equals("clazz!teacher") ? rel.teachers : rel.students) {
					Accounts.Account a = s.accounts.byId(String.valueOf(id));
					String type = !n.equals("clazz!teacher") ? "" : id == rel.head ? "班主任" : "任课教师";
					String intro = d.intros.get(id);
					list.add(obj("user_id", a.id, "realname", a.realname, "avatar", avatar(a.id), "teacher_type", type, "sex", a.sex,
							"email", a.email, "mobile", a.mobile, "introduction", intro == null ? "" : intro));
				}
			}
			return Reply.json(obj("status", 1, "user", list));
		} else if (n.equals("clazz!studentCourse")) {
			CloudData.Rel c = d.rel(r.get("class_id"));
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; c != null && i < c.courses.size(); i++) {
				CloudData.Enrol e = d.enrolOf(uid, c.courses.get(i));
				list.add(obj("course_id", c.courses.get(i), "course_name", d.course(c.courses.get(i)).name,
						"progress", e == null ? 0 : (int) Math.round(e.progress * 100), "status", e == null ? -1 : e.status));
			}
			return Reply.json(obj("status", 1, "course", list));
		} else if (n.equals("user_class") || n.equals("teacher_class") || n.equals("clazz")) {
			List<Object> list = new ArrayList<Object>();
			for (CloudData.Rel c : d.rels) {
				if (c.clazz && (n.equals("clazz") || (n.equals("user_class") ? c.students.contains(uid) : c.head == uid))) {
					Map<String, Object> m = obj("id", c.id, "class_name", c.name, "uuid", c.uuid);
					if (n.equals("clazz")) {
						m.put("status", c.has(uid) ? 1 : 0);
					}
					list.add(m);
				}
			}
			return Reply.json(obj("status", 1, n.equals("clazz") ? "clazz" : "class", list));
		} else if (n.equals("clazz!course")) {
			CloudData.Rel c = d.rel(r.get("class_id"));
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; c != null && i < c.courses.size(); i++) {
				list.add(course(d.course(c.courses.get(i)), r));
			}
			return Reply.json(obj("status", c == null ? 0 : 1, "class_id", c == null ? 0 : c.id, "course", list));
		} else if (n.equals("clazz!schedule")) {
			return schedule(d.rel(r.get("class_id")));
		} else if (n.equals("resource")) {
			List<Object> list = new ArrayList<Object>();
			for (CloudData.Post t : d.resources) {
				if (t.uuid.equals(r.get("relation_id"))) {
					list.add(obj("id", t.id, "relation_id", t.uuid, "title", t.text, "url", r.baseUrl() + "/cs" + t.url, "type", t.type,
							"size", String.format("%.1fKB", d.files.get(t.url).length / 1024.0), "create_time", t.time, "category", "1",
							"lecturer", t.lecturer, "introduction", t.intro));
				}
			}
			return Reply.json(obj("status", 1, "resource", list));
		} else if (n.equals("interest")) {
			List<String> mine = d.chosen.get(uid);
			List<Object> list = new ArrayList<Object>();
			for (String tag : d.interests) {
				list.add(obj("interest_name", tag, "interest_selected", mine != null && mine.contains(tag) ? 1 : 0));
			}
			return Reply.json(obj("status", 1, "interest", list));
		} else if (n.equals("interest!update")) {
			if (me == null) {
				return Reply.json(obj("status", 0));
			}
			List<String> mine = new ArrayList<String>();
			for (String tag : r.get("param").split(",")) {
				if (d.interests.contains(tag.trim())) {
					mine.add(tag.trim());
				}
			}
			d.chosen.put(uid, mine);
			return Reply.json(obj("status", 1));
		} else if (n.equals("user_record")) {
			int sum = 0;
			double hours = 0;
			for (CloudData.Enrol e : d.enrols) {
				if (e.user == uid && e.status == 1 && e.year.startsWith(r.get("year"))) {
					sum++;
					hours += Double.parseDouble(d.course(e.course).hour);
				}
			}
			return Reply.json(obj("status", 1, "course_sum", String.valueOf(sum), "course_hour", number(hours)));
		} else if (n.equals("upload_avatar")) {
			Accounts.Account a = s.accounts.byLogin(r.get("idcard"));
			List<Upload> files = r.allFiles();
			if (a == null || files.isEmpty()) {
				return Reply.json(obj("status", 0, "avatar", ""));
			}
			String path = "/upload/avatar/" + a.id + "_" + d.files.size() + extension(files.get(0).filename, ".jpg");
			d.files.put(path, files.get(0).data);
			d.avatars.put(a.id, path);
			return Reply.json(obj("status", 1, "avatar", path));
		} else if (n.equals("clazz!sign")) {
			CloudData.Rel c = d.rel(r.get("class_id"));
			if (c == null || !c.clazz || me == null || c.has(uid)) {
				return Reply.json(obj("status", 0, "message", c == null || me == null ? "班级不存在" : "您已在该班级"));
			}
			c.students.add(uid);
			return Reply.json(obj("status", 1, "message", "报名成功"));
		} else if (n.equals("group!join") || n.equals("group!quit")) {
			CloudData.Rel g = d.rel(r.get("group_id"));
			if (g == null || g.clazz || me == null || g.students.contains(uid) == n.equals("group!join")) {
				return Reply.json(obj("status", 0, "message", n.equals("group!join") ? "加入失败" : "退出失败"));
			}
			if (n.equals("group!join")) {
				g.students.add(uid);
			} else {
				g.students.remove(Integer.valueOf(uid));
			}
			return Reply.json(obj("status", 1, "message", n.equals("group!join") ? "加入成功" : "退出成功"));
		} else if (n.equals("course_exam!start")) {
			return exam(r, me);
		} else if (n.equals("exam_user!getExamList") || n.equals("exam_user!classExam")) {
			CloudData.Rel c = d.rel(r.get("class_id"));
			List<Object> list = new ArrayList<Object>();
			for (CloudData.Course course : d.courses) {
				if (course.isTest != 0 && (n.endsWith("getExamList") ? d.enrolOf(uid, course.id) != null : c != null && c.courses.contains(course.id))) {
					Integer score = d.results.get(uid + "/" + course.id);
					list.add(obj("id", course.id, "course_id", course.id, "course_name", course.name, "exam_name", course.name + "考试",
							"status", score == null ? 0 : 1, "score", score == null ? "" : String.valueOf(score),
							"url", r.baseUrl() + "/cs/device/course_exam!start.do?course_id=" + course.id + "&user_id=" + uid));
				}
			}
			return Reply.json(obj("status", 1, "exam", list));
		} else if (n.equals("login!scanCodeLogin")) {
			Accounts.Account a = me != null ? me : s.accounts.byLogin(r.get("idcard"));
			String code = r.get("uuid");
			if (a == null || code.isEmpty()) {
				return Reply.json(obj("status", 0, "message", "登录失败"));
			}
			d.pcLogins.put(code, a.id);
			return Reply.json(obj("status", 1, "message", "登录成功"));
		}
		return null;
	}

	// JSON pieces

	private Map<String, Object> course(CloudData.Course c, Request r) {
		int count = 0;
		int sum = 0;
		for (CloudData.Comment m : d.comments) {
			if (m.course == c.id) {
				count++;
				sum += m.score;
			}
		}
		return obj("id", c.id, "course_no", c.no, "course_name", c.name, "course_introduction", c.intro, "lecturer", c.lecturer,
				"lecturer_avatar", "/upload/lecturer/" + c.id + ".png", "lecturer_introduction", c.lecturerIntro,
				"logo1", "/upload/logo/" + c.id + "_1.png", "logo2", "/upload/logo/" + c.id + "_2.png", "course_type", c.type,
				"courseware_type", c.ware, "is_test", c.isTest, "category", "," + c.category + ",", "create_time", c.time, "period", c.period,
				"course_hour", c.hour, "comment_score", count == 0 ? 0 : Math.round((float) sum / count), "comment_count", count,
				"elective_count", d.electiveCount(c.id), "url", r.baseUrl() + "/cs/course", "deleted", 0);
	}

	private Map<String, Object> comment(CloudData.Comment m) {
		return obj("id", m.id, "realname", name(m.user), "create_time", m.time, "comment", m.text, "avatar", avatar(m.user), "score", m.score);
	}

	private Reply recommend(Request r, int uid) {
		List<Object> big = new ArrayList<Object>();
		for (CloudData.Banner b : d.banners) {
			big.add(obj("type", b.type, "param", b.param, "url", b.type == 3 ? r.baseUrl() + "/cs/page/" + b.id + ".html" : "",
					"logo2_phone", "/upload/banner/" + b.id + ".png"));
		}
		// newest first, turning by four on each request ("refresh"); then the most chosen
		List<CloudData.Course> newest = new ArrayList<CloudData.Course>(d.courses);
		Collections.sort(newest, new Comparator<CloudData.Course>() {
			@Override
			public int compare(CloudData.Course a, CloudData.Course b) {
				return b.time.compareTo(a.time);
			}
		});
		List<CloudData.Course> chosen = new ArrayList<CloudData.Course>(d.courses);
		Collections.sort(chosen, new Comparator<CloudData.Course>() {
			@Override
			public int compare(CloudData.Course a, CloudData.Course b) {
				return d.electiveCount(b.id) - d.electiveCount(a.id);
			}
		});
		Integer turn = d.refresh.get(uid);
		turn = turn == null ? 0 : turn + 1;
		d.refresh.put(uid, turn);
		List<Object> fresh = new ArrayList<Object>();
		List<Object> hot = new ArrayList<Object>();
		for (int i = 0; i < 4; i++) {
			fresh.add(small(newest.get((turn * 4 + i) % newest.size())));
			hot.add(small(chosen.get(i)));
		}
		return Reply.json(obj("status", 1, "recommend_big", big, "recommend_small",
				Arrays.asList(obj("category_name", "最新课程", "type", 1, "course", fresh), obj("category_name", "热门课程", "type", 0, "course", hot))));
	}

	private Map<String, Object> small(CloudData.Course c) {
		return obj("course_id", String.valueOf(c.id), "course_name", c.name, "lecturer", c.lecturer, "logo2", "/upload/logo/" + c.id + "_2.png");
	}

	/** Training T11's shape, grouped by day. */
	private Reply schedule(CloudData.Rel c) {
		Map<String, List<Object>> days = new LinkedHashMap<String, List<Object>>();
		for (String[] x : c == null ? new ArrayList<String[]>() : c.schedule) {
			String day = x[0].substring(0, 4) + "年" + x[0].substring(5, 7) + "月" + x[0].substring(8) + "日";
			if (!days.containsKey(day)) {
				days.put(day, new ArrayList<Object>());
			}
			days.get(day).add(obj("start", x[1], "end", x[2], "course_name", x[3], "lecturer", x[4], "introduction", x[5], "location", x[6], "sign", 0));
		}
		List<Object> list = new ArrayList<Object>();
		for (Map.Entry<String, List<Object>> e : days.entrySet()) {
			list.add(obj("course_date", e.getKey(), "sort", list.size() + 1, "detail", e.getValue()));
		}
		return Reply.json(obj("status", c == null ? 0 : 1, "course", list));
	}

	// pages

	private Reply page(String id) {
		for (CloudData.Banner b : d.banners) {
			if (String.valueOf(b.id).equals(id) && b.type == 3) {
				return Reply.html(html(b.title, "<p>" + b.text + "</p>"));
			}
		}
		return null;
	}

	/** The exam of a course: the questions as a form; answers posted back (q0, q1...) are marked. */
	private Reply exam(Request r, Accounts.Account me) {
		CloudData.Course c = d.course(r.getInt("course_id", 0));
		List<String[]> questions = c == null ? null : d.exams.get(c.id);
		if (questions == null || me == null) {
			return Reply.html(html("课程考试", "<p>该课程暂无考试。</p>"));
		}
		StringBuilder body = new StringBuilder();
		if (!r.get("q0").isEmpty()) {
			int right = 0;
			for (int i = 0; i < questions.size(); i++) {
				String[] q = questions.get(i);
				if (r.get("q" + i).equals(q[q.length - 1])) {
					right++;
				}
			}
			int score = right * 100 / questions.size();
			d.results.put(me.id + "/" + c.id, score);
			body.append("<p>考试完成，答对 ").append(right).append(" 题，得分：").append(score).append("</p>");
		} else {
			body.append("<form method=\"post\" action=\"course_exam!start.do\"><input type=\"hidden\" name=\"course_id\" value=\"").append(c.id)
					.append("\"><input type=\"hidden\" name=\"user_id\" value=\"").append(me.id).append("\">");
			for (int i = 0; i < questions.size(); i++) {
				String[] q = questions.get(i);
				body.append("<p>").append(i + 1).append(". ").append(q[0]).append("</p>");
				for (int j = 1; j < q.length - 1; j++) {
					body.append("<label><input type=\"radio\" name=\"q").append(i).append("\" value=\"").append(j - 1).append("\">")
							.append(q[j]).append("</label><br>");
				}
			}
			body.append("<p><input type=\"submit\" value=\"交卷\"></p></form>");
		}
		return Reply.html(html(c.name + "考试", body.toString()));
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + title
				+ "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
	}

	// study sync (C27)

	/** Adds the uploaded study time and answers each course's progress, as JSON text. */
	@SuppressWarnings("unchecked")
	private String studySync(String data) {
		List<Object> out = new ArrayList<Object>();
		Map<String, Object> sync;
		try {
			sync = (Map<String, Object>) ((Map<String, Object>) new JsonReader(des(data, Cipher.DECRYPT_MODE)).value()).get("study_sync");
		} catch (RuntimeException e) {
			return BackendServer.Json.write(obj("status", 0, "course", out));
		}
		Accounts.Account a = s.accounts.byId(String.valueOf(text(sync.get("user_id"))));
		if (a == null || !md5(text(sync.get("datetime")) + a.uuid + "CloudStudy").equals(text(sync.get("digest")))) {
			return BackendServer.Json.write(obj("status", 0, "course", out));
		}
		List<Object> courses = (List<Object>) sync.get("course");
		for (Object o : courses == null ? new ArrayList<Object>() : courses) {
			Map<String, Object> m = (Map<String, Object>) o;
			CloudData.Course c = d.course((int) num(m.get("course_id")));
			if (c == null) {
				continue;
			}
			List<Object> scos = (List<Object>) m.get("scorm_data");
			for (Object so : scos == null ? new ArrayList<Object>() : scos) {
				Map<String, Object> x = (Map<String, Object>) so;
				String key = a.id + "/" + c.id + "/" + text(x.get("sco_id"));
				CloudData.Sco sco = d.scos.get(key);
				if (sco == null) {
					sco = new CloudData.Sco();
					d.scos.put(key, sco);
				}
				sco.session += (int) num(x.get("session_time"));
				sco.learn += (int) num(x.get("learn_times"));
				sco.location = (int) num(x.get("lesson_location"));
				sco.last = x.get("last_learn_time") == null ? sco.last : text(x.get("last_learn_time"));
			}
			double progress = d.progress(a.id, c);
			CloudData.Enrol e = d.enrolOf(a.id, c.id);
			if (e != null) {
				e.progress = progress;
				if (progress >= 1 && e.status == 0) {
					e.status = 1;
					e.year = Media.now().substring(0, 4);
				}
			}
			out.add(obj("course_id", c.id, "progress", progress));
		}
		return BackendServer.Json.write(obj("status", 1, "course", out));
	}

	/** DES/ECB/PKCS5Padding, key "CloudStu", Base64 text (as the app's DesUtil). */
	static String des(String text, int mode) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec("CloudStudy".substring(0, 8).getBytes(StandardCharsets.UTF_8), "DES"));
			if (mode == Cipher.ENCRYPT_MODE) {
				return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
			}
			return new String(cipher.doFinal(Base64.getDecoder().decode(text.trim())), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A small JSON reader: Map, List, String, Double, Boolean, null. */
	private static final class JsonReader {
		private final String s;
		private int i;

		JsonReader(String s) {
			this.s = s;
		}

		Object value() {
			skip();
			char c = s.charAt(i);
			if (c == '{' || c == '[') {
				boolean map = c == '{';
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				List<Object> l = new ArrayList<Object>();
				i++;
				skip();
				if (s.charAt(i) == (map ? '}' : ']')) {
					i++;
				} else {
					do {
						if (map) {
							String k = (String) value();
							skip();
							i++; // ':'
							m.put(k, value());
						} else {
							l.add(value());
						}
						skip();
					} while (s.charAt(i++) == ',');
				}
				return map ? m : l;
			}
			if (c == '"') {
				StringBuilder sb = new StringBuilder();
				i++;
				while ((c = s.charAt(i++)) != '"') {
					if (c == '\\') {
						c = s.charAt(i++);
						if (c == 'u') {
							c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
							i += 4;
						} else {
							c = c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c;
						}
					}
					sb.append(c);
				}
				return sb.toString();
			}
			int start = i;
			while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) {
				i++;
			}
			String w = s.substring(start, i);
			return w.equals("null") ? null : w.equals("true") ? Boolean.TRUE : w.equals("false") ? Boolean.FALSE : (Object) Double.valueOf(w);
		}

		private void skip() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
				i++;
			}
		}
	}

	private static double num(Object o) {
		return o instanceof Number ? ((Number) o).doubleValue() : o == null ? 0 : Double.parseDouble(o.toString());
	}

	/** A JSON value as text; whole numbers without ".0". */
	private static String text(Object o) {
		return o instanceof Double && (Double) o == Math.rint((Double) o) ? String.valueOf(((Double) o).longValue()) : String.valueOf(o);
	}

	// small helpers

	/** Relation uuids a user sees: the system one, their classes and groups. */
	private List<String> relations(int user) {
		List<String> list = new ArrayList<String>();
		list.add(CloudData.SYSTEM_UUID);
		for (CloudData.Rel rel : d.rels) {
			if (rel.has(user)) {
				list.add(rel.uuid);
			}
		}
		return list;
	}

	/** Classes the user is head teacher of. */
	private List<CloudData.Rel> heads(int user) {
		List<CloudData.Rel> list = new ArrayList<CloudData.Rel>();
		for (CloudData.Rel rel : d.rels) {
			if (rel.clazz && rel.head == user) {
				list.add(rel);
			}
		}
		return list;
	}

	private String name(int user) {
		Accounts.Account a = s.accounts.byId(String.valueOf(user));
		return a == null ? "" : a.realname;
	}

	private String avatar(int user) {
		String path = d.avatars.get(user);
		return path == null ? "" : path;
	}

	private static int next(List<CloudData.Post> list) {
		int id = 0;
		for (CloudData.Post p : list) {
			id = Math.max(id, p.id);
		}
		return id + 1;
	}

	private static String number(double v) {
		return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
	}

	private static String extension(String filename, String fallback) {
		int dot = filename == null ? -1 : filename.lastIndexOf('.');
		return dot < 0 ? fallback : filename.substring(dot).toLowerCase();
	}

	private static String type(String path) {
		String[][] types = { { ".xml", "text/xml; charset=utf-8" }, { ".mp4", "video/mp4" }, { ".mp3", "audio/mpeg" }, { ".pdf", "application/pdf" },
				{ ".zip", "application/zip" }, { ".png", "image/png" }, { ".jpg", "image/jpeg" }, { ".jpeg", "image/jpeg" } };
		for (String[] t : types) {
			if (path.toLowerCase().endsWith(t[0])) {
				return t[1];
			}
		}
		return "application/octet-stream";
	}
}
