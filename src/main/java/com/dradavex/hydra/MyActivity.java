/*
 * Builds the GL surface and the engine, social, controller, ad and store objects in onCreate, then
 * relays each lifecycle step, activity result and input event to them. Order matters in places:
 * BBBAds.init comes before BBBChartboost.onCreate, and the store is built before any callback
 * reaches HydraStore.getInstance(). On pause every part stops before the surface and the
 * superclass, the reverse of onResume. Keys go first to controllers, then to closing an ad with
 * back, then to the game.
 */
package com.dradavex.hydra;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dradavex.ads.BBBAds;
import com.dradavex.ads.BBBChartboost;
import com.dradavex.hydra.controllers.HydraControllerListener;
import com.dradavex.hydrastore.HydraStore;
import com.dradavex.store.StoreManager;

import java.io.File;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's activity: loads the engine library, shows the GL surface, creates the Hydra classes
 * and forwards to them the lifecycle, activity results and input they ask of their host.
 */
public class MyActivity extends Activity {
	private static final String APP_TAG = "Hydra";
	
	static {
		// Runs once when the class is first loaded, so the library's native methods are bound
		// before onCreate creates any engine object.
		System.loadLibrary("hydra");
	}
	
	protected GLSurfaceView mSurface;
	protected HydraGame mGame;
	protected HydraSocial mSocial;
	/** The back key's press now under way closed an ad */
	private boolean mBackClosedAd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mSurface = new GLSurfaceView(this);
		// The callbacks draw nothing, but setRenderer is still needed: it starts the surface's GL
		// thread, which mSurface.onResume and onPause later drive.
		mSurface.setRenderer(new GLSurfaceView.Renderer() {
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			}
			public void onSurfaceChanged(GL10 gl, int width, int height) {
			}
			public void onDrawFrame(GL10 gl) {
			}
		});
		setContentView(mSurface);
		
		HydraConfig config = new HydraConfig();
		config.context = this;
		config.activity = this;
		config.surface = mSurface;
		config.APP_TAG = APP_TAG;
		config.audioMaxSounds = 4;
		config.audioCachedSounds = 8;
		config.audioSampleRate = 44100;
		config.audioStereo = true;
		config.audioAssetLocation = getExpansionFile();
		mGame = new HydraGame(config);
		// init runs as a queued event rather than here on the UI thread; the ad code uses the same
		// queueEvent route to reach native code on the GL thread.
		mGame.queueEvent(new Runnable() {
			public void run() {
				mGame.init();
			}
		});
		
		HydraSocialConfig socialConfig = new HydraSocialConfig();
		socialConfig.context = this;
		socialConfig.surface = mSurface;
		socialConfig.APP_TAG = APP_TAG;
		mSocial = new HydraSocial(socialConfig);
		mSocial.setActivity(this);
		mSocial.init();
		
		HydraControllerListener.init(this);
		
		BBBAds.init(this);
		BBBChartboost.onCreate();
		
		// The constructor stores itself as HydraStore's instance, so no field is kept; onDestroy
		// and onActivityResult reach it through getInstance().
		new HydraStore(new StoreManager(this, this));
	}
	
	/** The main expansion file, main.<versionCode>.<package>.obb, when it exists */
	protected String getExpansionFile() {
		// Example: versionCode 12 gives main.12.<package>.obb in getObbDir(). A missing file and a
		// failed package lookup both give null.
		try {
			int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			File obb = new File(getObbDir(), "main." + versionCode + "." + getPackageName() + ".obb");
			return obb.exists() ? obb.getAbsolutePath() : null;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(APP_TAG, "Unable to find this package", e);
			return null;
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		mSocial.onStart();
		BBBChartboost.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mSurface.onResume();
		mGame.onResume();
		mGame.mSoundMan.resume();
		mSocial.onResume();
		HydraControllerListener.onResume();
		BBBChartboost.onResume();
	}
	
	@Override
	protected void onPause() {
		mGame.onPause();
		mGame.mSoundMan.pause();
		mSocial.onPause();
		HydraControllerListener.onPause();
		BBBChartboost.onPause();
		mSurface.onPause();
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		BBBChartboost.onStop();
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		HydraStore.getInstance().destroy();
		BBBChartboost.onDestroy();
		HydraControllerListener.onDestroy();
		mSocial.onDestroy();
		mGame.quitSound();
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result reaches the store first, whatever its request code.
		HydraStore.getInstance().handleActivityResult(requestCode, resultCode, data);
		// Results that neither Google Play nor Cloudzilla take belong to the Facebook session.
		if (!mSocial.onActivityResult(requestCode, resultCode, data) && mSocial.getFacebookSession() != null) {
			mSocial.authorizeCallback(requestCode, resultCode, data);
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (HydraControllerListener.dispatchKeyEvent(event)) {
			return true;
		}
		// Back first closes an ad that is showing; the whole press that does stays from the game.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Only the first down event of a press asks the ad; repeats and the up event reuse the
			// stored answer. Example: if back is pressed while an ad shows, the first down returns
			// true, so the repeats and the up are all consumed here.
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
				mBackClosedAd = BBBChartboost.onBackPressed();
			}
			if (mBackClosedAd) {
				return true;
			}
		}
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			mGame.keyDown(event.getKeyCode());
		} else if (event.getAction() == KeyEvent.ACTION_UP) {
			mGame.keyUp(event.getKeyCode());
		}
		// Every key event that reaches here is reported handled, including actions other than down
		// and up, which the game never sees.
		return true;
	}
	
	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event) {
		// Controllers only observe motion events; the event always goes on to the default
		// dispatch.
		HydraControllerListener.dispatchGenericMotionEvent(event);
		return super.dispatchGenericMotionEvent(event);
	}
}
