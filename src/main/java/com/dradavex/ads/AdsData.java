/*
 * Holds the ad setup as compile-time constants: a JSON mediation string that maps each placement
 * to the networks serving it, and one nested class per network with an enabled flag and, for some
 * networks, the keys or IDs it needs. Other classes read these constants directly; for example,
 * BBBChartboost.onCreate reads Chartboost.appID and secretKey.
 */
package com.dradavex.ads;

public class AdsData {
	/**
	 * Three placements, each of type "percent" with one network at rank "100". Ranks are JSON
	 * strings, not numbers, so whatever parses this must accept strings.
	 */
	public final static String localMediation = "{\"uaid\":0,\"mediationid\":0,\"mediation\":[{\"placement\":\"free_shards_btn\",\"type\":\"percent\",\"networks\":[{\"name\":\"Tapjoy\",\"rank\":\"100\",\"type\":\"list\"}]},{\"placement\":\"news_on_launch\",\"type\":\"percent\",\"networks\":[{\"name\":\"NewsFlash\",\"rank\":\"100\",\"type\":\"interstitial\"}]},{\"placement\":\"tracking\",\"type\":\"percent\",\"networks\":[{\"name\":\"Fiksu\",\"rank\":\"100\",\"type\":\"interstitial\"}]}]}";
	
    /**
     * These are non-static inner classes, but they hold only compile-time constants. Java inlines
     * such constants into the classes that read them, so a changed value takes effect only after
     * those readers are recompiled.
     */
    public class HouseAd {
    	public final static boolean enabled = true;
    };
    public class Chartboost {
    	public final static boolean enabled = true; 
    	public final static String appID = "YOUR_CHARTBOOST_APP_ID"; 
    	public final static String secretKey = "YOUR_CHARTBOOST_SECRET_KEY"; 
    };
    public class Tapjoy {
    	public final static boolean enabled = true; 
    	public final static String appID = "YOUR_TAPJOY_APP_ID"; 
    	public final static String secretKey = "YOUR_TAPJOY_SECRET_KEY"; 
    	public final static String coinsKey = "EMPTY"; 
    	public final static String diamondKey = "EMPTY"; 
    };
    public class AppLovin {
    	public final static boolean enabled = false; 
    	public final static String sdkKey = "YOUR_APPLOVIN_SDK_KEY";  
    };
    public class FlurryAds {
    	public final static boolean enabled = false;  
    };
    public class AdColony {
    	public final static boolean enabled = false; 
    	public final static String appId = "EMPTY";
    	public final static String zoneId = "EMPTY";  
    };
    public class AmazonAds {
    	public final static boolean enabled = false; 
    	public final static String appKey = "EMPTY";  
    };
    public class AdHub {
    	public final static boolean enabled = false; 
    	public final static String invId = "EMPTY";  
    };
    public class NativeX {
    	public final static boolean enabled = false; 
    	public final static int appID = -1; 
    	public final static String appName = "EMPTY"; 
    	public final static String packageName = "EMPTY"; 
    };
    public class NewsFlash {
    	public final static boolean enabled = true; 
    };
}
