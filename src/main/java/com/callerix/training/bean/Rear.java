/*
 * Gson target for one Rear entry in a RepairsList: id, title, submit_status, remark and up to
 * three picture strings.
 */
package com.callerix.training.bean;

/**
 * 报修单（Gson解析）
 */
public class Rear {
	private int id;
	private String title;
	private String submit_status;
	private String remark;
	private String pic1;
	// RepairsAdapter也直接读取pic2、pic3
	public String pic2;
	public String pic3;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getSubmit_status() {
		return submit_status;
	}

	public String getRemark() {
		return remark;
	}

	public String getPic1() {
		return pic1;
	}

	public String getPic2() {
		return pic2;
	}

	public String getPic3() {
		return pic3;
	}
}
