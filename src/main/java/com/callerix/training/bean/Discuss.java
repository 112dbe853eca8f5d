/*
 * Holds one group discussion arrangement as five strings with getters and setters. Even group_no
 * and time are kept as text, so nothing here parses, checks or orders them.
 */
package com.callerix.training.bean;

/**
 * 分组讨论安排
 */
public class Discuss {
	private String group_no;
	private String time;
	private String topic;
	private String location;
	private String participants;

	public String getGroup_no() {
		return group_no;
	}

	public void setGroup_no(String group_no) {
		this.group_no = group_no;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getParticipants() {
		return participants;
	}

	public void setParticipants(String participants) {
		this.participants = participants;
	}
}
