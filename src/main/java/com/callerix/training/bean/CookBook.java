/*
 * Gson target for a cook book reply: an int status and a list of CookOrGuide entries.
 */
package com.callerix.training.bean;

import java.util.List;

/**
 * 菜谱（Gson解析）
 */
public class CookBook {
	private int status;
	private List<CookOrGuide> cook;

	public int getStatus() {
		return status;
	}

	public List<CookOrGuide> getCook() {
		return cook;
	}
}
