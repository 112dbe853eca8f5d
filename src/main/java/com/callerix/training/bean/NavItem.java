/*
 * Describes one cell of the main grid: a title, an int icon value, and a DemoInfo that wraps the
 * Activity class the cell opens.
 */
package com.callerix.training.bean;

/**
 * 主界面九宫格的一项：标题、图标和点击后打开的界面
 */
public class NavItem {
	private String title;
	private int icon;
	private DemoInfo demo;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public DemoInfo getDemo() {
		return demo;
	}

	public void setDemo(DemoInfo demo) {
		this.demo = demo;
	}

	/**
	 * 点击后要打开的Activity
	 */
	public static class DemoInfo {
		/**
		 * Final and set only in the constructor; DemoInfo carries nothing besides this class
		 * reference.
		 */
		public final Class<?> demoClass;

		public DemoInfo(Class<?> demoClass) {
			this.demoClass = demoClass;
		}
	}
}
