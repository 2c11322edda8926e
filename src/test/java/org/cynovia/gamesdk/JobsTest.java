/*
 * Drives each job of the game's Java side end to end through the launched activity. The jobs are
 * startup wiring and the SdkBegin report, lifecycle fan-out to plugins, config reads, login, pay
 * and share dispatch, native result callbacks, analytics URLs, local notifications, pass-through
 * SDK calls and soft-keyboard detection. Tests that need to see Init and onCreate register their
 * plugins before launch(). Each test advances the main looper with idle to release posted or
 * delayed work, then reads the NativeGame log lines to see what reached native code.
 */
package org.cynovia.gamesdk;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.cynovia.gamesdk.R;

import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** One test for each job of the game's Java side. */
public class JobsTest extends GameTestBase {
	@Test
	public void launchSetsUpTheGameRegistersAnalyticsOnceAndReportsSdkBegin() throws Exception {
		Recorder plugin = new Recorder(false);
		GameSdkShell.addPlug(plugin);
		// A plugin registered before launch sees Init and onCreate. The expected order shows that
		// the SdkBegin analytics call is dispatched between onCreate and onStart.
		GameActivity activity = launch().get();

		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(layout instanceof GameActivity.GameLayout);
		assertTrue(layout.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		assertSame(activity, Cocos2dxHelper.getActivity());
		// These check the manifest and resources the notification code uses: app_name as the
		// notification title and ic_launcher as its icon.
		assertEquals("com.velnora.yixiu.shengyu", activity.getPackageName());
		assertEquals("Yixiu Shengyu", activity.getString(R.string.app_name));
		assertNotNull(activity.getDrawable(R.drawable.ic_launcher));
		// The report body is Build.MODEL, so the expectation reads the same field rather than a
		// fixed string.
		assertEquals(Arrays.asList("Init", "onCreate", "Analytics [type=report, name=SdkBegin, body=" + Build.MODEL + "]",
				"onStart", "onResume"), plugin.calls);
		// The report travels over HTTP on another thread, so poll waits up to five seconds. The
		// query carries the config's platform key, the device id and the game key.
		assertEquals("/report?platform=local&deviceid=dev1&gameid=yxsy&name=SdkBegin&body=" + Build.MODEL, reports.poll(5, SECONDS));

		// A second launch runs DeviceHelper.init again, and its null guard must keep exactly one
		// ReportAnalytics in the plugin list.
		launch();
		int analytics = 0;
		for (InterfaceGameSdk registered : ReflectionHelpers.<List<InterfaceGameSdk>>getStaticField(GameSdkShell.class, "_allList"))
			analytics += registered instanceof ReportAnalytics ? 1 : 0;
		assertEquals(1, analytics);
	}

	@Test
	public void lifecycleReachesEveryPlugin() {
		Recorder first = new Recorder(false), second = new Recorder(true);
		GameSdkShell.addPlug(first);
		GameSdkShell.addPlug(second);
		ActivityController<GameActivity> game = launch();
		// Clearing after launch leaves only the calls made below.
		first.calls.clear();
		second.calls.clear();

		game.get().onActivityResult(5, 0, null);
		game.saveInstanceState(new Bundle());
		game.get().onBackPressed();
		game.pause().stop().restart().destroy();

		assertEquals(Arrays.asList("onActivityResult 5", "onSaveInstanceState", "onBackPressed", "onPause", "onStop",
				"onRestart", "onStart", "onDestroy"), first.calls);
		// second claims every request yet receives the same calls as first, so a claim stops
		// neither the lifecycle callbacks nor the activity result.
		assertEquals(first.calls, second.calls);
	}

	@Test
	public void configLookUps() {
		launch();
		assertEquals("Yixiu Shengyu", GameSdkShell.GetGameName());
		assertEquals("local", GameSdkShell.GetQdKey());
		assertEquals("dev1", GameSdkShell.GetStringConfig("DeviceId", ""));
		assertEquals("yxsy", GameSdkShell.GetStringConfig("GameKey", ""));
		// QD_Code1 holds 1001. QD_Code2 reads false despite the true default; it appears as
		// code2=0 in the login suffix, so it is present in the config.
		assertEquals(1001, GameSdkShell.GetIntConfig("QD_Code1", 0));
		assertFalse(GameSdkShell.GetBoolConfig("QD_Code2", true));
		assertEquals(1, GameSdkShell.GetPlatformType());
	}

	@Test
	public void postfixKeysWinAndRebuildTheLoginSuffix() {
		launch();
		// Once the postfix is set, the channel key reads its alternative value, while GameKey
		// keeps its plain value, so keys without a suffixed variant still answer.
		assertTrue(GameSdkShell.SetReadPostfixKeyFirst("_alt"));
		assertEquals("altchannel", GameSdkShell.GetQdKey());
		assertEquals("yxsy", GameSdkShell.GetStringConfig("GameKey", ""));
		// The dots in the class name become slashes in the native call, and a success (ret 0) gets
		// the suffix appended to its message. idle(0) is needed because the native call is queued
		// on the GL thread, which is the main looper here.
		GameSdkShell.onLoginResult("a.B", 0, "uid=1");
		idle(0);
		assertEquals("nativeOnLoginResult className=a/B ret=0 msg=uid=1&qdKey=altchannel&code1=1001&code2=0&gameKey=yxsy&deviceid=dev1",
				lastNative());

		// A null postfix is refused with false and leaves the earlier postfix in force.
		assertFalse(GameSdkShell.SetReadPostfixKeyFirst(null));
		assertEquals("altchannel", GameSdkShell.GetQdKey());
	}

	@Test
	public void loginPayAndShareReachTheNativeGame300msLater() {
		// The plugin is built from a slash-separated class name through the shell's reflective
		// factory.
		GameSdkShell.addPlug((InterfaceGameSdk) GameSdkShell._createFullNameObject("org/cynovia/gamesdk/ChannelSdkStandIn"));
		launch();
		int before = nativeLog().size();
		GameSdkShell.Login("uid=u1");
		// Login reaches the plugins 300 ms after the call: at 299 ms the native log is unchanged,
		// and one more millisecond releases it.
		idle(299);
		assertEquals(before, nativeLog().size());
		idle(1);
		assertEquals("nativeOnLoginResult className=org/cynovia/gamesdk/ChannelSdkStandIn ret=0 "
				+ "msg=uid=u1&qdKey=local&code1=1001&code2=0&gameKey=yxsy&deviceid=dev1", lastNative());

		GameSdkShell.Pay("productId=p1");
		idle(300);
		// ret=1 and msg=unpaid come from the plugin and reach native code unchanged.
		assertEquals("nativeOnPayResult className=org/cynovia/gamesdk/ChannelSdkStandIn ret=1 msg=unpaid", lastNative());
		GameSdkShell.Share("text=hi");
		idle(300);
		assertEquals("nativeOnShareResult className=org/cynovia/gamesdk/ChannelSdkStandIn ret=0 msg=shared", lastNative());
	}

	@Test
	public void logoutAndGameResultsReachTheNativeGame() {
		launch();
		GameSdkShell.onLogoutResult("a.b.C", 0, "bye");
		GameSdkShell.onGameResult("a.b.C", "levelEnd", "score=3");
		// Both results are queued for the GL thread, so they appear as the last two log lines only
		// after idle, in call order.
		idle(0);
		List<String> log = nativeLog();
		assertEquals(Arrays.asList("nativeOnLogoutResult className=a/b/C ret=0 msg=bye",
				"nativeOnGameResult className=a/b/C event=levelEnd params=score=3"), log.subList(log.size() - 2, log.size()));
	}

	@Test
	public void analyticsReportReachesTheServer() throws Exception {
		launch();
		// Drains the SdkBegin report sent at launch, so the next poll sees this test's request.
		reports.poll(5, SECONDS);
		GameSdkShell.Analytics("type=report&name=level up&body=3");
		idle(300);
		assertEquals("/report?platform=local&deviceid=dev1&gameid=yxsy&name=level%20up&body=3", reports.poll(5, SECONDS));
		// body is split at its first '=', so its value is "a=b 中". Each value is then
		// percent-encoded with spaces as %20: '%' becomes %25, '#' becomes %23, the inner '='
		// becomes %3D, and the last character becomes its UTF-8 bytes.
		GameSdkShell.Analytics("type=report&name=50% off #1&body=a=b 中");
		idle(300);
		assertEquals("/report?platform=local&deviceid=dev1&gameid=yxsy&name=50%25%20off%20%231&body=a%3Db%20%E4%B8%AD",
				reports.poll(5, SECONDS));
	}

	@Test
	public void notificationIsScheduledPostedInTheBackgroundRepeatedAndRemoved() {
		GameActivity activity = launch().get();
		long since = System.currentTimeMillis();
		// delayTime 60000 puts the first alarm a minute out, and cycleTime 3600000 spaces the
		// repeats an hour apart.
		GameSdkShell.CallSdk("AddNotification", "id=a&notifyId=7&msg=come back&delayTime=60000&times=2&cycleTime=3600000");
		idle(300);
		assertNextAlarmIn(activity, 60000, since);

		// The process is marked cached first, because notifications are posted only while the app
		// is not in the foreground; RulesTest covers the foreground case.
		toBackground(activity);
		since = System.currentTimeMillis();
		deliverNextAlarm(activity);
		Notification posted = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(7);
		assertEquals("Yixiu Shengyu", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("come back", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(GameActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
		// Delivery schedules the repeat cycleTime after the moment of delivery, measured against a
		// fresh since.
		assertNextAlarmIn(activity, 3600000, since);

		GameSdkShell.CallSdk("RemoveNotification", "id=a");
		idle(300);
		// Removing by id cancels the pending repeat, so no alarm remains.
		assertNull(shadowOf(activity.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
	}

	@Test
	public void otherCallsAreHandedToThePlugins() {
		Recorder plugin = new Recorder(true);
		GameSdkShell.addPlug(plugin);
		launch();
		plugin.calls.clear();
		final boolean[] ran = {false};

		GameSdkShell.CallSdk("OpenForum", "url=x");
		// CallUrl reaches the plugin at once and returns its claim. CallSdk with a name the shell
		// does not handle itself arrives only after the delay, which is why CallUrl is recorded
		// first.
		assertTrue(GameSdkShell.CallUrl("http://127.0.0.1/x"));
		// The runnable runs on the main looper after 100 ms, inside the 300 ms idle below.
		GameSdkShell.PostDelayRunnable(() -> ran[0] = true, 100);
		idle(300);
		assertEquals(Arrays.asList("CallUrl http://127.0.0.1/x", "CallSdk OpenForum url=x"), plugin.calls);
		assertTrue(ran[0]);
	}

	@Test
	public void softKeyboardShownOrHiddenReachesTheNativeGame() {
		GameActivity activity = launch().get();
		// The overridden layout reports a fixed 1080x1920 root and a visible frame that ends at
		// visibleBottom; the strip between the two is taken as the keyboard.
		final View root = new View(activity);
		root.layout(0, 0, 1080, 1920);
		final int[] visibleBottom = {1200};
		GameActivity.GameLayout layout = activity.new GameLayout(activity) {
			@Override
			public void getWindowVisibleDisplayFrame(Rect outRect) {
				outRect.set(0, 0, 1080, visibleBottom[0]);
			}

			@Override
			public View getRootView() {
				return root;
			}
		};

		// measure triggers the layout's check. A visible bottom of 1200 leaves 720 of 1920 px
		// covered, which is reported as shown, along with the covered rectangle.
		layout.measure(0, 0);
		idle(0);
		assertEquals("nativeOnInputShow left=0 top=1200 right=1080 bottom=1920", lastNative());
		assertTrue(activity.mbInputShow);

		// At 1440 the covered strip shrinks to 480 px, which the layout reports as hidden.
		visibleBottom[0] = 1440;
		layout.measure(0, 0);
		idle(0);
		assertEquals("nativeOnInputHide", lastNative());
		assertFalse(activity.mbInputShow);
	}
}
