/*
 * Shows a one-button alert whose message comes from the fragment arguments. On confirm, it reports
 * the caller-chosen id to the hosting activity if that activity implements DialogListener. Create
 * it through newInstance, because onCreateDialog reads "id" and "msg" back from the arguments
 * Bundle.
 */
package com.callerix.cloudclassroom_dlyxx.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.tools.DialogListener;

/**
 * 提示对话框：显示 msg，确定时通知实现了 DialogListener 的 Activity
 */
public class MyDialogFragment extends DialogFragment {

	/**
	 * Keeping id and msg in the arguments rather than in fields lets them survive when the system
	 * recreates the fragment with its no-argument constructor.
	 */
	public static MyDialogFragment newInstance(int id, String msg) {
		MyDialogFragment fragment = new MyDialogFragment();
		Bundle args = new Bundle();
		args.putInt("id", id);
		args.putString("msg", msg);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final int id = getArguments().getInt("id");
		return new AlertDialog.Builder(getActivity()).setTitle(R.string.dialog_title)
				.setMessage(getArguments().getString("msg"))
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The check lets any activity host the dialog. A host without
						// DialogListener just sees the dialog close, with no callback.
						if (getActivity() instanceof DialogListener) {
							((DialogListener) getActivity()).positive(id);
						}
					}
				}).create();
	}
}
