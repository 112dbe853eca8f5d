package com.callerix;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.util.Map;

/**
 * Before Robolectric sets up a test, waits (at most 10 s) until no thread still runs the app's
 * work of the test before (an AsyncTask, an HTTP call, an image load). Robolectric then resets the
 * main looper, so what that work posted is dropped instead of running in this test.
 */
public class Leftovers implements TestEnvironmentLifecyclePlugin {

	@Override
	public void onSetupApplicationState() {
		long end = System.currentTimeMillis() + 10000;
		while (busy() && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Whether a thread other than this one runs the app's work, or has only just started. */
	public static boolean busy() {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			if (thread.getKey() == Thread.currentThread()) {
				continue;
			}
			// a thread just started has no frame yet (a group of null: it has ended since)
			ThreadGroup group = thread.getKey().getThreadGroup();
			if (thread.getValue().length == 0 && group != null && !"system".equals(group.getName())) {
				return true;
			}
			for (StackTraceElement frame : thread.getValue()) {
				String name = frame.getClassName();
				if (name.startsWith("com.callerix.") || name.startsWith("com.lidroid.") || name.startsWith("com.bumptech.")) {
					return true;
				}
			}
		}
		return false;
	}
}
