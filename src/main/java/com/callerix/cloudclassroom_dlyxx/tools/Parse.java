/*
 * Reads server JSON responses and courseware XML saved as local files, turns them into bean lists,
 * and often writes them to the xUtils database through MyDbHelper. Every JSON method goes through
 * read, which treats an unreadable file, bad JSON or a status other than 1 as failure. Methods
 * built on array then return empty lists, while the others return null or do nothing. The XML
 * methods scan the whole file with a pull parser and use tag depth to tell parent items from
 * children. Database failures are printed, not passed on.
 */
package com.callerix.cloudclassroom_dlyxx.tools;

import android.content.Context;
import android.util.Xml;

import com.callerix.cloudclassroom_dlyxx.bean.Channel1;
import com.callerix.cloudclassroom_dlyxx.bean.Chat;
import com.callerix.cloudclassroom_dlyxx.bean.ClassChatBean;
import com.callerix.cloudclassroom_dlyxx.bean.Class_Course;
import com.callerix.cloudclassroom_dlyxx.bean.Course;
import com.callerix.cloudclassroom_dlyxx.bean.CourseMenu;
import com.callerix.cloudclassroom_dlyxx.bean.CourseMenuChild;
import com.callerix.cloudclassroom_dlyxx.bean.CourseNav;
import com.callerix.cloudclassroom_dlyxx.bean.CourseNavchild;
import com.callerix.cloudclassroom_dlyxx.bean.GroupList;
import com.callerix.cloudclassroom_dlyxx.bean.GroupUser;
import com.callerix.cloudclassroom_dlyxx.bean.Notice;
import com.callerix.cloudclassroom_dlyxx.bean.Photo;
import com.callerix.cloudclassroom_dlyxx.bean.Resource;
import com.callerix.cloudclassroom_dlyxx.bean.Scorm;
import com.callerix.cloudclassroom_dlyxx.bean.StudentCourse;
import com.callerix.cloudclassroom_dlyxx.bean.TCourse;
import com.callerix.cloudclassroom_dlyxx.bean.User_Class;
import com.callerix.cloudclassroom_dlyxx.db.MyDbHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @desc 云课堂 Json 数据（status 为 1 时有效）及课件 xml 文件的解析
 */
public class Parse {
	/**
	 * Used only by getManifestList to reach the database and by getMapCourse to build the training
	 * parser.
	 */
	private Context context;

	public Parse(Context context) {
		this.context = context;
	}

	/**
	 * 读取 Json 文件，文件不可读或 status 不为 1 时返回 null
	 */
	private JSONObject read(String path) {
		try {
			JSONObject jsonObj = new JSONObject(FileUtil.ReadTxtFile(path));
			// optInt gives 0 when status is missing or not a number, so such a response also
			// counts as failed.
			return jsonObj.optInt("status") == 1 ? jsonObj : null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Json 文件中名为 key 的数组，没有时为空数组
	 */
	private JSONArray array(String path, String key) {
		JSONObject jsonObj = read(path);
		JSONArray jsonArray = jsonObj == null ? null : jsonObj.optJSONArray(key);
		// Callers can loop without null checks, but a failed response and an absent key both look
		// like an empty result.
		return jsonArray == null ? new JSONArray() : jsonArray;
	}

	/**
	 * "course" 数组中的课程（字段与 Json 同名）
	 */
	private List<Course> courses(JSONObject jsonObj) {
		// Gson fills each Course by matching its field names to the JSON keys.
		return new Gson().fromJson(jsonObj.optJSONArray("course").toString(), new TypeToken<List<Course>>() {
		}.getType());
	}

	private XmlPullParser xml(String path) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		// The whole file is read into memory first. An unreadable file becomes "", and the
		// resulting parse error is caught by each caller.
		parser.setInput(new StringReader(FileUtil.ReadTxtFile(path)));
		return parser;
	}

	/**
	 * @desc 班级课程（clazz!course.do）：保存课程及班级与课程的关系
	 */
	public void getClassCourseList(String path, MyDbHelper dbHelper) {
		JSONObject jsonObj = read(path);
		if (jsonObj == null) {
			return;
		}
		// Every course in the response is linked to this one class_id.
		int class_id = jsonObj.optInt("class_id");
		List<Course> courses = courses(jsonObj);
		List<Class_Course> list = new ArrayList<Class_Course>();
		for (Course course : courses) {
			Class_Course mClass_Course = new Class_Course();
			mClass_Course.setClass_id(class_id);
			mClass_Course.setCourse_id(course.getId());
			list.add(mClass_Course);
		}
		DbUtils dbUtil = dbHelper.getDbUtils();
		try {
			// Courses are saved first; then the class's old relations are deleted and the new ones
			// written, so courses the server dropped leave the class. If the last step throws, the
			// class has no relations until the next successful parse.
			dbUtil.saveOrUpdateAll(courses);
			dbUtil.delete(Class_Course.class, WhereBuilder.b("class_id", "=", class_id));
			dbUtil.saveAll(list);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @desc 聊天记录：保存新消息，删除服务器已删除的消息
	 */
	public void ParserChats(String path, MyDbHelper dbHelper, String relation_id) {
		// Saving first and deleting second means a message listed in both "chat" and "delete_chat"
		// ends up removed. Each of the two calls reads the file again.
		getListChats(path, dbHelper, relation_id);
		getdelChats(path, dbHelper);
	}

	/**
	 * @desc 解析聊天记录并保存，返回新消息；status 不为 1 时返回 null
	 */
	public List<Chat> getListChats(String path, MyDbHelper dbHelper, String relation_id) {
		JSONObject jsonObj = read(path);
		if (jsonObj == null) {
			return null;
		}
		JSONArray jsonArray = jsonObj.optJSONArray("chat");
		List<Chat> list = new ArrayList<Chat>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject item = jsonArray.optJSONObject(i);
			Chat mChat = new Chat();
			mChat.setId(item.optInt("id"));
			// relation_id comes from the caller, not from the JSON, and tags every message with
			// the conversation it was fetched for.
			mChat.setRelation_id(relation_id);
			mChat.setUser_id(item.optInt("user_id"));
			mChat.setRealname(item.optString("realname"));
			mChat.setContent(item.optString("content"));
			mChat.setCreate_time(item.optString("create_time"));
			mChat.setAvatar(item.optString("avatar"));
			list.add(mChat);
		}
		try {
			// A save failure is only printed; the parsed list is still returned.
			dbHelper.getDbUtils().saveOrUpdateAll(list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * @desc 删除服务器已删除的消息，返回其 id；status 不为 1 时返回 null
	 */
	public int[] getdelChats(String path, MyDbHelper dbHelper) {
		int[] ids = getdelIds(path);
		for (int i = 0; ids != null && i < ids.length; i++) {
			dbHelper.deleteChat(ids[i]);
		}
		return ids;
	}

	/**
	 * @desc 班级交流记录（与群聊同一格式）存入 class_chat 表，返回新消息；status 不为 1 时返回 null
	 */
	public List<Chat> getListClassChats(String path, MyDbHelper dbHelper, String relation_id) {
		JSONObject jsonObj = read(path);
		if (jsonObj == null) {
			return null;
		}
		// Gson maps the "chat" items straight into ClassChatBean by field name, whereas
		// getListChats copies fields one by one.
		List<ClassChatBean> list = new Gson().fromJson(jsonObj.optJSONArray("chat").toString(),
				new TypeToken<List<ClassChatBean>>() {
				}.getType());
		for (ClassChatBean bean : list) {
			bean.setRelation_id(relation_id);
		}
		try {
			dbHelper.getDbUtils().saveOrUpdateAll(list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The copy only widens the element type; the elements are the same ClassChatBean objects
		// that were saved.
		return new ArrayList<Chat>(list);
	}

	/**
	 * @desc 删除服务器已删除的班级消息，返回其 id；status 不为 1 时返回 null
	 */
	public int[] getdelClassChats(String path, MyDbHelper dbHelper) {
		int[] ids = getdelIds(path);
		for (int i = 0; ids != null && i < ids.length; i++) {
			dbHelper.deleteClassChat(ids[i]);
		}
		return ids;
	}

	/**
	 * 服务器已删除的消息 id（delete_chat）；status 不为 1 时返回 null
	 */
	private int[] getdelIds(String path) {
		JSONObject jsonObj = read(path);
		if (jsonObj == null) {
			return null;
		}
		JSONArray jsonArray = jsonObj.optJSONArray("delete_chat");
		int[] ids = new int[jsonArray.length()];
		for (int i = 0; i < ids.length; i++) {
			// optInt gives 0 for an entry that is not a number.
			ids[i] = jsonArray.optInt(i);
		}
		return ids;
	}

	/**
	 * @desc 小组列表（group!list.do）
	 */
	public ArrayList<GroupList> getGroup(String path) {
		// Because array hides failure, an empty list can mean either no groups or a failed
		// response.
		JSONArray jsonArray = array(path, "group");
		ArrayList<GroupList> list = new ArrayList<GroupList>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject item = jsonArray.optJSONObject(i);
			GroupList mGroup = new GroupList();
			mGroup.setId(item.optInt("id"));
			mGroup.setGroup_name(item.optString("group_name"));
			mGroup.setUuid(item.optString("uuid"));
			mGroup.setStatus(item.optInt("status"));
			list.add(mGroup);
		}
		return list;
	}

	/**
	 * @desc 推送标签（notice!register.do）：系统、所在班级及小组的 uuid
	 */
	public List<String> getNoticeRegister(String path) {
		JSONArray jsonArray = array(path, "uuid");
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < jsonArray.length(); i++) {
			// Each entry is taken as text, whatever its JSON type.
			list.add(jsonArray.optString(i));
		}
		return list;
	}

	/**
	 * @desc 通知（notice.do）：已有的更新内容（保留已读状态），新的保存为未读
	 */
	public void parseNotice(String path, MyDbHelper dbHelper) {
		JSONArray jsonArray = array(path, "notice");
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject item = jsonArray.optJSONObject(i);
				Notice mNotice = new Notice();
				mNotice.setId(item.optInt("id"));
				mNotice.setContent(item.optString("content"));
				mNotice.setCreate_time(item.optString("create_time"));
				mNotice.setUuid(item.optString("uuid"));
				// An existing notice has only its content updated, so its read state stays; a new
				// one is inserted. An exception stops the loop, and later notices are not saved.
				if (dbHelper.isNoticeWith(mNotice.getId())) {
					dbHelper.updateIsContent(mNotice);
				} else {
					dbHelper.getDbUtils().save(mNotice);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @desc 班级列表：key 为 1 时读 "class"（user_class.do、teacher_class.do），为 2 时读 "clazz"（clazz.do）
	 */
	public ArrayList<User_Class> getStudyClass(String path, int key) {
		// Any key other than 2 reads "class".
		JSONArray jsonArray = array(path, key == 2 ? "clazz" : "class");
		ArrayList<User_Class> list = new ArrayList<User_Class>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject item = jsonArray.optJSONObject(i);
			User_Class mClass = new User_Class();
			mClass.setId(item.optInt("id"));
			mClass.setClass_name(item.optString("class_name"));
			mClass.setUuid(item.optString("uuid"));
			list.add(mClass);
		}
		return list;
	}

	/**
	 * @desc 课程导航频道（channel.do）
	 */
	public ArrayList<Channel1> getChannelList(String path) {
		JSONArray jsonArray = array(path, "channel");
		ArrayList<Channel1> list = new ArrayList<Channel1>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject item = jsonArray.optJSONObject(i);
			Channel1 mChannel = new Channel1();
			mChannel.setId(item.optInt("id"));
			mChannel.setName(item.optString("name"));
			list.add(mChannel);
		}
		return list;
	}

	/**
	 * @desc 课程目录 imsmanifest.xml：组织下的一级 item 为章（type 1），其子 item 为单元（type 2，group_id 为章的
	 *       course_sco_id）；单元的 sco_url 为所引用 resource 的 href。sco_id 与 course_sco_id 都是"课程id_标识"，
	 *       已有的单元保留学习记录
	 */
	public void getManifestList(Course course, String path) {
		List<Scorm> list = new ArrayList<Scorm>();
		List<String> refs = new ArrayList<String>();
		Map<String, String> hrefs = new HashMap<String, String>();
		try {
			XmlPullParser parser = xml(path);
			String group_id = "";
			// A single pass collects resource hrefs and items together. The hrefs are resolved
			// only after the pass, because a resource may come after the items that refer to it.
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				if (parser.getName().equals("resource")) {
					hrefs.put(parser.getAttributeValue(null, "identifier"), parser.getAttributeValue(null, "href"));
				} else if (parser.getName().equals("item")) {
					// manifest/organizations/organization/item 为章
					boolean chapter = parser.getDepth() == 4;
					// Chapter depth 4 counts the item itself (manifest 1, organizations 2,
					// organization 3, item 4), and any deeper item becomes a unit of the latest
					// chapter. For course 12 and identifier "ITEM_3" the id is "12_ITEM_3", used
					// both as sco_id and as the key for the stored row.
					String id = course.getId() + "_" + parser.getAttributeValue(null, "identifier");
					Scorm mScorm = new Scorm();
					mScorm.setCourse_id(course.getId());
					mScorm.setCourse_sco_id(id);
					mScorm.setSco_id(id);
					mScorm.setSco_name(parser.getAttributeValue(null, "title"));
					mScorm.setType(chapter ? 1 : 2);
					mScorm.setGroup_id(chapter ? "" : group_id);
					if (chapter) {
						// Following units take this id as group_id until the next chapter.
						group_id = id;
					}
					list.add(mScorm);
					// refs stays index-aligned with list; an item without identifierref adds null.
					refs.add(parser.getAttributeValue(null, "identifierref"));
				}
			}
			DbUtils dbUtil = MyDbHelper.getInstance(context).getDbUtils();
			for (int i = 0; i < list.size(); i++) {
				Scorm mScorm = list.get(i);
				String href = hrefs.get(refs.get(i));
				// An item with no matching resource gets an empty URL.
				mScorm.setSco_url(href == null ? "" : href);
				Scorm old = dbUtil.findFirst(Selector.from(Scorm.class).where("course_sco_id", "=", mScorm.getCourse_sco_id()));
				if (old != null) {
					// Reusing the stored row id makes saveOrUpdateAll update that row. Copying the
					// learning fields keeps progress when the manifest is parsed again.
					mScorm.setId(old.getId());
					mScorm.setLearn_times(old.getLearn_times());
					mScorm.setLesson_location(old.getLesson_location());
					mScorm.setSession_time(old.getSession_time());
					mScorm.setLast_learn_time(old.getLast_learn_time());
				}
			}
			// Everything is saved at once at the end, so an exception earlier in the method saves
			// nothing.
			dbUtil.saveOrUpdateAll(list);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @desc 课件大纲 data.xml：outline 下的 item 及其子 item（pos 为 hh:mm:ss）
	 */
	public List<CourseMenu> parserOutline(String path) {
		List<CourseMenu> list = new ArrayList<CourseMenu>();
		try {
			XmlPullParser parser = xml(path);
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG || !parser.getName().equals("item")) {
					continue;
				}
				// data/outline/item 为一级，其下为子项
				if (parser.getDepth() == 3) {
					CourseMenu mMenu = new CourseMenu();
					mMenu.setPos(parser.getAttributeValue(null, "pos"));
					mMenu.setTitle(parser.getAttributeValue(null, "title"));
					mMenu.setMenu(new ArrayList<CourseMenuChild>());
					list.add(mMenu);
				} else {
					CourseMenuChild mChild = new CourseMenuChild();
					mChild.setPos(parser.getAttributeValue(null, "pos"));
					mChild.setTitle(parser.getAttributeValue(null, "title"));
					// A nested item joins the most recent top-level item. One that comes before
					// any top-level item throws, which stops parsing and returns what was
					// collected so far.
					list.get(list.size() - 1).getMenu().add(mChild);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * @desc data.xml 中各页的开始时间（times/page 的 pos）
	 */
	public List<String> parserTime(String path) {
		List<String> list = new ArrayList<String>();
		try {
			XmlPullParser parser = xml(path);
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				// Every page tag counts, in document order, whatever its parent.
				if (event == XmlPullParser.START_TAG && parser.getName().equals("page")) {
					list.add(parser.getAttributeValue(null, "pos"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * @desc 课件文件列表 course.xml：file（action、src）及其下的 item（src）
	 */
	public List<CourseNav> parsertitle(String path) {
		List<CourseNav> list = new ArrayList<CourseNav>();
		try {
			XmlPullParser parser = xml(path);
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				if (parser.getName().equals("file")) {
					CourseNav mNav = new CourseNav();
					mNav.setAction(parser.getAttributeValue(null, "action"));
					mNav.setSrc(parser.getAttributeValue(null, "src"));
					mNav.setTitle(parser.getAttributeValue(null, "title"));
					mNav.setList(new ArrayList<CourseNavchild>());
					list.add(mNav);
				} else if (parser.getName().equals("item")) {
					CourseNavchild mChild = new CourseNavchild();
					mChild.setSrc(parser.getAttributeValue(null, "src"));
					mChild.setTitle(parser.getAttributeValue(null, "title"));
					// Items join the latest file. An item before any file throws, ending parsing
					// with the entries collected so far.
					list.get(list.size() - 1).getList().add(mChild);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * @desc 更新相片的点赞数（photo!zancount.do）
	 */
	public void getPhotosZanCount(String path, MyDbHelper dbHelper) {
		JSONArray jsonArray = array(path, "photo");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject item = jsonArray.optJSONObject(i);
			// Changes only rows already stored; ids not in the photo table change nothing, and SQL
			// errors are not caught here.
			dbHelper.getDbUtils().getDatabase().execSQL("update photo set zan_count=? where id=?",
					new Object[] { item.optInt("zan_count"), item.optInt("id") });
		}
	}

	/**
	 * @desc 解析相册并保存，返回新相片；status 不为 1 时返回 null
	 */
	public List<Photo> getListPhotos(String path, MyDbHelper dbHelper, String relation_id) {
		JSONObject jsonObj = read(path);
		if (jsonObj == null) {
			return null;
		}
		JSONArray jsonArray = jsonObj.optJSONArray("photo");
		List<Photo> list = new ArrayList<Photo>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject item = jsonArray.optJSONObject(i);
			Photo mPhoto = new Photo();
			mPhoto.setId(item.optInt("id"));
			// relation_id comes from the caller, not the JSON, and tags each photo with the
			// relation it was fetched for.
			mPhoto.setRelation_id(relation_id);
			mPhoto.setTitle(item.optString("title"));
			mPhoto.setRealname(item.optString("realname"));
			mPhoto.setZan_count(item.optInt("zan_count"));
			mPhoto.setCreate_time(item.optString("create_time"));
			mPhoto.setZan(item.optInt("zan"));
			mPhoto.setUrl(item.optString("url"));
			mPhoto.setUser_id(item.optInt("user_id"));
			list.add(mPhoto);
		}
		try {
			dbHelper.getDbUtils().saveOrUpdateAll(list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * @desc 删除服务器已删除的相片，返回其 id；status 不为 1 时返回 null
	 */
	public int[] getDelPhotos(String path, MyDbHelper dbHelper) {
		JSONObject jsonObj = read(path);
		if (jsonObj == null) {
			return null;
		}
		JSONArray jsonArray = jsonObj.optJSONArray("delete_photo");
		int[] ids = new int[jsonArray.length()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = jsonArray.optInt(i);
			// Deletes inside the loop instead of going through getdelIds; an entry that is not a
			// number becomes id 0.
			dbHelper.deletePhoto(ids[i]);
		}
		return ids;
	}

	/**
	 * @desc 成员名单（group!user.do、clazz!user.do、clazz!teacher.do）
	 */
	public ArrayList<GroupUser> getGroupUser(String path) {
		// The same shape serves group members, class students and class teachers; fields missing
		// from an item become "" or 0 through the opt getters.
		JSONArray jsonArray = array(path, "user");
		ArrayList<GroupUser> list = new ArrayList<GroupUser>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject item = jsonArray.optJSONObject(i);
			GroupUser mUser = new GroupUser();
			mUser.setUser_id(item.optInt("user_id"));
			mUser.setRealname(item.optString("realname"));
			mUser.setAvatar(item.optString("avatar"));
			mUser.setTeacher_type(item.optString("teacher_type"));
			mUser.setEmail(item.optString("email"));
			mUser.setMobile(item.optString("mobile"));
			mUser.setIntroduction(item.optString("introduction"));
			list.add(mUser);
		}
		return list;
	}

	/**
	 * @desc 课程列表（筛选、搜索、频道课程），不保存
	 */
	public List<Course> getCourseList(String path) {
		JSONObject jsonObj = read(path);
		// Unlike the chat and photo methods, a failure here gives an empty list, not null.
		return jsonObj == null ? new ArrayList<Course>() : courses(jsonObj);
	}

	/**
	 * @desc 班级课表（clazz!schedule.do，与培训课表同格式）；status 不为 1 时返回 null
	 */
	public List<TCourse> getMapCourse(String path) {
		// Parsing is delegated to the training module's parser, and its day beans are copied field
		// by field into this package's TCourse.
		List<com.callerix.training.bean.TCourse> days = new com.callerix.training.parse.Parse(context).getMapCourse(path);
		if (days == null) {
			return null;
		}
		List<TCourse> list = new ArrayList<TCourse>();
		for (com.callerix.training.bean.TCourse day : days) {
			TCourse mTCourse = new TCourse();
			mTCourse.setCourse_date(day.getCourse_date());
			mTCourse.setSort(day.getSort());
			mTCourse.setmCoursesList(day.getmCoursesList());
			list.add(mTCourse);
		}
		return list;
	}

	/**
	 * @desc 班级或小组的教学资料（resource.do）：替换该 relation_id 下的资料
	 */
	public void getResource(String path, String relation_id, MyDbHelper dbHelper) {
		JSONObject jsonObj = read(path);
		if (jsonObj == null) {
			return;
		}
		JSONArray jsonArray = jsonObj.optJSONArray("resource");
		List<Resource> list = new ArrayList<Resource>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject item = jsonArray.optJSONObject(i);
			Resource mResource = new Resource();
			mResource.setId(item.optString("id"));
			mResource.setRelation_id(relation_id);
			mResource.setTitle(item.optString("title"));
			mResource.setUrl(item.optString("url"));
			mResource.setType(item.optString("type"));
			mResource.setSize(item.optString("size"));
			mResource.setCreate_time(item.optString("create_time"));
			mResource.setCategory(item.optString("category"));
			mResource.setLecturer(item.optString("lecturer"));
			mResource.setIntroduction(item.optString("introduction"));
			list.add(mResource);
		}
		DbUtils dbUtil = dbHelper.getDbUtils();
		try {
			// Deleting by relation_id first makes the stored set match the response exactly,
			// dropping resources the server no longer lists.
			dbUtil.delete(Resource.class, WhereBuilder.b("relation_id", "=", relation_id));
			dbUtil.saveOrUpdateAll(list);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @desc 学员在班级课程中的学习情况（clazz!studentCourse.do）
	 */
	public ArrayList<StudentCourse.ClassCourse> getClasStudentCourseList(String path) {
		// Here "course" items are read as progress records, not as Course beans.
		JSONArray jsonArray = array(path, "course");
		ArrayList<StudentCourse.ClassCourse> list = new ArrayList<StudentCourse.ClassCourse>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject item = jsonArray.optJSONObject(i);
			StudentCourse.ClassCourse mCourse = new StudentCourse.ClassCourse();
			mCourse.setCourse_id(item.optInt("course_id"));
			mCourse.setCourse_name(item.optString("course_name"));
			mCourse.setProgress(item.optInt("progress"));
			mCourse.setStatus(item.optInt("status"));
			list.add(mCourse);
		}
		return list;
	}
}
