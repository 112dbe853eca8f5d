package com.callerix.training.img.util;

/**
 * 与云课堂的相同（hasSDCard）
 */
public class CommonUtil extends com.callerix.cloudclassroom_dlyxx.tools.CommonUtil {
}
