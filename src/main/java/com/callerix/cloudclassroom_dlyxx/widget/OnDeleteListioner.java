/*
 * Callbacks keyed by list position (delete, and whether deletion is allowed), plus a back action
 * that takes no position.
 */
package com.callerix.cloudclassroom_dlyxx.widget;

public interface OnDeleteListioner {
	public void onDelete(int position);
	public boolean isCandelete(int position);
	public void onBack();
}
