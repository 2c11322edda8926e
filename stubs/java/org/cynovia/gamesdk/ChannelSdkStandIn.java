/*
 * Stand-in for a store channel's SDK plugin (its sign-in, billing and share services are not
 * rebuilt here). Login succeeds with the request's uid, or fails with -1 when it has none; Pay
 * always answers unpaid; Share succeeds. Everything else is declined, so that ReportAnalytics
 * still gets the analytics.
 */
package org.cynovia.gamesdk;

import java.util.List;

import org.apache.http.NameValuePair;

public class ChannelSdkStandIn extends InterfaceGameSdk {
	public boolean Init() { return true; }
	public void onCreate() { }
	public void onStart() { }
	public void onStop() { }
	public void onPause() { }
	public void onResume() { }
	public void onDestroy() { }

	public boolean Login(List<NameValuePair> param) {
		String uid = HttpHelper.GetValueStringFromList(param, "uid", "");
		if (uid.length() == 0)
			GameSdkShell.onLoginResult(getClass().getName(), -1, "no uid");
		else
			GameSdkShell.onLoginResult(getClass().getName(), 0, "uid=" + uid);
		return true;
	}

	public boolean Pay(List<NameValuePair> param) {
		GameSdkShell.onPayResult(getClass().getName(), 1, "unpaid");
		return true;
	}

	public boolean Share(List<NameValuePair> param) {
		GameSdkShell.onShareResult(getClass().getName(), 0, "shared");
		return true;
	}
}
