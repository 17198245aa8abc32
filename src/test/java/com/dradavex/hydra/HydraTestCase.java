package com.dradavex.hydra;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts MyActivity as the program does, and reads what reached the engine stand-in, whose
 * natives log "Class.method(args)" under the tag HydraEngine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HydraTestCase {
	protected ActivityController<MyActivity> controller;
	protected MyActivity activity;
	
	@Before
	public void startGame() {
		ShadowLog.clear();
		controller = Robolectric.buildActivity(MyActivity.class).setup();
		activity = controller.get();
	}
	
	@After
	public void stopGame() {
		if (!activity.isDestroyed()) {
			controller.pause().stop().destroy();
		}
	}
	
	/** The lines the engine stand-in logged so far */
	public static List<String> engineLines() {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HydraEngine")) {
			lines.add(item.msg);
		}
		return lines;
	}
	
	/** Runs the main looper until the engine has logged the line, for up to five seconds */
	public static void awaitEngine(String line) {
		long end = System.currentTimeMillis() + 5000;
		while (!engineLines().contains(line)) {
			if (System.currentTimeMillis() > end) {
				fail("The engine never got " + line + "; it got " + engineLines());
			}
			idle();
		}
	}
	
	/** Runs what is due on the main looper, then gives other threads a moment */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
