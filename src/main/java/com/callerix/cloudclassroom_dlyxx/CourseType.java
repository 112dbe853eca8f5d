/*
 * Integer codes for kinds of course; adapters compare list and courseware types against them,
 * including by range.
 */
package com.callerix.cloudclassroom_dlyxx;

public class CourseType {
    /**
     * 单次视频
     */
    public static final int SINGLEVIDEO = 1;

    /**
     * pdf课程
     */
    public static final int PDFCOURSE = 2;

    /**
     * 学习班
     */
    public static final int STUDYCOURSE = 3;


    /**
     * 网页课程
     */
    public static final int WEBCOURSE = 5;
}
