/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxActivity (the engine is not rebuilt here). It keeps
 * only what GameActivity calls or overrides: it registers itself with Cocos2dxHelper, loads the
 * game's native library (here the native-game stand-in, libgame) and sets up the layout holding
 * the GL view.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Cocos2dxHelper.init(this);
		System.loadLibrary("game");
		FrameLayout layout = onCreateLayout();
		layout.addView(onCreateView());
		setContentView(layout);
	}

	public FrameLayout onCreateLayout() {
		return new FrameLayout(this);
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}
}
