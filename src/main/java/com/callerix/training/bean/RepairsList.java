/*
 * Gson target for the repair list reply: an int status and an ArrayList of Rear entries.
 */
package com.callerix.training.bean;

import java.util.ArrayList;

/**
 * 报修单列表（Gson解析）
 */
public class RepairsList {
	private int status;
	private ArrayList<Rear> rear;

	public int getStatus() {
		return status;
	}

	public ArrayList<Rear> getRear() {
		return rear;
	}
}
