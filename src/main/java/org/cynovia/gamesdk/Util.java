/*
 * Decides whether this app's process is in the foreground by looking for an entry named after the
 * package in ActivityManager's running processes.
 */
package org.cynovia.gamesdk;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import java.util.List;

public class Util {
	/**
	 * Whether this app's process is listed in front (IMPORTANCE_FOREGROUND) by ActivityManager.
	 */
	public static boolean isForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// A null list, or no entry with a matching name, yields false; only the first matching
		// entry's importance decides the answer.
		if (processes == null)
			return false;
		for (RunningAppProcessInfo info : processes) {
			if (info.processName.equals(context.getPackageName()))
				return info.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		}
		return false;
	}
}
