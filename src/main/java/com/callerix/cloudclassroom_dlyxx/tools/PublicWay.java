/*
 * Static state shared across the app: an int defaulting to 10 and a list of activities.
 */
package com.callerix.cloudclassroom_dlyxx.tools;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class PublicWay {
	public static int num = 10;
	public static List<Activity> activityList = new ArrayList<Activity>();

}
