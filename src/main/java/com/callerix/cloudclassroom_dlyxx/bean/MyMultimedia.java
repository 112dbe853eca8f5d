/*
 * Table mapping for my_multimedia that holds only a private int id with no accessors.
 */
package com.callerix.cloudclassroom_dlyxx.bean;

import com.lidroid.xutils.db.annotation.Table;

/**
 * 我的多媒体（表 my_multimedia）
 */
@Table(name = "my_multimedia")
public class MyMultimedia {
	private int id;
}
