/*
 * Dismisses a showing PopupWindow on a horizontal fling that passes speed and distance thresholds
 * derived from one value. The from flag picks which direction counts.
 */
package com.callerix.cloudclassroom_dlyxx.view;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.PopupWindow;

public class MyGesture extends GestureDetector.SimpleOnGestureListener{
	 private PopupWindow view;
	 private int minVelocity,horizontalMinDistance;
	 private int from;
	 public MyGesture(PopupWindow view,int moveDistance,int from){
		 this.view = view;
		 this.from = from;
		 // With moveDistance 400, a fling needs more than 200 pixels of travel and more than 100
		 // pixels per second of horizontal speed.
		 horizontalMinDistance = moveDistance/2;
		 minVelocity = moveDistance/4;
	 }

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
			
			if(view != null && view.isShowing()){
				
				if(Math.abs(velocityX) > minVelocity){
					// from 1 accepts right-to-left flings only, from 0 left-to-right only. Any
					// other value never dismisses.
					if(from == 1){
						if (e1.getX() - e2.getX() > horizontalMinDistance) {
					        view.dismiss();
						} 	
					}else if(from == 0){
						if (e2.getX() - e1.getX() > horizontalMinDistance) {
					        view.dismiss();
						} 	
					}
				}
			}
			return true;
	}



}
