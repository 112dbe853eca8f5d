/*
 * Holds one restaurant entry as three strings: title, rest_time and location. RestaurantAdapter
 * shows exactly these in each row.
 */
package com.callerix.training.bean;

/**
 * 餐厅
 */
public class Restaurant {
	private String title;
	private String rest_time;
	private String location;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getRest_time() {
		return rest_time;
	}

	public void setRest_time(String rest_time) {
		this.rest_time = rest_time;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}
}
