package com.dradavex.hydra;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * What the host activity hands HydraGame: its context, activity, GL surface, log tag and the
 * audio settings that SoundMan is built with.
 */
public class HydraConfig {
	public Context context;
	public Activity activity;
	public GLSurfaceView surface;
	public String APP_TAG;
	
	public int audioMaxSounds;
	public int audioCachedSounds;
	public int audioSampleRate;
	public boolean audioStereo;
	/** Path of the expansion zip that holds the audio assets, or null for the app's own assets */
	public String audioAssetLocation;
}
