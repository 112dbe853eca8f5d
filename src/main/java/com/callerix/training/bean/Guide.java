/*
 * Gson target for a service guide reply: an int status and a list of CookOrGuide entries.
 */
package com.callerix.training.bean;

import java.util.List;

/**
 * 服务指南（Gson解析）
 */
public class Guide {
	private int status;
	private List<CookOrGuide> guide;

	public int getStatus() {
		return status;
	}

	public List<CookOrGuide> getGuide() {
		return guide;
	}
}
