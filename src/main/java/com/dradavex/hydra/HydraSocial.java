/*
 * Connects native game code to Facebook login, dialogs and Graph requests, and forwards Android
 * lifecycle calls to the Google Play and Game Circle proxies. The constructor stores the new
 * object in a static field that getInstance returns. setActivity must run before anything that
 * binds services, shows dialogs, opens sessions or starts requests, since all of those use
 * mActivity. Facebook work takes one of two routes: after initCloudzilla it goes through the bound
 * IFacebookService, otherwise through the SDK's active Session and WebDialogs scheduled on the UI
 * thread. Results reach native code through the native callbacks, chiefly from
 * SessionStatusCallback, which loads the user's profile before it reports a login.
 */
package com.dradavex.hydra;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.cloudzilla.fb.IFacebookService;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HydraSocial {
	
	protected final Context mContext;
	/**
	 * Surface whose GL thread runs queued Runnables; it may be null, and then queueEvent drops
	 * them.
	 */
	protected final GLSurfaceView mSurface;
	protected final HydraSocialConfig mConfig;
	protected final String APP_TAG;
	
	/**
	 * Null until setActivity is called; binding, dialogs, requests and authorization all
	 * dereference it.
	 */
	protected Activity mActivity;
	
	protected HydraSocialGooglePlayProxy mGooglePlayProxy;
	protected HydraSocialGameCircleProxy mGameCircleProxy;
	/**
	 * Holds the most recently constructed instance; each constructor call replaces it, and
	 * getInstance returns null before the first one.
	 */
	private static HydraSocial mSocial;
    
	/**
	 * One shared callback is passed to every session open, so every login route ends in
	 * SessionStatusCallback.
	 */
	protected Session.StatusCallback statusCallback;
	protected String mFbAppId;
	/**
	 * These three stay empty until a /me request succeeds in SessionStatusCallback, so a post made
	 * before login substitutes an empty first name.
	 */
	protected String mUid = "";
	protected String mFirstName = "";
	protected String mFullName = "";
	
	public HydraSocial(HydraSocialConfig config) {
		mConfig = config;
		mContext = config.context;
		mSurface = config.surface;
		APP_TAG = config.APP_TAG;
		mSocial = this;

		//Google Play
		mGooglePlayProxy = new HydraSocialGooglePlayProxy();

		//Amazon Game Circle
		mGameCircleProxy = new HydraSocialGameCircleProxy();
        
		// Facebook SDK
		statusCallback = new SessionStatusCallback();
	}
	
	public static HydraSocial getInstance() {
		return mSocial;
	}
	
	public void setActivity(Activity activity) {
		mActivity = activity;
	}
	
	//--------------------------------------------------------------------------------
	
	public void onStart() {
		mGooglePlayProxy.onStart();
	}
	
	public void onResume() {
		mGameCircleProxy.onResume();
	}
	
	public void onPause() {
		mGameCircleProxy.onPause();
	}
	
	/**
	 * stopCloudzilla does nothing if initCloudzilla never ran or no activity was set, so this is
	 * safe to call in either case.
	 */
	public void onDestroy() {
		
		// Kill the cloudzilla service
		stopCloudzilla();
		
		// Kill the amazon game circle service
		mGameCircleProxy.onDestroy();		
	}
	
	/**
	 * Posts r to the surface's GL thread, so native code it calls runs on the renderer thread
	 * rather than the caller's; without a surface, r is logged and never run.
	 */
	public void queueEvent(Runnable r) {
		if(mSurface != null) {
			mSurface.queueEvent(r);
		} else {
			Log.w(APP_TAG, "HydraSocial: No surface set, Runnable will be dropped");
		}
	}
	
	// Google Play --------------------------------------------------------------------
	
	public void initGooglePlay() {
		// Needs setActivity first, because the proxy receives mActivity as it is at this moment.
		mGooglePlayProxy.init(mContext, mActivity);
	}
	
	public void initGooglePushNotifications(String sender, String uuid)
	{
		mGooglePlayProxy.initPushNotifications(mContext, mActivity, sender, uuid);
	}
	
	public void setGoogleLeaderboardName(String name) {
		mGooglePlayProxy.setLeaderboardName(name);
	}	
	
	// Amazon Game Circle -------------------------------------------------------------
	
	public void initGameCircle() {
		mGameCircleProxy.init(mContext, mActivity);
	}
	
	public void setGameCircleLeaderboardName(String name) {
		mGameCircleProxy.setLeaderboardName(name);
	}	
	
	// Cloudzilla ---------------------------------------------------------------------
	
	private ServiceConnection mCloudzillaFacebookConnection;
	/**
	 * Set in onServiceConnected and cleared on disconnect or stop; callers either check it for
	 * null or catch the exception a null use raises.
	 */
	private IFacebookService mCloudzillaFacebookService;
	/**
	 * The same currency id is sent when the offer wall is requested and when the balance is read
	 * after it returns.
	 */
	private static final String CLOUDZILLA_CURRENCY_ID = "diamonds";
	/**
	 * Request code under which the offer wall is launched; onActivityResult compares against it to
	 * route the result to handleCloudzillaResult.
	 */
	private static final int CLOUDZILLA_REQUEST_CODE = 423746239;
	
	/**
	 * Binding is asynchronous: this returns before onServiceConnected runs, so for a while
	 * isCloudzilla is already true while the service field is still null.
	 */
	public void initCloudzilla() {
		
		// Define the service connection given to FacebookService.BIND
		mCloudzillaFacebookConnection = new ServiceConnection()
		{
	        @Override
	        public void onServiceConnected(ComponentName name, IBinder service) {
	        	Log.d(APP_TAG, "FacebookService connected " + name);
	        	
	    		// Hook up cloudzilla service
	            mCloudzillaFacebookService = IFacebookService.Stub.asInterface(service);
	    		try {
	    			// Probe call with API version 1; its result is only logged, and if it throws,
	    			// the service field stays set anyway.
	    			final int testApiVersion = 1;
	    			final int isOnFacebookResult = mCloudzillaFacebookService.isOnFacebook(testApiVersion);
	    			Log.d(APP_TAG, 
	    					String.format("isOnFacebook() returned %d for api version %d", isOnFacebookResult, testApiVersion));
	    		} catch (Exception e) {
	    			Log.e(APP_TAG, "Error: ", e);
	    		}
	        }
	
	        @Override
	        public void onServiceDisconnected(ComponentName name) {
	        	Log.e(APP_TAG, "FacebookService has unexpectedly disconnected");
	        	// Remote calls now log and skip, but isCloudzilla still reports true because the
	        	// connection object is kept.
	        	mCloudzillaFacebookService = null;
	        }
	    };
	    
	    // Attempt to bind to cloudzilla service
	    Intent service = new Intent("com.cloudzilla.fb.FacebookService.BIND");
	    // Android 5 and later bind only intents that name a package: the one offering the action, else ours
	    ResolveInfo cloudzilla = mActivity.getPackageManager().resolveService(service, 0);
	    service.setPackage(cloudzilla != null ? cloudzilla.serviceInfo.packageName : mActivity.getPackageName());
	    // BIND_AUTO_CREATE starts the service if needed and keeps it running while bound; a false
	    // return is only logged and the connection field stays set.
	    if (mActivity.bindService(service, mCloudzillaFacebookConnection, Context.BIND_AUTO_CREATE)) {
	    	Log.d(APP_TAG, "Bound to Cloudzilla FacebookService");
	    } else {
	    	Log.e(APP_TAG, "Failed to bind to Cloudzilla FacebookService");
	    }
	}
	
	public void stopCloudzilla() {
		// Clearing the connection afterwards makes a second call a no-op and sends later Facebook
		// calls down the SDK path.
		if (mActivity != null && isCloudzilla()) {
			Log.d(APP_TAG, "Unbinding Cloudzilla Facebook Service ...");
			mActivity.unbindService(mCloudzillaFacebookConnection);
			mCloudzillaFacebookConnection = null;
			mCloudzillaFacebookService = null;
		}
	}
	
	/**
	 * Builds an SDK AccessToken from the token string and permission list reported by the remote
	 * service, with no expiration or refresh date. Returns null when the service is not connected
	 * or a remote call throws.
	 */
	protected AccessToken getCloudzillaAccessToken(String permissions) {
		AccessToken token = null;
		try {
			if (mCloudzillaFacebookService == null) {
				Log.e(APP_TAG, "Cloudzilla Facebook Service unavailable. Cannot get access token...");
			} else {
				final AccessTokenSource accessTokenSource = AccessTokenSource.WEB_VIEW;
				final String accessTokenString = mCloudzillaFacebookService.getAccessToken();
				final List<String> permissionList = mCloudzillaFacebookService.getPermissions();
				// Expiration and refresh dates are left unset
				final Date expirationDate = null;
				final Date refreshDate = null;
				token = AccessToken.createFromExistingAccessToken(accessTokenString, expirationDate, 
						refreshDate, accessTokenSource, permissionList);
			}
		} catch (Exception e) {
			Log.e(APP_TAG, "Exception encountered while retrieving cloudzilla fb access token: " + e);
		}
		return token;
	}
	
	protected boolean isCloudzilla() {
		return mCloudzillaFacebookConnection != null;
	}
	
	/**
	 * Gets a PendingIntent for the currency and placement from the remote service and launches it
	 * for a result. Does nothing unless initCloudzilla has run; any failure, including a service
	 * that is not yet connected, is caught and logged.
	 */
	public void showCloudzillaOfferWall(final int placementId) {
		try {
			if (isCloudzilla() == true) {
				Log.d("TESTES", String.format("About to start intent to show cloudzilla offerwall %d", placementId));
				final PendingIntent intent = mCloudzillaFacebookService.getOfferWallIntent(CLOUDZILLA_CURRENCY_ID, placementId);
				// The empty fill-in Intent and zero flags launch the IntentSender exactly as the
				// service built it.
				mActivity.startIntentSenderForResult(intent.getIntentSender(), CLOUDZILLA_REQUEST_CODE, new Intent(), 0, 0 , 0);
				Log.d("TESTES", String.format("Started intent to show cloudzilla offerwall %d", placementId));
			}
		} catch (Exception e) {
			Log.e("TESTES", "Exception encountered while attempting to show Cloudzilla offer wall", e);
		}
	}
	
	/**
	 * Only result codes 0 and 3 are acted on: 0 reads the new balance for logging, 3 logs an
	 * error, and others fall through. It returns true in every case, so any result carrying the
	 * offer wall's request code counts as handled.
	 */
	protected boolean handleCloudzillaResult(int resultCode, Intent data) {
		try {
			switch(resultCode) {
			case 0:
				final int newBalance = mCloudzillaFacebookService.getVirtualCurrencyBalance(CLOUDZILLA_CURRENCY_ID);
				Log.d("TESTES", String.format("Successful cloudzilla result, new balance: %d", newBalance));
				break;
			case 3:
				Log.e("TESTES", String.format("ERROR: Cloudzilla result code '%d'", resultCode));
				break;
			default:
				break;
			}
		} catch (Exception e) {
			Log.e("TESTES", "Exception encountered while handling Cloudzilla result", e);
		}
		return true;
	}
	
	// Facebook -------------------------------------------------------------------------
	
	public Session getFacebookSession() {
		// The SDK keeps one static active session; this is null until acquireSession or another
		// SDK call sets one.
		return Session.getActiveSession();
	}
	
	public void facebookInitWithAppID(String appId) {		
		mFbAppId = appId;
		Settings.setApplicationId(appId);
	}

	public void facebookAuthorize() {
		facebookAuthorize(""); // over load for calls meant for basic permissions
	}	

	/**
	 * After acquireSession the active session is never null or closed, and three routes follow.
	 * With the remote service, a session is opened from its token, which may be null. A session
	 * that is neither open nor closed, such as a new one, is opened for read. Otherwise the
	 * session is already open and is reopened through openActiveSession. Every route reports
	 * through statusCallback.
	 */
	public void facebookAuthorize(String permissions) {
		Log.d(APP_TAG, String.format("facebookAuthorize(%s)", permissions));
		
		Session session;
		acquireSession();
		try { 
			session = getFacebookSession();
			if (isCloudzilla() == true) {
				Log.d(APP_TAG, "Attempting to open cloudzilla FB session");
				Session.openActiveSessionWithAccessToken(mActivity, getCloudzillaAccessToken(permissions), statusCallback);
			} else if (!session.isOpened() && !session.isClosed()) {
		        Log.d(APP_TAG, "Attempting to open FB session");
				Session.OpenRequest request = new Session.OpenRequest(mActivity);
					// An empty string adds no permissions to the request; otherwise
					// splitPermissions turns "email, user_friends" into [email, user_friends].
					if (!permissions.equals("")) {
						request.setPermissions(splitPermissions(permissions));
					}
					request.setCallback(statusCallback);
					session.openForRead(request);
			} else {
				Log.d(APP_TAG, "Opening existing valid FB session");
				Session.openActiveSession(mActivity, true, statusCallback);
			}
		} catch (Exception e) {
			// The message describes one likely cause, but any exception from the open calls ends
			// here and native code is not notified.
			Log.e(APP_TAG, "Did not log in to Facebook. Publish permissions are not allowed to be specified at first login.\nEx: " + e.toString());
		}
	}
	
	 /**
	  * A session is created when none is active, or when the active one is closed.
	  */
	 private void acquireSession() { 
		 Log.d(APP_TAG, "acquireSession");
		 Session session = getFacebookSession(); 
		 
		 // Replacing a closed session matters because a closed Session cannot be reopened; the
		 // authorize branches rely on getting a usable one.
		 if (session == null || session.isClosed())  { 
			 Log.d(APP_TAG, "Creating new FB session");
			 Session.setActiveSession(new Session(mContext));
		 } 
	 } 
	
	/**
	 * The token is cleared only when a session is open, but native code is always told of the
	 * logout. mUid and the names are not reset.
	 */
	public void facebookLogout() {
		Log.d(APP_TAG, "facebookLogout");
		if (facebookIsSessionValid()) {
			getFacebookSession().closeAndClearTokenInformation();
		}
		onFacebookDidLogout();
	}
	
	/**
	 * With the remote service, a JSON apprequests call is sent and its reply ignored. On the SDK
	 * path nothing happens without an open session, and no callback reports that.
	 */
	public void facebookSendAppRequest(String title, String message) {
		Log.d(APP_TAG, "facebookSendAppRequest");
		
		if (isCloudzilla() == true) {
			
			if (mCloudzillaFacebookService == null) {
				Log.e(APP_TAG, "Cloudzilla Facebook Service unavailable. Ignoring AppRequest...");
			} else {
				try {
					final JSONObject params = new JSONObject();
					params.put("method", "apprequests");
					params.put("title", title);
					params.put("message", message); 
					
					 mCloudzillaFacebookService.ui(params.toString()); 
				} catch (Exception e) {
					Log.e(APP_TAG, "Error sending AppRequest: ", e);
				}				
			}
			
		} else {
			final Bundle params = new Bundle();
		    params.putString("title", title);
		    params.putString("message", message);
	
		    // The dialog needs an opened session. It is built on the UI thread.
		    if (facebookIsSessionValid()) {
		    	mActivity.runOnUiThread(new Runnable() {
		    		@Override
		    		public void run() {
						// open this in a popup window
					    WebDialog authFeedDialog = 
					    	new WebDialog.Builder(mActivity, getFacebookSession(), "apprequests", params)
					    	.setOnCompleteListener(new WebDialog.OnCompleteListener() {
								@Override
								public void onComplete(Bundle values, FacebookException error) {
									Log.d(APP_TAG, "Facebook apprequests dialog completed.");
								}
							}).build();
					    authFeedDialog.show();
		    		}
		        });
		    }
		}
	}
	
	/**
	 * Returns whether the request was handed off, not whether it was sent. It is true when the
	 * remote service exists or when a dialog was scheduled, and false when neither route could
	 * start.
	 */
	public boolean facebookSendRequest(String title, String data, String message, final boolean toasts) {
		Log.d(APP_TAG, "facebookSendRequest");
		boolean shown = false;
		
		if (isCloudzilla()) {
			if (mCloudzillaFacebookService == null) {
				Log.e(APP_TAG, "Cloudzilla Facebook Service unavailable. Ignoring request...");
			} else {
				try {
					final JSONObject params = new JSONObject();
					params.put("method", "apprequests");

					// Null or empty fields are left out of the JSON instead of being sent as empty
					// values.
					if (title != null && !title.isEmpty()) params.put("title", title); 
					if (data != null && !data.isEmpty()) params.put("data", data);
					if (message != null && !message.isEmpty())params.put("message", message);
					
					mCloudzillaFacebookService.ui(params.toString());
				} catch (Exception e) {
					Log.e(APP_TAG, "Error sending request: ", e);
				}
				// Set after the try block, so it is true even if building the JSON or the remote
				// call threw.
				shown = true;
			}	
		} else {
		    final Bundle params = new Bundle();
	
			// The method goes into the Bundle here too, alongside the optional fields filtered the
			// same way as on the remote path.
			params.putString("method", "apprequests");			    
			if (title != null && !title.isEmpty()) params.putString("title", title); 
			if (data != null && !data.isEmpty()) params.putString("data", data);
			if (message != null && !message.isEmpty()) params.putString("message", message);
			
		    if (facebookIsSessionValid()) {
		    	mActivity.runOnUiThread(new Runnable() {
		    		@Override
		    		public void run() {
					    WebDialog requestsDialog = (
					        new WebDialog.RequestsDialogBuilder(mActivity,
					            getFacebookSession(),
					            params))
					            .setOnCompleteListener(new WebDialog.OnCompleteListener() {
					
					                @Override
					                public void onComplete(Bundle values, 
					                    FacebookException error) {
					                    Log.d(APP_TAG, "Facebook requests dialog completed with error: " + error);
					                    // With toasts off the outcome is only logged; with toasts
					                    // on, each outcome shows one short toast.
					                    if (toasts) {
					                    	if (error != null) {
						                        if (error instanceof FacebookOperationCanceledException) {
						                            Toast.makeText(mActivity.getApplicationContext(), 
						                                "Request cancelled", 
						                                Toast.LENGTH_SHORT).show();
						                        } else {
						                            Toast.makeText(mActivity.getApplicationContext(), 
						                                "Network error", 
						                                Toast.LENGTH_SHORT).show();
						                        }
					                    	} else {
						                        // With no error, a missing "request" id means the
						                        // dialog closed without sending, so it is reported
						                        // as cancelled.
						                        final String requestId = values.getString("request");
						                        if (requestId != null) {
						                            Toast.makeText(mActivity.getApplicationContext(),
						                                "Request sent",  
						                                Toast.LENGTH_SHORT).show();
						                        } else {
						                            Toast.makeText(mActivity.getApplicationContext(), 
						                                "Request cancelled", 
						                                Toast.LENGTH_SHORT).show();
						                        }
					                    	}
					                    }
					                }
					            }).build();
					    requestsDialog.show();
		    		}
		        });
		        // The dialog has only been scheduled at this point; it appears later on the UI
		        // thread.
		        shown = true;
		    }
		}
	    
	    return shown;
	}
	
	/**
	 * Every occurrence of %name% in name, caption and description becomes the first name from the
	 * last login; for example, "%name% beat level 3" with first name Ann becomes "Ann beat level
	 * 3". link, picture and actions pass through unchanged.
	 */
	public void facebookPostToFeed(String link, String picture, String name, String caption, String description, String actions) {
		Log.d(APP_TAG, "facebookPostToFeed");
		
		// Check if %name% needs to be replaced
		if (name.indexOf("%name%") != -1) {
			name = name.replace("%name%", mFirstName);
		}
		
		if (caption.indexOf("%name%") != -1) {
			caption = caption.replace("%name%", mFirstName);
		}
		
		if (description.indexOf("%name%") != -1) {
			description = description.replace("%name%", mFirstName);
		}
		
		if (isCloudzilla()) {
			
			if (mCloudzillaFacebookService == null) {
				Log.e(APP_TAG, "Cloudzilla Facebook Service unavailable. Ignoring PostToFeed...");
			} else {
				try {
					final JSONObject params = new JSONObject();
					params.put("method", "feed");

					params.put("link", link);
					params.put("picture", picture);
					params.put("name", name);
					params.put("caption", caption);
					params.put("description", description);
					params.put("actions", actions);
					
					// ui returns the dialog outcome as a JSON string. Only a result with post_id
					// reaches native code, and it does so on the calling thread, not the UI
					// thread.
					final String responseString = mCloudzillaFacebookService.ui(params.toString());
					
					final JSONObject response = new JSONObject(responseString);
					
					if (response.has("post_id")) {
						final String postId = response.getString("post_id");
						onFacebookPostComplete(postId);
					}				
				} catch (Exception e) {
					Log.e(APP_TAG, "Error sending PostToFeed: ", e);
				}		
			}
		} else {
		    final Bundle params = new Bundle();
		    params.putString("link", link);
		    params.putString("picture", picture);
		    params.putString("name", name);
		    params.putString("caption", caption);
		    params.putString("description", description);
		    params.putString("actions", actions);
		
			// open this in a popup window, which needs an opened session
			if (facebookIsSessionValid()) mActivity.runOnUiThread(new Runnable() {
		    	@Override
		    	public void run() {
		    	    WebDialog authFeedDialog = (
		    	        new WebDialog.Builder(mActivity,
			    	        getFacebookSession(),
			    	        "feed",
			    	        params))
			    	        .setOnCompleteListener(new WebDialog.OnCompleteListener() {
			    	            @Override
			    	            public void onComplete(Bundle values, FacebookException error) {
			    	            	// Errors, including a cancelled dialog, and results without a
			    	            	// post_id produce no native callback.
			    	            	if (error == null) {
				    	                final String postId = values.getString("post_id");
				    	                Log.d(APP_TAG, "Facebook feed dialog completed");				    	                
				    	                if (postId != null) {
				    	                	onFacebookPostComplete(postId);
				    	                }
			    	            	} 
			    	            }
				        })
			        .build();
		    	    authFeedDialog.show();
		    	}
			});
		}
	}
	
	/**
	 * Uses an FQL query to find the user's friends who also use the app, then passes their ids to
	 * native code as one comma-separated string together with the user's own id.
	 */
	public void facebookRequestFriendIds() {
		Log.d(APP_TAG, "facebookRequestFriendIds");
		
		String fqlQuery = 
			"select uid, is_app_user from user where uid in " +
			"(select uid2 from friend where uid1=me()) " +
			"and is_app_user=1";
		
		Bundle params = new Bundle();
		params.putString("q", fqlQuery);
		
		final Request request = new Request(getFacebookSession(),
		    "/fql",                         
		    params,                        
		    HttpMethod.GET,
		    new Request.Callback() {			
		        @Override
		        public void onCompleted(Response response) {
		    
		        	String responseString = response.toString();
		        	Log.d(APP_TAG, "friendIdRequest response:" + responseString);
		        	
		            try {
						String friendIds = "";						
		    			JSONArray data = response.getGraphObject().getInnerJSONObject().getJSONArray("data");
		    			// The comma is added after every uid but the last, so rows 11, 22 and 33
		    			// give "11,22,33". No rows give an empty string, which is still passed on.
		    			for (int i=0; i<data.length(); ++i) {
		    				String uid = data.getJSONObject(i).getString("uid");
		    				if (i==data.length()-1) {
		    					friendIds += uid;
		    				} else {
		    					friendIds += uid + ",";
		    				}
		    			}
		    			Log.w(APP_TAG, "Friend Ids: " + friendIds);
		    			
		    			// facebookUid is the id stored by the last successful /me request, or
		    			// empty if none has completed.
		    			onFacebookFriendsReadyToSync(facebookUid(), friendIds);
		    			
		    	    } catch (JSONException e){
		    	        // Any failure while reading the response is logged, and native code then
		    	        // gets no friend list.
		    	        Log.w(APP_TAG, "JSON Error in response: " + e.toString());
		    	    } catch (FacebookException e){
		    	        Log.w(APP_TAG, "Facebook Error: " + e.getMessage());
		    	    } catch (Exception e){
		    	        Log.w(APP_TAG, "Error: " + e.getMessage());
		    	    }
		    	}
		    }
		); 
		
		// The request is built on the calling thread but started from the UI thread.
		mActivity.runOnUiThread(new Runnable() {
	    	@Override
	    	public void run() {
	    		Request.executeBatchAsync(request);
	    	}
	    });
	}
	
	// Sends a request with the given method (GET, POST or DELETE) for the path and query
	// parameters of the given URL
	public void facebookGraphRequest(String url, String httpMethod) {
		Log.d(APP_TAG, "facebookGraphRequest: " + url);
		URL aURL;
		Bundle params = null;

		// Only the path and query of the URL are used. For example, a URL with path /me/scores and
		// query score=100&x becomes path /me/scores with params score=100 and x="". httpMethod
		// must spell an HttpMethod constant exactly, such as "POST"; otherwise valueOf throws
		// IllegalArgumentException, which only MalformedURLException's handler here does not
		// cover.
		try {
			aURL = new URL(url);
			String graphPath = aURL.getPath();
			
			params = decodeURL(aURL.getQuery());
			
			final Request request = new Request(getFacebookSession(),
				graphPath,
				params,
				HttpMethod.valueOf(httpMethod),
				new Request.Callback() {			
				    @Override
				    public void onCompleted(Response response) {
				    	// The response is only logged; no native callback reports the outcome.
				    	String responseString = response.toString();
				    	Log.d(APP_TAG, "graphRequest response:" + responseString);
				    	}
				        }
				    ); 
			
			mActivity.runOnUiThread(new Runnable() {
		    	@Override
		    	public void run() {
		    		Request.executeBatchAsync(request);
		    	}
		    });
		}
		catch (MalformedURLException e) {
			Log.d(APP_TAG, "MalformedURLException: " + e.toString());
		}
	}
	
	/**
	 * Posts the achievement URL to me/achievements with the active session; as with
	 * facebookGraphRequest, the result is only logged.
	 */
	public void facebookPostAchievement(String url) {
		Log.d(APP_TAG, "facebookPostAchievement: " + url);
		
		Bundle params = new Bundle();
		params.putString("achievement", url);
		
		final Request request = new Request(getFacebookSession(),
			"me/achievements",
			params,
			HttpMethod.POST,
			new Request.Callback() {			
			    @Override
			    public void onCompleted(Response response) {			    	
				    	String responseString = response.toString();
				    	Log.d(APP_TAG, "achievementRequest response:" + responseString);
			    	}
		        }
		    ); 
		
		mActivity.runOnUiThread(new Runnable() {
	    	@Override
	    	public void run() {
	    		Request.executeBatchAsync(request);
	    	}
	    });
	}
	
	// Activity Result Handler
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// The Google Play proxy is asked first, and the request code is compared with the offer
		// wall's only if the proxy declines. Facebook login results are not handled here; the
		// activity must also pass them to authorizeCallback.
		boolean handled = false;	
		
		// Google Play
		if (mGooglePlayProxy.onActivityResult(requestCode, resultCode, data) == true) {
			handled = true;
		}
		
		// Cloudzilla
		else if (requestCode == CLOUDZILLA_REQUEST_CODE) {
			handled = handleCloudzillaResult(resultCode, data);
		}
		
		return handled;
	}
	
	/**
	 * Passes the result to the active session so that an openForRead started in facebookAuthorize
	 * can finish and fire statusCallback. It needs an active session, which exists after any
	 * facebookAuthorize call.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
        Log.d(APP_TAG, "HydraSocial::authorizeCallback");
        Session session = getFacebookSession();
        session.onActivityResult(mActivity, requestCode, resultCode, data);
	}
	
	/**
	 * Splits on commas and trims each piece, so " email , user_likes" gives [email, user_likes].
	 * The returned list is backed by the array and cannot change size.
	 */
	private List<String> splitPermissions(String permissions) {
		String[] permissionArray = permissions.split(",");
		for (int i=0; i < permissionArray.length; ++i) {
			permissionArray[i] = permissionArray[i].trim();
		}
		return Arrays.asList(permissionArray);
	}
	
	/**
	 * Turns a query string into a Bundle of decoded pairs; a null query gives an empty Bundle. For
	 * example, "a=1&b%20c=x%2Fy&flag" gives a="1", "b c"="x/y" and flag="".
	 */
	private static Bundle decodeURL(String s) {
		Bundle params = new Bundle();
		if (s != null) {
			String array[] = s.split("&");
			for (String parameter : array) {
				String v[] = parameter.split("=");
				try {
					// "a=b=c" splits into three parts, matches neither branch and is skipped. "a="
					// loses its trailing empty part in split, so it lands in the one-part branch
					// with value "".
					if (v.length == 2) {
						params.putString(URLDecoder.decode(v[0], "UTF-8"), URLDecoder.decode(v[1], "UTF-8"));
					}
					else if (v.length == 1) {
						// handle key value pairs with no equals or value. ex: &request_ids&  
						params.putString(URLDecoder.decode(v[0], "UTF-8"),"");
					}
				} catch (UnsupportedEncodingException e) {
					// shouldn't happen
				}
			}
		}
		return params;
	}
	
	/**
	 * Asks for the named publish permissions only when the session lacks at least one of them,
	 * trimming names the same way splitPermissions does. It needs an active session; once all the
	 * permissions are granted, no prompt appears.
	 */
	private void assignPublishPermissions(String publishPermissions) {
		Session session =  getFacebookSession();
		session.getPermissions();
		String[] publishPermission = publishPermissions.split(","); 
		
		for (int x=0; x < publishPermission.length; x++ ) {
			publishPermission[x] = publishPermission[x].trim();
			Log.d(APP_TAG, "publish permission to add: " + publishPermission[x]);
		}

		if (!session.getPermissions().containsAll(Arrays.asList(publishPermission))) {	
			Log.d(APP_TAG, "permissions did not exist, adding them");
	
			Session.NewPermissionsRequest reauthRequest = new Session.NewPermissionsRequest(
	                mActivity, Arrays.asList(publishPermission));
			session.requestNewPublishPermissions(reauthRequest);	
		} else {
			Log.d(APP_TAG, "permissions already granted");
		}	
	}
	
	// Public Accessors	---------------------------------------------------------------
	
	public boolean facebookIsSessionValid() {
		// Dialogs and logout check this first; only an open session counts, so a new or merely
		// created session returns false.
		Session session = getFacebookSession();
		return (session != null && session.isOpened()); 
	}
	
	public String facebookUid() {
		return mUid;
	}
	
	public String facebookFirstName() {
		return mFirstName;
	}
	
	public String facebookFullName() {
		return mFullName;
	}
	
	/**
	 * Requires an active session, whose current token string is returned.
	 */
	public String facebookAccessToken() { 
		return getFacebookSession().getAccessToken();
	}
 	
	/**
	 * Declared native, so their bodies come from a JNI library that must be loaded before any of
	 * them is called.
	 */
	public native void init(); // Initializes HydraSocial JNI
	public native void kill(); // Used for cleaning up
	
	/**
	 * Java calls these to notify native code: ready-to-auth and did-login from
	 * SessionStatusCallback, logout from facebookLogout, did-not-login on a failed login,
	 * post-complete from facebookPostToFeed and friends-ready from facebookRequestFriendIds.
	 */
	public native void onFacebookReadyToAuth(String uid, String accessToken, String appId);
	public native void onFacebookDidLogout();
	public native void onFacebookDidLogin(String accessToken);
	public native void onFacebookDidNotLogin();
	public native void onFacebookError(String error);
	public native void onFacebookPostComplete(String postId);
	public native void onFacebookFriendsReadyToSync(String uid, String friends);
	
	// Status callback for facebook session
    private class SessionStatusCallback implements Session.StatusCallback {
        @Override
 		public void call(Session session, SessionState state, Exception exception) {
        	 // Every change that leaves the session open starts a new /me request, so native code
        	 // can receive more than one login notification for a single session.
        	 Log.d(APP_TAG, "Session status changed: " + state);

        	 if (session.isOpened()) {
         		// Token and application id are read when the state change arrives and handed to
         		// native code only after /me returns.
         		final String tempToken = session.getAccessToken();
         		final String tempID = session.getApplicationId();
         		
	      		// Request user data 
	      		Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {
	      			@Override
	      			public void onCompleted(GraphUser user, Response response) {
	      				// If /me fails, user is null and native code hears neither ready-to-auth
	      				// nor did-login.
	      				if (user != null) {
	      					// Update public fields with user data
	      					mUid = user.getId();
	      					mFirstName = user.getFirstName();
	      					mFullName = user.getName();
	      					// Update native side before onDidLogin
	      					onFacebookReadyToAuth(mUid, tempToken, tempID);
	      					onFacebookDidLogin(tempToken);
	      		        }
	      		    }
	      		});
	      		
        	 } else if (session.getState().equals(SessionState.CLOSED_LOGIN_FAILED)) {
        		 onFacebookDidNotLogin();
        	 }
        }
	}
}
