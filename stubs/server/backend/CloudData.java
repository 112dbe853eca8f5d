/*
 * Part of the backend stand-in: the cloud classroom's data (classes, groups, courses and their
 * content, posts), held in memory and seeded at start, plus the files made in code for it.
 */
package backend;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class CloudData {

	/** relation_id of the notices every user sees. */
	static final String SYSTEM_UUID = "sys-cloud";
	/** Length of every generated audio and video file, in seconds. */
	static final int MEDIA_SECONDS = 40;

	/** A cloud class (clazz) or a group; uuid is its relation_id. */
	static final class Rel {
		final int id;
		final String uuid;
		final String name;
		final boolean clazz;
		final int head;
		final List<Integer> students = new ArrayList<Integer>();
		final List<Integer> teachers = new ArrayList<Integer>();
		final List<Integer> courses = new ArrayList<Integer>();
		/** date (yyyy-MM-dd), start, end, course_name, lecturer, introduction, location */
		final List<String[]> schedule = new ArrayList<String[]>();

		Rel(int id, String uuid, String name, boolean clazz, int head) {
			this.id = id;
			this.uuid = uuid;
			this.name = name;
			this.clazz = clazz;
			this.head = head;
		}

		boolean has(int user) {
			return students.contains(user) || teachers.contains(user);
		}
	}

	/** A notice, chat message, photo or resource of a relation. */
	static final class Post {
		final int id;
		final String uuid;
		final int user;
		final String text;
		final String time;
		String url = "";
		String type = "";
		String lecturer = "";
		String intro = "";
		final Set<Integer> likes = new HashSet<Integer>();
		boolean deleted;

		Post(int id, String uuid, int user, String text, String time) {
			this.id = id;
			this.uuid = uuid;
			this.user = user;
			this.text = text;
			this.time = time;
		}
	}

	/** A manifest item: a chapter (folder null, with children) or a unit in its own folder. */
	static final class Unit {
		final String ident;
		final String title;
		final String folder;
		final List<Unit> children = new ArrayList<Unit>();

		Unit(String ident, String title, String folder) {
			this.ident = ident;
			this.title = title;
			this.folder = folder;
		}
	}

	static final class Course {
		final int id;
		final String no;
		final String name;
		final String intro;
		final String lecturer;
		final String lecturerIntro;
		/** course_type 0 required, 1 elective; courseware_type 1 video, 2 pdf, 3 audio */
		final int type, ware, isTest;
		/** Subject ids, comma-separated. */
		final String category;
		final String time;
		/** Minutes. */
		final double period;
		final String hour;
		final List<Unit> chapters = new ArrayList<Unit>();

		Course(int id, String name, String lecturer, int type, int ware, int isTest, String category, String time, double period, String hour) {
			this.id = id;
			this.no = "C" + id;
			this.name = name;
			this.intro = "本课程“" + name + "”由" + lecturer + "主讲，共两章四节。";
			this.lecturer = lecturer;
			this.lecturerIntro = lecturer + "，培训中心特聘讲师。";
			this.type = type;
			this.ware = ware;
			this.isTest = isTest;
			this.category = category;
			this.time = time;
			this.period = period;
			this.hour = hour;
		}
	}

	/** id, name; channels also carry a type (0 fixed, 1 subject list, 2 job list) and courses. */
	static final class Named {
		final int id;
		final int type;
		final String name;
		final int parent;
		final String time;
		final List<Integer> courses = new ArrayList<Integer>();

		Named(int id, int type, String name, int parent, String time) {
			this.id = id;
			this.type = type;
			this.name = name;
			this.parent = parent;
			this.time = time;
		}
	}

	static final class Comment {
		final int id;
		final int course;
		final int user;
		String text;
		int score;
		String time;

		Comment(int id, int course, int user, String text, int score, String time) {
			this.id = id;
			this.course = course;
			this.user = user;
			this.text = text;
			this.score = score;
			this.time = time;
		}
	}

	/** One user_course row. */
	static final class Enrol {
		final int user;
		final int course;
		int status;
		double progress;
		final String time;
		String year = "";

		Enrol(int user, int course, String time) {
			this.user = user;
			this.course = course;
			this.time = time;
		}
	}

	/** Study time of one sco: session_time (s), learn_times, lesson_location, last_learn_time. */
	static final class Sco {
		int session;
		int learn;
		int location;
		String last = "";
	}

	/** A banner: type 1 course (param), 2 subject (param), 3 page. */
	static final class Banner {
		final int id;
		final int type;
		final String param;
		final String title;
		final String text;

		Banner(int id, int type, String param, String title, String text) {
			this.id = id;
			this.type = type;
			this.param = param;
			this.title = title;
			this.text = text;
		}
	}

	final List<Rel> rels = new ArrayList<Rel>();
	final List<Post> notices = new ArrayList<Post>();
	final List<Post> chats = new ArrayList<Post>();
	final List<Post> photos = new ArrayList<Post>();
	final List<Post> resources = new ArrayList<Post>();
	final List<Course> courses = new ArrayList<Course>();
	final List<Named> channels = new ArrayList<Named>();
	final List<Named> categories = new ArrayList<Named>();
	final List<Named> subjects = new ArrayList<Named>();
	final List<Comment> comments = new ArrayList<Comment>();
	final List<Enrol> enrols = new ArrayList<Enrol>();
	final List<Banner> banners = new ArrayList<Banner>();
	final List<String> interests = new ArrayList<String>();
	/** user id -> selected interest names */
	final Map<Integer, List<String>> chosen = new LinkedHashMap<Integer, List<String>>();
	/** "user/course" -> note text */
	final Map<String, String> notes = new LinkedHashMap<String, String>();
	/** "user/course/sco_id" -> study time */
	final Map<String, Sco> scos = new LinkedHashMap<String, Sco>();
	/** course id -> questions: text, options..., index of the right option */
	final Map<Integer, List<String[]>> exams = new LinkedHashMap<Integer, List<String[]>>();
	/** "user/course" -> exam score */
	final Map<String, Integer> results = new LinkedHashMap<String, Integer>();
	/** Cloud avatar path of a user (relative to course_server). */
	final Map<Integer, String> avatars = new LinkedHashMap<Integer, String>();
	final Map<Integer, String> intros = new LinkedHashMap<Integer, String>();
	/** Files under /cs, by path: /upload/... */
	final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	/** Generated course content, by path under /cs/course. */
	final Map<String, byte[]> content = new LinkedHashMap<String, byte[]>();
	/** Users who logged in to the cloud part; PC login codes confirmed by a scan. */
	final Set<Integer> online = new HashSet<Integer>();
	final Map<String, Integer> pcLogins = new LinkedHashMap<String, Integer>();
	final List<String> log = new ArrayList<String>();
	/** user id -> recommend refresh count */
	final Map<Integer, Integer> refresh = new LinkedHashMap<Integer, Integer>();

	CloudData(Accounts accounts) {
		for (Accounts.Account a : accounts.all()) {
			avatars.put(a.id, image("/upload/avatar/" + a.id + ".png", a.id, 96, 96));
		}
		intros.put(201, "高级讲师，从事干部培训工作十余年。");
		intros.put(301, "培训中心教务主任。");

		Rel c1 = rel(1, "cls-1", "2025年春季管理能力提升班", true, 201, new Integer[] { 101, 102 }, new Integer[] { 201, 301 });
		Rel c2 = rel(2, "cls-2", "青年骨干业务培训班", true, 201, new Integer[] { 102, 103 }, new Integer[] { 201 });
		Rel g1 = rel(11, "grp-1", "学习一组", false, 0, new Integer[] { 101, 102, 201 }, new Integer[0]);
		rel(12, "grp-2", "读书会", false, 0, new Integer[] { 103 }, new Integer[0]);

		categories.add(new Named(1, 0, "综合素质", 0, null));
		categories.add(new Named(2, 0, "业务能力", 0, null));
		subjects.add(new Named(1, 1, "领导力", 1, ago(60)));
		subjects.add(new Named(2, 1, "廉洁教育", 1, ago(45)));
		subjects.add(new Named(3, 1, "公文写作", 2, ago(30)));
		subjects.add(new Named(4, 2, "信息化微课", 2, ago(20)));
		subjects.add(new Named(5, 1, "应急管理", 2, ago(400)));
		for (Named s : subjects) {
			image("/upload/subject/" + s.id + ".png", s.id * 7, 160, 100);
		}

		course(new Course(1001, "领导力与团队管理", "陈老师", 0, 1, 0, "1", ago(5), 20, "2"));
		course(new Course(1002, "公文写作规范", "王教授", 1, 2, 1, "3", ago(12), 15, "1.5"));
		course(new Course(1003, "沟通技巧音频课", "李讲师", 1, 3, 0, "1,2", ago(400), 10, "1"));
		course(new Course(1004, "信息安全基础", "赵工程师", 1, 1, 1, "4", ago(8), 12, "1"));
		course(new Course(1005, "职业道德与廉洁", "陈老师", 0, 3, 0, "2", ago(20), 10, "1"));
		course(new Course(1006, "应急管理实务", "孙处长", 0, 2, 0, "5", ago(90), 15, "2"));

		channel(1, 0, "新课上线", 1001, 1002, 1004, 1005);
		channel(2, 0, "经典复训", 1003, 1006, 1001);
		channel(3, 0, "测验专区", 1002, 1004);
		channel(11, 1, "专业知识", 1002, 1004, 1006);
		channel(12, 1, "综合管理", 1001, 1003, 1005);
		channel(21, 2, "管理岗位", 1001, 1005, 1006);
		channel(22, 2, "技术岗位", 1004, 1002);

		c1.courses.addAll(Arrays.asList(1001, 1002, 1005));
		c2.courses.addAll(Arrays.asList(1003, 1004));
		c1.schedule.add(new String[] { day(0), "09:00", "11:30", "领导力与团队管理", "陈老师", "团队建设与激励", "第一教室" });
		c1.schedule.add(new String[] { day(0), "14:00", "16:30", "公文写作规范", "王教授", "常用公文格式", "第一教室" });
		c1.schedule.add(new String[] { day(1), "09:00", "11:30", "职业道德与廉洁", "陈老师", "案例分析", "报告厅" });
		c2.schedule.add(new String[] { day(0), "09:00", "11:30", "信息安全基础", "赵工程师", "密码与账户安全", "机房" });
		c2.schedule.add(new String[] { day(2), "14:00", "16:30", "沟通技巧音频课", "李讲师", "倾听与表达", "第二教室" });

		notices.add(new Post(1, SYSTEM_UUID, 301, "云课堂新课程“信息安全基础”已上线，欢迎选学。", ago(3)));
		notices.add(new Post(2, c1.uuid, 201, "本周五下午进行小组交流，请提前准备发言提纲。", ago(2)));
		notices.add(new Post(3, c2.uuid, 201, "请各位学员在月底前完成必修课程学习。", ago(1)));
		notices.add(new Post(4, g1.uuid, 201, "学习一组本周读书分享由张明主持。", ago(1)));

		chats.add(new Post(1, c1.uuid, 201, "欢迎大家加入本班，有问题随时交流。", ago(2)));
		chats.add(new Post(2, c1.uuid, 101, "谢谢陈老师！", ago(2)));
		chats.add(new Post(3, g1.uuid, 102, "这周的读书分享定在周四晚上可以吗？", ago(1)));

		photo(1, c1.uuid, 201, "开班合影", ago(2)).likes.add(102);
		photo(2, c1.uuid, 101, "课堂讨论", ago(1));
		photo(3, g1.uuid, 102, "读书会", ago(1));

		resource(1, c1.uuid, "领导力课程讲义", "陈老师", ago(3));
		resource(2, c1.uuid, "公文格式范例", "王教授", ago(2));
		resource(3, g1.uuid, "读书会书目", "李华", ago(1));

		studied(101, 1001, "sco11", 240, ago(3));
		enrol(101, 1001, ago(4)).progress = progress(101, course(1001));
		studied(101, 1003, "sco11", 600, ago(370));
		Enrol done = enrol(101, 1003, ago(380));
		done.status = 1;
		done.progress = progress(101, course(1003));
		done.year = ago(370).substring(0, 4);
		enrol(101, 1005, ago(3));
		enrol(102, 1001, ago(4));
		enrol(102, 1002, ago(6));
		enrol(103, 1004, ago(2));
		enrol(201, 1001, ago(5));

		comments.add(new Comment(1, 1001, 102, "案例丰富，很实用。", 5, ago(3)));
		comments.add(new Comment(2, 1001, 103, "讲得清楚，节奏稍快。", 4, ago(2)));
		comments.add(new Comment(3, 1003, 101, "音频配合课件，效果不错。", 4, ago(300)));
		notes.put("101/1001", "团队激励要因人而异。");

		interests.addAll(Arrays.asList("领导力", "公文写作", "信息安全", "应急管理", "沟通技巧", "法律法规"));
		chosen.put(101, new ArrayList<String>(Arrays.asList("领导力", "信息安全")));

		exams.put(1002, Arrays.asList(
				new String[] { "请示的行文方向是？", "上行文", "下行文", "平行文", "0" },
				new String[] { "公文标题一般由哪几部分组成？", "发文机关、事由、文种", "日期、事由", "文号、文种", "0" },
				new String[] { "通知属于哪类文种？", "报请类", "知照类", "记录类", "1" }));
		exams.put(1004, Arrays.asList(
				new String[] { "以下哪个密码最安全？", "123456", "生日", "大小写字母加数字和符号", "2" },
				new String[] { "收到陌生链接应当？", "立即点开", "核实来源后再处理", "转发给同事", "1" }));

		banners.add(new Banner(1, 1, "1001", "领导力与团队管理", ""));
		banners.add(new Banner(2, 2, "4", "信息化微课", ""));
		banners.add(new Banner(3, 3, "", "云课堂使用说明", "登录后可在“课程中心”选课，在“学习中心”查看进度，离线下载的课件可在“已下载”中学习。"));
		for (Banner b : banners) {
			image("/upload/banner/" + b.id + ".png", b.id * 11, 320, 140);
		}
	}

	private Rel rel(int id, String uuid, String name, boolean clazz, int head, Integer[] students, Integer[] teachers) {
		Rel r = new Rel(id, uuid, name, clazz, head);
		r.students.addAll(Arrays.asList(students));
		r.teachers.addAll(Arrays.asList(teachers));
		rels.add(r);
		return r;
	}

	/** Two chapters of two units each; one folder per unit. */
	private void course(Course c) {
		String[] names = { "第一章 概述", "第二章 实务" };
		for (int i = 1; i <= 2; i++) {
			Unit ch = new Unit("ch" + i, names[i - 1], null);
			for (int j = 1; j <= 2; j++) {
				ch.children.add(new Unit("sco" + i + j, "第" + j + "节 " + c.name + "（" + i + "-" + j + "）", "u" + i + j));
			}
			c.chapters.add(ch);
		}
		courses.add(c);
		image("/upload/logo/" + c.id + "_1.png", c.id, 200, 120);
		image("/upload/logo/" + c.id + "_2.png", c.id + 3, 300, 180);
		image("/upload/lecturer/" + c.id + ".png", c.id + 5, 96, 96);
	}

	private void channel(int id, int type, String name, Integer... ids) {
		Named ch = new Named(id, type, name, 0, null);
		ch.courses.addAll(Arrays.asList(ids));
		channels.add(ch);
	}

	private Post photo(int id, String uuid, int user, String title, String time) {
		Post p = new Post(id, uuid, user, title, time);
		p.url = image("/upload/photo/" + id + ".png", id * 13, 240, 180);
		photos.add(p);
		return p;
	}

	private void resource(int id, String uuid, String title, String lecturer, String time) {
		Post r = new Post(id, uuid, 0, title, time);
		r.url = "/upload/resource/" + id + ".pdf";
		r.type = "pdf";
		r.lecturer = lecturer;
		r.intro = title + "（" + lecturer + "提供）";
		files.put(r.url, Media.pdf("Resource " + id, 3));
		resources.add(r);
	}

	private void studied(int user, int course, String sco, int seconds, String time) {
		Sco x = new Sco();
		x.session = seconds;
		x.learn = 1;
		x.last = time;
		scos.put(user + "/" + course + "/" + sco, x);
	}

	Enrol enrol(int user, int course, String time) {
		Enrol e = new Enrol(user, course, time);
		enrols.add(e);
		return e;
	}

	/** Makes a small PNG, keeps it under path and returns the path. */
	String image(String path, int seed, int w, int h) {
		try {
			files.put(path, Media.png(w, h, Color.getHSBColor((seed * 0.137f) % 1f, 0.45f, 0.9f)));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return path;
	}

	// lookups

	Rel rel(String idOrUuid) {
		for (Rel r : rels) {
			if (r.uuid.equals(idOrUuid) || String.valueOf(r.id).equals(idOrUuid)) {
				return r;
			}
		}
		return null;
	}

	Course course(int id) {
		for (Course c : courses) {
			if (c.id == id) {
				return c;
			}
		}
		return null;
	}

	Course courseByNo(String no) {
		for (Course c : courses) {
			if (c.no.equals(no)) {
				return c;
			}
		}
		return null;
	}

	Enrol enrolOf(int user, int course) {
		for (Enrol e : enrols) {
			if (e.user == user && e.course == course) {
				return e;
			}
		}
		return null;
	}

	Named named(List<Named> list, int id) {
		for (Named n : list) {
			if (n.id == id) {
				return n;
			}
		}
		return null;
	}

	Post post(List<Post> list, int id) {
		for (Post p : list) {
			if (p.id == id) {
				return p;
			}
		}
		return null;
	}

	int electiveCount(int course) {
		int n = 0;
		for (Enrol e : enrols) {
			if (e.course == course) {
				n++;
			}
		}
		return n;
	}

	/** Studied minutes (whole minutes per sco, as the app counts) / period, at most 1. */
	double progress(int user, Course c) {
		int minutes = 0;
		String prefix = user + "/" + c.id + "/";
		for (Map.Entry<String, Sco> e : scos.entrySet()) {
			if (e.getKey().startsWith(prefix)) {
				minutes += e.getValue().session / 60;
			}
		}
		return Math.min(1, minutes / c.period);
	}

	boolean inSubject(Course c, int subject) {
		return ("," + c.category + ",").contains("," + subject + ",");
	}

	// times

	static String ago(int days) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - days * 86400000L));
	}

	static String day(int inDays) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + inDays * 86400000L));
	}

	// course content (F1-F5)

	/** The file at path under /cs/course (course_no/...), made on first request, or null. */
	byte[] content(String path) throws IOException {
		byte[] data = content.get(path);
		if (data != null) {
			return data;
		}
		String[] seg = path.split("/");
		Course c = seg.length > 1 ? courseByNo(seg[0]) : null;
		if (c == null) {
			return null;
		}
		if (seg.length == 2 && seg[1].equals("imsmanifest.xml")) {
			data = manifest(c).getBytes(StandardCharsets.UTF_8);
		} else if (seg.length == 3 && unit(c, seg[1]) != null) {
			String f = seg[2];
			if (c.ware == 1 && f.equals("1.mp4")) {
				data = Media.mp4(Media.mp3Frames(MEDIA_SECONDS));
			} else if (c.ware == 2 && f.equals("1.pdf")) {
				data = Media.pdf(c.no + " " + seg[1], 4);
			} else if (c.ware == 3 && f.equals("1.mp3")) {
				data = Media.mp3Frames(MEDIA_SECONDS);
			} else if (c.ware == 3 && f.equals("data.zip")) {
				data = dataZip(c, unit(c, seg[1]));
			}
		}
		if (data != null) {
			content.put(path, data);
		}
		return data;
	}

	Unit unit(Course c, String folder) {
		for (Unit ch : c.chapters) {
			for (Unit u : ch.children) {
				if (u.folder.equals(folder)) {
					return u;
				}
			}
		}
		return null;
	}

	/** F1: organization/item (chapters holding units), each unit's resource href = folder/1.xxx. */
	String manifest(Course c) {
		String file = c.ware == 1 ? "1.mp4" : c.ware == 2 ? "1.pdf" : "1.mp3";
		StringBuilder items = new StringBuilder();
		StringBuilder res = new StringBuilder();
		for (Unit ch : c.chapters) {
			items.append("      <item identifier=\"").append(ch.ident).append("\" title=\"").append(ch.title).append("\">\n");
			for (Unit u : ch.children) {
				items.append("        <item identifier=\"").append(u.ident).append("\" identifierref=\"r_").append(u.ident)
						.append("\" title=\"").append(u.title).append("\"/>\n");
				res.append("    <resource identifier=\"r_").append(u.ident).append("\" type=\"webcontent\" href=\"")
						.append(u.folder).append("/").append(file).append("\"/>\n");
			}
			items.append("      </item>\n");
		}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<manifest identifier=\"" + c.no + "\" version=\"1.0\">\n"
				+ "  <organizations default=\"org_" + c.no + "\">\n    <organization identifier=\"org_" + c.no + "\" title=\"" + c.name + "\">\n"
				+ items + "    </organization>\n  </organizations>\n  <resources>\n" + res + "  </resources>\n</manifest>\n";
	}

	/** F5: data.xml (outline and page times), course.xml (file list) and the PDFs it names. */
	byte[] dataZip(Course c, Unit u) throws IOException {
		int pages = 4;
		int step = MEDIA_SECONDS / pages;
		StringBuilder data = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<data>\n  <outline>\n");
		String[] heads = { "导入", "要点" };
		for (int i = 0; i < 2; i++) {
			data.append("    <item pos=\"").append(hms(i * 2 * step)).append("\" title=\"").append(heads[i]).append("\">\n");
			for (int j = 0; j < 2; j++) {
				data.append("      <item pos=\"").append(hms((i * 2 + j) * step)).append("\" title=\"").append(heads[i]).append(j + 1).append("\"/>\n");
			}
			data.append("    </item>\n");
		}
		data.append("  </outline>\n  <times>\n");
		for (int p = 0; p < pages; p++) {
			data.append("    <page pos=\"").append(hms(p * step)).append("\"/>\n");
		}
		data.append("  </times>\n</data>\n");
		String course = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<course>\n"
				+ "  <file action=\"play\" src=\"slides.pdf\" title=\"" + u.title + "\"/>\n"
				+ "  <file action=\"list\" title=\"参考资料\">\n"
				+ "    <item src=\"ref1.pdf\" title=\"参考资料一\"/>\n    <item src=\"ref2.pdf\" title=\"参考资料二\"/>\n"
				+ "  </file>\n</course>\n";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		put(zip, "data.xml", data.toString().getBytes(StandardCharsets.UTF_8));
		put(zip, "course.xml", course.getBytes(StandardCharsets.UTF_8));
		put(zip, "slides.pdf", Media.pdf(c.no + " " + u.folder + " slides", pages));
		put(zip, "ref1.pdf", Media.pdf(c.no + " " + u.folder + " reference 1", 2));
		put(zip, "ref2.pdf", Media.pdf(c.no + " " + u.folder + " reference 2", 1));
		zip.close();
		return out.toByteArray();
	}

	private static void put(ZipOutputStream zip, String name, byte[] data) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(data);
		zip.closeEntry();
	}

	static String hms(int s) {
		return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
	}

}
