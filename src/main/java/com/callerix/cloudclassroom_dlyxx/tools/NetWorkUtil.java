/*
 * Process-wide singleton around one xUtils HttpUtils client. It offers blocking POST helpers for
 * photo likes and deletes, exception reports, version checks, group and member list downloads, and
 * two-way study-record sync. It also offers connectivity checks. Because the sendSync calls block
 * on network I/O, the helpers must run off the UI thread. The study sync reads course and SCO data
 * from MyDbHelper and writes the server's progress back through that helper.
 */
package com.callerix.cloudclassroom_dlyxx.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_dlyxx.bean.CourseData;
import com.callerix.cloudclassroom_dlyxx.bean.CourseDataBean;
import com.callerix.cloudclassroom_dlyxx.bean.CourseSco;
import com.callerix.cloudclassroom_dlyxx.bean.Scorm;
import com.callerix.cloudclassroom_dlyxx.bean.Scorm_data;
import com.callerix.cloudclassroom_dlyxx.bean.StudySync;
import com.callerix.cloudclassroom_dlyxx.bean.StudySyncBean;
import com.callerix.cloudclassroom_dlyxx.db.MyDbHelper;
import com.callerix.training.MyApp;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

 public class NetWorkUtil{
	 /**
	  * Static and shared with other callers, such as the notice download. It is created by the
	  * constructor and recreated in getHttp if it is ever null.
	  */
	 private static HttpUtils httpUtils;
	 private static NetWorkUtil instance = null;
	 /**
	  * Holds the context from the first getInstance call for the singleton's lifetime; contexts
	  * passed later are ignored.
	  */
	 Context context;
	 /**
	  * Holds the outcome of the latest syncStudyRecord call; "0" means no sync response was
	  * obtained.
	  */
	 protected String sync_result="0";

	 
	 private NetWorkUtil(Context context) {
		 this.context = context;
		 httpUtils=new HttpUtils();
	}
	 public static NetWorkUtil getInstance(Context context){
		 if(instance == null){
			 instance = new NetWorkUtil(context);

		 }
		 return instance;
	 }
	 
	 public HttpUtils getHttp(){
		 if(httpUtils == null){
			 httpUtils = new HttpUtils();
	 }
        return httpUtils;
        }
	 
	 /**
	  * Returns the response body on HTTP 200 and "0" for any other status. Network and read errors
	  * propagate to the caller as exceptions.
	  */
	 public String clickFavour(final String photoId,final String user_id,final String uuid) throws Exception{
		 RequestParams params = new RequestParams();
			params.addBodyParameter("relation_id", ""+uuid);
			params.addBodyParameter("user_id",""+user_id);
			params.addBodyParameter("photo_id", photoId);
			ResponseStream responseStream = getHttp().sendSync(HttpRequest.HttpMethod.POST, "https://www.training-portal.example/cs/device/photo!zan.do", params);
			if (responseStream.getStatusCode()==200) {
				return responseStream.readString();
			}else{
				return "0";
			}
	 }
	 /**
	  * Same contract as clickFavour: the body on 200, "0" otherwise, and exceptions thrown.
	  */
	 public String deletePhoto(final String photoId,final String user_id,final String uuid) throws Exception{
		 RequestParams params = new RequestParams();
			params.addBodyParameter("relation_id", ""+uuid);
			params.addBodyParameter("user_id", ""+user_id);
			params.addBodyParameter("photo_id", photoId);
			ResponseStream responseStream =getHttp().sendSync(HttpRequest.HttpMethod.POST, "https://www.training-portal.example/cs/device/photo!delete.do", params);
			if(responseStream.getStatusCode() ==200){
				return responseStream.readString();
			}else{
				return "0";
			}
	 }



		/**
		 * True whenever the system reports an active network, without checking that network's
		 * connection state.
		 */
		public boolean isNetworkAvailable() {
			boolean flag = false;
			ConnectivityManager conMan = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = conMan.getActiveNetworkInfo();
			if (networkInfo != null) {
				flag = true;
			} else {
				flag = false;
			}
			return flag;
		}
		/**
		 * Static, so it needs no instance. Returns false when the connectivity service or the
		 * active network is missing.
		 */
		public static boolean isWifi(Context cContext) {
			ConnectivityManager connectivityManager = (ConnectivityManager)cContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager == null) {
				return false;
			}
			NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
			return activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
			}

	 /**
	  * Sends the text with a fixed device code. The response is ignored and HTTP errors are only
	  * logged.
	  */
	 public void putCatchException(final String exception){
		 RequestParams params = new RequestParams();
		 params.addBodyParameter("exception", exception);
		 params.addBodyParameter("device","2");
		 try {
			getHttp().sendSync(HttpRequest.HttpMethod.POST, "https://www.training-portal.example/cs/device/exception!push.do", params);
		} catch (HttpException e) {
			e.printStackTrace();
		}
	 }
	 
		/**
		 * Returns the raw body whatever the status code. Returns null after an HTTP or read error.
		 */
		public String checkUpdateVersion(final String version){
			RequestParams params = new RequestParams();
			params.addBodyParameter("version", version);
			params.addBodyParameter("device","2");
			try {
				ResponseStream responseStream = getHttp().sendSync(HttpRequest.HttpMethod.POST, "https://www.training-portal.example/portal/user!mobileIntegrationEdition.action", params);
				// the response stream can only be read once
				String result = responseStream.readString();
				if(result !=null){
					return result;
				}
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
	/**
	 * Writes the body to filePath and returns 1 only on HTTP 200. Returns 0 for any other status
	 * or after an HTTP or IO error.
	 */
	public Integer getFile(String filePath,String path,RequestParams params) {
			try {
				ResponseStream responseStream = getHttp().sendSync(HttpRequest.HttpMethod.POST,
				path, params);
				if (responseStream.getStatusCode() == 200) {
						responseStream.readFile(filePath);
						return 1;
					}
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return 0;
		}
	public Integer downloadGroup(String user_id){
		 // Saved as group.json in the current user's JSON directory.
		 String filePath=MyApp.getUserJsonDir()+"/group.json";
		 String path="https://www.training-portal.example/cs/device/group!list.do";
		 RequestParams params = new RequestParams();
		 params.addBodyParameter("user_id",user_id);
		return getFile(filePath,path,params);
	 }
	/**
	 * true posts group_id to the group member endpoint; false posts class_id to the class member
	 * endpoint. Both write <uuid>_user.json, so uuid "u1" gives u1_user.json.
	 */
	public Integer downloadGroupUser(String class_id,String uuid,boolean isClassOrGroup){
		  String path="https://www.training-portal.example/cs/device/group!user.do";
		  String filePath =MyApp.getUserJsonDir()+"/"+uuid+"_user.json";
		  Integer isSuccess;
		if(isClassOrGroup){
			RequestParams params = new RequestParams();
			params.addBodyParameter("group_id",class_id);
			isSuccess=getFile(filePath, path, params);
		}else{
		 	path = "https://www.training-portal.example/cs/device/clazz!user.do";
			RequestParams params = new RequestParams();
			params.addBodyParameter("class_id",class_id);
			isSuccess=getFile(filePath, path, params);
		}
		return isSuccess;
	 }

	/**
	 * First fetches the server time and hashes it into a digest. It then builds one CourseSco per
	 * course from the database, serialises the bundle with status 1, encrypts it and posts it. The
	 * response is decrypted and parsed, and the returned progress is stored. The method returns
	 * the decrypted response, or "0" when the time request fails or is not HTTP 200.
	 */
	public String syncStudyRecord(final MyDbHelper dbHelper,String uuid,String user_id){
		List<Scorm> courseIDs=dbHelper.getCourseID();
		// Reset on each call so a failure before the sync response returns "0" instead of the
		// previous run's result.
		sync_result="0";
		try {
			ResponseStream response=getHttp().sendSync(HttpRequest.HttpMethod.POST,"https://www.training-portal.example/cs/device/datetime.do");
			String datetime;
			if(response.getStatusCode()==200){
				datetime=response.readString();
			StudySync mStudySync=new StudySync();
			mStudySync.setDatetime(datetime);
			// For server time "T" and uuid "u1", the MD5 input is "Tu1CloudStudy".
			String digest=datetime+uuid+"CloudStudy";
			digest=MD5.toMd5(digest);
			mStudySync.setDigest(digest);
			mStudySync.setUser_id(user_id);
			List<CourseSco> lists=new ArrayList<CourseSco>();
			for (int i = 0; i <courseIDs.size(); i++) {
				CourseSco courseSco=new CourseSco();
				int course_id=	courseIDs.get(i).getCourse_id();
				courseSco.setCourse_id(course_id);
				List<Scorm> userStudyInfo=dbHelper.getUserStudyInfo(course_id);
				List<Scorm_data> scorm_data=new ArrayList<Scorm_data>();
				for (int j = 0; j < userStudyInfo.size(); j++) {
					String sco_id=userStudyInfo.get(j).getSco_id();
					// Keeps the part after the first underscore, so "12_345" becomes "345". An id
					// with no underscore throws ArrayIndexOutOfBoundsException, which this method
					// does not catch.
					sco_id=sco_id.split("_")[1];
					String last_learn_time=userStudyInfo.get(j).getLast_learn_time();
					int learn_times=userStudyInfo.get(j).getLearn_times();
					int lesson_location=userStudyInfo.get(j).getLesson_location();
					int session_time=userStudyInfo.get(j).getSession_time();
					Scorm_data data=new Scorm_data();
					data.setLast_learn_time(last_learn_time);
					data.setLearn_times(learn_times);
					data.setLesson_location(lesson_location);		
					data.setSco_id(sco_id);
					data.setSession_time(session_time);
					scorm_data.add(data);
				}
				courseSco.setScorm_data(scorm_data);
				lists.add(courseSco);
			}
			mStudySync.setCourse(lists);
			StudySyncBean studySyncBean=new StudySyncBean();
			studySyncBean.setStatus(1);
			studySyncBean.setStudy_sync(mStudySync);
			Gson gson=new Gson();
			String jsonString=gson.toJson(studySyncBean);
			RequestParams params = new RequestParams();
			// If encryption throws, the error is logged and the request is still sent without a
			// data parameter.
			try {
				String encryptedJson = DesUtil.encrypt(jsonString);
				params.addBodyParameter("data", encryptedJson);
			} catch (Exception e) {
				e.printStackTrace();
			}
			ResponseStream syncResponse=getHttp().sendSync(HttpRequest.HttpMethod.POST, "https://www.training-portal.example/cs/device/study_sync.do", params);
			sync_result=syncResponse.readString();
			// If decryption throws, sync_result keeps the raw response text, and Gson parses that
			// instead.
			try {
				sync_result  = DesUtil.decrypt(sync_result);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			CourseDataBean courseBean=gson.fromJson(sync_result, CourseDataBean.class);
			// Progress is written back only when the server reports status 1, and a null course
			// list is skipped.
			if(courseBean.getStatus()==1){
				List<CourseData>course= courseBean.getCourse();
				if(course!=null){
					for (int i = 0; i <course.size(); i++) {
						// For each returned course, progress is stored first, then the SCO time
						// for that course is set.
						dbHelper.setCourseProgress(course.get(i).getCourse_id(), course.get(i).getProgress());
						dbHelper.setScoTime(course.get(i).getCourse_id());
					}
				}
			}
			}
		} catch (HttpException e1) {
			return sync_result;
		} catch (IOException e1) {
			return sync_result;
		}
		
		
		
		return sync_result;
	}
  
}
