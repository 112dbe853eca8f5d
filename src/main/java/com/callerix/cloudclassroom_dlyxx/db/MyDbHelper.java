/*
 * Gives the app one shared object, per signed-in user, for reading and writing its local SQLite
 * data through an xUtils DbUtils. getInstance builds the object only after a user_id is stored in
 * the "ccr_config" preferences. The constructor then opens a database file named after that user
 * and creates the entity tables through XutilsDbUpdateHelper. Each method runs either a Selector
 * or WhereBuilder query or raw SQL against the shared dbUtils. Most of them catch DbException,
 * print it, and return a default such as false, 0, -1, null or an empty list. Download rows move
 * between numeric status values, and several methods reset or select them by those values.
 */
package com.callerix.cloudclassroom_dlyxx.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.callerix.cloudclassroom_dlyxx.DownloadStatus;
import com.callerix.cloudclassroom_dlyxx.bean.Channel;
import com.callerix.cloudclassroom_dlyxx.bean.Chat;
import com.callerix.cloudclassroom_dlyxx.bean.ClassChatBean;
import com.callerix.cloudclassroom_dlyxx.bean.Class_Course;
import com.callerix.cloudclassroom_dlyxx.bean.Course;
import com.callerix.cloudclassroom_dlyxx.bean.Download_Course;
import com.callerix.cloudclassroom_dlyxx.bean.Download_resource;
import com.callerix.cloudclassroom_dlyxx.bean.GroupList;
import com.callerix.cloudclassroom_dlyxx.bean.MyMultimedia;
import com.callerix.cloudclassroom_dlyxx.bean.Notice;
import com.callerix.cloudclassroom_dlyxx.bean.Photo;
import com.callerix.cloudclassroom_dlyxx.bean.Resource;
import com.callerix.cloudclassroom_dlyxx.bean.Scorm;
import com.callerix.cloudclassroom_dlyxx.bean.User_Class;
import com.callerix.cloudclassroom_dlyxx.bean.User_Course;
import com.callerix.cloudclassroom_dlyxx.tools.DateUtil;
import com.callerix.cloudclassroom_dlyxx.tools.FileUtil;
import com.callerix.training.MyApp;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class MyDbHelper {
	/**
	 * Static preferences handle, reassigned by both getInstance and the constructor, and read only
	 * for the "user_id" key.
	 */
	private static SharedPreferences sp;
	/**
	 * volatile so the double-checked locking in getInstance publishes a fully constructed instance
	 * to other threads.
	 */
	private static volatile MyDbHelper instance = null;

	private final static String DBNAME = "CloudClassRoom.db";

    /**
     * Passed as the schema version to XutilsDbUpdateHelper.build together with the per-user file
     * name.
     */
    private final static int DBVERSION =5 ;

	private DbUtils dbUtils;

	private MyDbHelper(Context context) {
		// The "no" default matches the value getInstance treats as "no user", so the constructor
		// only runs with a real id; for user_id 42 the file is "42_CloudClassRoom.db".
		sp = context.getSharedPreferences("ccr_config", Context.MODE_PRIVATE);
		String user_id = sp.getString("user_id", "no");
		try {
			// If build throws, the exception is printed and dbUtils stays null; the instance is
			// still stored by getInstance.
			dbUtils = XutilsDbUpdateHelper.build(context, user_id+"_"+DBNAME, DBVERSION,new XutilsDbUpdateHelper.XutilsCreateTabListener() {

				//在这里创建数据表
				@Override
				public void createTab(DbUtils dbutils) throws Exception {
					// Called through the listener so every entity class below gets its table in
					// the per-user database.
					XutilsDbUpdateHelper.createTable(dbutils, Notice.class);

					XutilsDbUpdateHelper.createTable(dbutils, User_Course.class);
					XutilsDbUpdateHelper.createTable(dbutils, Course.class);
					XutilsDbUpdateHelper.createTable(dbutils, Channel.class);
                    XutilsDbUpdateHelper.createTable(dbutils, Download_Course.class);
					XutilsDbUpdateHelper.createTable(dbutils, Resource.class);
					XutilsDbUpdateHelper.createTable(dbutils, Chat.class);
					XutilsDbUpdateHelper.createTable(dbutils, ClassChatBean.class);
					XutilsDbUpdateHelper.createTable(dbutils, Class_Course.class);
					XutilsDbUpdateHelper.createTable(dbutils, MyMultimedia.class);
					XutilsDbUpdateHelper.createTable(dbutils, Photo.class);
					XutilsDbUpdateHelper.createTable(dbutils, Scorm.class);
					XutilsDbUpdateHelper.createTable(dbutils, User_Class.class);
					XutilsDbUpdateHelper.createTable(dbutils, Download_resource.class);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static MyDbHelper getInstance(Context context) {
		// Double-checked locking: the first null test avoids locking once the instance exists, and
		// the second prevents two threads that both passed the first test from building two
		// helpers.
		if (instance == null) {
			synchronized (MyDbHelper.class) {
				if (instance == null) {
					sp = context.getSharedPreferences("ccr_config", Context.MODE_PRIVATE);
					// While no user_id is saved, no instance is created and null is returned, so
					// later calls keep retrying. Once an instance exists it stays bound to the
					// user_id read at that moment.
					if (!sp.getString("user_id","no").equals("no")) {
						instance = new MyDbHelper(context);
					}
				}
			}
		}
		return instance;
	}

	public DbUtils getDbUtils() {
		// Exposes the shared DbUtils so callers can run queries that this class has no method for.
		return dbUtils;
	}

	// 转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		// Doubles single quotes so a value can sit inside a '...' SQL literal; O'Neil becomes
		// O''Neil. A null value passes through as null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 判断消息是否已存在
	 * @param id
	 * @return
	 */
	public boolean isNoticeWith(int id) {
		Notice mNotice = null;
		// 判断该对象是否存在
		try {
			// Matches the notice with findFirst on id; the method is true only when a row comes
			// back and false on no match or a DbException.
			mNotice = dbUtils.findFirst(Selector.from(Notice.class).where("id",
					"=", id));
			if (mNotice != null) {
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

    /**
     * 如果消息存在就更新内容
     * @param mNotice
     */
	public void updateIsContent(Notice mNotice) {
		// Overwrites content and create_time on the row with the same id using bound arguments;
		// when no row has that id, nothing changes.
		String sql = "update notice set content=?,create_time=? where id=?";
		Object[] bindArgs = new Object[] { mNotice.getContent(),mNotice.getCreate_time(),mNotice.getId() };
		dbUtils.getDatabase().execSQL(sql, bindArgs);
	}


	/**
	 * 获取消息列表
	 * @param uuid
	 * @return
	 */
	public List<Notice> getNoticeList(String uuid) {
		List<Notice> mList = new ArrayList<Notice>();
		try {
			// orderBy("id", true) sorts descending, so the highest notice id comes first. A
			// DbException leaves the list as the initial empty one.
			mList = dbUtils.findAll(Selector.from(Notice.class).where("uuid","=", uuid).orderBy("id", true)) ;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return mList;
	}

	/**
	 * 获取聊天记录中用户的头像
	 * @param user_id 用户ID
	 * @return 头像，没有时返回空字符串
	 */
	public String getAvatar(int user_id) {
		// The inner query keeps one row per distinct user_id and avatar pair. The outer HAVING
		// count(user_id)>0 then returns a row when this user has at least one avatar in chat.
		// Otherwise the method returns the empty string.
		String sqlString = "select * from (select * from chat group by user_id,avatar order by create_time) where user_id="
				+ user_id + " group by user_id having count(user_id)>0";
		// getString(4) reads the fifth column of chat's "select *", so the avatar depends on
		// chat's column order. The cursor is closed before returning whether or not a row was
		// found.
		Cursor cursor = dbUtils.getDatabase().rawQuery(sqlString, null);
		String avatar = cursor.moveToNext() ? cursor.getString(4) : "";
		cursor.close();
		return avatar;
	}

	/**
	 * 获取未读消息数量
	 * @param uuid
	 * @return
	 */
	public int getIntNewNotice(String uuid) {
		List<Notice> mList = null;
		int count = 0;
		try {
			// Loads every unread notice for the uuid only to count them; is_read is compared to
			// the string "0". A null result or an error gives 0.
			mList = dbUtils.findAll(Selector.from(Notice.class).where(
					"is_read", "=", "0").and("uuid","=",uuid));
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (null != mList && mList.size() > 0) {
			count = mList.size();
		}
		return count;
	}

	/**
	 * 获取消息已读状态
	 * @param id
	 * @return
	 */
	public int getIsRead(int id){
		Notice mNotice = null;
		int Is_Read = 0;
		try {
			// Returns 0 both when the notice is missing and when a DbException occurs, so those
			// cases read the same as a stored is_read of 0.
			mNotice = dbUtils.findFirst(Selector.from(Notice.class).where("id",
					"=", id));
			if (mNotice!=null) {
				Is_Read = mNotice.getIs_read();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return Is_Read;
	}

    /**
     * 更新消息状态
     * @param id
     */
	public void updateIsRead(int id){
	    // Sets is_read to 1, which takes the notice out of the "0" set that getIntNewNotice
	    // counts.
	    String sql = "update notice set is_read = 1 where id = '" +
                id + "'";
        try {
            dbUtils.execNonQuery(sql);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断课程信息是否存在
     * @param id
     * @return
     */
    public boolean isCourseHave(int id){
        Course mCourse = null;
        // 判断该对象是否存在
        try {
            // Matches on id only, with no deleted filter, unlike findCourseById.
            mCourse = dbUtils.findFirst(Selector.from(Course.class).where("id",
                    "=", id));
            if (mCourse !=null) {
                return true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

	/**
	 * 根据课程ID删除课程
	 * @param id
	 * @return
	 */
	public boolean deleteCourseById(int id) {
		try {
			// Enables xUtils transactions on the shared DbUtils, which also affects later calls
			// made through it.
			dbUtils.configAllowTransaction(true);
			dbUtils.delete(Course.class, WhereBuilder.b("id", "=", id));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

    /**
     * 根据拍摄课程ID 获取拍摄课程下的图片数
     * @param  relation_id 拍摄课程ID
     * @return 拍摄课程下的图片数
     */
    public int getPhotoSize(String relation_id) {

        List<Photo> mList = null;
        try {
            // Counts Photo rows by loading them all for the relation_id; 0 on a null result or an
            // error.
            mList = dbUtils.findAll(Selector.from(Photo.class).where("relation_id","=",relation_id));
            if (null != mList) {
                return mList.size();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return 0;
    }

	/**
	 * 根据id查找课程信息
	 * @param course_id
	 * @return
	 */
	public Course findCourseById(int course_id){
		List<Course> list;
		try {
			// Also requires deleted = 0, so a course that exists but is marked deleted returns
			// null here while isCourseHave still reports it.
			list = dbUtils.findAll(Selector.from(Course.class)
					.where("id", "=", course_id).and(WhereBuilder.b("deleted", "=", 0)));
			if (list != null
					&& list.size() > 0) {
				return list.get(0);
			}

		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

    /**
     * 根据拍摄课程ID 获取拍摄课程下的图片最大id
     * @param  relation_id 拍摄课程ID
     * @return 拍摄课程下的图片最大id
     */
    public int getMacPhotoId(String relation_id) {
        List<Photo> mList = null;
        try {
            // Sorted by id descending, so the first element holds the largest id; photos with ids
            // 3, 7 and 5 give 7, and no photos give 0.
            mList = dbUtils.findAll(Selector.from(Photo.class).where("relation_id","=",relation_id).orderBy("id",true));
            if (null != mList && mList.size() > 0) {
                return mList.get(0).getId();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return 0;
    }
	
	public ArrayList<GroupList> getGroupList() {
		ArrayList<GroupList> mArrayList = new ArrayList<GroupList>();
		try {
			// Copies any rows into a fresh ArrayList, so callers get an empty list rather than
			// null when there are no rows or a DbException occurs.
			List<GroupList> mList = dbUtils.findAll(Selector.from(GroupList.class));
			if (mList != null) {
				mArrayList.addAll(mList);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return mArrayList;
	}

    /**
     * 根据拍摄课程ID 获取拍摄课程下的文稿
     * @param relation_id 拍摄课程ID
     * @param isonLine
     * @return 拍摄课程下的文稿
     */
    public List<Resource> getResource(String relation_id,boolean isonLine) {
        List<Resource> mList = new ArrayList<>();
        try
        {
			// The online branch returns every Resource for the relation_id. The offline branch
			// keeps only resources that have a download_resource row with status 3, newest
			// create_time first.
			if (isonLine)
			{
				mList = dbUtils.findAll(Selector.from(Resource.class).where("relation_id","=",relation_id));
			} else
			{
				String sql = "select resource.* from resource inner join " +
						"download_resource on download_resource.resource_id=resource.id where download_resource" +
						".status = 3 and resource.relation_id = '" + escapeSql(relation_id) + "' order by resource.create_time desc";
				mList = dbUtils.findAll(Resource.class, sql);
			}
        } catch (DbException e) {
            e.printStackTrace();
        }
        return mList;
    }


    /**
     * 获取所有拍摄课程
     * @return 所有拍摄课程
     */
	public List<Course> getCourseList() {
		List<Course> mList = new ArrayList<>();
		try {
			// Returns every Course row regardless of deleted; the empty list is kept only when
			// findAll throws.
			mList = dbUtils.findAll(Selector.from(Course.class));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return mList;
	}

    /**
     * 获取直播课程下的文稿信息列表
     * @param uu_id 直播课程ID
     * @return 直播课程下的文稿信息列表
     */
	public List<Resource> getResources(String uu_id) {
		List<Resource> mList = null;
		try {
			// Matches the category column against uu_id; the result stays null if findAll throws.
			mList = dbUtils.findAll(Selector.from(Resource.class).where("category", "=", uu_id));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return mList;
	}

    /**
     * 根据拍摄课程ID以及文稿ID查询对应的文稿内容
     * @param id 文稿ID
     * @param relation_id 拍摄课程ID
     * @return 对应的文稿内容
     */
    public Photo getPhoto(int  id , String relation_id) {
        List<Photo> mList = null;
        try {
            // Returns the first element of the result, or null when nothing matches or the query
            // throws.
            mList = dbUtils.findAll(Selector.from(Photo.class).where("relation_id","=",relation_id).where("id", "==", id));
            if (mList != null && mList.size() > 0) {
                return mList.get(0);
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据拍摄ID 获取指定数量的文稿内容列表
     * @param count 指定数量
     * @param  relation_id 拍摄课程ID
     * @return  指定数量的文稿内容列表
     */
    public List<Photo> getPhotos(int count,String relation_id) {
        List<Photo> mList = null;
        try {
            // Highest ids first, at most count rows; with count 20 and 50 matching photos, ids
            // ranked 1 to 20 from the top are returned. The result is null after a DbException.
            mList = dbUtils.findAll(Selector.from(Photo.class).where("relation_id","=",relation_id).orderBy("id", true).limit(count));
            if (mList != null) {
                return mList;
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
        return mList;
    }

    /**
     * 判断所选课程是否存在
     * @param courseId 所选课程ID
     * @return
     */
	public boolean isUserCourseHave(int courseId) {
		User_Course mUser_Course = null;
		try {
			// Looks up by course_id, not by the User_Course row id.
			mUser_Course = dbUtils.findFirst(Selector.from(User_Course.class)
					.where("course_id", "=", courseId));
			if (mUser_Course != null) {
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}


    /**
     * 判断拍摄课程聊天室下是否有聊天记录
     * @param relation_id
     * @return
     */
	public boolean getChatSize(String relation_id) {
		List<Chat> mList = null;

		try {
			// Returns a boolean despite the name: true when at least one Chat has this
			// relation_id.
			mList = dbUtils.findAll(Selector.from(Chat.class).where("relation_id","=",relation_id));
			if (null != mList && mList.size()>0) {
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

    /**
     *  获取拍摄课程下的指定数量的聊天记录信息列表
     * @param count  指定的聊天记录数量
     * @param relation_id  拍摄课程ID
     * @return 拍摄课程下的指定数量的聊天记录信息列表
     */
    public List<Chat> getChats(int count,String relation_id) {
        List<Chat> mList = null;

        try {
            // Takes the count highest chat ids, newest id first, so callers that need
            // chronological order must reverse the list.
            mList = dbUtils.findAll(Selector.from(Chat.class).where("relation_id","=",relation_id).orderBy("id", true).limit(count));
            if (null != mList) {
                return  mList;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return mList;
    }


    /**
     * 获取直播课程下的指定数量的聊天记录信息列表
     * @param count 指定的聊天记录数量
     * @param relation_id  直播课程ID
     * @return 直播课程下的指定数量的聊天记录信息列表
     */
    public List<ClassChatBean> getClassChats(int count,String relation_id) {
        List<ClassChatBean> mList = null;

        try {
            // Same query shape as getChats but on the ClassChatBean table.
            mList = dbUtils.findAll(Selector.from(ClassChatBean.class).where("relation_id","=",relation_id).orderBy("id", true).limit(count));
            if (null != mList) {
                return  mList;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return mList;
    }

    /**
     * 删除指定ID的聊天记录
     * @param id 要删除的聊天记录的ID
     */
	public void deleteChat(int id) {
		try {
			// Deletes only from the Chat table; ClassChatBean rows are removed by deleteClassChat.
			dbUtils.delete(Chat.class, WhereBuilder.b("id", "==", id));
		} catch (DbException d) {
			d.printStackTrace();
		}
	}
	
	public void deleteClassChat(int id) {
		try {
			// Deletes the ClassChatBean row with this id, printing any DbException.
			dbUtils.delete(ClassChatBean.class,
					WhereBuilder.b("id", "==", id));
		} catch (DbException d) {
			d.printStackTrace();
		}
	}

    /**
     * 根据拍摄课程ID 获取课程下的所有聊天记录id中的最大ID
     * @param relation_id  拍摄课程ID
     * @return  课程下的所有聊天记录id中的最大ID
     */
	public int getMacChatId(String relation_id) {
		List<Chat> mChat = null;
		try {
			// Sorted by id descending so the first row carries the largest id; 0 is returned when
			// the relation has no chats or the query fails.
			mChat = dbUtils.findAll(Selector.from(Chat.class).where("relation_id","=",relation_id).orderBy("id", true));
			if (null != mChat && mChat.size()>0) {
				return mChat.get(0).getId();
			}
		} catch (DbException d) {
			d.printStackTrace();
		}
		return 0;
	}
	
	public int getMacClassChatId(String relation_id) {
		List<ClassChatBean> mChat = null;
		try {
			// The ClassChatBean counterpart of getMacChatId, with the same 0 default.
			mChat = dbUtils.findAll(Selector.from(ClassChatBean.class).where("relation_id","=",relation_id).orderBy("id", true));
			if (null != mChat && mChat.size()>0) {
				return mChat.get(0).getId();
			}
		} catch (DbException d) {
			d.printStackTrace();
		}
		return 0;
	}

	public boolean getdelchat(int id, String relation_id) {
		List<Chat> mList = null;
		try {
			// True when findAll returns a non-empty list for these conditions; false on an empty
			// result or a DbException.
			mList = dbUtils.findAll(Selector.from(Chat.class)
					.where("id", "==", id).where("relation_id","=",relation_id));
			if (mList != null && mList.size() > 0) {
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

    /**
     * 根据课程ID 查询用户所选课程信息
     * @param courseId 课程id
     * @return 用户所选课程信息
     */
	public User_Course findUserCourseById(int courseId) {
		List<User_Course> mUser_Course = null;
		try {
			// Returns the first User_Course with the course_id, or null.
			mUser_Course = dbUtils.findAll(Selector.from(User_Course.class)
					.where("course_id", "=", courseId));
			if (mUser_Course != null && mUser_Course.size() > 0) {
				return mUser_Course.get(0);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;

	}

    /**
     * 根据拍摄课程文稿id 获取该文稿点赞数
     * @param id  拍摄课程文稿id
     * @return  拍摄课程文稿点赞数
     */
	public int getZanCount(int id) {
		List<Photo> list = null;
		int zanCount = 0;

		try {
			// zanCount keeps 0 when no photo has the id or when the query throws.
			list = dbUtils.findAll(Selector.from(Photo.class).where("id", "==", id));
			if (list != null && list.size() > 0) {
				Photo photo = list.get(0);

				zanCount = photo.getZan_count();
			} else
				zanCount = 0;
		} catch (DbException e) {
			e.printStackTrace();
		}

		return zanCount;
	}


    /**
     * 更新拍摄课程的文稿数据
     * @param id 文稿id
     * @param zan 是否点赞
     * @param zanCount 点赞数
     */
	public void setzan(int id, int zan,int zanCount) {
		// Writes the like flag and the like count in one statement so the two columns cannot be
		// updated separately.
		String sql = "update photo set zan=?,zan_count=? where id=?";
		Object[] bindArgs = new Object[] {zan,zanCount, id };
		dbUtils.getDatabase().execSQL(sql, bindArgs);
	}

    /**
     * 获取所有所选课程列表
     * @return 所有所选课程列表
     */
	public List<User_Course> getUserCourseList() {
		List<User_Course> mList = new ArrayList<>();
		try {
			// Sorted by id descending, so the most recently inserted selections come first.
			mList = dbUtils.findAll(Selector.from(User_Course.class).orderBy("id",true));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return mList;
	}

    /**
     * 根据课程ID 删除所选课程
     * @param courseId 课程id
     * @return True 删除成功   False  删除失败
     */
	public boolean deleteUserCourseById(int courseId) {
		try {
			 // Returns true whenever execSQL does not throw, including when no row had that
			 // course_id.
			 String sql = "delete from user_course where course_id="+courseId;
			dbUtils.getDatabase().execSQL(sql);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

    /**
     * 根据直播课程ID查询课程信息是否存在
     * @param id
     * @return
     */
	public boolean isClassCourseHave(int id) {
		Class_Course mClass_Course = null;
		try {
			// Checks class_course by its course_id column.
			mClass_Course = dbUtils.findFirst(Selector.from(Class_Course.class)
					.where("course_id", "=", id));
			if (mClass_Course != null) {
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

    /**
     * 根据直播课程id查询对应的课程信息
     * @param courseId
     * @return
     */
	public Class_Course findClassCourseById(int courseId) {
		List<Class_Course> mClass_Course = null;
		try {
			// Returns the first Class_Course for the course_id, or null.
			mClass_Course = dbUtils.findAll(Selector.from(Class_Course.class)
					.where("course_id", "=", courseId));
			if (mClass_Course != null && mClass_Course.size() > 0) {
				return mClass_Course.get(0);
			}

		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;

	}

    /**
     * 查询所选直播课程列表
     * @return
     */
	public List<Class_Course> getClassCourse() {
		List<Class_Course> mList = new ArrayList<>();
		try {
			// Sorted by id descending; the empty list is kept only when findAll throws.
			mList = dbUtils.findAll(Selector.from(Class_Course.class).orderBy("id",true));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return mList;
	}

    /**
     * 删除所选直播课程信息
     * @param courseId
     * @return
     */
	public boolean deleteClassCourseById(int courseId) {
		try {
			 // Like deleteUserCourseById, true means only that the statement ran.
			 String sql = "delete from class_course where course_id="+courseId;
			dbUtils.getDatabase().execSQL(sql);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

    /**
     * 获取课程列表信息
     * @param courseType 课程类型 1 必修课   2 选修课  3 已经完成  4 已经下载  5 在线直播  6 录播回放  7 现场直播  8 专业课程  9 直播大堂
     * @param id  筛选用的ID（已完成课程的年份、专业分类ID或班级ID）
     * @return
     */
    public List<Course> getCourseList(int courseType, int id) {
		// courseType picks one SQL string; a value outside 1 to 9 leaves sqlStr null. id is used
		// only by cases 3, 8 and 9.
		String sqlStr = null;
		List<Course> list = new ArrayList<>();
		switch (courseType) {
		// Case 1 selects course_type 0 with user_course.status 0, newest elective_time first; case
		// 2 differs only by course_type 1.
		case 1:// 必修
            sqlStr = "select distinct course.* from course inner join user_course on user_course.course_id= course.id where course.course_type = 0 and user_course.status = 0 order by user_course.elective_time desc";
            break;
		case 2://  选修课
            sqlStr = "select distinct course.* from course inner join user_course on user_course.course_id= course.id where course.course_type = 1 and user_course.status = 0 order by user_course.elective_time desc";
            break;
		// complete_year is matched as a prefix: id 7 builds '7%', which matches "7", "70" and
		// "712".
		case 3:// 已經完成
			sqlStr = "select distinct course.* from course inner join user_course on user_course" +
                    ".course_id= course.id where user_course.status = " +
					"1 and user_course.complete_year like '" + id + "%' order by course.course_no";
			break;
		// A course qualifies when any of its scorm units has a download_course row, whatever that
		// row's status. distinct keeps one row per course, ordered by download create_time, newest
		// first.
		case 4:// 已经下载
            sqlStr = "select distinct course.* from course inner join user_course on user_course" +
                    ".course_id= course.id inner join scorm on scorm" +
                    ".[course_id] = course.id inner join download_course on download_course.[course_sco_id] = scorm.course_sco_id order by download_course.[create_time] desc";
		    break;
		case 5://在线直播
			// Keeps channel 1 courses whose create_time is later than the value
			// DateUtil.getBetweenTime(-30) returns, compared as text.
			sqlStr = "select distinct course.* from course inner join channel on channel" +
                    ".course_id= course.id where channel.channel_id = 1 and datetime" +
					"(create_time) > '" + DateUtil.getBetweenTime(-30) + "'ORDER BY channel.sn";
			break;
		case 6:// 录播回放
			// Cases 6 and 7 differ only in channel_id 2 or 3, both ordered by channel.sn.
			sqlStr = "select distinct course.* from course inner join channel on channel" +
                    ".course_id= course.id where channel.channel_id = 2 ORDER BY channel.sn";
			break;
		case 7:// 现场直播
			sqlStr = "select distinct course.* from course inner join channel on channel" +
                    ".course_id= course.id where channel.channel_id = 3 ORDER BY channel.sn";
			break;
		case 8: // 专业课程
			// category holds comma-separated ids. For id 5 the four tests match "3,5,8" (middle),
			// "5,9" (start), "2,5" (end) and exactly "5", while "15,25" matches none.
			sqlStr = "select distinct course.* from course where category like '%," + id + ",%'" +
					" or category like '" + id + ",%' or category like '%," + id +
					"' or category like " + id + " order by " +
					"course.create_time desc,course.course_no";
			break;
		case 9: // 直播大堂
			// Requires both a user_course row and a class_course row with this class_id, so
			// courses the user has not chosen are left out.
			sqlStr = "select distinct course.* from course inner join user_course on user_course" +
					".course_id= course.id inner join class_course on class_course" +
					".course_id = course.id where class_course.class_id = " + id +
					" order by course.course_no";
			break;
		}

		try {
			// Exceptions here are swallowed without printing, and the list keeps its empty initial
			// value.
			list = dbUtils.findAll(Course.class, sqlStr);
		} catch (DbException e) {
		}
		return list;
	}

    /**
     * 加载已完成的课程列表
     * @param year  年份筛选
     * @return
     */
	public List<Course> getCourseListYWC(String year) {
		// Same query as courseType 3, but the year is a string passed through escapeSql before it
		// is quoted.
		String sqlStr = "select distinct course.* from course inner join user_course on user_course" +
				".course_id= course.id where user_course.complete_year like '"
				+ escapeSql(year) + "%' and user_course.status = 1 order by course.course_no";
		List<Course> list = new ArrayList<>();
		try {
			list = dbUtils.findAll(Course.class, sqlStr);
		} catch (DbException e) {
		}
		return list;
	}


    /**
     * 删除所有所选课程信息
     */
	public void deleteUserCourse() {
		// Removes every user_course row, not only those of one course.
		dbUtils.configAllowTransaction(true);
		try {
			dbUtils.execNonQuery("DELETE FROM user_course");
		} catch (DbException e) {
			e.printStackTrace();
		}
	}


    /**
     * 判断id拍摄课程文稿是否存在
     * @param id
     * @return
     */
	public boolean getdelPhoto(int id) {
		List<Photo> mList = null;

		try {
			// True when at least one Photo row has this id.
			mList = dbUtils.findAll(Selector.from(Photo.class).where("id","==", id));
			if (null != mList && mList.size()>0) {
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}


    /**
     * 删除拍摄课程下指定id的文稿
     * @param id
     */
	public void deletePhoto(int id) {
		try {
			// Deletes only the photo row; other tables are not touched.
			dbUtils.delete(Photo.class,
					WhereBuilder.b("id", "==", id));
		} catch (DbException d) {
			d.printStackTrace();
		}
	}

    /**
     * 保存专业课程信息
     * @param subject_id
     * @param course
     */
    public void deleteSubjectCourse(int subject_id, List<Course> course) {
        // Replaces the subject's cached courses: rows matched by the same four category patterns
        // as courseType 8 are deleted, then the given list is saved.
        String sqlStr = "delete from course where category like '%," + subject_id + ",%' or" +
                " category like " +
                "'" + subject_id + ",%' or category like '%," + subject_id + "' or category like " +
                subject_id;

        dbUtils.configAllowTransaction(true);
        try {
            // The delete runs first; a DbException from it skips saveAll.
            dbUtils.execNonQuery(sqlStr);
            dbUtils.saveAll(course);
        } catch (DbException e) {

            e.printStackTrace();

        }
    }

	/**
	 * 判断是否是存在的课程
	 * @param id
	 * @return
	 */
	public Course getCourseHave(int id){
		Course mCourse = null;
		try {
			// Returns the matched Course, or null when none exists or the query fails.
			mCourse = dbUtils.findFirst(Selector.from(Course.class).where("id",
					"=", id));
			if (mCourse !=null) {
				return mCourse;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return mCourse;
	}

	/**
	 * 获取所选HY课程Scrom
	 * @param id
	 * @return
	 */
	public List<Scorm> getScrom(int id){
		List<Scorm> mList = new ArrayList<>();
		try {
			// All Scorm units whose course_id matches; the empty list is kept on error, which is
			// not printed.
			mList = dbUtils.findAll(Scorm.class,WhereBuilder.b("course_id", "=", id));
		} catch (DbException e) {
		}
		return mList;
	}

	/**
	 * 删除课程的下载记录及本地文件
	 * @param course_id
     */
	public void deleteCourse(int course_id,String courseNo) {

        // The '_' after the id is escaped, so for course_id 12 the pattern matches "12_3" but not
        // "123".
        String sql = "delete from download_course where download_course.[course_sco_id] like ? escape '\\'";
        // The pattern assumes download rows for a course are keyed "<course_id>_<n>"; a course_id
        // of 0 gives "0\_%".
        dbUtils.getDatabase().execSQL(sql, new Object[] { course_id + "\\_%" });

        // Removes the course's local directory after the rows; an exception thrown by execSQL
        // would skip this file deletion.
        FileUtil.delete(new File(MyApp.getCourseDir(courseNo)));
	}

	//取消所选课程
	
		public void unelectiveCourse(int course_id,String course_no) {
			try {	
				// The selection row is removed first; a DbException there skips deleteCourse, so
				// download rows and files stay.
				dbUtils.delete(User_Course.class, WhereBuilder.b("course_id", "=", course_id));
				deleteCourse(course_id, course_no);
			} catch (DbException e) {
				e.printStackTrace();
			}		
		}
		
	/**
	 * 获取在线直播的课程列表
	 * @return
	 */
	public List<Course> loadCourseList(String startTime) {
		// The comparison is textual against datetime(create_time), so startTime must use SQLite's
		// 'YYYY-MM-DD HH:MM:SS' form.
		String sqlStr = "select distinct course.* from course inner join channel on channel" +
				".course_id=" +
                " course.id where channel.channel_id = 1 and datetime(create_time) > '"
                + escapeSql(startTime) + "'ORDER BY channel.sn";
		List<Course> list = new ArrayList<>();
		try {
			// Errors are swallowed and the empty list is returned.
			list = dbUtils.findAll(Course.class, sqlStr);
		} catch (DbException e) {
		}
		return list;
	}

	public List<Course> loadNYCourseList(String datePattern) {
		// datePattern is inserted without quotes, so the caller must pass a complete SQL literal, such
		// as a quoted LIKE pattern.
		String sqlStr = "select distinct course.* from course inner join channel on channel" +
				".course_id= course.id where channel.channel_id = 1 and course.create_time like "
				+ datePattern +
				" ORDER BY channel.sn";
		List<Course> list = new ArrayList<>();
		try {
			// Errors are swallowed and the empty list is returned.
			list = dbUtils.findAll(Course.class, sqlStr);
		} catch (DbException e) {
		}
		return list;
	}

	//修改Scorm表记录
	public void updateScorm(String course_sco_id,int current_Study_Times ){
		// Sets learn_times to the given value instead of incrementing it.
		String sql = "update scorm set learn_times= ? where course_sco_id = ?";
		Object[] bindArgs = new Object[] {current_Study_Times,course_sco_id};
		dbUtils.getDatabase().execSQL(sql,bindArgs);

	}

	/**
	 * 设置课程总信息中的CurrentStudy Duration 为当前sessionTime
	 * @param course_sco_id
	 * @param studyTime
     */
	public void updateCurrentStudyDuration(String course_sco_id,int studyTime ){
		// Same statement as updateScoSessionTime: session_time is overwritten, not added to.
		String sql = "update scorm set session_time= ? where course_sco_id = ?";
		Object[] bindArgs = new Object[] {studyTime,course_sco_id};
		dbUtils.getDatabase().execSQL(sql,bindArgs);
	}

	/**
	 * 获取单元课程scrom信息
	 * @param course_sco_id
	 * @return
	 */
	public List<Scorm> getChildScrom(String course_sco_id){
		List<Scorm> mList = new ArrayList<>();
		try {
			// Children are the Scorm rows whose group_id equals the parent's course_sco_id.
			mList = dbUtils.findAll(Scorm.class,WhereBuilder.b("group_id", "=", course_sco_id));
		} catch (DbException e) {
		}
		return mList;
	}


	/**
	 * 判断是否是下载文件
	 * @param resource_id
	 * @return
	 */
	public int getDownloadStatus(String resource_id){
		Download_resource mDownload = null;
		int status = 0;
		try {
			// Returns 0 when no download_resource row exists, otherwise the stored status.
			mDownload = dbUtils.findFirst(Selector.from(Download_resource.class)
					.where("resource_id", "==", resource_id));
			if (mDownload !=null) {
				status = mDownload.getStatus();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * 删除下载文件
	 * @param resource_id
	 */
	public void deleteResource(String resource_id) {
		try {
			// Removes only the download record; no file is deleted here.
			dbUtils.delete(Download_resource.class, WhereBuilder.b("resource_id", "=", resource_id));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除Scro文件的下载文档
	 * @param course_sco_id
	 */
	public void deleteCourseSco(String course_sco_id) {
		try {
			// Same delete as the first step of deleteCourseItem, without touching files.
			dbUtils.delete(Download_Course.class, WhereBuilder.b("course_sco_id", "=", course_sco_id));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存下载文件
	 * @param download
	 */
	public void saveDownloadResource(Download_resource download){
		try {
			// save inserts a new row, unlike saveDownloadCourse, which uses saveOrUpdate.
			dbUtils.save(download);
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取等待下载的文件
	 * @return
	 */
	public List<Download_resource> getWaitDownload(){
		List<Download_resource> mList = null;
		try {
			// Status "2", oldest create_time first; null is returned when findAll gives null or
			// throws.
			mList = dbUtils.findAll(Selector.from(Download_resource.class).where("status","=","2")
					.orderBy("create_time"));
			if (mList != null) {
				return mList;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取等待下载的课程
	 * @return
	 */
	public List<Download_Course> getWaitDownloadCourse(){
		try {
			// Status 1 or 7, oldest first; the same set isWaitDownload checks.
			List<Download_Course> list = dbUtils.findAll(Selector.from(Download_Course.class).
					where("status","=","1").or("status","=","7").orderBy("create_time"));
			if (list != null) {
				return list;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 获取下载中的课程
	 * @return
	 */
	public List<Download_Course> getINTODownloadCourse(){
		try {
			// Status 2 or 3, the same set that getDownloadingCourseCount counts and isDownLoading
			// tests.
			List<Download_Course> list = dbUtils.findAll(Selector.from(Download_Course.class).where("status","=","2")
					.or("status", "=", "3").orderBy("create_time"));
			if (list != null) {
				return list;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * 获取正在下载的文件数量
	 * @return
	 */
	public int getDownloadingCount(){
		List<Download_resource> mList = null;
		int count = 0;
		try {
			// Counts download_resource rows with status 1.
			mList = dbUtils.findAll(Selector.from(Download_resource.class).where("status","=","1"));
			if (mList != null) {
				count = mList.size();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * 获取正在下载的课程数量
	 * @return
	 */
	public int getDownloadingCourseCount(){
		List<Download_Course> mList = null;
		int count = 0;
		try {
			// Counts download_course rows with status 2 or 3.
			mList = dbUtils.findAll(Selector.from(Download_Course.class).where("status","=","2")
					.or("status", "=", "3"));
			if (mList != null) {
				count = mList.size();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return count;
	}

    /**
     * 根据下载文件ID获取文件内容
     * @param resource_id
     * @return
     */
	public Resource getmResource(String resource_id){
		Resource mResource = null;
		try {
			// Looks up Resource by id using the download's resource_id string; null when absent.
			mResource = dbUtils.findFirst(Selector.from(Resource.class).where("id","=",resource_id));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return mResource;
	}

	/**
	 * 设置文件下载状态
	 * @param resource_id
	 * @param status
	 */
	public void updateDownloadStatus(String resource_id,int status){
		// status is an int, so only resource_id needs escapeSql inside its quotes.
		String sql = "update download_resource set status = " + status + " where resource_id = '" +
				escapeSql(resource_id) + "'";
		try {
			dbUtils.execNonQuery(sql);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置文件下载进度
	 * @param resource_id
	 * @param progress
	 */
	public void updateDownloadProgress(String resource_id,int progress){
		// Bound arguments, so no escaping is needed.
		String sql = "update download_resource set progress=? where resource_id=?";
		Object[] bindArgs = new Object[] {progress,resource_id };
		dbUtils.getDatabase().execSQL(sql, bindArgs);
	}
	
	/**
	 * 返回课程状态
	 * @param course_sco_id
	 * @return
	 */
	public int check_Download_Status(String course_sco_id)
	{
		// -1 means no download_course row or a DbException; DownloadStatus below returns 0 in
		// those cases instead.
		int status=-1;
		try
		{
			Download_Course downloadCourse = dbUtils.findFirst(Selector.from(Download_Course.class).where("course_sco_id", "=", course_sco_id));
			if (downloadCourse != null)
			{
				status=downloadCourse.getStatus();
			}
		} catch (DbException e)
		{
			e.printStackTrace();
		}
		return status;
	}

	//获取课程
	public Download_Course get_Download_Course(String course_sco_id){
		Download_Course downloadCourse = null;
		try {
			 // Returns null when there is no row for this course_sco_id.
			 downloadCourse=dbUtils.findFirst(Selector.from(Download_Course.class).where("course_sco_id", "=", course_sco_id));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return downloadCourse;
	}
	/**
	 * 保存下载课程
	 */
	public void saveDownloadCourse(Download_Course download){
		try {
			// saveOrUpdate updates the row with the same id when it exists and inserts otherwise.
			dbUtils.saveOrUpdate(download);
		} catch (DbException e) {
			e.printStackTrace();
		}

	}
	//找到唯一课程
	public Course getCourseD(String scoID){
		// The course must also have a user_course row, so a sco unit of an unselected course
		// returns null.
		String sql = "select course.* from course inner join user_course on user_course" +
				".course_id= course.id inner join scorm on scorm" +
				".[course_id] = course.id where scorm.[course_sco_id] ='"+escapeSql(scoID)+"' order by course.course_no";

		Course course = null;
		try {
			List<Course> list = dbUtils.findAll(Course.class,sql);
			// Exceptions are swallowed, so a failed query returns null just like no match.
			if (list.size()>0) {
				course = list.get(0);
			}
		} catch (DbException e) {

		}
		return course;
	}   
	//获取单例scorm
	public  Scorm getScormD(String scoID){
		// The sco id is escaped before it is placed in quotes; null is returned when nothing
		// matches or the query fails.
		String sql = "select scorm.* from scorm where " +
				"" +
				"scorm.[course_sco_id] ='"+escapeSql(scoID)+"'";
		Scorm mScorm = null;
		try {
			List<Scorm> list = dbUtils.findAll(Scorm.class,sql);
			if (list.size()>0) {
				mScorm = list.get(0);
			}
		} catch (DbException e) {

		}
		return mScorm;
	}
	//更新选课人数
	
		public void updateCourseElectiveCount(int course_id, int elective_count) {
			// Stores the count passed in; the method does not compute it.
			String sql = "update course set elective_count=? where id=?";
			Object[] bindArgs = new Object[] {elective_count,course_id };
			dbUtils.getDatabase().execSQL(sql, bindArgs);
		}

	/**
	 * 显示选课人数
	 * @param course_id
	 * @return
	 */
	public int getElectiveCount(int course_id) {
		int mCount = 0;
		try {
			// 0 when the course is missing or the lookup fails.
			Course mCourse = dbUtils.findFirst(Selector.from(Course.class).where("id","=",course_id));
			if (mCourse !=null) {
				mCount = mCourse.getElective_count();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return mCount;
	}
	//获取课程的完成进度
	public double getprogressBar(int course_id) {
		// Combines the time studied across units with the stored user_course progress, then caps
		// and rounds it. With a learned ratio of 0.25 and stored progress 0.5 the result is 75.0.
		double progress = 0;
		try {
			Course course = dbUtils.findFirst(Selector.from(Course.class).where("id","=",course_id));
			User_Course uCourse = dbUtils.findFirst(Selector.from(User_Course.class)
					.where("course_id","=",course_id));
			List<Scorm> list = dbUtils.findAll(Selector.from(Scorm.class).where("course_id","=",
					course_id));
			int learnTime = 0 ;

			for (int i = 0; i < list.size(); i++) {
				Scorm scorm = list.get(i);
				// Each unit's session_time is divided by 60 before summing, so remainders are
				// dropped per unit: 90 and 150 give 1 + 2 = 3.
				int session_time = scorm.getSession_time() / 60;	
				learnTime = learnTime + session_time;
			}
			double learnedRatio = (learnTime/course.getPeriod());

			progress = (learnedRatio +uCourse.getProgress())*100;
			
			// A user_course status of 1 forces 100 regardless of time studied; otherwise the sum
			// is capped at 100.
			if (uCourse.getStatus()==1)
			{
				progress = 100;
			}else {
				if (progress>=100) {
					progress = 100;
				}
			}
			// Rounds half-up to one decimal, so 66.66 becomes 66.7.
			BigDecimal b = new BigDecimal(progress);  
			progress = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();  

		} catch (DbException e) {
			e.printStackTrace();
			// A DbException can only come from the lookups above, before progress is set, so this path
			// returns 0.0.
			BigDecimal b = new BigDecimal(progress);
			progress = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
		}
		return progress;
	}

    /**
     * 根据指定课程scro id获取单位课程上次读取位置
     * @param course_sco_id 课程单元的scro id
     * @return 单位课程上次读取位置
     */
	public int getScormTime(String course_sco_id) {
		Scorm mScorm = null;
		try {
			// Returns the unit's lesson_location, or 0 when the unit is missing.
			mScorm = dbUtils.findFirst(Selector.from(Scorm.class).where("course_sco_id", "==",
					course_sco_id));
			if (mScorm != null) {
				return mScorm.getLesson_location();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return 0;
	}

    /**
     * 更新单位课程学习次数
     * @param mScorm 待更新的课程单位对象
     */
    public void updateLearnTimes(Scorm mScorm) {
        String sql = "update scorm set learn_times=? where course_sco_id=?";
        // Increments from the learn_times held by the passed object, not the stored value; an
        // object holding 4 writes 5 every time it is passed.
        Object[] bindArgs = new Object[] { mScorm.getLearn_times()+1, mScorm.getCourse_sco_id() };
        dbUtils.getDatabase().execSQL(sql, bindArgs);
    }

    /**
     * 更新单位课程学习时长
     * @param sessionTime 要更新的学习时长
     * @param course_sco_id 要更改的课程单元的 Course_sco_id
     */
	public void updateScoSessionTime(int sessionTime, String course_sco_id) {
		// Overwrites session_time; callers must pass the accumulated total.
		String sql = "update scorm set session_time=? where course_sco_id=?";
		Object[] bindArgs = new Object[] { sessionTime, course_sco_id };
		dbUtils.getDatabase().execSQL(sql, bindArgs);
	}

    /**
     * 更新单位课程播放位置及上次学习时间
     * @param current_time 要更新的当前播放时间点
     * @param newDate 保存上次学习时间
     * @param indexScoID 要更改的课程单元的 Course_sco_id
     */
	public void updateScormJL(int current_time, String newDate, String indexScoID) {
		// Saves the playback point and the last-study time together for one unit.
		String sql = "update scorm set lesson_location=? , last_learn_time = ? where course_sco_id=?";
		Object[] bindArgs = new Object[] {current_time,newDate,indexScoID};
		dbUtils.getDatabase().execSQL(sql,bindArgs);
	}

    /**
     * 更新指定单元课程的学习次数
     * @param indexScoID
     */
	public  void  updateSingleLearnTimes(String indexScoID){
		Scorm mScorm = null;
		try {
			// Reads the stored learn_times first, then writes it plus one: a stored 2 becomes 3.
			mScorm = dbUtils.findFirst(Selector.from(Scorm.class).where("course_sco_id","==",indexScoID));
		} catch (DbException e) {
			e.printStackTrace();
		}
		String sql = "update scorm set learn_times=? where course_sco_id=?";
		Object[] bindArgs = new Object[] { mScorm.getLearn_times()+1, indexScoID };
		dbUtils.getDatabase().execSQL(sql, bindArgs);

	}

    /**
     * 获取用户学习课程信息
     * @param course_id 课程ID
     * @return 用户学习课程信息列表
     */
	public List<Scorm> getUserStudyInfo(int course_id){
		List<Scorm> list = null;
		try {
			// Only units with some recorded session_time; a DbException yields an empty list
			// instead of null.
			list = dbUtils.findAll(Selector.from(Scorm.class)
					.where("session_time", ">", 0).and("course_id", "=", course_id));
		} catch (DbException e) {
			e.printStackTrace();
			list = new ArrayList<>();
		}
		return list;
	}

	/**
	 * 获取有学习时长的单元课程，每门课程一条
	 * @return
     */
	public List<Scorm> getCourseID(){
		// GROUP BY course_id yields one row per course; SQLite fills the other columns from one of
		// that course's rows.
		String sql = "select * from scorm where scorm.session_time >0 group by course_id";

		List<Scorm> list  =new ArrayList<>();
		try {
			list = dbUtils.findAll(Scorm.class,sql);
			list.size();
		} catch (DbException e) {

		}
		return list;
	}
	//设定这门课程的完成进度
	public void setCourseProgress(int course_id,double progress) {
		// Stores the progress that getprogressBar adds to the studied-time ratio.
		String sql = "update user_course set progress=? where course_id=?";
		Object[] bindArgs = new Object[] {progress,course_id };
		dbUtils.getDatabase().execSQL(sql, bindArgs);
		
	}
	//重置scro学习次数与学习时间
	public void setScoTime(int course_id) {
		// Resets both counters for every unit of the course in a single statement.
		String sql = "update scorm set learn_times=0, session_time=0 where course_id=?";
		Object[] bindArgs = new Object[] {course_id};
		dbUtils.getDatabase().execSQL(sql, bindArgs);
	}
	

    /**
     * 判断scro是否下载
     * @param course_sco_id 课程scro　ID
     * @return true 存在  false 不存在
     */
	public boolean isDownloadHave(String course_sco_id) {
		Download_Course mDownload_Course = null;
		try {
			// Only a row whose status equals DownloadStatus.DOWNLOAD_COMPLETE counts as
			// downloaded.
			mDownload_Course = dbUtils.findFirst(Selector.from(Download_Course.class).where
					("course_sco_id", "=", course_sco_id).and("status","=",DownloadStatus.DOWNLOAD_COMPLETE));
			if (mDownload_Course!=null) {
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

    /**
     * 判断scro的下载状态
     * @param course_sco_id 课程scro　ID
     * @return 0 未进行
     */
	public int DownloadStatus(String course_sco_id) {
		Download_Course mDownload_Course = null;
		try {
			// Returns the stored status, or 0 when there is no row or the query fails.
			mDownload_Course = dbUtils.findFirst(Selector.from(Download_Course.class).where
					("course_sco_id", "=", course_sco_id));
			if (mDownload_Course!=null) {
				return mDownload_Course.getStatus();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return 0;
	}

    /**
     * 更新scro的下载状态
     * @param id 课程scro　ID
     * @param status 待更新的状态
     */
	public void updateDownloadCourseStatus(String id, int status) {
		// status is concatenated as a number; the id is escaped inside its quotes.
		String sql = "update download_course set status = " + status + " where course_sco_id = '" +
                escapeSql(id) + "'";
        try {
            dbUtils.execNonQuery(sql);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新scro下载进度
     * @param course_sco_id 课程scro　ID
     * @param progress 进度
     */
    public void updateDownloadCourseProgress(String course_sco_id, float progress) {
        // Progress is a float bound as an argument.
        String sql = "update download_course set progress=? where course_sco_id=?";
        Object[] bindArgs = new Object[] { progress, course_sco_id };
        dbUtils.getDatabase().execSQL(sql, bindArgs);
    }

    /**
     * 删除指定下载课程的下载信息
     * @param course_sco_id 下载课程的scro　ID
     */
	public  void deleteCourseItem(String course_sco_id){
		try {
			// The download row is deleted first. getScormD and getCourseD do not read
			// download_course, so the lookups that follow still work.
			dbUtils.delete(Download_Course.class,WhereBuilder.b("course_sco_id","=",course_sco_id));
		} catch (DbException e) {
			e.printStackTrace();
		}
		Scorm mScormDelete = getScormD(course_sco_id);
		Course mCourseDelete = getCourseD(course_sco_id);
		// The directory comes from the course_no and the first segment of sco_url;
		// "unit1/index.html" gives "unit1".
		FileUtil.delete(new File(MyApp.getCoursePathDir(mCourseDelete.getCourse_no(),mScormDelete.getSco_url().split("/")[0])));
	}

	public boolean getDownLoad(int Course_id) {
		// True when any scorm unit of the course has a download_course row with status 5.
		String sql = "select download_course.* from download_course inner join scorm on scorm" +
				".[course_sco_id] = download_course.[course_sco_id] inner join course on course" +
				".[id] = scorm.[course_id] where download_course.[status]=5 and " +
				"course.[id]='"+Course_id+"'";
		try {
			List<Download_Course> list = dbUtils.findAll(Download_Course.class,sql);
			if(list!=null&&list.size()>0)
			return true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

	//更新下载状态
	public void updateDownload(){
		// Moves rows with status 4 or 6 back to 1.
		String sql = "update download_course set status= 1 where status=4 or status = 6";
		dbUtils.getDatabase().execSQL(sql);
	}
	//更新下载状态
	public void updateAllDownload(){
		// Also moves 2 and 3 to 1, so rows that getINTODownloadCourse would list join the waiting
		// set from getWaitDownloadCourse.
		String sql = "update download_course set status= 1 where status=4 or status = 6 or status =2 or status =3";
		dbUtils.getDatabase().execSQL(sql);
	}
	

	//是否有等待下载的课程
	public boolean isWaitDownload() {
		List<Download_Course> mList = null;
		// This check has a side effect: status 4 and 6 rows are requeued to 1 before the 1 or 7
		// test runs.
		updateDownload(); //将状态4、6的课程重置为等待下载
		try {
			mList =dbUtils.findAll(Selector.from(Download_Course.class).where("status", "=", "1").or("status", "=", "7"));
			if (null!=mList&&mList.size()>0) {
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}


	//是否有下载中的课程
	public boolean isDownLoading() {
		List<Download_Course> mList = null;
		try {
			// True when any download_course row has status 2 or 3.
			mList =dbUtils.findAll(Selector.from(Download_Course.class).where("status", "=", "3").or("status", "=", "2"));
			if (null!=mList&&mList.size()>0) {
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}
	public List<Scorm> getScormList(int course_id){
		List<Scorm> list=new ArrayList<>();
		try {
			// Same rows as getScrom, but errors are printed here.
			list=dbUtils.findAll(Selector.from(Scorm.class).where("course_id", "=", course_id));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}

	
}
