package com.callerix.cloudclassroom_dlyxx.bean;

/**
 * 班级课表按日期先后排列（与培训课表相同）
 */
public class MyCourseComparator extends com.callerix.training.bean.MyCourseComparator {
}
