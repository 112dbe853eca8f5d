/*
 * Holds the server addresses the app calls, as public string constants and nothing else. Most are
 * built by appending a path to one of two bases: HTTP for the device actions and HTTP_JWGL for the
 * phone pages. Changing a base therefore moves every address built on it. A few addresses are full
 * literals on other hosts or ports and follow neither base. Addresses ending in "=" are prefixes,
 * so callers append the login name, ID card number or uuid themselves.
 */
package com.callerix.training;

/**
 * Each appended path begins with "/" and neither base ends with one. A base given a trailing slash
 * would put a double slash into every address derived from it.
 */
public class HttpUrls {
	/**
	 * Base for every constant written as HTTP plus a path. UPDATE_URL, PC_LOGIN_URL and the
	 * channel address in CoursePopupWindow share its host, but they are written out in full under
	 * other paths. A host change must therefore be made in each of them as well as here.
	 */
	public static final String HTTP = "https://www.training-center.example/ta";
	/**
	 * Base for the /phone/ pages.
	 */
	public static final String HTTP_JWGL = "https://www.party-school.example/jwgl";

	/** 课程签到签退接口 */
	public final static String COURSE_SIGN_URL = HTTP + "/device/course!sign.action";
	/** 课表 */
	public final static String COURSE_URL = HTTP + "/device/course.action";
	/** 登录 */
	public final static String LOGIN_URL = HTTP + "/device/login!mobileLogin.action";
	/** 维修申请提交 */
	public final static String REPAIRS_APPLY_URL = HTTP + "/device/rear!submit.action";
	/** 维修申请列表 */
	public final static String REPAIRS_LIST_URL = HTTP + "/device/rear.action";
	/** 学习资源 */
	public final static String RESOURCE_URL = HTTP + "/device/resource.action";
	/** 建议 */
	public final static String SUGGESTION_URL = HTTP + "/device/suggestion.action";
	/** 建议—历史建议 */
	public final static String SUGGESTION_LIST_URL = HTTP + "/device/suggestion!list.action";
	
	/** 人员列表 */
	public final static String STAFF_URL = HTTP + "/device/staff.action";
	/** 通知 */
	public final static String NOTICE_URL = HTTP + "/device/notice.action";  
	/** 通知 - 发送通知 */
	public final static String SEND_NOTICE_URL = HTTP + "/device/notice!send.action";
	/** 风采照片 */
	public final static String PHOTO_URL = HTTP + "/device/photo.action";
	/** 风采照片 - 上传照片 */
	public final static String PHOTO_UPLOAD_URL = HTTP + "/device/photo!upload.action";
	/** 风采照片 - 删除照片 */
	public final static String PHOTO_DELETE_URL = HTTP + "/device/photo!delete.action";
	/** 风采照片 - 照片点赞 */
	public final static String ZAN_URL = HTTP + "/device/photo!zan.action";
	/** 风采照片-照片点赞count */
	public final static String PHOTO_ZANCOUNT_URL = HTTP + "/device/photo!zancount.action";
	/** 学生开勤 */
	public final static String XYKQ_URL = HTTP_JWGL + "/phone/clazz!clazzListForMaster.action?login_name="; 
	/**
	 * Uses the same classCalendarEcharts action as TEACHING_URL, but under the resource path
	 * instead of class_calendar. Unlike the prefix addresses, it takes no query value appended by
	 * the caller.
	 */
	public final static String RESCOURE_URL = HTTP_JWGL + "/phone/resource!classCalendarEcharts.action"; 
	/** 调研 */
	public final static String RESARCH_URL = HTTP + "/device/inspect_result!show.action"; 
	/** 日程*/
	public final static String TEACHING_URL = HTTP_JWGL + "/phone/class_calendar!classCalendarEcharts.action"; 
	/** 期末测验和成绩*/
	public final static String STUDENT_URL = HTTP_JWGL + "/phone/student_statistics!index.action"; 
	/** 查找学员 */
	public final static String FIND_STUDNT_URL = HTTP_JWGL+"/phone/clazz!findStudent.action";
	/** 学生案例学生案例*/
	public final static String STUDENT_CASE_URL = HTTP_JWGL+"/phone/clazz!findByClassByStduentCase.action";
	
	// 经验交流快速开班即时通信
	/** 经验交流快速开班即时消息列表*/
	public final static String CHAT_URL = HTTP + "/device/chat.action";
	/** 经验交流快速开班即时消息列表-消息发送*/
	public final static String CHAT_SUBMIT_URL = HTTP + "/device/chat!submit.action";

	/** 老师测量 */
	public final static String MY_MEASUREMENT_URL = HTTP_JWGL + "/phone/evaluation!index.action?idcard="; 
	/** 老师学情 */
	public final static String MY_RESEARCH_URL = HTTP_JWGL + "/phone/demand!subjectList.action?idcard=";
	/** 老师测评 */
	public final static String MY_ASSESSMENT_URL = HTTP_JWGL + "/phone/estimate!classList.action?idcard=";
	/** 老师测量 */
	public final static String MY_MEASUREMENT_TEACHER_URL = HTTP_JWGL + "/phone/evaluation!classList.action?loginName=";
	/** 老师学情 */
	public final static String MY_RESEARCH_TEACHER_URL = HTTP_JWGL + "/phone/demand!clazzList.action?loginName=";
	/** 老师测评 */
	public final static String MY_ASSESSMENT_TEACHER_URL = HTTP_JWGL + "/phone/estimate!classStatistics.action?loginName=";
	/** 老师调研 */
	public final static String SURVEY_RESULT_LIST_URL = HTTP + "/device/survey_result!list.action";
	
	/** 老师评教 */
	public final static String TEACHER_EVALUATION_URL = "https://203.0.113.10:8080/jxpg/phone/myclassPhone.action?idcard=";

	/** 老师调研 */
	public final static String SURVEY_RESULT_SHOW_URL = HTTP + "/device/survey_result!show.action";
	
	/** 教学计划 */
	public final static String TEACHER_PLAN_URL = HTTP_JWGL + "/phone/clazz!preview.action?uuid=";
	
	/** 编辑个人信息 */
	public final static String UPLOAD_AVATAR_URL =HTTP + "/device/upload_avatar.action";
	/** 修改密码 */
	public final static String CHANGE_PASSWORD_URL = HTTP + "/device/change_password.action";

	/** 学员评教 */
	public final static String EVALUATE_URL = HTTP + "/device/rear!submitEvaluate.action";
	
	/** 班级学员 */
	public final static String CLASS_USER_URL = HTTP + "/device/class_user.action";
	
	/** 学员签到 */
	public final static String SIGN_URL = HTTP + "/device/class_user!sign.action";
	/** 讨论组查看 */
	public final static String DISCUSS_USER_URL = HTTP + "/device/discuss_user.action";
	/** 服务指南 */
	public final static String SERVICE_GUID_URL = HTTP + "/device/guide.action";
	/** 酒店 */
	public final static String HOTEL_URL = HTTP + "/device/hotel.action";
	/** 菜谱 */
	public final static String COOKBOOK_URL = HTTP + "/device/cook.action";
	/** 系统服务查询 */
	public final static String SYSTEM_SERVER = HTTP + "/device/system_server.action";
	
	
	/** 异常数据捕获*/
	public final static String CATCH_EXCEPTION = HTTP + "/device/catch_exception.action";
	/** 获取异常数据捕获*/
	public final static String GET_EXCEPTION = HTTP + "/device/get_exception.action";
	
	// 微课程教学
	/** 微课程*/
	public final static String MICRO_COURSE_URL = "https://www.course-platform.example/device/micro_course.action";
	/** 推荐学习*/
	public final static String RECOMMEND_URL = "https://www.course-platform.example/device/micro_course!recommend.action";
	/** 获取分类*/
	public final static String GET_CATEGORY_URL = "https://www.course-platform.example/device/micro_course!subject.action";
	
	/** 版本更新用到的路径 */

	public static final String UPDATE_URL = "https://www.training-center.example/allinone/CloudClassRoom.apk";
	/** PC登录 */
	public final static String PC_LOGIN_URL = "https://www.training-center.example/cs/device/login!scanCodeLogin.do";

}
