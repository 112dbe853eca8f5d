package com.callerix.cloudclassroom_dlyxx.bean;

/**
 * 班级课表的一天（clazz!schedule.do 与培训课表同格式）：日期（yyyy年MM月dd日）及当天的课
 */
public class TCourse extends com.callerix.training.bean.TCourse {
}
