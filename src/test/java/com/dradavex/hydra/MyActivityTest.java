/*
 * Checks that MyActivity's game and social fields are the singletons, and that both reach their
 * engine init.
 */
package com.dradavex.hydra;

import static org.junit.Assert.assertSame;

import org.junit.Test;

public class MyActivityTest extends HydraTestCase {
	@Test
	public void startsTheGameAndTheSocialLayer() {
		assertSame(activity.mGame, HydraGame.GetInstance());
		assertSame(activity.mSocial, HydraSocial.getInstance());
		awaitEngine("HydraGame.init()");
		awaitEngine("HydraSocial.init()");
	}
}
