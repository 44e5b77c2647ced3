/*
 * Tests the app's service bridges. GlobalApplication handles Adjust setup, attribution, event
 * logging and lifecycle. GoogleMessaging and MyFirebaseMessagingService handle the messaging
 * token, push data and launch-intent extras. GoogleAnalytics supplies the advertiser id, SdkConfig
 * and AppActivity.getSdk form the SDK registry, and BranchAnalytics reads Branch preferences.
 * Results come from TestHost.calls and from static fields on the Adjust classes, so setUp empties
 * Adjust.trackedEvents as well as starting a fresh activity.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.MatrixCursor;
import android.util.Log;

import com.adjust.sdk.*;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.brisarex.TestHost;
import org.brisarex.sdk.*;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppServicesTest {
    AppActivity activity;

    @Before
    public void setUp() {
        activity = TestHost.start();
        Adjust.trackedEvents.clear();
    }

    @Test
    public void adjustStartsWithTokenLogLevelAndLifecycle() throws Exception {
        // Log.DEBUG maps to LogLevel.DEBUG; later an unknown level such as 99 falls back to INFO.
        GlobalApplication.initAdjust("qk7tok3n", Log.DEBUG);
        assertEquals("qk7tok3n", Adjust.config.appToken);
        assertEquals(LogLevel.DEBUG, Adjust.config.logLevel);
        // The first captured call is the attribution callback raised during initAdjust. Its JSON
        // has network "Organic" and the same adid as getAdid, and getAttribution returns the same
        // JSON text.
        JSONObject attribution = new JSONObject(TestHost.calls.get(0).substring("attribution:".length()));
        assertEquals("Organic", attribution.getString("network"));
        assertEquals(GlobalApplication.getAdid(), attribution.getString("adid"));
        assertEquals(attribution.toString(), GlobalApplication.getAttribution());
        GlobalApplication.setExternalDeviceId("player-42");
        assertEquals("player-42", Adjust.config.externalDeviceId);

        // A second activity taken through setup sets Adjust.resumed, and pausing it clears the
        // flag.
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        assertTrue(Adjust.resumed);
        controller.pause();
        assertFalse(Adjust.resumed);

        GlobalApplication.getGoogleAdId();
        // The ad id callback arrives on another thread, hence await.
        assertEquals("googleAdId:" + AdvertisingIdClient.getAdvertisingIdInfo(activity).getId(), TestHost.await("googleAdId"));
        GlobalApplication.initAdjust("qk7tok3n", 99);
        assertEquals(LogLevel.INFO, Adjust.config.logLevel);
    }

    @Test
    public void logEventAppliesEachNamedParameter() {
        // Each parameter value is a string holding JSON. revenue carries the amount and the
        // currency under the key spelled corrency, and the callback and partner parameters pair p1
        // as key with p2 as value, so p1 "uid" and p2 "7" give {"uid":"7"}. The "not json" event
        // is dropped, leaving one tracked event.
        GlobalApplication.logEvent("purchase", "{\"revenue\":\"{\\\"revenue\\\":4.99,\\\"corrency\\\":\\\"USD\\\"}\", \"orderId\":\"GPA.33\","
                + "\"callbackParameter\":\"{\\\"p1\\\":\\\"uid\\\",\\\"p2\\\":\\\"7\\\"}\", \"partnerParameter\":\"{\\\"p1\\\":\\\"sku\\\",\\\"p2\\\":\\\"gold\\\"}\","
                + "\"callbackId\":\"cb-9\"}");
        GlobalApplication.logEvent("login", "not json");
        assertEquals(1, Adjust.trackedEvents.size());
        AdjustEvent event = Adjust.trackedEvents.get(0);
        assertEquals("purchase", event.eventToken);
        assertEquals(4.99, event.revenue, 0);
        assertEquals("USD", event.currency);
        assertEquals("GPA.33", event.orderId);
        assertEquals(Map.of("uid", "7"), event.callbackParameters);
        assertEquals(Map.of("sku", "gold"), event.partnerParameters);
        assertEquals("cb-9", event.callbackId);
    }

    @Test
    public void pushTokenMessagesAndIntentData() throws Exception {
        GoogleMessaging.getToken();
        // Idling the main looper lets the token task complete and deliver its callback.
        shadowOf(activity.getMainLooper()).idle();
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        // Without extras the intent data is "{}"; an activity launched with the extra room=8812
        // gives that pair as JSON.
        assertEquals("{}", GoogleMessaging.getIntentData());
        Robolectric.buildActivity(AppActivity.class, new Intent().putExtra("room", "8812")).setup();
        assertEquals("{\"room\":\"8812\"}", GoogleMessaging.getIntentData());

        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // A message with data reports it as JSON under push. A message with no data and no
        // notification adds nothing, and onNewToken reports the new token.
        service.onMessageReceived(new RemoteMessage("fcm", Map.of("bonus", "50"), "Daily bonus"));
        service.onMessageReceived(new RemoteMessage("fcm", Map.of(), null));
        service.onNewToken("refreshed");
        assertEquals(List.of("token:" + token, "push:{\"bonus\":\"50\"}", "token:refreshed"), TestHost.calls);
    }

    @Test
    public void advertiserIdSdksAndBranchPreferences() throws Exception {
        GoogleAnalytics.getAdvertiserID();
        String advertiserId = "advertiserId:" + AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
        assertEquals(advertiserId, TestHost.await("advertiserId"));

        // The registry maps type 2 to FacebookSdk and type 3 to GoogleSdk.
        assertEquals(Map.of(2, FacebookSdk.class.getName(), 3, GoogleSdk.class.getName()), SdkConfig.getAllSdkClassPath());
        assertEquals(GoogleSdk.class.getName(), SdkConfig.getSdkClassPath(SdkConfig.SdkType.GOOGLE_SDK));
        FacebookSdk facebook = (FacebookSdk) AppActivity.getSdk(SdkConfig.SdkType.FACEBOOK_SDK);
        facebook.getUserInfo();
        ((GoogleSdk) AppActivity.getSdk(SdkConfig.SdkType.GOOGLE_SDK)).getUserInfo();
        // Both getUserInfo calls report an empty string, not null, since null would appear as
        // "null".
        assertEquals(List.of(advertiserId, "facebookUser:", "googleUser:"), TestHost.calls);
        // With no provider under the attribution authority the id is null. Once the rows provider
        // is registered there, it is the "aid" value of the returned row.
        assertNull(facebook.getAttributionId());
        Robolectric.setupContentProvider(TestHost.RowsProvider.class, "com.facebook.katana.provider.AttributionIdProvider");
        MatrixCursor rows = new MatrixCursor(new String[]{"aid"});
        rows.addRow(new Object[]{"fb-aid-1"});
        TestHost.RowsProvider.rows = rows;
        assertEquals("fb-aid-1", facebook.getAttributionId());

        // Reads branch_referral_shared_pref and returns the given default while the key is
        // missing.
        assertEquals("bnc_no_value", BranchAnalytics.getBranchSharePre("bnc_randomly_generated_uuid", "bnc_no_value"));
        activity.getSharedPreferences("branch_referral_shared_pref", 0).edit().putString("bnc_randomly_generated_uuid", "u-1").commit();
        assertEquals("u-1", BranchAnalytics.getBranchSharePre("bnc_randomly_generated_uuid", "bnc_no_value"));
    }
}
