/*
 * Supplies a loading dialog built from the dialog_loading layout in the mydialog style, which the
 * user can cancel with the back key.
 */
package com.callerix.cloudclassroom_dlyxx.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.callerix.cloudclassroom_dlyxx.R;

public class LoadingDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog dialog = new Dialog(getActivity(), R.style.mydialog);
		dialog.setContentView(R.layout.dialog_loading);
		dialog.setCancelable(true);
		return dialog;
	}

}
