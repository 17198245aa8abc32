/*
 * Acts as a reflective front for two optional components, a Play games service and a
 * push-notification service. Each is created by class name and held as a plain Object. init builds
 * the games service only after it finds a non-empty games app id in the application's manifest
 * meta-data; initPushNotifications builds the notification object on its own. Until the matching
 * init succeeds, the gps-backed calls are no-ops, and every reflective failure is logged and
 * swallowed.
 */
package com.dradavex.hydra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

class HydraSocialGooglePlayProxy {

    private String APP_TAG = "HydraSocial";
    private Object gps;
    private String gpsName = "com.dradavex.hydra.HydraSocialGooglePlayServices";
    private Object gpn;
    private String gpnName = "com.dradavex.hydra.HydraSocialGooglePushNotifications";

    public void init(Context context, Activity activity) {
        if (gps == null) {
            // If the application has no meta-data bundle, metaData is null, and the resulting
            // NullPointerException falls to the catch below, where it is logged like a load
            // failure.
            try {
                // put app_id string in your manifest
                String value = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("com.google.android.gms.games.APP_ID");
                // A missing or empty id leaves gps null, so onStart, setLeaderboardName and
                // onActivityResult stay inert.
                if (value == null || value.isEmpty()) {
                    Log.e(APP_TAG, "Need to add com.google.android.gms.games.APP_ID metadata to manifest");
                } else {
                    Class clz = Class.forName(gpsName); 
                    Constructor con = clz.getConstructor(Context.class, Activity.class);
                    gps = con.newInstance(context, activity);
                }
            } catch(Exception e) {
                Log.e(APP_TAG, "Unable to load Hydra Google Play Services", e);
            }
        }
    }

    public void onStart() {
        if (gps != null) {
            try {
                Method m = gps.getClass().getMethod("onStart");
                m.invoke(gps);
            } catch(Exception e) {
                Log.e(APP_TAG, String.format("Unable to call Hydra Google Play Services method '%s'", "onStart()"), e);
            }
        }
    }

    public void setLeaderboardName(String leaderboardName) {
        if (gps != null) {
            try {
                Method m = gps.getClass().getMethod("setLeaderboardName", String.class);
                m.invoke(gps, leaderboardName);
            } catch(Exception e) {
                Log.e(APP_TAG, String.format("Unable to call Hydra Google Play Services method '%s'", "setLeaderboardName()"), e);
            }
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean result = false;
        if (gps != null) {
            try {
                // getMethod also finds static methods, and invoke ignores the receiver for those;
                // int.class must match the declared primitive parameters, and invoke unwraps the
                // boxed int arguments.
                Method m = gps.getClass().getMethod("onActivityResult", int.class, int.class, Intent.class);
                Boolean value = (Boolean) m.invoke(gps, requestCode, resultCode, data);
                result = value.booleanValue();
            } catch(Exception e) {
                Log.e(APP_TAG, String.format("Unable to call Hydra Google Play Services method '%s'", "onActivityResult()"), e);
            }
        }
        // Stays false when gps is null or any step throws, including a null return that makes
        // booleanValue fail, so the caller treats the request as unhandled.
        return result;
    }

    public void initPushNotifications(Context context, Activity activity, String senderId, String uuid) {
        // gpn is created at most once, and the four arguments go to a (Context, Activity, String,
        // String) constructor in that order.
        if (gpn == null) {
            try {
                Class clz = Class.forName(gpnName); 
                Constructor con = clz.getConstructor(Context.class, Activity.class, String.class, String.class);
                gpn = con.newInstance(context, activity, senderId, uuid);
            } catch(Exception e) {
                Log.e(APP_TAG, "Unable to initialize Hydra Google Push Notifications", e);
            }
        }
    }
}
