/*
 * Hosts the Cocos2d-x game and forwards each Android lifecycle event to GameSdkShell, which fans
 * it out to the registered plugins. onCreate keeps the screen on, lets the engine build its view,
 * then starts DeviceHelper and the shell. A custom root layout checks the visible window height on
 * every measure pass and reports the soft keyboard being shown or hidden to native code on the GL
 * thread.
 */
package org.cynovia.gamesdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.FrameLayout;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;

public class GameActivity extends Cocos2dxActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState){
		Log.d("cocos2dx","GameActivity onCreate");
		onBeforeInit();
		super.onCreate(savedInstanceState);
		// GameSdkShell.onCreate reads the activity through Cocos2dxHelper, so this runs only after
		// super.onCreate has set up the engine.
		onAfterInit();
	}
	
	private void onBeforeInit()
	{
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	private void onAfterInit()
	{
		DeviceHelper.init();
		GameSdkShell.onCreate();
	}
	
	@Override
	protected void onRestart()
	{
		Log.d("cocos2dx","GameActivity onRestart");
		super.onRestart();
		GameSdkShell.onRestart();
	}
	
	@Override
	protected void onStart()
	{
		Log.d("cocos2dx","GameActivity onStart");
		super.onStart();
		GameSdkShell.onStart();
	}
	
	@Override
	protected void onStop()
	{
		Log.d("cocos2dx","GameActivity onStop");
		// Teardown callbacks reach the plugins before super runs, the mirror image of the start-up
		// callbacks, which run after it.
		GameSdkShell.onStop();
		super.onStop();
	}
	
	@Override
    protected void onResume() {
		Log.d("cocos2dx", "GameActivity onResume");
		super.onResume();
		DeviceHelper.onResume();
		GameSdkShell.onResume();
    }
	
	@Override
	protected void onPause()
	{
		Log.d("cocos2dx","GameActivity onPause");
		DeviceHelper.onPause();
		GameSdkShell.onPause();
		
		super.onPause();
	}
	
	@Override
	protected void onDestroy()
	{
		Log.d("cocos2dx","GameActivity onDestroy");
		GameSdkShell.onDestroy();
		
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		Log.d("cocos2dx", "GameActivity onBackPressed");
		GameSdkShell.onBackPressed();
		super.onBackPressed();
	}
	
	@Override
	public Cocos2dxGLSurfaceView onCreateView(){
		Log.i("GameActivity", "onCreateView");
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// Requests RGB565 color with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);	
		return glSurfaceView;
	}
		
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		// The default handling runs only when no plugin claims the result.
		if (!GameSdkShell.onActivityResult(requestCode, resultCode, data))
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		GameSdkShell.onSaveInstanceState(outState);
	}
	
	public class GameLayout extends FrameLayout{

		public GameLayout(Context context){
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
			// the soft keyboard counts as shown when it hides more than a quarter of the root height
			Rect r = new Rect();
			getWindowVisibleDisplayFrame(r);
			int hTotal = getRootView().getHeight();
			int hNow = r.bottom - r.top;
			// Example: a root height of 1920 and a visible frame from 0 to 1100 leave 820 hidden,
			// which is above 480, so the keyboard rect spans y 1100 to 1920.
			if (hTotal - hNow > hTotal / 4){
				Rect inputRect = new Rect();
				inputRect.set(r.left, r.bottom, r.right, hTotal);
				notifyInputShow(inputRect);
			}
			else{
				// This fires on every measure pass, so native code may receive repeated show or
				// hide calls for the same state.
				notifyInputHide();
			}
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
	
	@Override
	public FrameLayout onCreateLayout(){
		return new GameLayout(this);
	}
	
	protected boolean mbInputShow;
	
	public void notifyInputShow(final Rect r){
		// Posting to the GL thread keeps both the flag write and the native call on the engine's
		// rendering thread.
		Cocos2dxHelper.runOnGLThread(new Runnable(){
			@Override
			public void run(){
				mbInputShow = true;
				DeviceHelper.nativeOnInputShow(r.left, r.top, r.right, r.bottom);
			}
		});
	}
		
	public void notifyInputHide(){
		Cocos2dxHelper.runOnGLThread(new Runnable(){
			@Override
			public void run(){
				mbInputShow = false;
				DeviceHelper.nativeOnInputHide();
			}
		});
	}
}
