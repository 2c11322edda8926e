/*
 * The start: runs the game under Robolectric, which plays Android, while this class plays the
 * native game's calling half. Run it through Maven (see README):
 *   mvn -q test -Dtest=GameStart -Dcalls=stubs/calls.txt [-Dspan=MS]
 * It registers the channel-SDK stand-in as the native game would, launches GameActivity, then
 * calls GameSdkShell's public static methods one line of the calls file at a time ("Name arg ...",
 * the last argument taking the rest of the line). Afterwards it sends the game to the background
 * and, for span ms, delivers each alarm that falls due to NotificationReceiver, printing each
 * notification posted.
 */
package org.cynovia.gamesdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.provider.Settings;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(org.robolectric.RobolectricTestRunner.class)
public class GameStart {
	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		Application app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID,
				Long.toHexString(new Random().nextLong()));

		GameSdkShell.addPlug((InterfaceGameSdk) GameSdkShell._createFullNameObject("org/cynovia/gamesdk/ChannelSdkStandIn"));
		ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
		settle();

		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
			if (line.trim().isEmpty() || line.startsWith("#"))
				continue;
			System.out.println("> " + line);
			try {
				call(line);
			} catch (Exception e) {
				e.printStackTrace(System.out);
			}
			settle();
		}
		game.pause().stop();

		GameTestBase.toBackground(app);
		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
		// The game's code reads the wall clock, which does not jump: each alarm's wait is counted
		// against the span instead.
		long span = Long.parseLong(System.getProperty("span", "0")), played = 0;
		for (ScheduledAlarm alarm; (alarm = alarms.peekNextScheduledAlarm()) != null;) {
			long wait = Math.max(0, alarm.triggerAtTime - System.currentTimeMillis());
			if (played + wait > span)
				break;
			played += wait;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(wait));
			List<Notification> before = new ArrayList<Notification>(notifications.getAllNotifications());
			GameTestBase.deliverNextAlarm(app);
			for (Notification posted : notifications.getAllNotifications()) {
				if (!before.contains(posted))
					System.out.println("notification posted at +" + played + " ms: " + posted.extras.getCharSequence(Notification.EXTRA_TITLE)
							+ ": " + posted.extras.getCharSequence(Notification.EXTRA_TEXT));
			}
		}
		game.destroy();
	}

	private static void call(String line) throws Exception {
		String name = line.split(" ", 2)[0];
		for (Method method : GameSdkShell.class.getMethods()) {
			if (!method.getName().equals(name) || !Modifier.isStatic(method.getModifiers()))
				continue;
			Class<?>[] types = method.getParameterTypes();
			String[] parts = line.split(" ", types.length + 1);
			Object[] args = new Object[parts.length - 1];
			for (int i = 0; i < args.length; i++) {
				String part = parts[i + 1];
				args[i] = types[i] == int.class ? Integer.valueOf(part) : types[i] == boolean.class ? Boolean.valueOf(part) : part;
			}
			Object result = method.invoke(null, args);
			if (method.getReturnType() != void.class)
				System.out.println(name + " returned " + result);
			return;
		}
		throw new NoSuchMethodException("GameSdkShell." + name);
	}

	/** Runs posted and GL-thread work, then gives HTTP callbacks a moment. */
	private static void settle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		Thread.sleep(200);
	}
}
