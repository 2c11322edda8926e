package org.cynovia.gamesdk;

import android.app.Activity;
import android.provider.Settings;

import com.cynovia.gamesdk.R;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Device side of the game: the device id, local notifications and the soft keyboard's native
 * callbacks. All state is static.
 */
public class DeviceHelper {
	private static Activity _activity = null;
	private static ReportAnalytics _reportAnalytics = null;

	/**
	 * Runs before GameSdkShell.onCreate, which builds the login suffix with the device id set
	 * here. ReportAnalytics is registered once per process.
	 */
	public static void init() {
		_activity = Cocos2dxHelper.getActivity();
		String deviceId = Settings.Secure.getString(_activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		GameSdkShell.SetDeviceId(deviceId);
		if (_reportAnalytics == null) {
			_reportAnalytics = new ReportAnalytics(deviceId);
			GameSdkShell.addPlug(_reportAnalytics);
		}
	}

	public static void onResume() {
	}

	public static void onPause() {
	}

	/**
	 * Titled with the app name; tapping it opens the running activity, with the launcher icon.
	 */
	public static void addNotification(String id, int notifyId, String msg, int delayTime, int times, int cycleTime) {
		NotificationReceiver.addNotification(_activity, id, notifyId, _activity.getString(R.string.app_name), msg,
				delayTime, times, cycleTime, _activity.getClass().getName(), -1);
	}

	public static void removeNotification(String id) {
		NotificationReceiver.removeNotification(_activity, id);
	}

	/**
	 * Implemented in native code and called on the GL thread.
	 */
	public static native void nativeOnInputShow(int left, int top, int right, int bottom);
	public static native void nativeOnInputHide();
}
