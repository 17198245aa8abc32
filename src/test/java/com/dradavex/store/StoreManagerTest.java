/*
 * Tests the store against InAppBillingService in this process, whose binder is registered before
 * each game start. One test checks that no purchase starts until a payload is set, and that a
 * cancelled purchase screen result reaches the engine as onPurchaseCancelled. The other binds null
 * instead and checks that the not-supported dialog is shown once over two starts, and that a later
 * purchase shows a failure dialog rather than starting a purchase.
 */
package com.dradavex.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.android.vending.billing.InAppBillingService;
import com.android.vending.billing.PurchaseScreen;
import com.dradavex.hydra.HydraTestCase;
import com.dradavex.hydra.MyActivity;
import com.dradavex.hydrastore.HydraStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The store with the unpaid billing stand-in, and with no billing service at all */
public class StoreManagerTest extends HydraTestCase {
	/** What the host's bind for the billing service reaches */
	public static void bindBilling(IBinder binder) {
		// The intent has the bind action and the com.android.vending package; Robolectric hands
		// the given binder to a bindService call with an equal intent.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", InAppBillingService.class.getName()), binder);
	}
	
	@Override
	public void startGame() {
		// The binder has to be registered before super.startGame, so that it is in place when the
		// game starts.
		bindBilling(Robolectric.setupService(InAppBillingService.class).onBind(new Intent()));
		super.startGame();
	}
	
	@Test
	public void unpaidPurchaseEndsCancelled() {
		idle();
		HydraStore store = HydraStore.getInstance();
		store.requestPurchase("gems");
		// With no payload set, the request starts no purchase intent at all.
		assertNull(shadowOf(activity).getLastIntentSenderRequest());
		
		store.setPayload("player1");
		store.requestPurchase("gems");
		IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
		// Robolectric does not launch activities, so the test builds PurchaseScreen from the
		// intent that was started, then passes its result back by hand, under the store's request
		// code.
		Activity shown = Robolectric.buildActivity(PurchaseScreen.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		shadowOf(activity).callOnActivityResult(request.requestCode, shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
		awaitEngine("HydraStore.onPurchaseCancelled(gems)");
	}
	
	@Test
	public void billingNotSupportedShowsItsDialogOnce() {
		// Stub.asInterface gives null for a null binder, so the store gets no billing service.
		bindBilling(null);
		// Two fresh starts in a row, so the single dialog counted below shows the message is not
		// repeated on each start.
		for (int start = 0; start < 2; start++) {
			controller.pause().stop().destroy();
			controller = Robolectric.buildActivity(MyActivity.class).setup();
			activity = controller.get();
			idle();
		}
		// getShownDialogs counts dialogs across both starts.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.billing_not_supported_title), shadowOf(dialog).getTitle());
		assertEquals(activity.getString(R.string.billing_not_supported_message), shadowOf(dialog).getMessage());
		assertEquals(activity.getString(R.string.billing_button_ok), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		
		// Without billing a purchase can't start: the player is told
		HydraStore.getInstance().setPayload("player1");
		HydraStore.getInstance().requestPurchase("gems");
		idle();
		assertEquals(activity.getString(R.string.purchase_failed_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// The failure dialog replaces the purchase screen: no intent sender was requested.
		assertNull(shadowOf(activity).getLastIntentSenderRequest());
	}
}
