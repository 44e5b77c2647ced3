/*
 * Stand-in for the Adjust SDK, which is not served here and whose attribution server cannot be had.
 * onCreate gives the install an adid and an organic attribution and tells the config's listener,
 * as the real SDK does when its first attribution arrives; tracked events and the session state
 * are kept where a test can read them.
 */
package com.adjust.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Adjust {
    private static final String PREFS_FILE = "adjust";
    private static String adid = null;
    private static AdjustAttribution attribution = null;

    public static AdjustConfig config = null;
    public static boolean resumed = false;
    public static final List<AdjustEvent> trackedEvents = new ArrayList<AdjustEvent>();

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        SharedPreferences prefs = config.context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        adid = prefs.getString("adid", null);
        if (adid == null) {
            adid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("adid", adid).commit();
        }
        attribution = new AdjustAttribution();
        attribution.trackerName = "Organic";
        attribution.network = "Organic";
        attribution.adid = adid;
        if (config.onAttributionChangedListener != null) {
            config.onAttributionChangedListener.onAttributionChanged(attribution);
        }
    }

    public static String getAdid() {
        return adid;
    }

    public static AdjustAttribution getAttribution() {
        return attribution;
    }

    public static void getGoogleAdId(Context context, OnDeviceIdsRead onDeviceIdsRead) {
        String googleAdId = null;
        try {
            googleAdId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Exception e) {
        }
        onDeviceIdsRead.onGoogleAdIdRead(googleAdId);
    }

    public static void trackEvent(AdjustEvent event) {
        trackedEvents.add(event);
    }

    public static void onResume() {
        resumed = true;
    }

    public static void onPause() {
        resumed = false;
    }
}
