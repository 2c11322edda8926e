/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxHelper: it knows the running Cocos2dxActivity and
 * runs GL-thread work. With no engine renderer, the main looper stands in for the GL thread.
 */
package org.cocos2dx.lib;

import android.os.Handler;
import android.os.Looper;

public class Cocos2dxHelper {
	private static Cocos2dxActivity sActivity;

	static void init(Cocos2dxActivity activity) {
		sActivity = activity;
	}

	public static Cocos2dxActivity getActivity() {
		return sActivity;
	}

	public static void runOnGLThread(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
