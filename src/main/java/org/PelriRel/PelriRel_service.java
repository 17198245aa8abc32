/*
 * Bound service that answers every transaction, whatever its code, by echoing back the caller's
 * first int and then writing the OpenUDID string stored in PelriRel_manager's preferences, or null
 * if none is stored.
 */
package org.PelriRel;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

public class PelriRel_service extends Service 
{    
    @Override
    public IBinder onBind(Intent intent) 
    {
        return new Binder()
        {
            @Override
            public boolean onTransact(int code, Parcel data, Parcel reply, int flags ) 
            {
            	SharedPreferences preferences = getSharedPreferences(PelriRel_manager.PREFS_NAME, MODE_PRIVATE);

                // The echoed int is written first, so the caller reads an int before the string.
                reply.writeInt(data.readInt());
                // Output the stored OpenUDID
                reply.writeString(preferences.getString(PelriRel_manager.PREF_KEY, null));

            	return true;
            }
        };
    }
}
