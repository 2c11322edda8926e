/*
 * Base class for the Robolectric tests. Before each test, it starts a local HTTP server once per
 * JVM; the server's handler queues each request's path and query and replies with serverStatus. It
 * then clears the static state of the shell, config and device helper, so each launch starts
 * fresh. Tests launch the activity with launch() and read what reached native code from the
 * NativeGame log tag. Helper methods fake a background process state and hand scheduled alarms to
 * NotificationReceiver by hand.
 */
package org.cynovia.gamesdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.NameValuePair;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Launches the game as Android would, with GameSdkShell's and Config's static state reset, a
 * device id set, and the reports that reach the analytics server (on the config's port) queued.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
	/**
	 * The server's handler thread and the tests share this queue. Because it blocks, a test can
	 * wait with poll(timeout) for a report sent from a background request thread.
	 */
	static final BlockingQueue<String> reports = new LinkedBlockingQueue<String>();
	/**
	 * The status the handler replies with. The handler reads it on its own thread when a request
	 * arrives, so a test must set it before it triggers the request.
	 */
	static int serverStatus;
	private static HttpServer server;

	@Before
	public void reset() throws Exception {
		// The server is bound once and kept for the whole run, because creating a second server on
		// the same port while the first still holds it would throw.
		if (server == null) {
			server = AnalyticsServer.start(AnalyticsServer.PORT, request -> {
				reports.add(request);
				return serverStatus;
			});
		}
		// Static state survives between tests in one JVM. If _reportAnalytics were not cleared,
		// DeviceHelper.init would skip registering a ReportAnalytics into the new empty plugin
		// list.
		ReflectionHelpers.setStaticField(GameSdkShell.class, "_allList", new ArrayList<InterfaceGameSdk>());
		ReflectionHelpers.setStaticField(Config.class, "_config", null);
		ReflectionHelpers.setStaticField(DeviceHelper.class, "_reportAnalytics", null);
		// A fixed device id, so that expected report URLs and login suffixes can contain dev1.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
		// Drops reports left over from an earlier test.
		reports.clear();
		serverStatus = 200;
	}

	static ActivityController<GameActivity> launch() {
		// setup() runs the activity through create, start and resume. idle(0) then runs
		// main-looper tasks that are due now, such as GL-thread work posted during launch, but not
		// tasks posted with a delay.
		ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
		idle(0);
		return game;
	}

	static void toBackground(Context context) {
		// One entry named after the package with importance CACHED is enough: Util.isForeground
		// finds the matching entry, sees it is not IMPORTANCE_FOREGROUND and returns false.
		RunningAppProcessInfo info = new RunningAppProcessInfo(context.getPackageName(), 1, new String[] {context.getPackageName()});
		info.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(context.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(info));
	}

	/** Hands the next alarm to NotificationReceiver, as Android would when it falls due. */
	static void deliverNextAlarm(Context context) {
		// getNextScheduledAlarm removes the earliest alarm from the shadow's schedule, so whatever
		// the receiver schedules becomes the next alarm. An alarm must already be scheduled, or
		// alarm is null here.
		ScheduledAlarm alarm = shadowOf(context.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
		new NotificationReceiver().onReceive(context, shadowOf(alarm.operation).getSavedIntent());
	}

	/** The next alarm is due delay ms after a moment between since and now (the code reads the wall clock). */
	static void assertNextAlarmIn(Context context, long delay, long since) {
		// Subtracting delay recovers the moment the code read the clock. For example, a call at
		// wall time T with delay 60000 has triggerAtTime T+60000, giving due T, which must lie
		// between since and now.
		long due = shadowOf(context.getSystemService(AlarmManager.class)).peekNextScheduledAlarm().triggerAtTime - delay;
		assertTrue(since <= due && due <= System.currentTimeMillis());
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** What the native-game stand-in was handed, in order. */
	static List<String> nativeLog() {
		List<String> lines = new ArrayList<String>();
		// Only the messages are kept, in logging order.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NativeGame"))
			lines.add(item.msg);
		return lines;
	}

	static String lastNative() {
		List<String> lines = nativeLog();
		// Returns null when nothing has been logged under the tag.
		return lines.isEmpty() ? null : lines.get(lines.size() - 1);
	}

	/** A plugin that writes down every call it gets and claims each request when told to. */
	static class Recorder extends InterfaceGameSdk {
		final List<String> calls = new ArrayList<String>();
		/**
		 * Every boolean callback answers with this value: true claims the request and false passes
		 * it on. The dispatch tests rely on it to see where the shell stops.
		 */
		final boolean claims;

		Recorder(boolean claims) {
			this.claims = claims;
		}

		private boolean record(String call) {
			calls.add(call);
			return claims;
		}

		public boolean Init() { return record("Init"); }
		public void onCreate() { record("onCreate"); }
		public void onRestart() { record("onRestart"); }
		public void onStart() { record("onStart"); }
		public void onStop() { record("onStop"); }
		public void onPause() { record("onPause"); }
		public void onResume() { record("onResume"); }
		public void onDestroy() { record("onDestroy"); }
		public void onBackPressed() { record("onBackPressed"); }
		public void onSaveInstanceState(Bundle outState) { record("onSaveInstanceState"); }
		/**
		 * The request code is recorded so a test can tell which result reached the plugin. List
		 * parameters are recorded through toString, for example "Login [uid=1]".
		 */
		public boolean onActivityResult(int requestCode, int resultCode, Intent data) { return record("onActivityResult " + requestCode); }
		public boolean Login(List<NameValuePair> param) { return record("Login " + param); }
		public boolean Pay(List<NameValuePair> param) { return record("Pay " + param); }
		public boolean Share(List<NameValuePair> param) { return record("Share " + param); }
		public boolean Analytics(List<NameValuePair> param) { return record("Analytics " + param); }
		public boolean CallSdk(String funname, String params) { return record("CallSdk " + funname + " " + params); }
		public boolean CallUrl(String params) { return record("CallUrl " + params); }
	}
}
