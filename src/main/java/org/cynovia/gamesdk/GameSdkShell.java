/*
 * A static hub between the game's native code and a list of plugin SDKs. Plugins are registered
 * with addPlug; onCreate then captures the activity, builds the login suffix from Config, creates
 * the Handler and initializes each plugin, after which lifecycle calls are broadcast to every
 * plugin. Requests from the game (Login, Pay, Share, Analytics, CallSdk) are parsed and posted 300
 * ms later on that Handler, then offered to the plugins in registration order until one returns
 * true. Plugin outcomes go back to native code on the GL thread through the on*Result methods.
 */
package org.cynovia.gamesdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.cocos2dx.lib.Cocos2dxHelper;

public  class GameSdkShell{ 
	private static final String TAG = "GameSdkShell";
	
	protected static Activity _activity = null;
	private static String _loginSuccessAppend;
	/**
	 * Stays "nil" until SetDeviceId runs; InitQDInfo copies the value at the moment it is called,
	 * so a later id appears only after InitQDInfo runs again.
	 */
	private static String _deviceid = "nil";
	public static void SetDeviceId(String deviceid)
	{
		_deviceid = deviceid;
	}
	
	/**
	 * The order of addPlug calls decides which plugin is asked first; a plugin added after
	 * onCreate never receives Init or onCreate.
	 */
	private static List<InterfaceGameSdk> _allList = new ArrayList<InterfaceGameSdk>();
	/**
	 * Null until onCreate; Login, Pay, Share, Analytics, CallSdk and PostDelayRunnable all post to
	 * it and so cannot be used earlier.
	 */
	private static Handler _handler = null;
	
	public static void Init(){
	}
	
	public static void addPlug(InterfaceGameSdk gameSdk_){
		_allList.add(gameSdk_);
	}
	
	public static void InitQDInfo()
	{
		// Example: QD_Key "k", the other keys absent and no device id set give
		// "&qdKey=k&code1=&code2=&gameKey=&deviceid=nil".
		_loginSuccessAppend = "&qdKey=" + Config.instance().getString("QD_Key", "");
		_loginSuccessAppend = _loginSuccessAppend + "&code1=" + Config.instance().getString("QD_Code1", "");
		_loginSuccessAppend = _loginSuccessAppend + "&code2=" + Config.instance().getString("QD_Code2", "");
		_loginSuccessAppend = _loginSuccessAppend + "&gameKey=" + Config.instance().getString("GameKey", "");
		_loginSuccessAppend = _loginSuccessAppend + "&deviceid=" + _deviceid;
	}

	public static void onCreate(){
		Log.i(TAG,"onCreate begin");
		
		_activity = Cocos2dxHelper.getActivity();
		InitQDInfo();
		// A Handler binds to the looper of the calling thread, which is the activity's thread when
		// called from GameActivity.onCreate, so all posted requests run there.
		_handler = new Handler();
		for (InterfaceGameSdk elem : _allList){
			// The boolean returned by Init is not checked; onCreate runs for each plugin
			// regardless.
			elem.Init();
			elem.onCreate();
		}
		// Reports the device model as an SdkBegin analytics event to the first plugin that accepts
		// it.
		InternalAnalyticsOnUiThread("SdkBegin", Build.MODEL);
		
		Log.i(TAG,"onCreate end");
	}
	
	public static void onRestart(){
		Log.i(TAG, "onRestart begin");
		
		for (InterfaceGameSdk elem : _allList)
			elem.onRestart();
		
		Log.i(TAG, "onRestart end");
	}
	
	public static void onStart(){
		Log.i(TAG, "onStart begin");
		
		for (InterfaceGameSdk elem : _allList)
			elem.onStart();
		
		Log.i(TAG, "onStart end");
	}
	
	public static void onStop(){
		Log.i(TAG, "onStop begin");
		
		for (InterfaceGameSdk elem : _allList)
			elem.onStop();
		
		Log.i(TAG, "onStop end");
	}
	
	public static void onPause(){
		Log.i(TAG, "onPause begin");
		
		for (InterfaceGameSdk elem : _allList)
			elem.onPause();
		
		Log.i(TAG, "onPause end");
	}
	
	public static void onResume(){
		Log.i(TAG, "onResume begin");
		
		for (InterfaceGameSdk elem : _allList)
			elem.onResume();
		
		Log.i(TAG, "onResume end");
	}
	
	public static void onDestroy(){
		Log.i(TAG,"onDestroy begin");
		
		for (InterfaceGameSdk elem : _allList)
			elem.onDestroy();
		
		Log.i(TAG,"onDestroy end");
	}
	
	public static void onBackPressed(){
		Log.i(TAG, "onBackPressed begin");
		
		for (InterfaceGameSdk elem : _allList)
			elem.onBackPressed();
		
		Log.i(TAG, "onBackPressed end");
	}
	
	public static boolean onActivityResult(int requestCode, int resultCode, Intent data){
		Log.i(TAG, "onActivityResult" + requestCode);
		boolean result = false;
		// Unlike the request methods, every plugin sees the result even after one has claimed it;
		// the method returns true if any of them did.
		for (InterfaceGameSdk elem : _allList){
			if (elem.onActivityResult(requestCode, resultCode, data)){
				result = true;
			}
		}
		return result;
	}
	
	public static void onSaveInstanceState(Bundle outState){
		Log.i(TAG, "onSaveInstanceState");
		
		for (InterfaceGameSdk elem : _allList)
			elem.onSaveInstanceState(outState);
	}
	
	protected static Object _createFullNameObject(String classFullName){
		Object o = null;
		Log.i(TAG, "class name : ----" + classFullName + "----");
		Class<?> c = null;
		try{
			// Accepts names written with slashes, the same form the result callbacks send to
			// native code.
			String fullName = classFullName.replace('/', '.');
			c = Class.forName(fullName);
		}
		catch (ClassNotFoundException e){
			Log.e(TAG, "Class " + classFullName + " not found.");
			e.printStackTrace();
			return o;
		}
		try{
			o = c.getDeclaredConstructor().newInstance();
		}
		catch (Exception e){
			e.printStackTrace();
		}
		// Null when the class is missing or its no-argument constructor fails.
		return o;
	}
	
	public static int GetPlatformType()
	{
		return 1;
	}
	
	public static String GetQdKey()
	{
		return Config.instance().getString("QD_Key", "");
	}
	
	public static String GetGameName()
	{
		return Config.instance().getString("GameName", "");
	}
	
	public static String GetStringConfig(String key, String def)
	{
		// DeviceId is served from the value set by SetDeviceId rather than from the config file.
		if (key.equals("DeviceId"))
		{
			return _deviceid;
		}
		else
		{
			return Config.instance().getString(key, def);
		}
	}
	public static int GetIntConfig(String key, int def)
	{
		return Config.instance().getInt(key, def);
	}
	public static boolean GetBoolConfig(String key, boolean def)
	{
		int _def = def?1:0;
		int ret =  Config.instance().getInt(key, _def);
		// Example: a stored value of 2 gives true and 0 gives false; a missing key falls back to 1
		// or 0, taken from def.
		return ret==0?false:true;
	}
	
	public static boolean handleCallSdk(final String funname, final String params)
	{
		// Only AddNotification and RemoveNotification are handled here and return true; any other
		// name returns false, so CallSdk offers it to the plugins.
		if (funname.equals("AddNotification"))
		{
			List<NameValuePair> paramsList = HttpHelper.HttpParamsToLists(params);
			
			String id = HttpHelper.GetValueStringFromList(paramsList, "id", "");
			String notifyId = HttpHelper.GetValueStringFromList(paramsList, "notifyId", "");
			String msg = HttpHelper.GetValueStringFromList(paramsList, "msg", "");
			String delayTime = HttpHelper.GetValueStringFromList(paramsList, "delayTime", "");
			String times = HttpHelper.GetValueStringFromList(paramsList, "times", "");
			String cycleTime = HttpHelper.GetValueStringFromList(paramsList, "cycleTime", "");
			
			// notifyId, delayTime, times and cycleTime must all be present as decimal integers; a
			// missing one defaults to "" and Integer.parseInt throws.
			DeviceHelper.addNotification(id, Integer.parseInt(notifyId), msg, Integer.parseInt(delayTime), 
					Integer.parseInt(times), Integer.parseInt(cycleTime));
		}
		else if (funname.equals("RemoveNotification"))
		{
			List<NameValuePair> paramsList = HttpHelper.HttpParamsToLists(params);
			
			String id = HttpHelper.GetValueStringFromList(paramsList, "id", "");
			DeviceHelper.removeNotification(id);
		}
		else
		{
			// 不是我能处理的,给回去询问各个平台
			return false;
		}
		
		// is i can handle
		return true;
	}

	public static boolean CallUrl(String url)
	{
		for (InterfaceGameSdk elem : _allList)
		{
			// Runs synchronously and stops at the first plugin that accepts the URL.
			if (elem.CallUrl(url))
				return true;
		}
		return false;
	}
	public static String CallSdk(final String funname, final String params)
	{
		// The request runs 300 ms later on the Handler's thread, and local handling is tried
		// before any plugin.
		_handler.postDelayed(new Runnable(){
			@Override
			public void run(){
				Log.i(TAG,"CallSdk" + funname + params);
				if (GameSdkShell.handleCallSdk(funname, params))
				{
					// is i can handle
					return;
				}
				else
				{
					// give to plat handle
					for (InterfaceGameSdk elem : _allList)
					{
						if (elem.CallSdk(funname, params))
							return;
					}
					return;
				}
			}
		}, 300);
		// The empty string comes back at once, before the posted work runs, so any outcome can
		// only return through callbacks.
		return "";
	}
	
	public static void PostDelayRunnable(Runnable r, int delay)
	{
		_handler.postDelayed(r, delay);
	}
	
	public static void Login(final String info){
		_handler.postDelayed(new Runnable(){
			@Override
			public void run(){
				Log.i(TAG, "Login begin");
				List<NameValuePair> params = HttpHelper.HttpParamsToLists(info);
				for (InterfaceGameSdk elem : _allList)
				{
					if (elem.Login(params))	return;
				}
				// No plugin accepted the login, so a -1 failure is reported; getClass() here gives
				// the anonymous Runnable's class, not a plugin's.
				onLoginResult(getClass().getName(), -1, "no plug handle");
				Log.i(TAG, "Login end");
			}
		}, 300);
	}
	 
	public static void Pay(final String info){
		_handler.postDelayed(new Runnable(){
			@Override
			public void run(){
				Log.i(TAG, "Pay begin");
				List<NameValuePair> params = HttpHelper.HttpParamsToLists(info);
				for (InterfaceGameSdk elem : _allList)
				{
					if (elem.Pay(params))	return;
				}
				onPayResult(getClass().getName(), -1, "no plug handle");
				Log.i(TAG,"Pay end");
			}
		}, 300);
	}
	
	public static void InternalAnalyticsOnUiThread(String funname, String params)
	{
		// Runs synchronously on the caller's thread, unlike Analytics, and always tags the event
		// with type=report.
		List<NameValuePair> params_ = new ArrayList<NameValuePair>();
		params_.add(new BasicNameValuePair("type", "report"));
		params_.add(new BasicNameValuePair("name", funname));
		params_.add(new BasicNameValuePair("body", params));
		for (InterfaceGameSdk elem : _allList)
		{
			if (elem.Analytics(params_))
			{
				// one plat handle
				return;
			}
		}
	}
	 
	 public static void Analytics(final String info){
		_handler.postDelayed(new Runnable(){
			@Override
			public void run(){
				Log.i(TAG,"Analytics begin");
				List<NameValuePair> params = HttpHelper.HttpParamsToLists(info);
				for (InterfaceGameSdk elem : _allList)
				{
					if (elem.Analytics(params))
					{
						// one plat handle
						return;
					}
				}
				// Second pass: if no plugin took the raw parameters, type=report is appended and
				// the plugins are asked again.
				params.add(new BasicNameValuePair("type", "report"));
				for (InterfaceGameSdk elem : _allList)
				{
					if (elem.Analytics(params))
					{
						// one plat handle
						return;
					}
				}
				Log.i(TAG,"Analytics end");
			}
		}, 300);
	}
	 
	 public static void Share(final String info){
		 _handler.postDelayed(new Runnable(){
			@Override
			public void run(){
				Log.i(TAG,"Share begin");
				List<NameValuePair> params = HttpHelper.HttpParamsToLists(info);
				for (InterfaceGameSdk elem : _allList)
				{
					if (elem.Share(params))	return;
				}
				onShareResult(getClass().getName(), -1, "no plug handle");
				Log.i(TAG,"Share end");
			}
		}, 300);
	}
	
	 public static boolean SetReadPostfixKeyFirst(String sdk)
	 {
		// Config.setReadPostfixKeyFirst returns false only for a null name; on success the login
		// suffix is rebuilt so it reflects the postfixed keys.
		boolean ret = Config.instance().setReadPostfixKeyFirst(sdk);
		if (ret)
		{
			Log.i(TAG, "==================ReloadSdkConfig Success:" + sdk);
			InitQDInfo();
		}
		return ret;
	 }
	
	public static void onLoginResult(final String className, final int ret, final String msg){
		// The suffix is read now, on the caller's thread, so a later InitQDInfo cannot change a
		// result that is already posted.
		final String successAppend = _loginSuccessAppend;
		Cocos2dxHelper.runOnGLThread(new Runnable(){
			@Override
			public void run(){
				// Dots become slashes, e.g. org.cynovia.gamesdk.GameSdkShell becomes
				// org/cynovia/gamesdk/GameSdkShell.
				String name = className.replace('.', '/');
				String msg_ = msg;
				// Only a ret of 0 gets the suffix appended; any other ret passes msg through
				// unchanged.
				if (ret == 0)
				{
					msg_ = msg + successAppend;
				}
				nativeOnLoginResult(name, ret, msg_);
			}
		});
	}
	
	public static void onLogoutResult(final String className, final int ret, final String msg){
		Cocos2dxHelper.runOnGLThread(new Runnable(){
			@Override
			public void run(){
				String name = className.replace('.', '/');
				nativeOnLogoutResult(name, ret, msg);
			}
		});
	}
	
	public static void onPayResult(final String className, final int ret, final String msg){
		Cocos2dxHelper.runOnGLThread(new Runnable(){
			@Override
			public void run(){
				String name = className.replace('.', '/');
				nativeOnPayResult(name, ret, msg);
			}
		});
	}
	
	public static void onShareResult(final String className, final int ret, final String msg){
		Cocos2dxHelper.runOnGLThread(new Runnable(){
			@Override
			public void run(){
				String name = className.replace('.', '/');
				nativeOnShareResult(name, ret, msg);
			}
		});
	}
	
	public static void onGameResult(final String className, final String event, final String params){
		Cocos2dxHelper.runOnGLThread(new Runnable(){
			@Override
			public void run(){
				String name = className.replace('.', '/');
				nativeOnGameResult(name, event, params);
			}
		});
	}
	
	/**
	 * These are implemented in native code, and each is called only from a Runnable run on the GL
	 * thread.
	 */
	private static native void nativeOnLoginResult(String className, int ret, String msg);
	private static native void nativeOnLogoutResult(String className, int ret, String msg);
	private static native void nativeOnPayResult(String className, int ret, String msg);
	private static native void nativeOnShareResult(String className, int ret, String msg);
	private static native void nativeOnGameResult(String className, String event, String params);
}
