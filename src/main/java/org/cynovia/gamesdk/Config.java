/*
 * Lazily creates one shared config, loaded from the raw resource named config, and lets callers
 * set its key postfix.
 */
package org.cynovia.gamesdk;

import android.content.Context;

import org.cocos2dx.lib.Cocos2dxHelper;

public class Config extends BaseConfig {
	
	private static Config _config = null;
	
	public static Config instance() {
		if(_config == null) {
			final Context context = Cocos2dxHelper.getActivity().getApplication();
			_config = new Config();
			_config.load(context, "config", "raw");
		}
		return _config;
	}
	
	public boolean setReadPostfixKeyFirst(String postfix)
	{
		boolean ret = true;
		if(postfix == null)
		{
			ret = false;
		}
		else
		{
			// This sets the postfix on the shared instance, so instance() must have run first.
			_config.setKeyPostfix(postfix);
		}
		return ret;
	}
}
