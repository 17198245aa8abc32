package org.PelriRel;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import java.security.SecureRandom;
import java.util.List;

/**
 * Keeps one OpenUDID shared by the apps on this device. The id is stored in the preferences that
 * PelriRel_service serves; without one, the other apps' services are asked in turn, and only when
 * none holds an id is a new one made.
 */
public class PelriRel_manager implements ServiceConnection
{
    public static final String PREFS_NAME = "openudid_prefs";
    public static final String PREF_KEY = "openudid";
    public static final String ACTION = "org.PelriRel.GETUDID";

    private static final String TAG = "PelriRel";

    private static String mOpenUDID = null;
    private static boolean mInitialized = false;

    private final Context mContext;
    private final SharedPreferences mPreferences;
    private final SecureRandom mRandom = new SecureRandom();
    private List<ResolveInfo> mServices;
    private int mNextService = 0;

    private PelriRel_manager(Context context)
    {
        mContext = context.getApplicationContext();
        mPreferences = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Takes the stored id at once. Otherwise the answers of the other apps' services arrive on the
     * main thread, and the manager is initialized once they are all asked.
     */
    public static void sync(Context context)
    {
        PelriRel_manager manager = new PelriRel_manager(context);
        mOpenUDID = manager.mPreferences.getString(PREF_KEY, null);
        if (mOpenUDID != null)
        {
            Log.d(TAG, "OpenUDID: " + mOpenUDID);
            mInitialized = true;
            return;
        }
        mInitialized = false;
        manager.mServices = manager.mContext.getPackageManager().queryIntentServices(new Intent(ACTION), 0);
        manager.askNextService();
    }

    public static boolean isInitialized()
    {
        return mInitialized;
    }

    public static String getOpenUDID()
    {
        if (!mInitialized)
        {
            Log.e(TAG, "OpenUDID is not initialized yet");
        }
        return mOpenUDID;
    }

    // Binds the next service of another app, or settles the id when none is left.
    private void askNextService()
    {
        while (mServices != null && mNextService < mServices.size())
        {
            ResolveInfo info = mServices.get(mNextService++);
            // This app's own service only serves the preferences that were just found empty.
            if (info.serviceInfo.packageName.equals(mContext.getPackageName()))
            {
                continue;
            }
            Intent intent = new Intent(ACTION);
            intent.setComponent(new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name));
            if (mContext.bindService(intent, this, Context.BIND_AUTO_CREATE))
            {
                return;
            }
        }
        if (mOpenUDID == null)
        {
            mOpenUDID = String.format("%016x", mRandom.nextLong());
            Log.d(TAG, "New OpenUDID: " + mOpenUDID);
        }
        mPreferences.edit().putString(PREF_KEY, mOpenUDID).commit();
        mInitialized = true;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service)
    {
        // The service answers with the int it was sent, then its stored id (or null).
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
            int request = mRandom.nextInt();
            data.writeInt(request);
            service.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
            if (reply.readInt() == request)
            {
                String id = reply.readString();
                if (id != null)
                {
                    Log.d(TAG, "OpenUDID from " + className.getPackageName() + ": " + id);
                    mOpenUDID = id;
                    mServices = null;
                }
            }
        }
        catch (RemoteException e)
        {
            Log.e(TAG, "No answer from " + className.getPackageName(), e);
        }
        finally
        {
            data.recycle();
            reply.recycle();
        }
        mContext.unbindService(this);
        askNextService();
    }

    @Override
    public void onServiceDisconnected(ComponentName className)
    {
    }
}
