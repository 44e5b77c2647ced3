/*
 * Bridges the Cocos2d-x Lua game to the Adjust attribution SDK through static entry points and
 * native callbacks. onCreate stores the Application instance, and initAdjust does nothing until
 * that has happened. initAdjust builds the shared AdjustConfig, starts the SDK and registers
 * lifecycle callbacks that report activity resume and pause. Results coming back from the SDK,
 * such as attribution changes and the Google ad ID, are turned into strings and handed to native
 * callbacks on the GL thread. logEvent likewise builds and tracks its events on that thread.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeviceIdsRead;

import java.util.Iterator;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalApplication extends Application {
    /**
     * Set in onCreate; initAdjust skips all setup while it is null, and getGoogleAdId passes it to
     * the SDK.
     */
    private static GlobalApplication application;
    /**
     * Created by initAdjust; setExternalDeviceId writes into it, so that method must be called
     * after initAdjust has run.
     */
    private static AdjustConfig config;

    private static String TAG = "Adjust";

    /**
     * Returns the SDK's device ID, or an empty string if the SDK call throws.
     */
    public static String getAdid()
    {
        try {
            Log.i(TAG, "GET ADID:" + Adjust.getAdid());
            return Adjust.getAdid();
        }
        catch (Exception e)
        {
            return "";
        }
    }

    /**
     * Copies the attribution fields into a JSON object; any exception stops the copying, but the
     * fields put so far are still serialized, so the result is at least "{}", for example with a
     * null attribution.
     */
    private static String getAttributionJsonStr(AdjustAttribution attribution) {
        JSONObject jsonAttribution = new JSONObject();
        try {
            jsonAttribution.put("trackerToken",   attribution.trackerToken);
            jsonAttribution.put("trackerName",    attribution.trackerName);
            jsonAttribution.put("network",         attribution.network);
            jsonAttribution.put("campaign",       attribution.campaign);
            jsonAttribution.put("adgroup",         attribution.adgroup);
            jsonAttribution.put("creative",        attribution.creative);
            jsonAttribution.put("clickLabel",      attribution.clickLabel);
            jsonAttribution.put("adid",             attribution.adid);

            jsonAttribution.put("costType", attribution.costType);
            jsonAttribution.put("costAmount", attribution.costAmount);
            jsonAttribution.put("costCurrency", attribution.costCurrency);


        } catch (Exception ignore) {
        }

        return jsonAttribution.toString();
    }

    /**
     * Serializes the SDK's current attribution, returning an empty string only if reading it
     * throws.
     */
    public static String getAttribution() {
        try {
            AdjustAttribution attribution = Adjust.getAttribution();
            return getAttributionJsonStr(attribution);
        }
        catch (Exception e) {
            return "";
        }
    }

    /**
     * Requests the Google advertising ID on a new thread rather than the caller's. When the SDK
     * reports it, the ID is forwarded to the native callback on the GL thread, but only while the
     * helper has an activity; otherwise it is just logged.
     */
    public static void getGoogleAdId() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Adjust.getGoogleAdId(application, new OnDeviceIdsRead() {
                    @Override
                    public void onGoogleAdIdRead(final String googleAdId) {
                        Log.i(TAG, "googleAdId:" + googleAdId);
                        if(Cocos2dxHelper.getActivity() != null)
                        {
                            Cocos2dxHelper.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    getGoogleAdIdCallback(googleAdId);
                                }
                            });
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Implemented in native code; receives the Google advertising ID on the GL thread.
     */
    public static native void getGoogleAdIdCallback(String ggAid);

    /**
     * Maps an Android log priority to the first SDK level, in the order tested, whose Android
     * value equals it; a value matching none, such as 99, falls back to INFO.
     */
    private static LogLevel getLogLevel(int level) {
        //Verbose, Debug, Info, Warn, Error, Assert, Suppress

        if (level == LogLevel.VERBOSE.getAndroidLogLevel()) {
            return LogLevel.VERBOSE;
        } else if (level == LogLevel.DEBUG.getAndroidLogLevel()) {
            return LogLevel.DEBUG;
        } else if (level == LogLevel.INFO.getAndroidLogLevel()) {
            return LogLevel.INFO;
        } else if (level == LogLevel.WARN.getAndroidLogLevel()) {
            return LogLevel.WARN;
        } else if (level == LogLevel.ERROR.getAndroidLogLevel()) {
            return LogLevel.ERROR;
        } else if (level == LogLevel.ASSERT.getAndroidLogLevel()) {
            return LogLevel.ASSERT;
        } else if (level == LogLevel.SUPRESS.getAndroidLogLevel()) {
            return LogLevel.SUPRESS;
        }
        return LogLevel.INFO;

    }

    private void initBranch()
    {

    }

    /**
     * Does nothing until onCreate has stored the application. It always configures the production
     * environment with background sending turned on.
     */
    public static void initAdjust(String appToken ,int logLevel)
    {
        if(application != null)
        {
            String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;

            config = new AdjustConfig(application, appToken, environment );
            config.setLogLevel(getLogLevel(logLevel));
            config.setSendInBackground(true);

            // The attribution is serialized and posted to the GL thread, so native code receives
            // it there whichever thread the SDK calls this listener on.
            config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
                @Override
                public void onAttributionChanged(final AdjustAttribution attribution) {
                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            onAttributionChangedCallBack(getAttributionJsonStr(attribution));
                        }
                    });
                }
            });

            // The SDK is started before the lifecycle callbacks are registered, so resume and
            // pause reports only follow a started SDK.
            Adjust.onCreate(config);
            application.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
        }

    }

    /**
     * Implemented in native code; receives the attribution JSON built by getAttributionJsonStr.
     */
    public static native void onAttributionChangedCallBack(String attribution);

    /**
     * eventParams must be a JSON object, and unknown keys are ignored. The values of revenue,
     * callbackParameter and partnerParameter are themselves JSON strings: orderId "A1" plus
     * callbackParameter holding the string {"p1":"k","p2":"v"} sets order ID A1 and adds callback
     * parameter k=v.
     */
    public static void logEvent(final String eventName, final String eventParams)
    {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                AdjustEvent adjustEvent = new AdjustEvent(eventName);

                try {
                    JSONObject  jsonObject = new JSONObject(eventParams);
                    Iterator<String> keys = jsonObject.keys();
                    while( keys.hasNext() ){
                        String key = keys.next();
                        Object value = jsonObject.get(key);
                        // A JSONException for one key is swallowed, so only that key is skipped
                        // and the remaining keys still apply.
                        try {
                            if (key.equals("revenue")) {
                                // Reads the amount from key revenue and the currency from key
                                // corrency inside the nested object.
                                JSONObject jsonRevenue = new JSONObject((String) value);
                                double revenue = jsonRevenue.getDouble("revenue");
                                String currency = (String) jsonRevenue.get("corrency");
                                adjustEvent.setRevenue(revenue, currency);
                            } else if (key.equals("orderId")) {
                                String orderID = (String) value;
                                adjustEvent.setOrderId(orderID);
                            } else if (key.equals("callbackParameter")) {
                                JSONObject jsonCallbackParameter = new JSONObject((String) value);
                                // p1 becomes the parameter key and p2 its value; the partner
                                // branch below follows the same layout.
                                String p1 = (String) jsonCallbackParameter.get("p1");
                                String p2 = (String) jsonCallbackParameter.get("p2");
                                adjustEvent.addCallbackParameter(p1, p2);
                            } else if (key.equals("partnerParameter")) {
                                JSONObject partnerParameter = new JSONObject((String) value);
                                String p1 = (String) partnerParameter.get("p1");
                                String p2 = (String) partnerParameter.get("p2");
                                adjustEvent.addPartnerParameter(p1, p2);
                            } else if (key.equals("callbackId")) {
                                String callBackId = (String) value;
                                adjustEvent.setCallbackId(callBackId);
                            }
                        }
                        catch (JSONException e){

                        }
                    }

                    Log.i(TAG, "eventName:" + eventName);
                    // Reached only when eventParams parsed as a JSON object; otherwise the outer
                    // catch prints the trace and no event is tracked.
                    Adjust.trackEvent(adjustEvent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void setExternalDeviceId(String deviceId) {
        config.setExternalDeviceId(deviceId);
    }

    /**
     * Publishes this instance for the static methods; it must run before initAdjust for any setup
     * to happen.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
    }

    /**
     * Forwards every activity's resume and pause to the SDK; the other lifecycle events are
     * ignored.
     */
    private static final class AdjustLifecycleCallbacks implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
