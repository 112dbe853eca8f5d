/*
 * Holds one class member or staff record, with no logic beyond getters and setters. Most values
 * are strings, even sex, mobile and room_phone, so nothing here formats or checks phone numbers.
 * Only group_leader and user_id are ints. The class is Serializable with serialVersionUID fixed at
 * 1, so serialized copies can still be read after compatible field changes.
 */
package com.callerix.training.bean;

import java.io.Serializable;

/**
 * 班级成员或工作人员
 */
public class Person implements Serializable {
	private static final long serialVersionUID = 1L;
	private String group_no;
	private String realname;
	private String introduction;
	private String avatar;
	private String sex;
	private String folk;
	private String email;
	private String mobile;
	private String hotel;
	private String room;
	private String room_phone;
	/**
	 * group_leader is an int rather than a boolean. No range is checked here, so its meaning comes
	 * entirely from whatever fills it.
	 */
	private int group_leader;
	private String tutor;
	/**
	 * user_id is a primitive int that defaults to 0 when never set, unlike the boxed Integer
	 * user_id in Login.
	 */
	private int user_id;
	private String remark;

	public String getGroup_no() {
		return group_no;
	}

	public void setGroup_no(String group_no) {
		this.group_no = group_no;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getFolk() {
		return folk;
	}

	public void setFolk(String folk) {
		this.folk = folk;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getHotel() {
		return hotel;
	}

	public void setHotel(String hotel) {
		this.hotel = hotel;
	}

	public String getRoom() {
		return room;
	}

	public void setRoom(String room) {
		this.room = room;
	}

	public String getRoom_phone() {
		return room_phone;
	}

	public void setRoom_phone(String room_phone) {
		this.room_phone = room_phone;
	}

	public int getGroup_leader() {
		return group_leader;
	}

	public void setGroup_leader(int group_leader) {
		this.group_leader = group_leader;
	}

	public String getTutor() {
		return tutor;
	}

	public void setTutor(String tutor) {
		this.tutor = tutor;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
