/*
 * Holds just a url string; CookBook and Guide both use it for their entries.
 */
package com.callerix.training.bean;

/**
 * 菜谱或服务指南的PDF
 */
public class CookOrGuide {
	private String url;

	public String getUrl() {
		return url;
	}
}
