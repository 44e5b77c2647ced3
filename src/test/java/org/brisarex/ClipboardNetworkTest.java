/*
 * Robolectric tests that drive the clipboard, network-type, network-listener and permission
 * helpers and check what they leave behind: engine callbacks captured in TestHost.calls, started
 * intents, requested permissions and shown dialogs. setUp starts a fresh activity through
 * TestHost.start before each test and keeps its ConnectivityManager. The tests set that manager's
 * shadow to choose the active network and the per-type network info. The connect helper sets the
 * Wi-Fi and mobile states, broadcasts a connectivity change and idles the main looper, so the
 * receiver that NetworkCheck registered has run before the next step.
 */
package org.brisarex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.*;
import android.net.wifi.*;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.brisarex.permission.PermissionTransition;
import org.cocos2dx.lua.AppActivity;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClipboardNetworkTest {
    AppActivity activity;
    ConnectivityManager connectivity;

    @Before
    public void setUp() {
        activity = TestHost.start();
        connectivity = activity.getSystemService(ConnectivityManager.class);
    }

    @Test
    public void clipboardAndWechat() {
        // Before any write the clipboard reads as the empty string. " room 8812 " reads back
        // trimmed, and writing null reads back as empty again.
        assertEquals("", Clipboard.readClipboard());
        Clipboard.writeToClipboard(" room 8812 ");
        assertEquals("room 8812", Clipboard.readClipboard());
        Clipboard.writeToClipboard(null);
        assertEquals("", Clipboard.readClipboard());

        // openWechat is checked only through the intent it starts: its component, the launcher
        // category, and exactly the new-task flag, since getFlags is compared for equality.
        Clipboard.openWechat();
        Intent wechat = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm/.ui.LauncherUI", wechat.getComponent().flattenToShortString());
        assertTrue(wechat.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, wechat.getFlags());
    }

    @Test
    public void netTypeAndCarrier() {
        // Each row is connectivity type, telephony subtype and expected label. Wi-Fi ignores the
        // subtype; for mobile, LTE maps to "4G", HSPA to "3G" and EDGE to "2G".
        Object[][] cases = {{ConnectivityManager.TYPE_WIFI, 0, "WIFI"}, {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, "4G"},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA, "3G"}, {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, "2G"}};
        for (Object[] c : cases) {
            shadowOf(connectivity).setActiveNetworkInfo(TestHost.network((int) c[0], (int) c[1], true));
            assertEquals(c[2], NetworkCheck.getNetType());
        }
        // With no active network the label is "NA".
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("NA", NetworkCheck.getNetType());

        shadowOf(activity.getSystemService(TelephonyManager.class)).setNetworkOperatorName("Telkomsel");
        assertEquals("Telkomsel", NetworkCheck.getNetCarrieroperator());
    }

    /**
     * mobile is a Boolean so that null removes the mobile network info altogether, while false
     * gives a disconnected entry. Idling the main looper delivers the broadcast before the caller
     * goes on.
     */
    void connect(boolean wifi, Boolean mobile) {
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, TestHost.network(ConnectivityManager.TYPE_WIFI, 0, wifi));
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile == null ? null : TestHost.network(ConnectivityManager.TYPE_MOBILE, 0, mobile));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(activity.getMainLooper()).idle();
    }

    @Test
    public void networkAndSignalChangesReachTheEngine() {
        // Clearing these statics makes startListen register afresh instead of keeping a receiver
        // or telephony manager left by an earlier test.
        NetworkCheck.mTelephonyManager = null;
        NetworkCheck.mNetWorkBroadCastReciver = null;
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        // This RSSI of -55 is the strength each Wi-Fi report carries.
        shadowOf(wifiInfo).setRssi(-55);
        shadowOf(activity.getSystemService(WifiManager.class)).setConnectionInfo(wifiInfo);
        NetworkCheck.startListen();
        connect(true, false);
        connect(true, true);
        connect(false, false);
        connect(true, null);
        connect(false, true);
        TelephonyManager telephony = activity.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setAllCellInfo(List.of(CellInfoLteBuilder.newBuilder().setRegistered(true)
                .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-97).build()).build()));
        shadowOf(telephony).setSignalStrength(SignalStrengthBuilder.newBuilder().build());
        // Trace of the five connects: Wi-Fi only gives type 2 at -55.0; Wi-Fi plus mobile gives 3;
        // nothing connected gives 0 at 0.0; Wi-Fi with no mobile info gives 2 again; mobile only
        // gives 1 at 0.0; each of these has change 1. The last entry comes from the
        // signal-strength change: type 1 with the registered LTE cell's RSRP of -97 and change 0.
        assertEquals(List.of("net:2,-55.0,1", "net:3,-55.0,1", "net:0,0.0,1", "net:2,-55.0,1", "net:1,0.0,1", "net:1,-97.0,0"), TestHost.calls);

        // After cancelListen neither a connectivity broadcast nor a signal change adds a call, so
        // the count stays at six.
        NetworkCheck.cancelListen();
        connect(true, false);
        shadowOf(telephony).setSignalStrength(SignalStrengthBuilder.newBuilder().build());
        assertEquals(6, TestHost.calls.size());
    }

    @Test
    public void permissionsAndSettingsPages() {
        // hasAllPermissions returns 0 while READ_PHONE_STATE is granted and
        // PERMISSION_NO_READ_PHONE_STATE once it is denied.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertTrue(PermissionTransition.hasPermission(Manifest.permission.READ_PHONE_STATE));
        assertEquals(0, PermissionTransition.hasAllPermissions());
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        assertFalse(PermissionTransition.hasPermission(Manifest.permission.READ_PHONE_STATE));
        assertEquals(PermissionTransition.PERMISSION_NO_READ_PHONE_STATE, PermissionTransition.hasAllPermissions());

        // sendPermission asks for the permission with request code 100.
        PermissionTransition.sendPermission(Manifest.permission.READ_PHONE_STATE);
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);

        String app = "package:" + activity.getPackageName();
        // REQUEST_INSTALL_PACKAGES opens the unknown-sources page, and another permission such as
        // CAMERA opens the application details page. Both carry "package:" plus this app's package
        // name as data.
        PermissionTransition.jumpToSpecifiedpage(Manifest.permission.REQUEST_INSTALL_PACKAGES);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES + " " + app, page.getAction() + " " + page.getData());
        PermissionTransition.jumpToSpecifiedpage(Manifest.permission.CAMERA);
        page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " " + app, page.getAction() + " " + page.getData());

        // The third argument becomes the dialog message. Pressing the positive button starts the
        // application details page once the main looper idles.
        PermissionTransition.jumpToDetailspage("Permission", "Settings", "Phone access is needed", "Cancel");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Phone access is needed", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
