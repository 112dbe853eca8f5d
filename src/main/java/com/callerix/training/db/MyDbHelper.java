/*
 * Wraps one xUtils DbUtils database per login. getInstance derives a file name from MyApp.login
 * and rebuilds the shared helper whenever that name differs from the one already open. The
 * constructor creates the notice, chat, photo, resource and multimedia tables, plus raw download
 * and resource_time tables keyed by resource id. Every query and update then goes through that
 * single dbUtils, using either Selector and WhereBuilder or raw SQL on getDatabase(). Methods that
 * catch DbException print it and return an empty list, false, 0 or null. Methods that call
 * getDatabase() directly have no catch, so their SQL errors reach the caller.
 */
package com.callerix.training.db;

import android.content.Context;
import android.database.Cursor;

import com.callerix.training.MyApp;
import com.callerix.training.bean.Chat;
import com.callerix.training.bean.MyMultimedia;
import com.callerix.training.bean.Notice;
import com.callerix.training.bean.Photo;
import com.callerix.training.bean.Resource;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * 培训数据库：通知、聊天、相册、资源及其下载状态和播放进度、我的多媒体。
 * 每个用户的每个班级一个数据库文件，例如user_id 101、class_id 1为"101_1_Training.db"。
 * 下载状态(表download)：0 未下载，1 下载中，2 已暂停，3 已下载。
 */
public class MyDbHelper {
	/**
	 * volatile, so the double-checked locking in getInstance hands other threads a fully built
	 * helper.
	 */
	private static volatile MyDbHelper instance = null;

	/**
	 * Base file name: used alone when no class is logged in, and as the suffix of per-class names.
	 */
	private final static String DBNAME = "Training.db";

	private final static int DBVERSION = 1;

	private DbUtils dbUtils;
	/**
	 * File name this helper was opened with. getInstance compares it with the name built from the
	 * current login to decide whether to open a new helper.
	 */
	private String name;

	private MyDbHelper(Context context, String name) {
		this.name = name;
		// A DbException from any step skips the steps after it, but the helper is still built and
		// returned.
		try {
			dbUtils = DbUtils.create(context, name, DBVERSION, null);
			// 建表
			dbUtils.createTableIfNotExist(Notice.class);
			dbUtils.createTableIfNotExist(Chat.class);
			dbUtils.createTableIfNotExist(Photo.class);
			dbUtils.createTableIfNotExist(Resource.class);
			dbUtils.createTableIfNotExist(MyMultimedia.class);
			// 资源的下载状态和播放进度不随资源列表刷新而丢失，故单独成表
			dbUtils.execNonQuery("create table if not exists download (resource_id text primary key, status integer)");
			// saveCurrent inserts the first row for a resource and updateCurrent changes it later.
			// isResourceTime tells the caller which of the two to use.
			dbUtils.execNonQuery("create table if not exists resource_time (resource_id text primary key, play_time integer, duration integer)");
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 未登录培训班级时（首页的移动课堂）打开"Training.db"；切换班级后打开该班级的数据库
	 */
	public static MyDbHelper getInstance(Context context) {
		// The name is recomputed on every call, so after MyApp.login changes to another user or
		// class, the next call opens a different file.
		String name = MyApp.login == null ? DBNAME : MyApp.login.getUser_id() + "_" + MyApp.login.getClass_id() + "_" + DBNAME;
		// The first check lets the usual case return without locking. The repeat inside the lock
		// stops two threads that both saw a mismatch from each building a helper.
		if (instance == null || !instance.name.equals(name)) {
			synchronized (MyDbHelper.class) {
				if (instance == null || !instance.name.equals(name)) {
					// Callers that still hold the previous helper keep working on the previous
					// file.
					instance = new MyDbHelper(context, name);
				}
			}
		}
		return instance;
	}

	/**
	 * Exposes the shared DbUtils so callers can run other queries against the same file.
	 */
	public DbUtils getDbUtils() {
		return dbUtils;
	}

	/**
	 * 判断消息是否已存在
	 */
	public boolean isNoticeWith(int id) {
		try {
			// findFirst gives null when no row matches, so an unknown id returns false, and a
			// DbException also ends in false.
			return dbUtils.findFirst(Selector.from(Notice.class).where("id", "=", id)) != null;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 获取消息列表，最新的在前
	 */
	public List<Notice> getNoticeList() {
		List<Notice> mList = new ArrayList<Notice>();
		try {
			// orderBy with true sorts by id descending. If the query throws, the empty list
			// created above is returned.
			mList = dbUtils.findAll(Selector.from(Notice.class).orderBy("id", true));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return mList;
	}

	/**
	 * 获取未读消息数量
	 */
	public int getIntNewNotice() {
		try {
			// Counts unread rows by loading every row whose is_read is 0 and taking the size. A
			// DbException gives 0.
			return dbUtils.findAll(Selector.from(Notice.class).where("is_read", "=", 0)).size();
		} catch (DbException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 消息设为已读
	 */
	public void updateIsRead(int id) {
		try {
			// An id with no matching row changes nothing.
			dbUtils.execNonQuery("update notice set is_read = 1 where id = " + id);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 聊天记录中的最大id，没有记录时为0
	 */
	public int getMacChatId() {
		try {
			// Descending id order plus findFirst picks the top id. An empty table leaves mChat
			// null, so the method falls through to 0.
			Chat mChat = dbUtils.findFirst(Selector.from(Chat.class).orderBy("id", true));
			if (mChat != null) {
				return mChat.getId();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 最新的count条聊天记录（id从大到小）
	 */
	public List<Chat> getChats(int count) {
		List<Chat> mList = new ArrayList<Chat>();
		try {
			// Descending order with limit(count) keeps the newest rows. For example, ids 1 to 50
			// with count 20 return ids 50 down to 31. MyComparator can re-sort them oldest first.
			mList = dbUtils.findAll(Selector.from(Chat.class).orderBy("id", true).limit(count));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return mList;
	}

	public void deleteChat(int id) {
		try {
			// Deletes by id. No match deletes nothing, and errors are only printed.
			dbUtils.delete(Chat.class, WhereBuilder.b("id", "==", id));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 相片中的最大id，没有相片时为0
	 */
	public int getMacPhotoId() {
		try {
			// Descending id order plus findFirst yields the largest id, and an empty table returns
			// 0.
			Photo mPhoto = dbUtils.findFirst(Selector.from(Photo.class).orderBy("id", true));
			if (mPhoto != null) {
				return mPhoto.getId();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 最新的count张相片（id从大到小）
	 */
	public List<Photo> getPhotos(int count) {
		List<Photo> mList = new ArrayList<Photo>();
		try {
			// The order matches MyPhotoComparator; for example, stored ids 4, 7 and 9 with count 3
			// come back as 9, 7, 4.
			mList = dbUtils.findAll(Selector.from(Photo.class).orderBy("id", true).limit(count));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return mList;
	}

	public Photo getPhoto(int id) {
		try {
			// Returns null both when no photo has this id and when the query fails.
			return dbUtils.findFirst(Selector.from(Photo.class).where("id", "==", id));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 判断相片是否存在
	 */
	public boolean getdelPhoto(int id) {
		// True only when getPhoto finds a row, so a failed query also reads as absent.
		return getPhoto(id) != null;
	}

	public void deletePhoto(int id) {
		try {
			dbUtils.delete(Photo.class, WhereBuilder.b("id", "==", id));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新相片的点赞状态和赞个数
	 */
	public void setzan(int id, int zan, Integer zanCount) {
		String sql = "update photo set zan=?,zan_count=? where id=?";
		// Values are bound, not placed in the SQL text. zanCount is boxed, so passing null stores
		// NULL in zan_count.
		Object[] bindArgs = new Object[] { zan, zanCount, id };
		dbUtils.getDatabase().execSQL(sql, bindArgs);
	}

	/**
	 * 某分类下的文档资源
	 */
	public List<Resource> getResources(String category) {
		List<Resource> mList = new ArrayList<Resource>();
		try {
			// There is no orderBy, so rows come back in the order the table yields them.
			mList = dbUtils.findAll(Selector.from(Resource.class).where("category", "=", category));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return mList;
	}

	/**
	 * 某分类下已下载的文档资源
	 */
	public List<Resource> getDownloadResources(String category) {
		// The inner join keeps only resources whose download row has status 3. A resource with no
		// download row, or with status 1 or 2, is left out. Results are sorted by create_time,
		// newest first.
		String sql = "select resource.* from resource inner join download on download.resource_id = resource.id"
				+ " where download.status = 3 and resource.category = '" + category + "' order by resource.create_time desc";
		List<Resource> mList = new ArrayList<Resource>();
		try {
			mList = dbUtils.findAll(Resource.class, sql);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return mList;
	}

	/**
	 * 某专题下的微课，或某微课(category为其"m_"id)下的scorm分节
	 */
	public List<Resource> getCourse(String category) {
		// Delegates to getResources; only the category value the caller passes differs.
		return getResources(category);
	}

	/**
	 * 下载中、暂停和已下载的微课（id以"m_"开头）
	 */
	public List<Resource> getDownloadCourse() {
		// status > 0 keeps downloading (1), paused (2) and downloaded (3) rows.
		// substr(resource.id, 1, 2) takes the first two characters, so "m_12" matches and "12"
		// does not.
		String sql = "select resource.* from resource inner join download on download.resource_id = resource.id"
				+ " where download.status > 0 and substr(resource.id, 1, 2) = 'm_'";
		List<Resource> mList = new ArrayList<Resource>();
		try {
			mList = dbUtils.findAll(Resource.class, sql);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return mList;
	}

	public Resource getResource(String id) {
		try {
			// Returns null when no resource has this id or when the query fails.
			return dbUtils.findFirst(Selector.from(Resource.class).where("id", "=", id));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 删除某分类下的资源
	 */
	public void deleteList(String category) {
		try {
			// Removes only resource rows. Their download and resource_time rows are keyed by
			// resource id, so resources inserted again with the same ids find their old status and
			// play position.
			dbUtils.delete(Resource.class, WhereBuilder.b("category", "=", category));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 资源的下载状态，没有记录时为0
	 */
	public int getDownloadStatus(String resource_id) {
		int status = 0;
		// A resource with no download row reads as 0. The cursor is closed before the value is
		// returned.
		Cursor cursor = dbUtils.getDatabase().rawQuery("select status from download where resource_id = ?",
				new String[] { resource_id });
		if (cursor.moveToNext()) {
			status = cursor.getInt(0);
		}
		cursor.close();
		return status;
	}

	/**
	 * 设置资源的下载状态，没有记录时新建
	 */
	public void updateDownloadStatus(String resource_id, int status) {
		// Because resource_id is the primary key, an existing row is replaced rather than
		// duplicated.
		String sql = "insert or replace into download (resource_id, status) values (?, ?)";
		Object[] bindArgs = new Object[] { resource_id, status };
		dbUtils.getDatabase().execSQL(sql, bindArgs);
	}

	/**
	 * 进入班级时没有正在进行的下载，下载中的改为已暂停
	 */
	public void changeDownloadStatus() {
		try {
			// For example, rows with status 0, 1, 2 and 3 end up as 0, 2, 2 and 3.
			dbUtils.execNonQuery("update download set status = 2 where status = 1");
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 是否保存过该资源的播放进度
	 */
	public boolean isResourceTime(String resource_id) {
		Cursor cursor = dbUtils.getDatabase().rawQuery("select play_time from resource_time where resource_id = ?",
				new String[] { resource_id });
		// moveToNext is true only when a row exists, which tells the caller whether to use
		// saveCurrent or updateCurrent.
		boolean have = cursor.moveToNext();
		cursor.close();
		return have;
	}

	/**
	 * 保存播放进度（秒）
	 */
	public void saveCurrent(String resource_id, int current_time, int duration) {
		// A plain insert on a primary key, so isResourceTime must be false for this id; a second
		// insert for the same id fails with a constraint error.
		String sql = "insert into resource_time (resource_id, play_time, duration) values (?, ?, ?)";
		Object[] bindArgs = new Object[] { resource_id, current_time, duration };
		dbUtils.getDatabase().execSQL(sql, bindArgs);
	}

	public void updateCurrent(String resource_id, int current_time, int duration) {
		// Changes an existing row only; with no row nothing is written, so saveCurrent must run
		// first for this resource.
		String sql = "update resource_time set play_time=?, duration=? where resource_id=?";
		Object[] bindArgs = new Object[] { current_time, duration, resource_id };
		dbUtils.getDatabase().execSQL(sql, bindArgs);
	}

	/**
	 * 上次播放到的位置（秒），没有记录时为0
	 */
	public int getResourceTime(String resource_id) {
		int time = 0;
		Cursor cursor = dbUtils.getDatabase().rawQuery("select play_time from resource_time where resource_id = ?",
				new String[] { resource_id });
		// For example, a stored play_time of 95 returns 95, and a missing row returns 0.
		if (cursor.moveToNext()) {
			time = cursor.getInt(0);
		}
		cursor.close();
		return time;
	}

	/**
	 * 某类多媒体，最新的在前。类型如2 视频、3 相片、4 记事本
	 */
	public List<MyMultimedia> getMyMediaList(int type) {
		List<MyMultimedia> mList = new ArrayList<MyMultimedia>();
		try {
			// Filters by type and sorts by id descending, so the most recently saved item of that
			// type comes first.
			mList = dbUtils.findAll(Selector.from(MyMultimedia.class).where("type", "=", type).orderBy("id", true));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return mList;
	}

	public MyMultimedia getMyMultimedia(String uuid) {
		try {
			// Returns null when no item has this uuid or when the query fails.
			return dbUtils.findFirst(Selector.from(MyMultimedia.class).where("uuid", "=", uuid));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	public void saveMyMedia(MyMultimedia myMultimedia) {
		try {
			// On a DbException the item is not stored and the error is only printed.
			dbUtils.save(myMultimedia);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改记事本的内容和时间
	 */
	public void updateMyMultimedia(String uuid, String title, String createtime) {
		String sql = "update multimedia set title=?, createtime=? where uuid=?";
		Object[] bindArgs = new Object[] { title, createtime, uuid };
		// An unknown uuid changes no row, and any SQL error reaches the caller.
		dbUtils.getDatabase().execSQL(sql, bindArgs);
	}

	public void deleteMyMedia(String uuid) {
		try {
			// Deletes every row carrying this uuid.
			dbUtils.delete(MyMultimedia.class, WhereBuilder.b("uuid", "=", uuid));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 按文件名删除相片或视频
	 */
	public void deleteMyMediaTitle(String title) {
		try {
			// Matches the title exactly, so every item with that title is removed, whatever its
			// type.
			dbUtils.delete(MyMultimedia.class, WhereBuilder.b("title", "=", title));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
