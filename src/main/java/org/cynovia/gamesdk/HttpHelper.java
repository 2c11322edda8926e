package org.cynovia.gamesdk;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Reads "k1=v1&k2=v2" parameter strings as name-value lists, values taken as given.
 */
public class HttpHelper {
	/**
	 * The pairs keep their order, and the list can be added to. A part with no '=' is a name with
	 * an empty value.
	 */
	public static List<NameValuePair> HttpParamsToLists(String params) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for (String part : params.split("&")) {
			if (part.length() == 0)
				continue;
			int eq = part.indexOf('=');
			if (eq < 0)
				list.add(new BasicNameValuePair(part, ""));
			else
				list.add(new BasicNameValuePair(part.substring(0, eq), part.substring(eq + 1)));
		}
		return list;
	}

	/**
	 * The value of the first pair with that name, or def when there is none.
	 */
	public static String GetValueStringFromList(List<NameValuePair> list, String name, String def) {
		for (NameValuePair pair : list) {
			if (pair.getName().equals(name))
				return pair.getValue();
		}
		return def;
	}
}
