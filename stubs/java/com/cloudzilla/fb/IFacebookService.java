/*
 * Stand-in for Cloudzilla's IFacebookService interface: what the bound Facebook service answers.
 * The stand-in service runs in the app's process, so a bind hands back the Stub itself and
 * asInterface finds it as the binder's local interface.
 */
package com.cloudzilla.fb;

import android.app.PendingIntent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface IFacebookService extends IInterface {
	int isOnFacebook(int apiVersion) throws RemoteException;

	String getAccessToken() throws RemoteException;

	List<String> getPermissions() throws RemoteException;

	/** Runs a dialog given as JSON ({"method": ..., params}); answers its result as JSON */
	String ui(String params) throws RemoteException;

	PendingIntent getOfferWallIntent(String currencyId, int placementId) throws RemoteException;

	int getVirtualCurrencyBalance(String currencyId) throws RemoteException;

	public static abstract class Stub extends Binder implements IFacebookService {
		private static final String DESCRIPTOR = "com.cloudzilla.fb.IFacebookService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** null for a null binder or one that does not serve this interface */
		public static IFacebookService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			return local instanceof IFacebookService ? (IFacebookService) local : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
