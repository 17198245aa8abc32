/*
 * Forwards lifecycle events and a leaderboard name to a service object that is loaded by class
 * name through reflection, with no compile-time reference to its class. init must run first. It
 * builds the instance through a (Context, Activity) constructor and keeps it in gcs, and if
 * loading or construction fails it logs the error and leaves gcs null. Every other method does
 * nothing while gcs is null; otherwise it looks up the public method of that name on the instance
 * and invokes it, logging any failure instead of throwing.
 */
package com.dradavex.hydra;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

class HydraSocialGameCircleProxy {

    private Object gcs;
    private String gcsName = "com.dradavex.hydra.HydraSocialGameCircleServices";
    private String APP_TAG = "HydraSocial";

    public void init(Context context, Activity activity) {
        // Once a load has succeeded, repeat calls are ignored; after a failed load gcs is still
        // null, so the next call tries again.
        if (gcs == null) {
            try {
                Class clz = Class.forName(gcsName); 
                Constructor con = clz.getConstructor(Context.class, Activity.class);
                gcs = con.newInstance(context, activity);
            } catch(Exception e) {
                Log.e(APP_TAG, "Unable to load Hydra Game Circle Services", e);
            }
        }
    }

    public void onResume() {
        if (gcs != null) {
            try {
                Method m = gcs.getClass().getMethod("onResume");
                m.invoke(gcs);
            } catch(Exception e) {
                Log.e(APP_TAG, String.format("Unable to call Hydra Game Circle Services method '%s'", "onResume()"), e);
            }
        }
    }

    public void onPause() {
        if (gcs != null) {
            try {
                Method m = gcs.getClass().getMethod("onPause");
                m.invoke(gcs);
            } catch(Exception e) {
                Log.e(APP_TAG, String.format("Unable to call Hydra Game Circle Services method '%s'", "onPause()"), e);
            }
        }
    }
    public void onDestroy() {
        if (gcs != null) {
            try {
                Method m = gcs.getClass().getMethod("onDestroy");
                m.invoke(gcs);
            } catch(Exception e) {
                Log.e(APP_TAG, String.format("Unable to call Hydra Game Circle Services method '%s'", "onDestroy()"), e);
            }
        }
    }

    public void setLeaderboardName(String leaderboardName) {
        if (gcs != null) {
            try {
                // getMethod matches only a public method whose parameter list is exactly (String);
                // any other signature ends in a NoSuchMethodException, which is logged below.
                Method m = gcs.getClass().getMethod("setLeaderboardName", String.class);
                m.invoke(gcs, leaderboardName);
            } catch(Exception e) {
                Log.e(APP_TAG, String.format("Unable to call Hydra Game Circle Services method '%s'", "setLeaderboardName()"), e);
            }
        }
    }
}
