package com.callerix.cloudclassroom_dlyxx;

/**
 * 消息池  通过这里取得各种消息标识
 */
public class MsgPool {

	/**
	 * 进度发生变化
	 */
	public static final int PROGRESS_CHANGED = 0;
	/**
	 * 热门信息滚动的消息
	 */
	public static final int HOT_INFO_ROLL = 1;

	/**
	 * 隐藏控制器
	 */
	public static final int HIDE_CONTROLLERVIEW = 2;

	/**
	 * 计时中
	 */
	public static final int TIMING = 3;


	/**
	 * 单次计时
	 */
	public static final int SINGLETIME=4;


	/**
	 *隐藏单次计时
	 */
	public static final int HIDE_SINGLETIME=5;

	/**
	 *底部显示大小
	 */
	public static final int SHOW_SIZE=6;


	/**
	 * 是否是从用户主动发出动作
	 */
	public static final int ISFROMUSER=7;


	/**
	 * 隐藏pdf 的页码
	 */
	public static final int HIDEN_PDF_PAGE=10;


	/**
	 * 学习进度
	 */
	public static final int STUDY_PROGRESS=11;



	/**
	 * 更新学习进度的时候 这里是完成的回调
	 */
	public static final int UPDATE_XML_COMPLETE=12;


	/**
	 * 更新学习进度的时候 这里是出错的回调
	 */
	public static final int UPDATE_XML_ERR=13;
}
