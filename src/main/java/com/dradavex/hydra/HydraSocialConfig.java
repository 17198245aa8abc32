package com.dradavex.hydra;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * What the host activity hands HydraSocial: its context, GL surface and log tag.
 */
public class HydraSocialConfig {
	public Context context;
	public GLSurfaceView surface;
	public String APP_TAG;
}
