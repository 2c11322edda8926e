/*
 * Sends analytics "report" events as HTTP GET-style URLs. The constructor stores the device id,
 * and onCreate builds a fixed query prefix from Config values. Analytics then appends URL-encoded
 * name and body and sends the request through HttpConnection, logging any non-200 response code.
 * All state is static, so it is shared by every instance. onCreate must run after the constructor
 * and before Analytics, or the prefix is stale or null.
 */
package org.cynovia.gamesdk;

import android.net.Uri;
import android.util.Log;

import java.net.HttpURLConnection;
import java.util.List;

import org.apache.http.NameValuePair;

public class ReportAnalytics extends InterfaceGameSdk {

	private static String _AnalyticsUrl;
	private static String _GameKey;
	private static String _PlatformKey;
	private static String _DeviceId;
	private static String _urlHeader;
	private static boolean _ShouldEnd;
	private static List<String> _NameBodyList;
	private static List<String> _ReportList;

	public ReportAnalytics(String deviceId)
	{
		_DeviceId = deviceId;
		_ShouldEnd = false;
	}

	public void onCreate(){

		_AnalyticsUrl = Config.instance().getString("AnalyticsUrl", "");
		_GameKey = Config.instance().getString("GameKey", "jsxz");
		_PlatformKey = Config.instance().getString("QD_Key", "");
		// Only spaces are escaped in these keys, while name and body get full Uri.encode. The
		// device id is appended unescaped.
		_GameKey = _GameKey.replaceAll(" ", "%20");
		_PlatformKey = _PlatformKey.replaceAll(" ", "%20");

		_urlHeader = _AnalyticsUrl;
		// With platform "qd 1", device D and the default game key, the prefix becomes
		// U?platform=qd%201&deviceid=D&gameid=jsxz.
		_urlHeader += "?platform=" + _PlatformKey;
		_urlHeader += "&deviceid=" + _DeviceId;
		_urlHeader += "&gameid=" + _GameKey;
	}

	public void onRestart() { }
	public void onStart() { }
	public void onPause() { }
	public void onResume() { }
	public void onStop() { }
	public void onDestroy() { }
	
	
	public boolean Init()
	{	
		return true;
	}

	public boolean Login(List<NameValuePair> params) {

		return false;
	}

    public boolean Pay(List<NameValuePair> params)
    {
    	return false;
    }

    public boolean Analytics(List<NameValuePair> params)
    {
		boolean bSucc = true;

    	String type = HttpHelper.GetValueStringFromList(params, "type", "");
		
		// This is an exact, case-sensitive match. Any other type sends nothing and returns false.
		if(type.compareTo("report") == 0) {
			// Missing name or body fall back to the literal strings "name" and "body".
			String name = HttpHelper.GetValueStringFromList(params, "name", "name");
			String body = HttpHelper.GetValueStringFromList(params, "body", "body");
			name = Uri.encode(name);
			body = Uri.encode(body);

			String namebodyString = "&name=" + name + "&body=" + body;

			String url = _urlHeader;
			url += namebodyString;
			HttpConnection.create(url, new HttpConnection.CallbackListener() {  
                  
                public void callBack(int responseCode, String result) {  
                	if (responseCode != HttpURLConnection.HTTP_OK) {
						Log.i("ReportAnalytics", "error:" + responseCode);
					}
                }  
            }).exec(true,  5000);  

		}
		else {
			bSucc = false;
		}
    	// True means a report URL was built and handed to HttpConnection. The HTTP result does not
    	// affect the return value.
    	return bSucc;
    }
    
    public boolean Share(List<NameValuePair> params)
    {
    	return false;
    }
}
