/*
 * Base class that each plugin extends: lifecycle hooks are either abstract or empty, and each
 * request method returns true when the plugin handled the request.
 */
package org.cynovia.gamesdk;

import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import org.apache.http.NameValuePair;

public abstract class InterfaceGameSdk {
	public abstract boolean Init();
	public abstract void onCreate();
	
	public void onRestart()
	{
		
	}
	
	public abstract void onStart();
	public abstract void onStop();
	public abstract void onPause();
	public abstract void onResume();
	public abstract void onDestroy();
	
	public void onBackPressed() {}
	public void onSaveInstanceState(Bundle outState)
	{
		
	}
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// true if handled; the activity then skips its default handling
		return false;
	}
	
	/**
	 * GameSdkShell stops at the first plugin that returns true; if all return false, it reports a
	 * -1 result itself.
	 */
	abstract public boolean Login(List<NameValuePair> param);
	abstract public boolean Pay(List<NameValuePair> param);
	public boolean Share(List<NameValuePair> param){return false;}
	/**
	 * These defaults return false, so a plugin that does not handle a request passes it on to the
	 * next one.
	 */
	public boolean Analytics(List<NameValuePair> param){return false;}
	public boolean CallSdk(final String funname, final String params){return false;}
	public boolean CallUrl(final String params){return false;}
}
