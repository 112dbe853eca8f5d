package com.callerix.cloudclassroom_dlyxx;

public class HttpUrls {

    /**
     * Root of the sign-on host; only USER_LOGIN_URL and CHANGE_PASSWORD_URL are built on it.
     */
    public static final  String HTTP_URL="https://www.sso-school.example";
	/**
	 * Written as its own literal rather than as BaseHTTP plus "/cs", so a change of host has to be
	 * made both here and in BaseHTTP.
	 */
	public static final  String HTTP="https://www.training-center.example/cs";
    /**
     * Host root for the course and portal paths; UPDATE_URL and VERSION_CHECK_URL repeat this host
     * as full literals, so they do not follow a change here.
     */
    public static final  String BaseHTTP="https://www.training-center.example";
    /**
     * Ends in a slash, so callers can append a path segment without adding their own separator.
     */
    public static final String HTTPCOURSE=BaseHTTP+"/cs/course/";
    /**
     * Login on the sign-on host, separate from LOGIN_URL, which targets /cs/device on the training
     * host.
     */
    public static final  String USER_LOGIN_URL=HTTP_URL+"/sso/sso/security!mobileLogin.action";
    /**
     * Portal root, with no trailing slash.
     */
    public static final  String HTTP_USER=BaseHTTP+"/portal";
    /**
     * Avatar upload on the /cs/device path, not on the sign-on host.
     */
    public static final String UPLOAD_AVATAR_URL=HTTP+"/device/upload_avatar.do";
    /**
     * Password change goes to the sign-on host, like USER_LOGIN_URL, and not to the /cs endpoints.
     */
    public static final String CHANGE_PASSWORD_URL=HTTP_URL+"/sso/sso/security!mobileUpdatePassword.action";

    /**
     * 登录
     */
    public static final String LOGIN_URL = HTTP + "/device/login!mobileLogin.do";
    /**
     * 刷新token和sign
     */
    public static final String NEW_VERSION_URL = HTTP + "/device/login!newVersionSign.do";



    /**
     * 推荐接口
     */
    public static final String RECOMMEND_URL = HTTP + "/device/recommend.do";
    /**
     * 专题和分类
     */
    public static final String SUBJECT_URL = HTTP + "/device/subject.do";


    /**
     * 选修课程
     */
    public static final String COURSE_ELECTIVE_URL=HTTP+"/device/course!elective.do";

    /**
     * 取消选修
     */
    public static final String COURSE_UNELECTIVE_URL=HTTP+"/device/course!unelective.do";


    /**
     * Starts a course exam; the text after "!" picks the operation on a resource, a pattern most
     * endpoints here follow.
     */
    public static final String COURSE_EXAM_URL=HTTP+"/device/course_exam!start.do";

    /**
     * 评价接口
     */
    public static final String EVALUATION_URL=HTTP+"/device/evaluation.do";

    /**
     * Bare resource endpoint; RESOURCE_UPDATEBROWSECOUNT_URL is the same resource with the
     * updateBrowseCount operation.
     */
    public static final String RESOURCE_URL=HTTP+"/device/resource.do";

    public static final String RESOURCE_UPDATEBROWSECOUNT_URL = HTTP + "/device/resource!updateBrowseCount.do";

    /**
     * Statistics resource; DATA_STAT_URL is the same resource with the track operation.
     */
    public static final String STAT_URL=HTTP+"/device/stat.do";

    /**
     * Bare course resource; the elective, unelective, year, list and type operations are its
     * siblings on the same path.
     */
    public static final String COURSE_URL=HTTP+"/device/course.do";


    /**
     * Study sync endpoint on the /cs/device path.
     */
    public static final String STUDY_SYNC_URL=HTTP+"/device/study_sync.do";

    /**
     * Course notes; saving goes through COURSE_NOTE_SAVE_URL on the same resource.
     */
    public static final String COURSE_NOTE_URL=HTTP+"/device/course_note.do";

    /**
     * 笔记保存接口
     */
    public static final String COURSE_NOTE_SAVE_URL=HTTP+"/device/course_note!save.do";

    /**
     * Course operation on the channel resource, whose bare form is CHANNEL_URL.
     */
    public static final String COURSE_CHANNEL_URL=HTTP+"/device/channel!course.do";

    /**
     * Class resource, spelled clazz in the path; schedule, teacher, user, course, studentCourse
     * and sign are operations on it.
     */
    public static final String CLASS=HTTP+"/device/clazz.do";
    /**
     * 讨论区的内容
     */
    public final static String CHAT_URL=HTTP+"/device/chat.do";

    /**
     * 讨论区提交内容
     */
    public final static String CHAT_SUBMIT_URL=HTTP+"/device/chat!submit.do";


    /**
     * Class exam via exam_user; TEST_URL uses the same resource for the exam list.
     */
    public static final String EXAM_URL=HTTP+"/device/exam_user!classExam.do";


    /**
     * 得到时间
     */
    public static final String DATETIME_URL=HTTP+"/device/datetime.do";

    /**
     * Class schedule, the clazz!schedule operation.
     */
    public static final String TEACHING_COURSE_URL=HTTP+"/device/clazz!schedule.do";

    /**
     * Teacher list of a class, on the clazz resource.
     */
    public static final String TEACHER_LIST_URL=HTTP+"/device/clazz!teacher.do";

    /**
     * Member list of a class, on the clazz resource.
     */
    public static final String CLASS_USER_URL=HTTP+"/device/clazz!user.do";

    /**
     * Class discussion, separate from the general CHAT_URL pair; CLASS_CHAT_SUBMIT_URL is its
     * posting counterpart.
     */
    public static final String CLASS_CHAT_URL=HTTP+"/device/class_chat.do";

    public static final String CLASS_CHAT_SUBMIT_URL=HTTP+"/device/class_chat!submit.do";


    /**
     * Notice listing; register and send are operations on the same notice resource.
     */
    public static final String NOTICE_URL=HTTP+"/device/notice.do";

    /**
     * Register operation of the notice resource.
     */
    public static final String NOTICE_REGISTER_URL=HTTP+"/device/notice!register.do";

    /**
     * 通知相关
     */
    public static final String SEND_NOTICE_URL=HTTP+"/device/notice!send.do";



    /**
     * 考试相关
     */
    public static final String TEST_URL=HTTP+"/device/exam_user!getExamList.do";

    /**
     * Exception resource: list reads entries, while CATCH_EXCEPTION_URL pushes them.
     */
    public static final String GET_EXCEPTION_URL=HTTP+"/device/exception!list.do";

    public static final String CATCH_EXCEPTION_URL=HTTP+"/device/exception!push.do";


    /**
     * 版本更新
     */
    public static final String UPDATE_URL = "https://www.training-center.example/allinone/CloudClassRoom.apk";
    /**
     * Full literal under the portal path; it shares HTTP_USER's prefix but is not built from it.
     */
    public static final String VERSION_CHECK_URL = "https://www.training-center.example/portal/user!mobileIntegrationEdition.action";


    /**
     * 所属行业接口
     */
    public static final String CATEGORY_URL=HTTP+"/device/category.do";

    /**
     * 查询接口
     */
    public static final String SEARCH_URL=HTTP+"/device/search.do";


    /**
     * Photo resource; upload, zan, zancount and delete are operations on it.
     */
    public static final String PHOTO_URL=HTTP+"/device/photo.do";

    public static final String PHOTO_UPLOAD_URL = HTTP + "/device/photo!upload.do";


    /**
     * Photo resource with the zan operation; PHOTO_ZANCOUNT_URL reads the matching count.
     */
    public static final String ZAN_URL=HTTP+"/device/photo!zan.do";
    /**
     * 照片点赞数
     */
    public static final String PHOTO_ZANCOUNT_URL=HTTP+"/device/photo!zancount.do";

    /**
     * 照片删除
     */
    public static final String PHOTO_DELETE_URL=HTTP+"/device/photo!delete.do";

    /**
     * 群组接口
     */
    public static final String GROUP_URL=HTTP+"/device/group!list.do";

    /**
     * 报名班级
     */
    public  static final String STUDY_CLASS_APPLY=HTTP+"/device/clazz!sign.do";
    /**
     * 群组成员接口
     */
    public static final String GROUP_USER_URL=HTTP+"/device/group!user.do";

    /**
     * 加入群组
     */
    public static final String JOIN_URL=HTTP+"/device/group!join.do";
    /**
     * 退出群组
     */
    public static final String QUIT_URL=HTTP+"/device/group!quit.do";


    /**
     * 大排名板接口
     */
    public static final String USER_COURSE_URL=HTTP+"/device/user_course.do";


    /**
     * 小排名板接口
     */
    public static final String USER_STATUS_URL=HTTP+"/device/user_status.do";


    /**
     * 排名板  2
     */
    public static final String USER_USERSTATUS_URL=HTTP+"/device/user_status!userStatus.do";





    /**
     * 用户兴趣
     */
    public static final String INTEREST_URL=HTTP+"/device/interest.do";

    /**
     * 用户 更改兴趣
     */
    public static final String INTEREST_UPDATE_URL=HTTP+"/device/interest!update.do";

    /**
     * 我的记录
     */
    public static final String USER_RECORD_URL=HTTP+"/device/user_record.do";

    /**
     * 得到专题年度接口
     */
    public static final String COURSE_YEAR_URL=HTTP+"/device/course!year.do";

    /**
     * List operation of the course resource.
     */
    public static final String COURSE_LIST_URL=HTTP+"/device/course!list.do";

    /**
     * Type operation of the course resource.
     */
    public static final String COURSE_TYPE_URL=HTTP+"/device/course!type.do";

    /**
     * 得到我参加的班级
     */
    public static final String USER_CLASS=HTTP+"/device/user_class.do";
    /**
     * Counterpart of USER_CLASS on the teacher_class resource.
     */
    public static final String MANAGER_CLASS=HTTP+"/device/teacher_class.do";

    /**
     * 通过班级id 得到班级学习课程
     */
    public static final String CLAZZ_COURSE_URL=HTTP+"/device/clazz!course.do";


    /**
     * 学生看到的学习课程
     */
    public static final String CLAZZ_STUDENTCOURSE_URL=HTTP+"/device/clazz!studentCourse.do";


    /**
     *数据统计
     */
    public static final String DATA_STAT_URL = HTTP + "/device/stat!track.do";


    /**
     *  评论列表请求
     */
    public static final String COMMENT_LIST_URL = HTTP + "/device/comment!list.do";

    /**
     *  项目列表请求
     */
    public static final String CHANNEL_URL = HTTP + "/device/channel.do";


    /**
     *  发布评论
     */
    public static final String COMMENT_SEND_URL = HTTP + "/device/comment!send.do";



}
