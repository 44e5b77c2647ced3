/*
 * Fetches the advertising ID on a background thread and hands it to native code on the Cocos GL
 * thread. init has an empty body, and getFirebaseInstanceId always returns an empty string.
 */
package org.brisarex.sdk;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lua.LDPProtect;

@LDPProtect
public class GoogleAnalytics {

    private static final String TAG = "GoogleAnalytics";
    public static Context context;

    public static void init(Context c) {
    }

    public static String getFirebaseInstanceId() {
        return "";
    }

    public static void logEvent(String eventName, String params) {
    }

    /**
     * getAdvertisingIdInfo blocks and must not run on the main thread, which is why this call runs
     * on a new thread. If any of the three caught exceptions occurs, advertiserId stays "" and the
     * callback still fires with that empty string. Any other exception ends the thread without a
     * callback.
     */
    public static void getAdvertiserID() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String advertiserId = "";
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(Cocos2dxHelper.getActivity());
                    advertiserId = adInfo.getId();
                } catch (IOException e) {
                    // Unrecoverable error connecting to Google Play services (e.g.,
                    // the old version of the service doesn't support getting AdvertisingId).
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    // Google Play services is not available entirely.
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e){
                    e.printStackTrace();
                }
                // advertiserId is reassigned above, so the Runnable needs this final copy.
                final String advertiserIdFinal = advertiserId;
                // Posting to the GL thread makes the native callback run on the engine thread.
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        getAdvertiserIDCallBack(advertiserIdFinal);
                    }
                });
            }
        });
        thread.start();
    }

    //terminal
    public static native void getAdvertiserIDCallBack(String advertiserId);
}
