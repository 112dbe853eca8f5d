package com.callerix.cloudclassroom_dlyxx.bean;

/**
 * 课程目录（imsmanifest.xml）中的一项，MyApp 按组保存
 */
public class Title_Manifest {
}
