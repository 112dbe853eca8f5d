/*
 * Wraps one shared xUtils HttpUtils behind a lazily created singleton and sends blocking POST
 * requests to fixed training-server endpoints. Fetch methods build form parameters, often from the
 * logged-in user in MyApp.login, and pass them to getFile, which writes the reply into a
 * fixed-name JSON file under the app's JSON directory. Action methods return the reply body on
 * status 200 and the string "0" otherwise. Every call goes through sendSync and blocks its thread,
 * which is why BaseActivity runs the version check inside an AsyncTask background step.
 */
package com.callerix.training.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.callerix.training.MyApp;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;

public class  NetWorkUtil {

	private static NetWorkUtil instance = null;
	private static HttpUtils httpUtils;
	Context context;
	MyApp app;

	private NetWorkUtil(Context context, MyApp app) {
		this.context = context;
		this.app = app;
		httpUtils = new HttpUtils();
	}

	/**
	 * Creates the instance on the first call only; later calls return it unchanged and ignore
	 * their context and app arguments, so the first caller's context is the one kept.
	 */
	public static NetWorkUtil getInstance(Context context, MyApp app) {
		if (instance == null) {
			instance = new NetWorkUtil(context, app);
		}

		return instance;
	}

	/**
	 * Recreates the client only when the static field is null, which the constructor normally
	 * prevents.
	 */
	public HttpUtils getHttp() {
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
		}
		return httpUtils;
	}

	/**
	 * Checks whether there is an active network
	 * **/
	public boolean isNetworkAvailable() {
		// Reports true whenever the system returns any active NetworkInfo; no other state of that
		// network is checked.
		boolean flag = false;
		ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		// ARE WE CONNECTED TO THE NET
		NetworkInfo networkInfo = conMan.getActiveNetworkInfo();
		if (networkInfo != null) {
			flag = true;
		}

		return flag;
	}

	/**
	 * Posts the installed version name with device code 2 and returns the raw body without
	 * checking the status code; BaseActivity.VersionUpdate reads "1", "1:<message>" or "0" from
	 * it.
	 */
	public String checkUpdateVersion(String version) throws Exception {
		RequestParams params = new RequestParams();
		params.addBodyParameter("version", version);
		params.addBodyParameter("device", "2");

		ResponseStream stream = getHttp().sendSync(HttpRequest.HttpMethod.POST, "https://www.training.example/portal/user!mobileIntegrationEdition.action", params);

		return stream.readString();// 读取响应
	}

	/**
	 * Returns the server's body on status 200 and "0" for any other status; network errors are
	 * thrown to the caller.
	 */
	public String changePassword(String old_password, String new_password) throws Exception {
		RequestParams params = new RequestParams();
		params.addBodyParameter("old_password", old_password);
		params.addBodyParameter("new_password", new_password);
		params.addBodyParameter("user_id", MyApp.login.getUser_id() + "");


		ResponseStream rs = getHttp().sendSync(HttpRequest.HttpMethod.POST, "https://www.training.example/ta/device/change_password.action", params);
		if (rs.getStatusCode() == 200) {
			return rs.readString();
		}
		return "0";
	}

	/**
	 * Saves the reply body to fileName only when the status is 200, but returns 1 for any
	 * completed request; 0 means sendSync threw HttpException or writing the file threw
	 * IOException, with the stack trace printed.
	 */
	public Integer getFile(String fileName, String httpUrl, RequestParams requestParams) {
		ResponseStream rs;
		try {
			rs = getHttp().sendSync(HttpRequest.HttpMethod.POST, httpUrl, requestParams);
			if (rs.getStatusCode() == 200) {
				rs.readFile(fileName);
			}
			return 1;
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Each fetch method targets one endpoint and one fixed file, so a new fetch overwrites the
	 * previous copy; here class_id "12" and user_id "7" would be posted and the reply stored in
	 * <json dir>/course.json.
	 */
	public Integer downloadCourse(String class_id,String user_id){
		String file = MyApp.ta_getJsonDir() + "/"
				+ "course.json";
		String httpUrl = "https://www.training.example/ta/device/course.action";
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("class_id", class_id);
		requestParams.addBodyParameter("user_id", user_id);
		return getFile(file, httpUrl, requestParams);
	}

	/**
	 * Takes the class id from the logged-in user rather than an argument; category is sent as its
	 * decimal text.
	 */
	public Integer downloadResource(int category) {
		String file = MyApp.ta_getJsonDir() + "/"
				+ "resource.json";
		String httpUrl = "https://www.training.example/ta/device/resource.action";
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("class_id", MyApp.login.getClass_id() + "");
		requestParams.addBodyParameter("category", category + "");

		return getFile(file, httpUrl, requestParams);
	}

	public Integer downloadHotel(String class_id, String user_id) {
		String file = MyApp.ta_getJsonDir() + "/"
				+ "hotel.json";
		String httpUrl = "https://www.training.example/ta/device/hotel.action";
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("class_id", class_id);
		requestParams.addBodyParameter("user_id", user_id);

		return getFile(file, httpUrl, requestParams);
	}

	public Integer downloadClassUser(String class_id) {
		String file = MyApp.ta_getJsonDir() + "/"
				+ "class_user.json";
		String httpUrl = "https://www.training.example/ta/device/class_user.action";
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("class_id", class_id);

		return getFile(file, httpUrl, requestParams);
	}
	/**
	 * Reads the class and user ids from MyApp.login and stores the reply in discuss.json.
	 */
	public Integer downloadDiscussUser(String class_id) {
		String file = MyApp.ta_getJsonDir() + "/"
				+ "discuss.json";
		String httpUrl = "https://www.training.example/ta/device/discuss_user.action";
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("class_id", MyApp.login.getClass_id() + "");
		requestParams.addBodyParameter("user_id", MyApp.login.getUser_id() + "");

		return getFile(file, httpUrl, requestParams);
	}

	public Integer downloadStaff(String class_id) {
		String file = MyApp.ta_getJsonDir() + "/"
				+ "staff.json";
		String httpUrl = "https://www.training.example/ta/device/staff.action";
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("class_id", class_id);

		return getFile(file, httpUrl, requestParams);
	}

	/**
	 * The like, delete, suggestion and notice calls share one shape: class and user ids from
	 * MyApp.login plus one item field, body returned on status 200, "0" otherwise, and
	 * HttpException passed up through throws Exception.
	 */
	public String clickFavour(String photo_id) throws Exception {
		RequestParams params = new RequestParams();
		params.addBodyParameter("class_id", MyApp.login.getClass_id()
				+ "");
		params.addBodyParameter("user_id", MyApp.login.getUser_id() + "");
		params.addBodyParameter("photo_id", photo_id);

		ResponseStream rs = getHttp().sendSync(HttpRequest.HttpMethod.POST, "https://www.training.example/ta/device/photo!zan.action", params);
		if (rs.getStatusCode() == 200) {
			return rs.readString();
		}
		return "0";
	}

	public String deletePhoto(String photo_id) throws Exception {
		RequestParams params = new RequestParams();
		params.addBodyParameter("class_id", MyApp.login.getClass_id()
				+ "");
		params.addBodyParameter("user_id", MyApp.login.getUser_id() + "");
		params.addBodyParameter("photo_id", photo_id);

		ResponseStream rs = getHttp().sendSync(HttpRequest.HttpMethod.POST, "https://www.training.example/ta/device/photo!delete.action", params);
		if (rs.getStatusCode() == 200) {
			return rs.readString();
		}
		return "0";
	}

	public String submitSuggestion(String content) throws Exception {
		RequestParams params = new RequestParams();
		params.addBodyParameter("class_id", MyApp.login.getClass_id()
				+ "");
		params.addBodyParameter("user_id", MyApp.login.getUser_id() + "");
		params.addBodyParameter("content", content);

		ResponseStream rs = getHttp().sendSync(HttpRequest.HttpMethod.POST, "https://www.training.example/ta/device/suggestion.action", params);
		if (rs.getStatusCode() == 200) {
			return rs.readString();
		}
		return "0";
	}

	public String Send_Notice(String content) throws Exception {
		RequestParams params = new RequestParams();
		params.addBodyParameter("class_id", MyApp.login.getClass_id()+ "");
		params.addBodyParameter("content", content);
		params.addBodyParameter("user_id", MyApp.login.getUser_id() + "");
		ResponseStream rs = getHttp().sendSync(HttpRequest.HttpMethod.POST, "https://www.training.example/ta/device/notice!send.action", params);
		if (rs.getStatusCode() == 200) {
			return rs.readString();
		}
		return "0";
	}

	/**
	 * 异常上报
	 */
	public void putCatchException(String errMsg) {
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("exception", errMsg);
		rp.addBodyParameter("device", "2");

		// The reply is ignored and an HttpException is only printed, so a failed report does not
		// reach the caller.
		try {
			getHttp().sendSync(HttpRequest.HttpMethod.POST, "https://www.training.example/ta/device/catch_exception.action", rp);
		} catch (HttpException e) {
			e.printStackTrace();
		}

	}
}
