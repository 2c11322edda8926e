/*
 * Pins down the rules the jobs rest on. The shell stops a request at the first plugin that claims
 * it and answers ret -1 when none does, while activity results reach every plugin. Analytics gets
 * a second pass tagged type=report, and the login suffix is added only on success, using the
 * postfix in force when the result was queued. Config defaults and number parsing are covered too,
 * along with how NotificationReceiver counts repeats and skips posting while the app is in front.
 */
package org.cynovia.gamesdk;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

/** The rules and branches that the jobs rest on. */
public class RulesTest extends GameTestBase {
	@Test
	public void dispatchStopsAtTheFirstClaimerAndAnswersMinusOneWhenNoneClaims() {
		Recorder first = new Recorder(true), second = new Recorder(true);
		GameSdkShell.addPlug(first);
		GameSdkShell.addPlug(second);
		launch();
		// Only second's launch calls are cleared. Because first claims Login, second must receive
		// nothing.
		second.calls.clear();
		GameSdkShell.Login("uid=1");
		idle(300);
		assertEquals("Login [uid=1]", first.calls.get(first.calls.size() - 1));
		assertEquals(Arrays.asList(), second.calls);

		// With no plugins registered, the shell answers each request itself. The class name
		// matches an anonymous inner class of GameSdkShell ($ plus a number), because that class
		// delivers the fallback result.
		ReflectionHelpers.setStaticField(GameSdkShell.class, "_allList", new ArrayList<InterfaceGameSdk>());
		GameSdkShell.Login("uid=1");
		GameSdkShell.Pay("");
		GameSdkShell.Share("");
		idle(300);
		List<String> log = nativeLog();
		for (String line : log.subList(log.size() - 3, log.size()))
			assertTrue(line, line.matches("nativeOn(Login|Pay|Share)Result className=org/cynovia/gamesdk/GameSdkShell\\$\\d+ ret=-1 msg=no plug handle"));
	}

	@Test
	public void activityResultIsSeenByEveryPluginAndClaimedByAny() {
		Recorder declines = new Recorder(false), claims = new Recorder(true), last = new Recorder(false);
		GameSdkShell.addPlug(declines);
		launch();
		// A single declining plugin gives false.
		assertFalse(GameSdkShell.onActivityResult(1, 0, null));
		GameSdkShell.addPlug(claims);
		GameSdkShell.addPlug(last);
		// claims answers true, yet last, added after it, still receives the result, so the shell
		// does not stop at the claimer here.
		assertTrue(GameSdkShell.onActivityResult(2, 0, null));
		assertEquals("onActivityResult 2", last.calls.get(last.calls.size() - 1));
	}

	@Test
	public void analyticsSecondPassAddsTypeReportUnlessTheRequestNamesAnotherType() throws Exception {
		Recorder plugin = new Recorder(false);
		GameSdkShell.addPlug(plugin);
		launch();
		reports.poll(5, SECONDS);
		plugin.calls.clear();
		// In the second pass, type=report is appended after the request's own type. A lookup of
		// the first type pair therefore still finds click, and only the untyped request reaches
		// the server.
		GameSdkShell.Analytics("type=click&name=c&body=1");
		GameSdkShell.Analytics("name=x&body=y");
		idle(300);
		assertEquals("/report?platform=local&deviceid=dev1&gameid=yxsy&name=x&body=y", reports.poll(5, SECONDS));
		// Half a second of silence shows that the click event sent nothing.
		assertNull(reports.poll(500, MILLISECONDS));
		assertEquals(Arrays.asList("Analytics [type=click, name=c, body=1]", "Analytics [type=click, name=c, body=1, type=report]",
				"Analytics [name=x, body=y]", "Analytics [name=x, body=y, type=report]"), plugin.calls);
	}

	@Test
	public void reportAnalyticsOnlyLogsAServerError() throws Exception {
		launch();
		reports.poll(5, SECONDS);
		// A 500 reply is only logged under ReportAnalytics as error:500.
		serverStatus = 500;
		GameSdkShell.Analytics("type=report&name=n&body=b");
		idle(300);
		reports.poll(5, SECONDS);
		// The callback runs on the request thread, so the log is polled for up to five seconds.
		for (int i = 0; i < 50 && ShadowLog.getLogsForTag("ReportAnalytics").isEmpty(); i++)
			Thread.sleep(100);
		assertEquals("error:500", ShadowLog.getLogsForTag("ReportAnalytics").get(0).msg);
	}

	@Test
	public void loginSuffixOnlyOnSuccessAndCapturedWhenQueued() {
		launch();
		GameSdkShell.onLoginResult("a.B", 1, "fail");
		GameSdkShell.onLoginResult("a.B", 0, "ok");
		// The postfix is set after both results are queued but before idle runs them, yet the
		// success still carries qdKey=local, so the suffix is captured when the result is queued.
		// The failure (ret 1) carries no suffix.
		GameSdkShell.SetReadPostfixKeyFirst("_alt");
		idle(0);
		List<String> log = nativeLog();
		assertEquals(Arrays.asList("nativeOnLoginResult className=a/B ret=1 msg=fail",
				"nativeOnLoginResult className=a/B ret=0 msg=ok&qdKey=local&code1=1001&code2=0&gameKey=yxsy&deviceid=dev1"),
				log.subList(log.size() - 2, log.size()));
	}

	@Test
	public void configDefaultsAndNumbers() {
		launch();
		assertEquals("d", GameSdkShell.GetStringConfig("Missing", "d"));
		assertEquals(5, GameSdkShell.GetIntConfig("Missing", 5));
		assertTrue(GameSdkShell.GetBoolConfig("Missing", true));
		// The numeric value 1001 reads as true.
		assertTrue(GameSdkShell.GetBoolConfig("QD_Code1", false));
		// GameKey holds yxsy, which is not a number, and the parse error reaches the caller
		// instead of the default.
		assertThrows(NumberFormatException.class, () -> GameSdkShell.GetIntConfig("GameKey", 0));
	}

	@Test
	public void notificationTimesAndForeground() {
		GameActivity activity = launch().get();
		ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
		ShadowNotificationManager notifications = shadowOf(activity.getSystemService(NotificationManager.class));
		String game = GameActivity.class.getName();

		// times=0 schedules nothing at all.
		NotificationReceiver.addNotification(activity, "zero", 1, "t", "m", 1000, 0, 1000, game, -1);
		assertNull(alarms.peekNextScheduledAlarm());

		NotificationReceiver.addNotification(activity, "front", 2, "t", "m", 1000, 2, 1000, game, -1);
		// In the foreground the alarm posts nothing yet still uses up one time: the repeat is
		// scheduled with times 1.
		deliverNextAlarm(activity);
		assertEquals(0, notifications.size());
		assertEquals(1, shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getIntExtra("times", 0));

		toBackground(activity);
		// Now in the background, the last time posts a notification, and with no times left no
		// further alarm is scheduled.
		deliverNextAlarm(activity);
		assertEquals(1, notifications.size());
		assertNull(alarms.peekNextScheduledAlarm());

		// times=-1 repeats without end: after a delivery, the next alarm still carries -1 instead
		// of counting down.
		NotificationReceiver.addNotification(activity, "forever", 3, "t", "m", 1000, -1, 1000, game, -1);
		deliverNextAlarm(activity);
		assertEquals(2, notifications.size());
		assertEquals(-1, shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getIntExtra("times", 0));
	}
}
