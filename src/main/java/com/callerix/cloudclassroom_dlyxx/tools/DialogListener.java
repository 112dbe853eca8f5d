/*
 * Callbacks for a dialog's positive and negative buttons, each given the dialog id.
 */
package com.callerix.cloudclassroom_dlyxx.tools;

public interface DialogListener {
	void positive(int id);
	void negative(int id);
}
