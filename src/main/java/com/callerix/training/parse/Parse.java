/*
 * Reads JSON text from local files and turns it into the app's bean objects, which are either
 * returned as lists and maps or written to the local database through xUtils DbUtils. Every file
 * parser takes the same path: ReadTxtFile loads the whole file into a string, a JSONObject is
 * built from it, and work goes on only when the "status" field equals 1. Methods that write to the
 * database first store the DbUtils from their MyDbHelper in the shared static dbUtil field,
 * replacing whatever an earlier call left there. They wrap writes in
 * configAllowTransaction(true)/(false) pairs. getLogindata differs from the rest in parsing a JSON
 * string directly rather than a file path. One shared instance comes from getInstance.
 */
package com.callerix.training.parse;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.callerix.training.bean.Category;
import com.callerix.training.bean.Chat;
import com.callerix.training.bean.Course;
import com.callerix.training.bean.Discuss;
import com.callerix.training.bean.MyClass;
import com.callerix.training.bean.Notice;
import com.callerix.training.bean.Person;
import com.callerix.training.bean.Photo;
import com.callerix.training.bean.PhotoZanCount;
import com.callerix.training.bean.Recommend;
import com.callerix.training.bean.Resource;
import com.callerix.training.bean.Restaurant;
import com.callerix.training.bean.Suggestion;
import com.callerix.training.bean.TCourse;
import com.callerix.training.db.MyDbHelper;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc Json格式数据解析
 * 
 */
public class Parse {
	/**
	 * Read only by parseMicroCourse, which uses it to obtain the MyDbHelper singleton; every other
	 * method gets its helper as a parameter.
	 */
	private Context context;
	//单例模式获取对象
	private static volatile Parse instance = null;
	/**
	 * Assigned only in parseMicroCourse. In the other database methods a parameter of the same
	 * name shadows this field.
	 */
	private static MyDbHelper dbHelper;
	/**
	 * Shared by every instance and every method; each database method reassigns it before use, so
	 * its value is whatever the most recent such call set.
	 */
	private static DbUtils dbUtil = null;

	/**
	 * Public, so callers can build separate instances; getInstance is the shared path.
	 */
	public Parse(Context context) {
		this.context = context;
	}
	
	/**
	 * Double-checked locking on the volatile field creates at most one shared Parse. The context
	 * given on the first call is kept, and the argument of every later call is ignored.
	 */
	public static Parse getInstance(Context context) {    
	    if (instance == null) {    
	        synchronized (Parse.class) {    
	            if (instance == null) {    
	                instance = new Parse(context);    
	            }    
	        }    
	    }    
	    return instance;    
	}
	
	
	/**
	 * @desc 读取本地txt文档
	 * @return
	 */
	public String ReadTxtFile(String strFilePath) {
		// Stays empty when the path is a directory or the file cannot be opened. If an IOException
		// hits partway through, the lines read so far are returned.
		String content = ""; // 文件内容字符串
		// 打开文件
		File file = new File(strFilePath);
		// 如果path是传递过来的参数，可以做一个非目录的判断
		if (file.isDirectory()) {
			// The empty string returned here makes new JSONObject("") throw in every caller, so
			// each parser ends in its catch block.
			Log.d("TestFile", "The File doesn't not exist.");
		} else {
			try {
				InputStream instream = new FileInputStream(file);
				if (instream != null) {
					InputStreamReader inputreader = new InputStreamReader(instream);
					BufferedReader buffreader = new BufferedReader(inputreader);
					String line = "";
					// 分行读取
					while ((line = buffreader.readLine()) != null) {
						// readLine strips each line ending, and "\n" is put back. Lines "a" and
						// "b" give "a\nb\n" whatever the file's original line endings were.
						content += line + "\n";
					}
					instream.close();
					return content;
				}
			} catch (FileNotFoundException e) {
				Log.d("TestFile", "The File doesn't not exist.");
			} catch (IOException e) {
				Log.d("TestFile", e.getMessage());
			}
		}
		return content;
	}
	
	
	/**
	 * @desc 解析登录数据
	 * @param json
	 * @return
	 */
	public Map<String, Serializable> getLogindata(String json) {

		// On success the keys are status, user_id, realname and class, where class holds an
		// ArrayList of MyClass. On failure only status is present.
		Map<String, Serializable> map = new HashMap<String, Serializable>();
		ArrayList<MyClass> myClasses = new ArrayList<MyClass>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			// optInt yields 0 when "status" is absent, so a reply without it is treated like a
			// rejected login and the map holds only status 0.
			int status = jsonObject.optInt("status");
			map.put("status", status);
			if (status == 1) {
				map.put("user_id", jsonObject.optInt("user_id"));
				map.put("realname", jsonObject.optString("realname"));
				// getJSONArray throws if "class" is missing or not an array, which sends control
				// to the catch and returns null instead of a partial map.
				JSONArray jsonArray = jsonObject.getJSONArray("class");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jObject = jsonArray.optJSONObject(i);
					MyClass mClass = new MyClass();
					mClass.setClass_id(jObject.optInt("class_id"));
					mClass.setClass_name(jObject.optString("class_name"));
					mClass.setUserType(jObject.optInt("user_type")); // 用户类型
					mClass.setClass_uuid(jObject.optString("class_uuid"));
					mClass.setSign(jObject.optInt("sign"));
					myClasses.add(mClass);
				}
				map.put("class", myClasses);
			}

		} catch (JSONException e) {
			// A null map marks unparseable JSON, unlike a map whose status is not 1, which marks a
			// reply that parsed but was not a success.
			map = null;
		}
		return map;
	}
	

	/**
	 * @desc 解析课程json
	 *
	 */
	@SuppressLint("UseSparseArrays")
	public List<TCourse> getMapCourse(String path) {
		// Returns null when status is not 1. On a JSONException it returns the days added before
		// the failure, for example only the first two days when the third lacks "detail".
		String readTxtFile = ReadTxtFile(path);
		JSONObject jsonObj;
		List<TCourse> listCourses = new ArrayList<TCourse>();
		try {
			jsonObj = new JSONObject(readTxtFile);
			int status = jsonObj.optInt("status");
			if (status == 1) {

				JSONArray jsonArrayCourse = jsonObj.getJSONArray("course");
				for (int i = 0; i < jsonArrayCourse.length(); i++) {
					JSONObject course_item = jsonArrayCourse.optJSONObject(i);
					String course_date = course_item.optString("course_date");
					int sort = course_item.optInt("sort");

					TCourse tCourse = new TCourse();
					tCourse.setCourse_date(course_date);
					tCourse.setSort(sort);

					JSONArray jsonArrayDetail = course_item.getJSONArray("detail");
					ArrayList<Course> mCoursesList = new ArrayList<Course>();
					for (int j = 0; j < jsonArrayDetail.length(); j++) {
						JSONObject detail_item = jsonArrayDetail.optJSONObject(j);

						Course mCourse = new Course();

						// Each Course copies its day's date and sort, so one course taken out of
						// its TCourse still knows which day it belongs to.
						mCourse.setCourse_date(course_date);
						mCourse.setSort(sort);
						mCourse.setStartTime(detail_item.optString("start"));
						mCourse.setEndTime(detail_item.optString("end"));
						mCourse.setCourse_name(detail_item.optString("course_name"));
						mCourse.setLecturer(detail_item.optString("lecturer"));
						mCourse.setIntroduction(detail_item.optString("introduction"));
						mCourse.setLocation(detail_item.optString("location"));
						mCourse.setSign(detail_item.optInt("sign"));

						mCoursesList.add(mCourse);

					}

					tCourse.setmCoursesList(mCoursesList);

					listCourses.add(tCourse);
				}
			} else {
				listCourses = null;
			}
		} catch (JSONException e) {

		}

		return listCourses;
	}

	/**
	 * @desc 解析住宿及餐厅json
	 * 
	 */
	public Map<String, Serializable> getHotels(String path) {
		// On a JSONException the keys already put survive. A file without a "restaurant" array
		// returns the five room strings with no "restaurant" entry.
		Map<String, Serializable> map = new HashMap<String, Serializable>();
		String readTxtFile = ReadTxtFile(path);
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(readTxtFile);
			// A status other than 1 gives null, which is distinct from the partly filled map left
			// by a parse error.
			if (jsonObj.optInt("status") == 1) {
				// 解析客房数据
				map.put("hotel", jsonObj.optString("hotel"));
				map.put("room_phone", jsonObj.optString("room_phone"));
				map.put("room", jsonObj.optString("room"));
				map.put("pickup", jsonObj.optString("pickup"));
				map.put("sendoff", jsonObj.optString("sendoff"));
				// 解析餐厅数据
				JSONArray jsonArrayRestaurant = jsonObj.getJSONArray("restaurant");
				ArrayList<Restaurant> mRestaurantList = new ArrayList<Restaurant>();
				for (int i = 0; i < jsonArrayRestaurant.length(); i++) {
					JSONObject restaurant_item = jsonArrayRestaurant.optJSONObject(i);

					Restaurant mRestaurant = new Restaurant();

					mRestaurant.setTitle(restaurant_item.optString("title"));
					mRestaurant.setRest_time(restaurant_item.optString("rest_time"));
					mRestaurant.setLocation(restaurant_item.optString("location"));

					mRestaurantList.add(mRestaurant);
				}
				map.put("restaurant", mRestaurantList);
			} else {
				map = null;
			}
		} catch (JSONException e) {

		}

		return map;
	}

	/**
	 * @desc 解析班级成员Json格式数据
	 * 
	 */
	public Map<String, List<Person>> getClassUserMap(String path) {
		String readTxtFile = ReadTxtFile(path);

		JSONObject jsonObj;
		// Keyed by each class entry's group_no; HashMap.put lets a later entry with the same
		// group_no replace the earlier list.
		Map<String, List<Person>> PersonMap = new HashMap<String, List<Person>>();
		try {
			jsonObj = new JSONObject(readTxtFile);
			if (jsonObj.optInt("status") == 1) {

				JSONArray jsonArrayUser = jsonObj.getJSONArray("class");
				for (int i = 0; i < jsonArrayUser.length(); i++) {
					// getJSONObject throws on a non-object entry, which ends parsing and leaves
					// the groups added so far in the map.
					JSONObject classUser_item = jsonArrayUser.getJSONObject(i);
					String group_no = classUser_item.optString("group_no");
					JSONArray jsonArrayDetail = classUser_item.getJSONArray("user");
					ArrayList<Person> mPersonList = new ArrayList<Person>();
					for (int j = 0; j < jsonArrayDetail.length(); j++) {
						JSONObject detail_item = jsonArrayDetail.getJSONObject(j);
						Person mPerson = new Person();

						// The person's group_no is read from the user item itself, not from the
						// enclosing class entry whose value serves as the map key.
						mPerson.setGroup_no(detail_item.optString("group_no"));
						mPerson.setRealname(detail_item.optString("realname"));
						mPerson.setIntroduction(detail_item.optString("introduction"));
						mPerson.setAvatar(detail_item.optString("avatar"));
						mPerson.setSex(detail_item.optString("sex"));
						mPerson.setFolk(detail_item.optString("folk"));
						mPerson.setEmail(detail_item.optString("email"));
						mPerson.setMobile(detail_item.optString("mobile"));
						mPerson.setHotel(detail_item.optString("hotel"));
						mPerson.setRoom(detail_item.optString("room"));
						mPerson.setRoom_phone(detail_item.optString("room_phone"));
						mPerson.setGroup_leader(detail_item.optInt("group_leader"));
						mPerson.setTutor(detail_item.optString("tutor"));
						mPerson.setUser_id(detail_item.optInt("user_id"));

						mPersonList.add(mPerson);
					}

					PersonMap.put(group_no, mPersonList);
				}

			} else {
				// Null for a status other than 1; a JSON error instead returns the map as filled
				// so far.
				PersonMap = null;
			}

		} catch (JSONException e) {

		}

		return PersonMap;
	}

	/**
	 * @desc 解析讨论数据
	 * 
	 */
	public Map<String, List<Discuss>> getDiscussMap(String path) {
		String readTxtFile = ReadTxtFile(path);

		JSONObject jsonObj;
		// Keyed by discuss_date. Two entries with the same date leave only the later list, because
		// put replaces the value.
		Map<String, List<Discuss>> mDiscussMap = new HashMap<String, List<Discuss>>();
		try {
			jsonObj = new JSONObject(readTxtFile);
			if (jsonObj.optInt("status") == 1) {

				JSONArray jsonArray = jsonObj.getJSONArray("discuss");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject discuss_item = jsonArray.getJSONObject(i);

					String date = discuss_item.optString("discuss_date");
					JSONArray jsonArrayDetail = discuss_item.getJSONArray("info");
					ArrayList<Discuss> mDiscussList = new ArrayList<Discuss>();
					for (int j = 0; j < jsonArrayDetail.length(); j++) {
						JSONObject detail_item = jsonArrayDetail.getJSONObject(j);
						Discuss mDiscuss = new Discuss();

						mDiscuss.setTime(detail_item.optString("discuss_time"));
						// The JSON field discuss_no is stored in the Discuss group_no property.
						mDiscuss.setGroup_no(detail_item.optString("discuss_no"));
						mDiscuss.setTopic(detail_item.optString("topic"));
						mDiscuss.setLocation(detail_item.optString("location"));
						mDiscuss.setParticipants(detail_item.optString("participants"));

						mDiscussList.add(mDiscuss);
					}

					mDiscussMap.put(date, mDiscussList);
				}

			} else {
				mDiscussMap = null;
			}

		} catch (JSONException e) {

		}

		return mDiscussMap;
	}

	/**
	 * @desc 解析工作人员信息json数据
	 * 
	 */
	public Map<String, List<Person>> getStaffMap(String path) {
		String readTxtFile = ReadTxtFile(path);

		JSONObject jsonObj;
		// Keyed by the staff entry's type, with later duplicates replacing earlier ones. Unlike
		// class members, staff get a remark but no group_no, group_leader, tutor or user_id.
		Map<String, List<Person>> mPersonMap = new HashMap<String, List<Person>>();
		try {
			jsonObj = new JSONObject(readTxtFile);
			if (jsonObj.optInt("status") == 1) {

				JSONArray jsonArray = jsonObj.getJSONArray("staff");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject staff_item = jsonArray.getJSONObject(i);

					String type = staff_item.optString("type");

					JSONArray jsonArrayDetail = staff_item.getJSONArray("group");
					ArrayList<Person> mPersonList = new ArrayList<Person>();
					for (int j = 0; j < jsonArrayDetail.length(); j++) {
						JSONObject detail_item = jsonArrayDetail.getJSONObject(j);

						Person mPerson = new Person();

						mPerson.setRealname(detail_item.optString("realname"));
						mPerson.setIntroduction(detail_item.optString("introduction"));
						mPerson.setAvatar(detail_item.optString("avatar"));
						mPerson.setSex(detail_item.optString("sex"));
						mPerson.setFolk(detail_item.optString("folk"));
						mPerson.setEmail(detail_item.optString("email"));
						mPerson.setMobile(detail_item.optString("mobile"));
						mPerson.setHotel(detail_item.optString("hotel"));
						mPerson.setRoom(detail_item.optString("room"));
						mPerson.setRoom_phone(detail_item.optString("room_phone"));
						mPerson.setRemark(detail_item.optString("remark"));

						mPersonList.add(mPerson);
					}

					mPersonMap.put(type, mPersonList);
				}

			} else {
				mPersonMap = null;
			}

		} catch (JSONException e) {

		}

		return mPersonMap;
	}

	/**
	 * @param path
	 * @param dbHelper
	 * @param category
	 * @desc 解析文档资源数据
	 */
	public void getResources(String path, MyDbHelper dbHelper, int category) {
		// The caller's helper supplies the DbUtils for this call and also replaces the shared
		// static field.
		dbUtil = dbHelper.getDbUtils();
		String readTxtFile = ReadTxtFile(path);

		JSONObject jsonObj;
		JSONArray jsonArrayDoc;
		ArrayList<Resource> mResourceList = new ArrayList<Resource>();

		try {
			jsonObj = new JSONObject(readTxtFile);
			if (jsonObj.optInt("status") == 1) {
				jsonArrayDoc = jsonObj.getJSONArray("resource");
				// The delete runs only after status is 1 and the "resource" array exists, so a
				// failed or malformed file leaves the stored rows of this category untouched.
				dbUtil.configAllowTransaction(true);
				// Rows are removed by the category argument, while each saved row below takes its
				// category from the item's own JSON field. Rows removed by the next call are only
				// those whose stored value equals that call's argument.
				dbUtil.delete(Resource.class, WhereBuilder.b("category", "==", category));
				dbUtil.configAllowTransaction(false);

				for (int i = 0; i < jsonArrayDoc.length(); i++) {

					JSONObject detail_item = jsonArrayDoc.getJSONObject(i);

					Resource mResource = new Resource();

					mResource.setId(detail_item.optString("id"));
					mResource.setTitle(detail_item.optString("title"));
					mResource.setUrl(detail_item.optString("url"));
					mResource.setType(detail_item.optString("type"));
					mResource.setSize(detail_item.optString("size"));
					mResource.setLecturer(detail_item.optString("lecturer"));
					mResource.setIntroduction(detail_item.optString("introduction"));
					mResource.setCreate_time(detail_item.optString("create_time"));

					// The file name is the last "/" segment of the URL. "files/doc/guide.pdf"
					// gives "guide.pdf", and trailing empty segments are dropped by split, so
					// "x/y/" gives "y".
					String[] split = detail_item.optString("url").split("/");
					mResource.setFile_name(split[split.length - 1]);

					mResource.setCategory(detail_item.optString("category"));

					mResource.setIcon(detail_item.optString("icon"));
					// 0 marks a resource with no child entries, as opposed to parseMicroCourse,
					// which sets 1 when a course has scorm children.
					mResource.setIs_child(0);
					mResourceList.add(mResource);
					dbUtil.configAllowTransaction(true);
					// Each item is saved on its own as soon as it is built. An exception midway
					// leaves the category holding only the items saved before it, since the delete
					// has already run.
					dbUtil.save(mResource);
					dbUtil.configAllowTransaction(false);
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param path
	 * @param dbHelper
	 * @desc 解析通知json
	 */
	public void getNotice(String path, MyDbHelper dbHelper) {
		JSONObject jsonObj;
		// All notices are collected first, so the table is touched only after the whole file has
		// parsed.
		List<Notice> list = new ArrayList<Notice>();

		dbUtil = dbHelper.getDbUtils();
		String readTxtFile = ReadTxtFile(path);
		try {
			jsonObj = new JSONObject(readTxtFile);
			if (jsonObj.optInt("status") == 1) {
				JSONArray jsonArray = jsonObj.getJSONArray("notice");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject detail_item = jsonArray.getJSONObject(i);

					Notice mNotice = new Notice();
					mNotice.setId(detail_item.optInt("id"));
					mNotice.setContent(detail_item.optString("content"));
					mNotice.setCreate_time(detail_item.optString("create_time"));

					// When isNoticeWith reports the id, the stored row is loaded and its is_read
					// value is carried over, so read flags survive a refresh for notices still
					// sent by the server.
					boolean noticeWith = dbHelper.isNoticeWith(detail_item.optInt("id"));
					if (noticeWith) {
						// 根据id查询数据库
						List<Notice> notices = dbUtil.findAll(Selector.from(Notice.class).where("id", "=", detail_item.optInt("id")));
						// get(0) needs the query to return a row. An empty result throws before
						// the delete below, the generic catch handles it, and the notice table is
						// left unchanged.
						int is_read = notices.get(0).getIs_read();
						// 如果存在数据，则把原来是否已读字段存入
						mNotice.setIs_read(is_read);
					}

					list.add(mNotice);
				}
				dbUtil.configAllowTransaction(true);
				// The whole table is cleared before the list is saved, so notices missing from the
				// file disappear while those present are written with their kept read flags.
				dbUtil.execNonQuery("DELETE FROM notice");
				dbUtil.saveOrUpdateAll(list);
				dbUtil.configAllowTransaction(false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param path
	 * @param dbHelper
	 * @desc 解析相册json数据，保存到数据库，并删除服务器标记删除的相片
	 */
	public void parserPhotos(String path, MyDbHelper dbHelper) {
		dbUtil = dbHelper.getDbUtils();
		String readTxtFile = ReadTxtFile(path);
		ArrayList<Photo> mList = new ArrayList<Photo>();
		try {
			JSONObject jsonObj = new JSONObject(readTxtFile);
			if (jsonObj.optInt("status") == 1) {
				JSONArray jsonArray = jsonObj.getJSONArray("photo");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject detail_item = jsonArray.getJSONObject(i);
					Photo mPhoto = new Photo();
					mPhoto.setId(detail_item.optInt("id"));
					mPhoto.setTitle(detail_item.optString("title"));
					mPhoto.setRealname(detail_item.optString("realname"));
					mPhoto.setZan_count(detail_item.optInt("zan_count"));
					mPhoto.setCreate_time(detail_item.optString("create_time"));
					mPhoto.setZan(detail_item.optInt("zan"));
					mPhoto.setUrl(detail_item.optString("url"));
					mPhoto.setUser_id(detail_item.optInt("user_id"));

					// 1-检查要保存的相片是否有被删除过，有则先删除再保存
					if (dbHelper.getdelPhoto(detail_item.optInt("id"))) {
						dbUtil.delete(Photo.class, WhereBuilder.b("id", "==", detail_item.optInt("id")));
					}
					mList.add(mPhoto);
				}

				dbUtil.configAllowTransaction(true);
				// Saves every photo from the file in one call after all items are parsed; a JSON
				// error earlier means nothing from this file is saved.
				dbUtil.saveAll(mList);
				dbUtil.configAllowTransaction(false);

				// 处理要删除的相片
				JSONArray jsonArraydel = jsonObj.getJSONArray("delete_photo");
				int[] arr = new int[jsonArraydel.length()];
				for (int i = 0; i < jsonArraydel.length(); i++) {
					// optInt returns 0 for an entry that is not numeric, so such an entry calls
					// deletePhoto(0). Deletions run after the save, so an id found in both arrays
					// is passed to deletePhoto after being saved.
					arr[i] = jsonArraydel.optInt(i);
					dbHelper.deletePhoto(arr[i]);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * @param path
	 * @param dbHelper
	 * @return List<Photo>
	 * @desc 解析相册json数据，保存到数据库,返回相片数据
	 */
	public List<Photo> getListPhotos(String path, MyDbHelper dbHelper) {
		// Same per-photo mapping as parserPhotos but without the deleted-photo check or the
		// delete_photo array. Exceptions are swallowed, so a JSON error returns the photos parsed
		// so far unsaved, and a database error returns the full list unsaved.
		dbUtil = dbHelper.getDbUtils();
		String readTxtFile = ReadTxtFile(path);
		ArrayList<Photo> mList = new ArrayList<Photo>();
		try {
			JSONObject jsonObj = new JSONObject(readTxtFile);
			int status = jsonObj.optInt("status");
			if (status == 1) {
				JSONArray jsonArray = jsonObj.getJSONArray("photo");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject detail_item = jsonArray.getJSONObject(i);
					Photo mPhoto = new Photo();
					mPhoto.setId(detail_item.optInt("id"));
					mPhoto.setTitle(detail_item.optString("title"));
					mPhoto.setRealname(detail_item.optString("realname"));
					mPhoto.setZan_count(detail_item.optInt("zan_count"));
					mPhoto.setCreate_time(detail_item.optString("create_time"));
					mPhoto.setZan(detail_item.optInt("zan"));
					mPhoto.setUrl(detail_item.optString("url"));
					mPhoto.setUser_id(detail_item.optInt("user_id"));

					mList.add(mPhoto);
				}
				dbUtil.configAllowTransaction(true);
				dbUtil.saveAll(mList);
				dbUtil.configAllowTransaction(false);
			} else {
				// Null only when status is not 1; an empty "photo" array gives an empty list.
				mList = null;
			}

		} catch (JSONException e) {

		} catch (Exception e) {

		}
		return mList;
	}

	/**
	 * @param path
	 * @param dbHelper
	 * @desc 解析相册要删除的相片id，进行删除操作
	 */
	public int[] getDelPhotos(String path, MyDbHelper dbHelper) {
		dbUtil = dbHelper.getDbUtils();
		String readTxtFile = ReadTxtFile(path);
		try {
			JSONObject jsonObj = new JSONObject(readTxtFile);
			// Each id is passed to deletePhoto as soon as it is read. The returned array lists
			// them in file order, and a status other than 1 or any exception yields null.
			if (jsonObj.optInt("status") == 1) {
				JSONArray jsonArraydel = jsonObj.getJSONArray("delete_photo");
				int[] ids = new int[jsonArraydel.length()];
				for (int i = 0; i < jsonArraydel.length(); i++) {
					ids[i] = jsonArraydel.optInt(i);
					dbHelper.deletePhoto(ids[i]);
				}
				return ids;
			} else {
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * @param path
	 * @param dbHelper
	 * @desc 解析聊天室消息
	 */
	public void ParserChats(String path, MyDbHelper dbHelper) {
		// Mirrors parserPhotos for chat messages: save every message first, then pass each id in
		// "delete_chat" to deleteChat. Only JSONException and DbException are caught here.
		dbUtil = dbHelper.getDbUtils();
		String readTxtFile = ReadTxtFile(path);
		ArrayList<Chat> mList = new ArrayList<Chat>();
		try {
			JSONObject jsonObj = new JSONObject(readTxtFile);
			int status = jsonObj.optInt("status");
			if (status == 1) {
				JSONArray jsonArray = jsonObj.getJSONArray("chat");
				for (int i = 0; i < jsonArray.length(); i++) {
					// optJSONObject gives null for a non-object entry, and the next call then
					// throws a NullPointerException, which neither catch clause handles.
					JSONObject detail_item = jsonArray.optJSONObject(i);
					Chat mChat = new Chat();

					mChat.setId(detail_item.optInt("id"));
					mChat.setUser_id(detail_item.optInt("user_id"));
					mChat.setRealname(detail_item.optString("realname"));
					mChat.setContent(detail_item.optString("content"));
					mChat.setCreate_time(detail_item.optString("create_time"));
					mChat.setAvatar(detail_item.optString("avatar"));
					mList.add(mChat);
				}
				dbUtil.configAllowTransaction(true);
				dbUtil.saveAll(mList);
				dbUtil.configAllowTransaction(false);
				// 解析需要删除的消息
				JSONArray jsonArraydel = jsonObj.getJSONArray("delete_chat");
				int[] arr = new int[jsonArraydel.length()];
				for (int i = 0; i < jsonArraydel.length(); i++) {
					arr[i] = jsonArraydel.optInt(i);
					dbHelper.deleteChat(arr[i]);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param path
	 * @param dbHelper
	 * @return List<Chat>
	 * @desc 解析聊天室json数据,保存到数据库,返回聊天对象的list
	 */
	public List<Chat> getListChats(String path, MyDbHelper dbHelper) {
		// Returns the parsed messages after saving them, or null when status is not 1. On a
		// swallowed error it returns whatever was parsed before the failure.
		dbUtil = dbHelper.getDbUtils();
		String readTxtFile = ReadTxtFile(path);
		ArrayList<Chat> mList = new ArrayList<Chat>();
		try {
			JSONObject jsonObj = new JSONObject(readTxtFile);
			int status = jsonObj.optInt("status");
			if (status == 1) {
				JSONArray jsonArray = jsonObj.getJSONArray("chat");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject detail_item = jsonArray.getJSONObject(i);
					Chat mChat = new Chat();
					mChat.setId(detail_item.optInt("id"));
					mChat.setUser_id(detail_item.optInt("user_id"));
					mChat.setRealname(detail_item.optString("realname"));
					mChat.setContent(detail_item.optString("content"));
					mChat.setCreate_time(detail_item.optString("create_time"));
					mChat.setAvatar(detail_item.optString("avatar"));
					mList.add(mChat);
				}
				dbUtil.configAllowTransaction(true);
				dbUtil.saveAll(mList);
				dbUtil.configAllowTransaction(false);
			} else {
				mList = null;
			}
		} catch (JSONException | DbException e) {

		}
		return mList;
	}

	/**
	 * @param path
	 * @param dbHelper
	 * @desc 解析聊天室要删除的聊天记录，进行删除操作
	 */
	public int[] getdelChats(String path, MyDbHelper dbHelper) {
		dbUtil = dbHelper.getDbUtils();
		String readTxtFile = ReadTxtFile(path);
		// Stays null when status is not 1 or the "delete_chat" array is missing, because
		// getJSONArray throws before the array is created.
		int[] ids = null;
		try {
			JSONObject jsonObj = new JSONObject(readTxtFile);
			if (jsonObj.optInt("status") == 1) {
				JSONArray jsonArraydel = jsonObj.getJSONArray("delete_chat");
				ids = new int[jsonArraydel.length()];
				for (int i = 0; i < jsonArraydel.length(); i++) {
					ids[i] = jsonArraydel.optInt(i);
					dbHelper.deleteChat(ids[i]);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ids;
	}

	/**
	 * @param path
	 * @param dbHelper
	 * @desc 更新相册赞的个数
	 */
	public void getPhotosZanCount(String path, MyDbHelper dbHelper) {
		dbUtil = dbHelper.getDbUtils();
		String readTxtFile = ReadTxtFile(path);
		// Only id and zan_count are read; the counts are written as updates to existing photo
		// rows, not as new rows.
		ArrayList<PhotoZanCount> mList = new ArrayList<PhotoZanCount>();
		try {
			JSONObject jsonObj = new JSONObject(readTxtFile);
			if (jsonObj.optInt("status") == 1) {
				JSONArray jsonArray = jsonObj.getJSONArray("photo");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject detail_item = jsonArray.getJSONObject(i);
					PhotoZanCount mCount = new PhotoZanCount();
					mCount.setId(detail_item.optInt("id"));
					mCount.setZan_count(detail_item.optInt("zan_count"));
					mList.add(mCount);
				}
				dbUtil.configAllowTransaction(true);
				// The updates run in one SQLite transaction on the raw database.
				// setTransactionSuccessful is reached only after every update succeeds, so any
				// exception makes endTransaction roll all of them back.
				dbUtil.getDatabase().beginTransaction();			//开启事务
				try {
					for (int k = 0; k < mList.size(); k++) {
						int id = mList.get(k).getId();
						int count = mList.get(k).getZan_count();

						// photo表更新赞个数
						String sql = "update photo set zan_count = '" + count + "' where id = '" + id + "'";
						dbUtil.getDatabase().execSQL(sql);
					}
					dbUtil.getDatabase().setTransactionSuccessful();		//数据库事务设置成功状态
				} catch (Exception e) {
				} finally {
					dbUtil.getDatabase().endTransaction();		//关闭数据库事务
				}
				dbUtil.configAllowTransaction(false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * @param jsonPath
	 * @return
	 * @desc 微课专题分类
	 */
	public List<Category> getSubject(String jsonPath) {
		// Returns an empty list when status is not 1 or parsing fails before any item; a failure
		// midway keeps the categories added so far.
		List<Category> list = new ArrayList<Category>();
		String json = ReadTxtFile(jsonPath);
		try {
			JSONObject jsonObj = new JSONObject(json);
			if (jsonObj.optInt("status") == 1) {
				JSONArray jsonArray = jsonObj.getJSONArray("category");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject categoryItem = jsonArray.getJSONObject(i);
					Category mCategory = new Category();
					int id = categoryItem.optInt("id");
					// 10000 is added to each id. parseRecommend adds the same offset to
					// subject_id, so a recommendation still matches its category (JSON id 5
					// becomes 10005 in both).
					mCategory.setId(id + 10000);
					mCategory.setName(categoryItem.optString("name"));
					mCategory.setCourse_count(categoryItem.optInt("course_count"));
					mCategory.setUrl(categoryItem.optString("url"));

					list.add(mCategory);
				}
			}
		} catch (Exception e) {
		}
		return list;
	}
	
	
	
	/**
	 * @param jsonPath
	 * @param category
	 * @desc 解析微课json数据,保存到数据库
	 */
	public void parseMicroCourse(String jsonPath,int category) {
		List<Resource> list = new ArrayList<Resource>();
		List<Resource> scromList = new ArrayList<Resource>();
		String json = ReadTxtFile(jsonPath);
		// Unlike the other database methods, the helper comes from the stored context, not from a
		// parameter.
		dbHelper = MyDbHelper.getInstance(context);
		dbUtil = dbHelper.getDbUtils();
		try {
			JSONObject jsonObj = new JSONObject(json);
			int status = jsonObj.optInt("status");
			if (status == 1) {
				JSONArray jsonArray = jsonObj.getJSONArray("microcourse");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject mItem = jsonArray.getJSONObject(i);
					Resource mResource = new Resource();
					// The "m_" prefix is added to every course and child id (JSON id 42 becomes
					// "m_42"); parseRecommend prefixes course_id the same way so the two match.
					String id = "m_" + mItem.optString("id");
					mResource.setId(id);
					mResource.setTitle(mItem.optString("name"));
					mResource.setLogo(mItem.optString("logo"));
					mResource.setUrl(mItem.optString("url"));
					mResource.setLecturer(mItem.optString("lecturer"));
					mResource.setIntroduction(mItem.optString("introduction"));
					mResource.setDuration(mItem.optInt("duration"));
					String[] split = mItem.optString("url").split("/");
					mResource.setFile_name(split[split.length - 1]);
					// 解析scorm打包文件数组
					JSONArray scromArray = mItem.getJSONArray("scorm");
					if (scromArray != null && scromArray.length() > 0) {
						mResource.setIs_child(1);
						dbUtil.configAllowTransaction(true);
						// deleteList receives the parent's prefixed id, the same value written
						// below as the category of each child, before the new children are saved
						// one by one.
						dbHelper.deleteList(id);
						dbUtil.configAllowTransaction(false);
						for (int j = 0; j < scromArray.length(); j++) {
							JSONObject mScromItem = scromArray.getJSONObject(j);
							Resource mScromResource = new Resource();
							mScromResource.setId("m_" + mScromItem.optString("id"));
							mScromResource.setTitle(mScromItem.optString("name"));
							mScromResource.setUrl(mScromItem.optString("url"));
							// 提取文件名
							String[] splititem = mScromItem.optString("url").split("/");
							mScromResource.setFile_name(splititem[splititem.length - 1]);

							mScromResource.setIs_child(0);
							mScromResource.setCategory(id);
							scromList.add(mScromResource);
							dbUtil.configAllowTransaction(true);
							dbUtil.save(mScromResource);
							dbUtil.configAllowTransaction(false);
						}
					} else {
						mResource.setIs_child(0);
					}

					// The category number becomes a string such as "10003", the same text passed
					// to deleteList at the end.
					mResource.setCategory(category + "");
					list.add(mResource);
				}

				dbUtil.configAllowTransaction(true);
				// Runs only after every course has parsed: rows under this category are cleared
				// and all parent courses are saved together.
				dbHelper.deleteList(category + "");
				dbUtil.saveAll(list);
				dbUtil.configAllowTransaction(false);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps recommendations with the same offsets as the other parsers: subject_id plus 10000 and
	 * course_id prefixed "m_". Returns an empty list on failure or status other than 1.
	 */
	public List<Recommend> parseRecommend(String jsonPath) {
		List<Recommend> list = new ArrayList<Recommend>();
		String json = ReadTxtFile(jsonPath);
		try {
			JSONObject jsonObj = new JSONObject(json);
			if (jsonObj.optInt("status") == 1) {
				JSONArray jsonArray = jsonObj.getJSONArray("recommend");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject mItem = jsonArray.getJSONObject(i);
					Recommend mRecommend = new Recommend();
					mRecommend.setType(mItem.optInt("type"));
					mRecommend.setSubject_id(mItem.optInt("subject_id") + 10000);
					mRecommend.setCourse_id("m_" + mItem.optString("course_id"));
					mRecommend.setLogo(mItem.optString("logo"));
					list.add(mRecommend);
				}
			}
		} catch (Exception e) {

		}
		return list;
	}

	/**
	 * Returns an empty list on failure or status other than 1, and any suggestions added before an
	 * error.
	 */
	public List<Suggestion> parSesuggestion(String jsonPath) {
		List<Suggestion> list = new ArrayList<Suggestion>();
		String json = ReadTxtFile(jsonPath);
		try {
			JSONObject jsonObj = new JSONObject(json);
			if (jsonObj.optInt("status") == 1) {
				JSONArray jsonArray = jsonObj.getJSONArray("suggestion");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject mItem = jsonArray.getJSONObject(i);
					Suggestion mSuggestion = new Suggestion();
					mSuggestion.setContent(mItem.optString("content"));
					mSuggestion.setCreate_time(mItem.optString("create_time"));
					mSuggestion.setRealname(mItem.optString("realname"));
					list.add(mSuggestion);
				}
			}
		} catch (Exception e) {

		}
		return list;
	}
}
