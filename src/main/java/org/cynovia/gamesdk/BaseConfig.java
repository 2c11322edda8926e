/*
 * Loads key/value settings from the meta-data elements of an XML resource into a map, and looks
 * keys up with an optional suffix. load clears the map, resolves the resource by name and type in
 * the app's package, and parses it through loadImp. getString and getInt then read from that map,
 * trying key plus postfix before the bare key once setKeyPostfix has set a suffix.
 */
package org.cynovia.gamesdk;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BaseConfig {
	private Map<String, String> values=new HashMap<String, String>();
	
	public String postfix = "";
	
	/**
	 * Example: with postfix "_x" and entries a="1" and a_x="2", getString("a", d) returns "2";
	 * with only a="1" it returns "1"; with neither, d.
	 */
	public String getString(String key, String def) {
		if (postfix != "")
		{
			String keyAndPostfix = key + postfix;
			if (values.containsKey(keyAndPostfix))
				return values.get(keyAndPostfix);
		}
		return (values.containsKey(key)) ? values.get(key) : def;
	}
	
	public int getInt(String key, int def) {
		// 提前判断后缀,没有的话,直接用无后缀的key
		String v = getString(key, String.valueOf(def));
		// A stored value that is not a decimal integer makes Integer.parseInt throw
		// NumberFormatException; the default applies only when the key is absent.
		return Integer.parseInt(v);
	}
	
	public boolean load(Context context, String config_xml_file, String path) {
		// Clearing first means a failed lookup leaves the config empty rather than holding values
		// from an earlier load.
		values.clear();
		int id = context.getResources().getIdentifier(config_xml_file, path, context.getPackageName());
		// getIdentifier returns 0 when no resource matches, so false tells the caller that nothing
		// was loaded.
		if(id > 0) {
			loadImp(context, id);
			return true;
		}
		return false;
	}
	
	public void setKeyPostfix(String postfix)
	{
		this.postfix = postfix;
	}
	
	protected void loadImp(Context context, int config_xml_id) {
		Document doc = null;
		try (InputStream in = context.getResources().openRawResource(config_xml_id)) {
			DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			doc = docBuilder.parse(in);
		}
		catch(Exception e){
			Log.e("Config", e.toString());
			e.printStackTrace();
		}
		final NodeList nodes = doc.getDocumentElement().getElementsByTagName("meta-data");
		for(int i=0; i<nodes.getLength(); i++) {
			Element node = (Element)nodes.item(i);
			// A duplicate name overwrites the earlier entry, and a missing attribute is stored as
			// the empty string.
			values.put(node.getAttribute("name"), node.getAttribute("value"));
		}
	}
}
