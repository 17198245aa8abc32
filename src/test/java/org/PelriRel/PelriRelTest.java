/*
 * Sets up another app's service for PelriRel_manager.ACTION, which answers the request's int plus
 * an offset, then its id. The first test checks that the game adopts that id as its OpenUDID and
 * serves it back from its own PelriRel_service. The second checks that an answer carrying a
 * different int is ignored, and that a new 16-character id is made and stored instead.
 */
package org.PelriRel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import com.dradavex.hydra.HydraGame;
import com.dradavex.hydra.HydraTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PelriRelTest extends HydraTestCase {
	private static final String OTHER_ID = "0123456789abcdef";
	/**
	 * The package manager finds this component through both its service entry and its ACTION
	 * intent filter.
	 */
	private static final ComponentName OTHER = new ComponentName("com.example.other", "org.PelriRel.PelriRel_service");

	/** Another app's service, answering the request's int plus offset, then its id */
	private static IBinder otherApp(final int offset) {
		return new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
				// With offset 0 the int echoes the request; offset 1 gives, say, 4712 for 4711, so
				// the answer no longer matches.
				reply.writeInt(data.readInt() + offset);
				reply.writeString(OTHER_ID);
				return true;
			}
		};
	}

	/** Another app on the device already holds an OpenUDID and serves it */
	@Override
	public void startGame() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(OTHER);
		shadowOf(app.getPackageManager()).addIntentFilterForService(OTHER, new IntentFilter(PelriRel_manager.ACTION));
		// Registered before super.startGame, so the other app is already reachable when the game
		// starts.
		shadowOf(app).setComponentNameAndServiceForBindService(OTHER, otherApp(0));
		super.startGame();
	}

	@Test
	public void theIdHeldByAnotherAppIsKeptAndServed() throws Exception {
		idle();
		assertEquals(OTHER_ID, HydraGame.GetInstance().getOpenUDID());

		// The game's own service is called as another app would call it: 4711 comes back
		// unchanged, followed by the adopted id.
		IBinder binder = Robolectric.setupService(PelriRel_service.class).onBind(new Intent(PelriRel_manager.ACTION));
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		data.writeInt(4711);
		binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
		assertEquals(4711, reply.readInt());
		assertEquals(OTHER_ID, reply.readString());
	}

	@Test
	public void anAnswerToAnotherRequestIsIgnored() {
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = app.getSharedPreferences(PelriRel_manager.PREFS_NAME, 0);
		// The stored preferences are cleared so that sync looks for an id again, rather than
		// reusing the one kept from start.
		prefs.edit().clear().commit();
		// This replaces the earlier binding with one whose answers are off by one.
		shadowOf(app).setComponentNameAndServiceForBindService(OTHER, otherApp(1));
		PelriRel_manager.sync(app);
		idle();
		String id = PelriRel_manager.getOpenUDID();
		assertNotEquals(OTHER_ID, id);
		assertEquals(16, id.length());
		// The generated id is saved under PREF_KEY.
		assertEquals(id, prefs.getString(PelriRel_manager.PREF_KEY, null));
	}
}
