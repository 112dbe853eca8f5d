/*
 * A single callback, onSingleTapUp, with no arguments and no result.
 */
package com.callerix.cloudclassroom_dlyxx.widget;

public interface ListViewonSingleTapUpListenner {
	public void onSingleTapUp();
}
