/*
 * Row of the channel table that links a channel id to a course id, along with an sn value. It has
 * only setters, so code can fill a row but cannot read its fields back through this class.
 */
package com.callerix.cloudclassroom_dlyxx.bean;

import com.lidroid.xutils.db.annotation.Table;

/**
 * 频道与课程的对应：频道内课程及排序（表 channel）
 */
@Table(name = "channel")
public class Channel {
	private int id;
	private int channel_id;
	private int course_id;
	private int sn;

	public void setChannel_id(int channel_id) {
		this.channel_id = channel_id;
	}

	public void setCourse_id(int course_id) {
		this.course_id = course_id;
	}

	public void setSn(int sn) {
		this.sn = sn;
	}
}
