/*
 * Part of the backend stand-in: the training part's data (classes, members, timetable, notices,
 * chat, album, resources, repairs, micro courses, files), held in memory and seeded at start.
 * Dates are made around today so that "today" has sessions. Files (PNG, PDF, MP4, APK) are
 * generated here.
 */
package backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class TrainingData {

	/** A training class. */
	static final class Clazz {
		int id;
		String uuid;
		String name;
		final List<Member> members = new ArrayList<Member>();
		/** Staff who are no accounts: type, realname, introduction, sex, mobile, remark ... */
		final List<Map<String, Object>> staff = new ArrayList<Map<String, Object>>();
		/** title, rest_time, location. */
		final List<Map<String, Object>> restaurants = new ArrayList<Map<String, Object>>();
		/** discuss_date, discuss_time, discuss_no, topic, location, participants. */
		final List<Map<String, Object>> discuss = new ArrayList<Map<String, Object>>();
		/** Questions of the class survey (W1, W2). */
		final List<String> survey = new ArrayList<String>();
	}

	/** One person in one class. type 0 trainee, 2 head teacher, 3 staff, 4 lecturer. */
	static final class Member {
		Accounts.Account a;
		int type;
		String group = "";
		int leader;
		String tutor = "", hotel = "", room = "", roomPhone = "", pickup = "", sendoff = "";
		String folk = "汉族", introduction = "", unit = "";
		/** T1 sign: signed in to the class. */
		int sign;
		/** S5: profile filled in (W9). */
		boolean profileDone = true;
	}

	/** One timetable session. */
	static final class Session {
		int id, classId;
		String date, start, end, name, lecturer, introduction, location;
		final Set<Integer> signed = new LinkedHashSet<Integer>();
		/** user id -> score given in the teaching evaluation (W3). */
		final Map<Integer, Integer> scores = new LinkedHashMap<Integer, Integer>();
	}

	/** A notice, chat message or suggestion of a class. */
	static final class Post {
		int id, classId, userId;
		String content, time;
	}

	static final class Photo {
		int id, classId, userId;
		String title = "", path, time;
		boolean deleted;
		final Set<Integer> likes = new LinkedHashSet<Integer>();
	}

	static final class Repair {
		int id, userId, score;
		String title, remark, status, evaluate = "", time;
		final String[] pics = { "", "", "" };
	}

	final Accounts accounts;
	final List<Clazz> classes = new ArrayList<Clazz>();
	final List<Session> sessions = new ArrayList<Session>();
	final List<Post> notices = new ArrayList<Post>();
	final List<Post> chats = new ArrayList<Post>();
	final List<Post> suggestions = new ArrayList<Post>();
	final List<Photo> photos = new ArrayList<Photo>();
	final List<Repair> repairs = new ArrayList<Repair>();
	/** id, class_id, title, path, type, size, lecturer, introduction, create_time, category, icon. */
	final List<Map<String, Object>> resources = new ArrayList<Map<String, Object>>();
	/** Micro courses: subjects (id, name, logo), courses (id, subject_id, name, logo, path, lecturer, introduction, duration, parts), recommend. */
	final List<Map<String, Object>> subjects = new ArrayList<Map<String, Object>>();
	final List<Map<String, Object>> courses = new ArrayList<Map<String, Object>>();
	final List<Map<String, Object>> recommend = new ArrayList<Map<String, Object>>();
	/** Training avatars by user id (paths under /ta). */
	final Map<Integer, String> avatars = new LinkedHashMap<Integer, String>();
	/** Survey answers by "class_id:user_id". */
	final Map<String, List<String>> answers = new LinkedHashMap<String, List<String>>();
	/** Courses a trainee asks more of (W6), by "class_id:user_id". */
	final Map<String, Set<String>> demands = new LinkedHashMap<String, Set<String>>();
	/** Crash reports (T27). */
	final List<Map<String, Object>> exceptions = new ArrayList<Map<String, Object>>();
	/** Files served under /ta, by path. */
	final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	String cook = "/pdf/cookbook_1.pdf";
	String guide = "/pdf/guide_1.pdf";
	final String version = "1.0";
	final byte[] apk;
	private int nextId = 1000;

	TrainingData(Accounts accounts) throws IOException {
		this.accounts = accounts;
		apk = zip("META-INF/MANIFEST.MF", "Manifest-Version: 1.0\nVersion-Name: " + version + "\n");
		for (Accounts.Account a : accounts.all()) {
			avatars.put(a.id, "/avatar/" + a.id + ".png");
			files.put("/avatar/" + a.id + ".png", Media.png(96, 96, new Color(60 + a.id % 7 * 25, 120, 200 - a.id % 5 * 30)));
		}
		// classes
		Clazz c1 = clazz(1, "tc-1", "干部能力提升培训班");
		member(c1, 101, 0, "第一组", 1, "A座", "301", "8301");
		member(c1, 102, 0, "第一组", 0, "A座", "302", "8302");
		member(c1, 103, 0, "第二组", 1, "A座", "303", "8303").profileDone = false;
		member(c1, 201, 2, "", 0, "B座", "101", "8101");
		member(c1, 301, 3, "", 0, "B座", "102", "8102");
		c1.staff.add(BackendServer.obj("type", "授课教师", "realname", "刘教授", "introduction", "管理学院教授", "avatar", "", "sex", "男",
				"folk", "汉族", "email", "liu@mail.local", "mobile", "13700000001", "hotel", "", "room", "", "room_phone", "", "remark", "主讲领导力"));
		c1.restaurants.add(BackendServer.obj("title", "第一餐厅", "rest_time", "07:00-08:30 11:30-13:00 17:30-19:00", "location", "A座一层"));
		c1.restaurants.add(BackendServer.obj("title", "清真餐厅", "rest_time", "11:30-13:00 17:30-19:00", "location", "B座一层"));
		c1.survey.add("对本期课程安排是否满意？");
		c1.survey.add("对住宿和餐饮是否满意？");
		c1.survey.add("其他意见和建议");
		Clazz c2 = clazz(2, "tc-2", "青年教师教学研修班");
		member(c2, 101, 0, "第一组", 0, "C座", "201", "8201");
		member(c2, 103, 0, "第一组", 1, "C座", "202", "8202");
		member(c2, 201, 4, "", 0, "", "", "");
		c2.restaurants.add(BackendServer.obj("title", "教工餐厅", "rest_time", "11:30-13:00", "location", "图书馆南侧"));
		c2.survey.add("研修内容是否实用？");
		c2.survey.add("希望增加的专题");
		// timetable: yesterday to the day after tomorrow for class 1, today and tomorrow for class 2
		for (int d = -1; d <= 2; d++) {
			session(c1, d, "09:00", "11:30", d == 0 ? "领导力与团队建设" : "公共政策分析" + (d + 2), "刘教授", "专题讲座", "A座报告厅");
			session(c1, d, "14:00", "16:30", "分组研讨" + (d + 2), "陈老师", "小组讨论与交流", "A座研讨室");
		}
		for (int d = 0; d <= 1; d++) {
			session(c2, d, "08:30", "11:30", "课堂教学设计" + (d + 1), "陈老师", "案例教学", "教学楼201");
		}
		sessions.get(0).signed.add(101);
		sessions.get(1).signed.add(101);
		sessions.get(0).scores.put(101, 5);
		// group discussions
		String[] dates = { day(0), day(1) };
		for (int i = 0; i < dates.length; i++) {
			c1.discuss.add(BackendServer.obj("discuss_date", dates[i], "discuss_time", "14:00-16:30", "discuss_no", "第一组",
					"topic", "研讨题目" + (i + 1), "location", "A座研讨室1", "participants", "张明、李华"));
			c1.discuss.add(BackendServer.obj("discuss_date", dates[i], "discuss_time", "14:00-16:30", "discuss_no", "第二组",
					"topic", "研讨题目" + (i + 1), "location", "A座研讨室2", "participants", "王芳"));
		}
		// notices, chat, suggestions
		post(notices, 1, 301, "欢迎参加本期培训，请于开班当天上午8:30到A座报告厅报到。", -2);
		post(notices, 1, 301, "明天下午分组研讨，请各组组长提前准备。", 0);
		post(notices, 2, 201, "研修班教材请到教学楼201领取。", -1);
		post(chats, 1, 201, "各位学员好，欢迎来到培训班。", -1);
		post(chats, 1, 101, "老师好！", -1);
		post(chats, 1, 102, "请问明天几点上课？", 0);
		post(chats, 2, 103, "大家好。", 0);
		post(suggestions, 1, 102, "希望增加案例教学的时间。", -1);
		// album
		for (int i = 0; i < 3; i++) {
			Photo p = new Photo();
			p.id = ++nextId;
			p.classId = 1;
			p.userId = i == 2 ? 102 : 101;
			p.path = "/photo/" + p.id + ".png";
			p.time = time(-1, i);
			files.put(p.path, Media.png(320, 240, new Color(40 + i * 70, 160, 220 - i * 60)));
			photos.add(p);
		}
		photos.get(0).likes.add(102);
		photos.get(0).likes.add(103);
		photos.get(1).likes.add(101);
		// resources: category 1 teaching material, 3 homework
		resource(1, "1", "领导力讲义", "/res/handout_leadership.pdf", "pdf", Media.pdf("Leadership handout", 2), "刘教授", "第一讲讲义");
		resource(1, "1", "开班讲话视频", "/res/opening.mp4", "mp4", Media.mp4(Media.mp3Frames(40)), "赵主任", "开班仪式讲话");
		resource(1, "3", "第一组研讨报告", "/res/homework_group1.pdf", "pdf", Media.pdf("Group 1 report", 2), "张明", "分组研讨成果");
		resource(2, "1", "教学设计模板", "/res/lesson_design.pdf", "pdf", Media.pdf("Lesson design", 2), "陈老师", "课堂教学设计模板");
		// repairs
		repair(101, "空调不制冷", "A座301房间空调不制冷", "待服务", 1, 0);
		repair(101, "卫生间漏水", "洗手池下方漏水", "待评价", 2, 0);
		repair(101, "台灯损坏", "书桌台灯不亮", "已评价", 0, 5);
		repair(102, "网络不通", "房间网线无信号", "服务中", 0, 0);
		// cookbook and service guide
		files.put(cook, Media.pdf("Cookbook of the week", 2));
		files.put(guide, Media.pdf("Service guide", 2));
		// micro courses
		subject(1, "管理能力", 2);
		subject(2, "教学方法", 1);
		course(1, 1, "沟通的艺术", "王讲师", 600, new String[] { "第一节 倾听", "第二节 表达" });
		course(2, 1, "时间管理", "李讲师", 480, new String[0]);
		course(3, 2, "翻转课堂入门", "陈老师", 720, new String[] { "第一节 概念" });
		recommend.add(BackendServer.obj("type", 1, "subject_id", 1, "course_id", "1", "logo", "/micro/banner1.png"));
		recommend.add(BackendServer.obj("type", 2, "subject_id", 2, "course_id", "0", "logo", "/micro/banner2.png"));
		files.put("/micro/banner1.png", Media.png(640, 320, new Color(230, 120, 60)));
		files.put("/micro/banner2.png", Media.png(640, 320, new Color(60, 140, 230)));
	}

	synchronized int nextId() {
		return ++nextId;
	}

	private Clazz clazz(int id, String uuid, String name) {
		Clazz c = new Clazz();
		c.id = id;
		c.uuid = uuid;
		c.name = name;
		classes.add(c);
		return c;
	}

	private Member member(Clazz c, int userId, int type, String group, int leader, String hotel, String room, String phone) {
		Member m = new Member();
		m.a = accounts.byId("" + userId);
		m.type = type;
		m.group = group;
		m.leader = leader;
		m.hotel = hotel.isEmpty() ? "" : "培训中心宾馆" + hotel;
		m.room = room;
		m.roomPhone = phone;
		if (type == 0) {
			m.tutor = "陈老师";
			m.pickup = "高铁站 " + day(-2) + " 10:00";
			m.sendoff = "高铁站 " + day(3) + " 15:00";
			m.unit = "市教育局";
			m.introduction = "学员，来自" + m.unit;
		} else {
			m.introduction = type == 2 ? "班主任" : type == 3 ? "培训中心工作人员" : "授课教师";
		}
		c.members.add(m);
		return m;
	}

	private void session(Clazz c, int dayOffset, String start, String end, String name, String lecturer, String intro, String location) {
		Session s = new Session();
		s.id = sessions.size() + 1;
		s.classId = c.id;
		s.date = day(dayOffset);
		s.start = start;
		s.end = end;
		s.name = name;
		s.lecturer = lecturer;
		s.introduction = intro;
		s.location = location;
		sessions.add(s);
	}

	private void post(List<Post> list, int classId, int userId, String content, int dayOffset) {
		Post p = new Post();
		p.id = ++nextId;
		p.classId = classId;
		p.userId = userId;
		p.content = content;
		p.time = time(dayOffset, list.size());
		list.add(p);
	}

	private void resource(int classId, String category, String title, String path, String type, byte[] data, String lecturer, String intro) throws IOException {
		files.put(path, data);
		String icon = "/res/icon_" + type + ".png";
		if (!files.containsKey(icon)) {
			files.put(icon, Media.png(64, 64, "pdf".equals(type) ? new Color(200, 60, 60) : new Color(60, 60, 200)));
		}
		resources.add(BackendServer.obj("id", "" + (++nextId), "class_id", classId, "title", title, "path", path, "type", type,
				"size", size(data.length), "lecturer", lecturer, "introduction", intro, "create_time", time(-1, resources.size()),
				"category", category, "icon", icon));
	}

	private void repair(int userId, String title, String remark, String status, int pics, int score) throws IOException {
		Repair r = new Repair();
		r.id = ++nextId;
		r.userId = userId;
		r.title = title;
		r.remark = remark;
		r.status = status;
		r.score = score;
		r.time = time(-1, repairs.size());
		for (int i = 0; i < pics; i++) {
			putPicture(r, i, Media.png(400, 300, new Color(120, 90 + i * 60, 90)));
		}
		repairs.add(r);
	}

	/** Stores a repair picture as /rear/<name> with its /rear/s_<name> thumbnail. */
	void putPicture(Repair r, int slot, byte[] data) throws IOException {
		String name = r.id + "_" + (slot + 1) + ".jpg";
		files.put("/rear/" + name, data);
		files.put("/rear/s_" + name, thumb(data));
		r.pics[slot] = "/rear/" + name;
	}

	private void subject(int id, String name, int count) throws IOException {
		String logo = "/micro/subject" + id + ".png";
		files.put(logo, Media.png(160, 120, new Color(90, 170 - id * 30, 110)));
		subjects.add(BackendServer.obj("id", id, "name", name, "logo", logo));
	}

	private void course(int id, int subjectId, String name, String lecturer, int duration, String[] parts) throws IOException {
		String logo = "/micro/course" + id + ".png";
		String path = "/micro/course" + id + ".mp4";
		files.put(logo, Media.png(160, 120, new Color(200, 100 + id * 30, 80)));
		files.put(path, Media.mp4(Media.mp3Frames(40)));
		List<Map<String, Object>> scorm = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < parts.length; i++) {
			// part ids differ from course ids: the app keeps both as "m_<id>" in one table
			int partId = id * 100 + i + 1;
			String partPath = "/micro/part" + partId + ".mp4";
			files.put(partPath, Media.mp4(Media.mp3Frames(40)));
			scorm.add(BackendServer.obj("id", partId, "name", parts[i], "path", partPath));
		}
		courses.add(BackendServer.obj("id", id, "subject_id", subjectId, "name", name, "logo", logo, "path", path,
				"lecturer", lecturer, "introduction", name + "微课", "duration", duration, "parts", scorm));
	}

	// ---- lookups

	Clazz clazz(String id) {
		for (Clazz c : classes) {
			if (String.valueOf(c.id).equals(id.trim()) || c.uuid.equals(id)) {
				return c;
			}
		}
		return null;
	}

	Member member(Clazz c, int userId) {
		if (c != null) {
			for (Member m : c.members) {
				if (m.a.id == userId) {
					return m;
				}
			}
		}
		return null;
	}

	/** The classes a person belongs to. */
	List<Clazz> classesOf(int userId) {
		List<Clazz> list = new ArrayList<Clazz>();
		for (Clazz c : classes) {
			if (member(c, userId) != null) {
				list.add(c);
			}
		}
		return list;
	}

	List<Session> sessionsOf(int classId) {
		List<Session> list = new ArrayList<Session>();
		for (Session s : sessions) {
			if (s.classId == classId) {
				list.add(s);
			}
		}
		return list;
	}

	Session session(String id) {
		for (Session s : sessions) {
			if (String.valueOf(s.id).equals(id)) {
				return s;
			}
		}
		return null;
	}

	Photo photo(String id) {
		for (Photo p : photos) {
			if (String.valueOf(p.id).equals(id.trim())) {
				return p;
			}
		}
		return null;
	}

	String realname(int userId) {
		Accounts.Account a = accounts.byId("" + userId);
		return a == null ? "" : a.realname;
	}

	String avatar(int userId) {
		String path = avatars.get(userId);
		return path == null ? "" : path;
	}

	// ---- dates

	/** yyyy年MM月dd日 of today plus offset days. */
	static String day(int offset) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, offset);
		return new SimpleDateFormat("yyyy年MM月dd日").format(cal.getTime());
	}

	/** Seeded times: an hour before now on that day, the n-th item n minutes later (all in the past). */
	private static String time(int dayOffset, int n) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, dayOffset);
		cal.add(Calendar.MINUTE, n - 60);
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cal.getTime());
	}

	static String size(int bytes) {
		return bytes < 1024 ? bytes + "B" : (bytes / 1024) + "KB";
	}

	// ---- generated files

	/** A JPEG at most 120 pixels wide; the data itself when it is no image. */
	static byte[] thumb(byte[] data) throws IOException {
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
		if (img == null) {
			return data;
		}
		int w = Math.min(120, img.getWidth());
		int h = Math.max(1, img.getHeight() * w / img.getWidth());
		BufferedImage small = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = small.createGraphics();
		g.drawImage(img, 0, 0, w, h, null);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(small, "jpg", out);
		return out.toByteArray();
	}

	static byte[] zip(String name, String text) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		zip.putNextEntry(new ZipEntry(name));
		zip.write(text.getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
		zip.close();
		return out.toByteArray();
	}
}
