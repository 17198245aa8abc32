/*
 * Manages one Google Play Games connection and exposes it to native code through static methods
 * and native callbacks. The constructor stores the context and activity in static fields and makes
 * itself the instance returned by getInstance. init(boolean) then lazily builds one
 * GoogleApiClient and reconnects it, and the boolean decides whether this is an explicit login
 * that may show sign-in UI and report login or logout to native code. The connection callbacks
 * update the shared connected and mInSignInFlow flags, and onActivityResult routes the results of
 * the sign-in, achievement and leaderboard screens back in. Achievement data is cached
 * asynchronously in mAchievements and read by the achievement getters and setters.
 */
package com.dradavex.hydra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;

public class HydraSocialGooglePlayServices implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    protected static Activity mActivity = null;
    protected static Context mContext = null;
    /**
     * Set by the constructor; the static methods reach it through getInstance, so they assume an
     * instance has already been constructed.
     */
    private static HydraSocialGooglePlayServices mGPS;
    protected static GoogleApiClient mGamesClient;
    protected static String APP_TAG = "HydraSocialGooglePlayServices";
    /**
     * Holds the result of the last checkConnection or connection callback; the static achievement
     * and leaderboard methods read it without re-checking the client.
     */
    protected static boolean connected = false;
    /**
     * Set when init issues a reconnect and cleared by onConnected, onConnectionSuspended, a
     * failure with no resolution started, or gotSignInResponse; while it is true, init does not
     * reconnect and disconnect does nothing.
     */
    protected static boolean mInSignInFlow = false;
    /**
     * Copied from init's argument when Play Services are available; only when it is true do
     * connection changes reach the native login, logout and refresh callbacks, and only then does
     * a failed connection start a resolution.
     */
    protected static boolean forceLogin = false;
    protected static boolean triedToResolveAvailable = false;
    protected static String lbName = "";
    protected static AchievementBuffer mAchievements;
    /**
     * These request codes are passed to startActivityForResult and matched again in
     * onActivityResult.
     */
    public static int REQUEST_ACHIEVEMENTS = 56561;
    public static int REQUEST_LEADERBOARD = 56562;
    public static int REQUEST_SIGNIN = 56563;
    public static int ERROR_SIGNIN = 56564;
    public static int ERROR_AVAILABLE = 56565;

    public static HydraSocialGooglePlayServices getInstance()
    {
        return mGPS;
    }

    
    // Native callbacks
    public static native void onGooglePlayDidLogin();
    public static native void onGooglePlayDidLogout();
    public static native void onGooglePlayRefresh();
    public static native void onGooglePlayAchievement(final String achievementId);

    public HydraSocialGooglePlayServices(Context context, Activity activity) 
    {
        Log.d(APP_TAG, "Init");
        mContext = context;
        mActivity = activity;
        mGPS = this;
        // The client is static, so constructing a new instance drops any earlier client, and the
        // next init builds a fresh one.
        mGamesClient = null;
    }

    @Override
    public void onConnected(Bundle connectionHint) 
    {
        Log.d(APP_TAG, "Connected");
        connected = true;
        mInSignInFlow = false;
        // Runs on every connect so that getAchieve has data, but the load finishes later, so the
        // cache can still be empty right after connecting.
        reloadAchievements();
        if (forceLogin) {
            onGooglePlayDidLogin();
            onGooglePlayRefresh();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) 
    {
        Log.d(APP_TAG, "Disconnected: " + cause);
        connected = false;
        mInSignInFlow = false;
        if (forceLogin) {
            onGooglePlayDidLogout();
            onGooglePlayRefresh();
        }
    }

    @Override
    public void onConnectionFailed(final ConnectionResult result) 
    {
        Log.d(APP_TAG, "Connection Failed: " + result.toString());
        connected = false;
        //If sign-in was explicitly requested, launch the resolution flow
        if (forceLogin && result.hasResolution() && !mGamesClient.isConnecting()){
            // The resolution UI is started on the UI thread, and its outcome returns through
            // onActivityResult with REQUEST_SIGNIN.
            mActivity.runOnUiThread(new Runnable() { 
                @Override
                public void run() 
                {
                    try{result.startResolutionForResult(mActivity, REQUEST_SIGNIN);}
                    catch (IntentSender.SendIntentException e)
                    {
                        Log.d(APP_TAG, "onConnectionFailed: Intent Exception");
                        mGamesClient.reconnect();
                    }
                }
            });
        } 
        else 
        {
            // If any errors occur clear the active sign in flag
            mInSignInFlow = false;
        }
    }

    /**
     * Passes false, so a silent connect neither starts a resolution on failure nor fires the
     * native login callbacks.
     */
    public void onStart() 
    {
        //Auto sign in
        init(false);
    }

    public static void gotSignInResponse(int responseCode) 
    {
        // If the sign in was successful, connect again with forced login
        mInSignInFlow = false;
        // The flag is cleared first because init will not reconnect while it is set; any other
        // response code ends the flow without a retry.
        if (responseCode == Activity.RESULT_OK) {
            getInstance().init(true);
        } 
    }

    public static void connect()
    {
        getInstance().init(true);
    }
    public static void disconnect()
    {
        // Skipped while a sign-in is in progress or the client is not connected; getInstance must
        // already be non-null here.
        if (!mInSignInFlow && getInstance().checkConnection())
        { 
            Games.signOut(mGamesClient);
            mGamesClient.disconnect();
            Log.d(APP_TAG, "Disconnected");
            connected = false;
            if (forceLogin) {
                onGooglePlayDidLogout();
                onGooglePlayRefresh();
            }
        }
    }

    public void init(boolean start) 
    {
        Log.d(APP_TAG, "Init Connect");
        // An already connected client ends init early, so a forced call on a live connection
        // leaves forceLogin unchanged.
        if (checkConnection())
            return;
        if (mActivity == null) {
            Log.d(APP_TAG, "Activity is null");
            return;
        }
        // Built once and reused; it has to exist before isAvailable, which reports false while the
        // client is null.
        if (mGamesClient == null) 
        {
            Log.d(APP_TAG, "Making GameClient");
            mGamesClient = new GoogleApiClient.Builder(mContext, this, this).addApi(Games.API).addScope(Games.SCOPE_GAMES).setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL).build();
        }
            
        // If Play Services are unavailable, nothing is attempted and forceLogin keeps its previous
        // value.
        if (isAvailable()) {
            forceLogin = start;
            if (!mInSignInFlow) 
            {
                Log.d(APP_TAG, "Connecting");
                mInSignInFlow = true;
                mGamesClient.reconnect();
            } 
            else
            {
                Log.d(APP_TAG, "Already Connecting");
            }
        } 
    }

    public static boolean isConnected()
    {
        // Returns false, instead of dereferencing, when no instance has been constructed.
        return (getInstance() == null) ? false : getInstance().checkConnection();
    }
    
    public boolean checkConnection() 
    {
        if (mGamesClient == null)
        {
            Log.d(APP_TAG, "mGamesClient is Null");
            return false;
        }
        // Also refreshes the shared connected flag, which the other static methods read later.
        connected = mGamesClient.isConnected();
        try{
            if (connected) {
                // The player id query acts as a probe: a SecurityException from it marks the
                // session unusable, so the client is disconnected and false is returned.
                Games.Players.getCurrentPlayerId(mGamesClient);
            }
        }
        catch (SecurityException e) {
            connected = false;
            mGamesClient.disconnect();
        }
        if (!connected) {
            Log.d(APP_TAG, "Not Connected");
        }
        return connected;
    }

    public static boolean isAvailable() 
    {
        boolean available = false;
        if (getInstance() == null || mGamesClient == null)
            Log.e(APP_TAG, "Not Available");
        else {
            int playServicesStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
            if (playServicesStatus == ConnectionResult.SUCCESS)
            {
                Log.d(APP_TAG, "Is Available");
                available = true;
            }
            else
            {
                Log.d(APP_TAG, "Not Available Code:" + playServicesStatus );
            }
        }
        return available;
    }

    //Returns null if id isnt found.
    public Achievement getAchieve(String id)
    {
        // mAchievements stays null until the first successful load callback, and an empty buffer
        // is handled the same way.
        if (mAchievements == null || mAchievements.getCount() == 0)
        {
            Log.e(APP_TAG, "Achievements Buffer Empty");
            return null;
        }
        for (int i = 0; i < mAchievements.getCount(); i++) {
            Achievement temp = mAchievements.get(i); 
            // compareTo returns zero only for equal strings, and the first match is returned.
            if (temp.getAchievementId().compareTo(id) == 0){
                return temp;
            }
        }
        Log.e(APP_TAG, "Achievement with id:" + id + " could not be found");
        return null;
    }
    
    public void reloadAchievements()
    {
       if (checkConnection()) {
          //Load without force reload
          PendingResult<Achievements.LoadAchievementsResult> achResult = Games.Achievements.load(mGamesClient, false);
          // Only a result with status code 0 replaces the cache; after a failed load the previous
          // buffer stays.
          achResult.setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {
              @Override
              public void onResult(Achievements.LoadAchievementsResult achievementList) 
              {
                  //Valid result
                  if (achievementList != null && achievementList.getStatus().getStatusCode() == 0)
                  {
                      mAchievements = achievementList.getAchievements(); 
                  }
              }
          });
          
       }
    }
    
    public static boolean isUnlocked(String id)
    {
        boolean unlocked = false;
        // Uses the cached flag and the cached buffer, so the answer can lag behind a recent unlock
        // until the reload triggered by that update completes.
        if (!connected)
        {
            Log.e(APP_TAG, "Not Connected");
        }
        else
        {
            Achievement temp = getInstance().getAchieve(id);
            if (temp != null && temp.getState() == Achievement.STATE_UNLOCKED)
            {
                unlocked = true;
            }
        }
        return unlocked;
    }

    // Returns -1 if error.
    public static double getAchievement(String id)
    {
        double achi = -1;
        if (!connected) 
        {
            Log.e(APP_TAG, "Not Connected");
        }
        else
        {
            Achievement temp = getInstance().getAchieve(id);
            if (temp != null)
            {
                // Returns a fraction, not a percent: 3 of 10 steps gives 0.3, while setAchievement
                // takes 30 for the same progress.
                achi = ((double)temp.getCurrentSteps()/temp.getTotalSteps());
            }
        }
        return achi;

    }

    public static void setAchievement(String id, double newAch)
    {
        if (!connected) 
        {
            Log.e(APP_TAG, "Not Connected");
        }
        else
        {
            if (id.isEmpty()) 
            {
                Log.d(APP_TAG, "Achievement name blank");
            }
            else
            {
                //The value is given as percent to unlock.
                ResultCallback<Achievements.UpdateAchievementResult> achCallback = new ResultCallback<Achievements.UpdateAchievementResult>() 
                {
                    @Override
                    public void onResult(Achievements.UpdateAchievementResult result) 
                    {
                        if (result.getStatus().getStatusCode() == 3003) {
                            //Achievement unlocked
                            onGooglePlayAchievement(result.getAchievementId());
                        }
                        // Every update result, whatever its status, triggers a fresh load so that
                        // the cache reflects it.
                        getInstance().reloadAchievements();
                    }
                };
                Log.d(APP_TAG, "setAchievement id:" + id + " val:" + newAch);
                // Only exactly 100 unlocks directly; any other value is converted to steps, so
                // values above 100 are sent as increments.
                if (newAch == 100) 
                {
                    Log.d(APP_TAG, "Full Unlock");
                    PendingResult<Achievements.UpdateAchievementResult> achResult = Games.Achievements.unlockImmediate(mGamesClient, id);
                    achResult.setResultCallback(achCallback);
                }
                else
                {
                    Log.d(APP_TAG, "Increment");
                    //Increment by the steps that bring it to the percent of its total steps
                   Achievement temp = getInstance().getAchieve(id);
                    if (temp != null)
                    {
                        // For example, 50 percent of 10 total steps with 3 done gives (int)5.0 - 3
                        // = 2 steps, while with 6 done diff is -1 and nothing is sent, so progress
                        // never goes down. The cast truncates, so 55 percent of 10 also gives 5.
                        int diff = (int)(newAch * temp.getTotalSteps() / 100) - temp.getCurrentSteps();
                        if (diff > 0)
                        {
                            PendingResult<Achievements.UpdateAchievementResult> achResult = Games.Achievements.incrementImmediate(mGamesClient, id, diff);
                            achResult.setResultCallback(achCallback);
                        }
                    }
                }
            }
        }
    }
    
    public static void showAchievements()
    {
        if (!connected) 
        {
            Log.e(APP_TAG, "Not Connected");
        }
        else
        {
            if (mActivity == null) {
                Log.d(APP_TAG, "Activity is null");
                return;
            }
            Log.d(APP_TAG, "Show Achievements");
            mActivity.runOnUiThread(new Runnable() { 
                @Override
                public void run() 
                {
                    // Closing this screen returns through onActivityResult, which fires
                    // onGooglePlayRefresh.
                    mActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(mGamesClient), REQUEST_ACHIEVEMENTS);
                }
            });
        }
    }

    public static void setLeaderboardName(String name)
    {
        // Reached through the proxy's setLeaderboardName; an empty name makes setLeaderboard and
        // showLeaderboard do nothing.
        lbName = name;
    }

    public static void reportScore(float score, String name)
    {
    }
    
    public static void setLeaderboard(double score)
    {
        if (!connected) {
            Log.e(APP_TAG, "Not Connected");
        }
        else
        {
            if (lbName.isEmpty()) 
            {
                Log.d(APP_TAG, "No Leaderboard Set");
            }
            else
            {
                // The cast truncates toward zero, so a score of 12.9 is submitted as 12.
                Log.e(APP_TAG, "Set Leaderboard Score " + (long)score);
                Games.Leaderboards.submitScore(mGamesClient, lbName, ((long)score));
            }
        }

    }
    
    public static void showLeaderboard()
    {
        if (!connected) 
        {
            Log.e(APP_TAG, "Not Connected");
        }
        else
        {
            if (mActivity == null) 
            {
                Log.d(APP_TAG, "Activity is null");
                return;
            }
            if (lbName.isEmpty()) 
            {
                Log.d(APP_TAG, "No Leaderboard Set");
                return;
            }
            Log.d(APP_TAG, "Show Leaderboard");
            mActivity.runOnUiThread(new Runnable() { 
                @Override
                public void run() 
                {
                    mActivity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGamesClient, lbName), REQUEST_LEADERBOARD);
                }
            });
        }
    }
    
    //Single function to handle activity results.
    public static boolean onActivityResult(int requestCode, int responseCode, Intent intent)
    {
        // Returns true for the three codes handled here and false for any other code.
        if (requestCode == REQUEST_ACHIEVEMENTS || requestCode == REQUEST_LEADERBOARD) {
            onGooglePlayRefresh();
            return true;
        } else if (requestCode == REQUEST_SIGNIN) {
            gotSignInResponse(responseCode);
            return true;
        } else { 
            return false; 
        }
    }
}
