package com.callerix.training.util;

/**
 * 图片加载工具，与云课堂的相同（getBitmapUtils）
 */
public class BitmapHelp extends com.callerix.cloudclassroom_dlyxx.tools.BitmapHelp {
}
