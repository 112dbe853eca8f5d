/*
 * Shows alert and loading dialogs as fragments in the supplied FragmentManager. The loading dialog
 * is tagged so that a later dismiss call can look it up.
 */
package com.callerix.cloudclassroom_dlyxx.tools;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.callerix.cloudclassroom_dlyxx.dialog.LoadingDialogFragment;
import com.callerix.cloudclassroom_dlyxx.dialog.MyDialogFragment;

public class DialogUtils {
	Context context;
	private FragmentManager mFragmentManager;
	public  DialogUtils(Context context, FragmentManager fragmentManager) {
		super();
		this.context = context;
		this.mFragmentManager = fragmentManager;
	}
   public void showAlertDialog(int id,String msg){
	   MyDialogFragment dialogFragment = MyDialogFragment.newInstance(id, msg);
	   // Each call adds a new fragment under the same tag; alerts shown earlier are not removed.
	   dialogFragment.show(mFragmentManager, "ERRTAG");
   }
   public  void showLoadingDialog(){
	   // Reuses the fragment already registered under the loading tag when one exists, and
	   // otherwise creates one.
	   LoadingDialogFragment dialogFragment = (LoadingDialogFragment) mFragmentManager
				.findFragmentByTag("LOADINGTAG");
		   if (dialogFragment == null) {
			   dialogFragment = new LoadingDialogFragment();
			}
		   dialogFragment.show(mFragmentManager, "LOADINGTAG");
	   
   }
   public void dismissLoadingDialg(){
	   	LoadingDialogFragment dialogFragment = (LoadingDialogFragment) mFragmentManager
				.findFragmentByTag("LOADINGTAG");
	   	// Does nothing when no loading dialog is registered, so it can be called more than once.
	   	if(dialogFragment!=null){
	   		dialogFragment.dismiss();
	   	}
   }
}
