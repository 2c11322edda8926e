package org.cynovia.gamesdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP GET whose response code and body are handed to a callback.
 */
public class HttpConnection {
	public interface CallbackListener {
		void callBack(int responseCode, String result);
	}

	private final String _url;
	private final CallbackListener _listener;

	private HttpConnection(String url, CallbackListener listener) {
		_url = url;
		_listener = listener;
	}

	public static HttpConnection create(String url, CallbackListener listener) {
		return new HttpConnection(url, listener);
	}

	/**
	 * When async, the request runs on a new thread and the callback is called there. A request
	 * that gets no response reaches the callback with code -1 and the error as result.
	 */
	public void exec(boolean async, final int timeoutMs) {
		Runnable request = new Runnable() {
			@Override
			public void run() {
				get(timeoutMs);
			}
		};
		if (async)
			new Thread(request).start();
		else
			request.run();
	}

	private void get(int timeoutMs) {
		int code = -1;
		String result;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(_url).openConnection();
			conn.setConnectTimeout(timeoutMs);
			conn.setReadTimeout(timeoutMs);
			code = conn.getResponseCode();
			InputStream in = code < HttpURLConnection.HTTP_BAD_REQUEST ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; in != null && (n = in.read(buffer)) > 0;)
				body.write(buffer, 0, n);
			result = body.toString("UTF-8");
			conn.disconnect();
		} catch (IOException e) {
			result = e.toString();
		}
		_listener.callBack(code, result);
	}
}
