/*
 * Tests DeviceInfo's device facts and listeners on a fresh activity per test. They cover build and
 * locale values, the time-zone abbreviation, the SIM operator, emulator detection, device-id
 * derivation and keeping, the advertising id, storage and memory, IP and MAC addresses, the
 * battery level and the audio permission. Values are planted through Robolectric shadows,
 * Settings.Secure and system-service shadows, then compared with what DeviceInfo returns. Tests on
 * the device id set the static DeviceInfo.uuid to null first, since getDeviceID keeps its answer
 * there.
 */
package org.brisarex.deviceinfo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.*;
import android.net.*;
import android.net.wifi.*;
import android.os.*;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.brisarex.TestHost;
import org.cocos2dx.lua.AppActivity;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.io.File;
import java.net.InetAddress;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    AppActivity activity;

    @Before
    public void setUp() {
        activity = TestHost.start();
    }

    @Test
    public void deviceFacts() {
        ShadowBuild.setHardware("qcom");
        ShadowBuild.setModel("SM-A525F");
        ShadowBuild.setVersionRelease("14");
        // The default locale pt_BR supplies the language "pt" and the country "BR".
        Locale.setDefault(new Locale("pt", "BR"));
        assertEquals("qcom", DeviceInfo.getDeviceCPU());
        assertEquals("SM-A525F", DeviceInfo.getDeviceModel());
        assertEquals("14", DeviceInfo.getOSVersion());
        assertEquals("pt", DeviceInfo.getDeviceLanguage());
        assertEquals("BR", DeviceInfo.getDeviceCountry());
        assertEquals("1", DeviceInfo.getVersionCode());
        assertEquals("{}", DeviceInfo.getHiddenConf());

        Locale.setDefault(Locale.US);
        android.icu.util.TimeZone.setDefault(android.icu.util.TimeZone.getTimeZone("America/New_York"));
        // getTimeOffset gives the zone's short name at the current time: "EST" at the shadow
        // clock's start, and "EDT" after the clock moves 200 days into daylight time.
        assertEquals("EST", DeviceInfo.getTimeOffset());
        SystemClock.sleep(200L * 86_400_000);
        assertEquals("EDT", DeviceInfo.getTimeOffset());

        // The operator is empty until the SIM operator is set.
        assertEquals("", DeviceInfo.getOperators());
        shadowOf(activity.getSystemService(TelephonyManager.class)).setSimOperator("51010");
        assertEquals("51010", DeviceInfo.getOperators());
    }

    @Test
    public void emulatorChecksTellAnEmulatorFromAPhone() {
        // A release-keys fingerprint with qcom hardware passes both checks as a phone. A generic
        // sdk_gphone fingerprint with ranchu hardware is flagged by both.
        ShadowBuild.setFingerprint("samsung/a52qxx/a52q:14/UP1A/A525FXXU:user/release-keys");
        ShadowBuild.setHardware("qcom");
        assertFalse(DeviceInfo.isRunOnEmulator());
        assertFalse(DeviceInfo.isEmulator());
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1/6621:userdebug/dev-keys");
        ShadowBuild.setHardware("ranchu");
        assertTrue(DeviceInfo.isRunOnEmulator());
        assertTrue(DeviceInfo.isEmulator());
    }

    @Test
    public void deviceIdIsNamedFromTheAndroidIdAndKept() throws Exception {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        assertEquals("a1b2c3d4e5f60718", DeviceInfo.getAndroidID());
        DeviceInfo.uuid = null;
        // The device id is the name-based UUID of the Android id's UTF-8 bytes.
        String expected = UUID.nameUUIDFromBytes("a1b2c3d4e5f60718".getBytes("utf8")).toString();
        assertEquals(expected, DeviceInfo.getDeviceID());

        // Even with uuid cleared and a different Android id, the first id comes back, so it is
        // kept beyond the static field.
        DeviceInfo.uuid = null;
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "ffffffffffffffff");
        assertEquals(expected, DeviceInfo.getDeviceID());
    }

    @Test
    public void brokenAndroidIdFallsBackToThePhoneIdOrARandomOne() throws Exception {
        // This Android id is not used. With READ_PHONE_STATE granted, the id is derived from the
        // telephony device id instead.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
        DeviceInfo.uuid = null;
        assertEquals(UUID.nameUUIDFromBytes("356938035643809".getBytes("utf8")).toString(), DeviceInfo.getDeviceID());

        // With no device id and the preferences file cleared, a random UUID results; the check
        // only confirms that it round-trips as a UUID.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId(null);
        activity.getSharedPreferences(DeviceInfo.PREFS_FILE, 0).edit().clear().commit();
        DeviceInfo.uuid = null;
        String random = DeviceInfo.getDeviceID();
        assertEquals(random, UUID.fromString(random).toString());
    }

    @Test
    public void gaidComesFromPlayServices() throws Exception {
        // The gaid callback is already in calls when getGAID returns, since it is checked without
        // await.
        DeviceInfo.getGAID();
        assertEquals(List.of("gaid:" + AdvertisingIdClient.getAdvertisingIdInfo(activity).getId()), TestHost.calls);
    }

    @Test
    public void storageAndMemory() {
        // registerStats takes the block count, the free blocks and the available blocks. getRom is
        // the data directory's 10 available blocks times the block size, and getSD is the external
        // directory's 40.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 20, 10);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 50, 40);
        assertEquals(10L * ShadowStatFs.BLOCK_SIZE, DeviceInfo.getRom());
        assertEquals(40L * ShadowStatFs.BLOCK_SIZE, DeviceInfo.getSD());

        // getRam returns the memory info's availMem.
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.availMem = 123456789L;
        shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryInfo(memoryInfo);
        assertEquals(123456789L, DeviceInfo.getRam());

        // While external storage is mounted, getSDPath creates "domino" under the external
        // Downloads directory and returns its path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(DeviceInfo.externalMemoryAvailable());
        File domino = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "domino");
        assertEquals(domino.toString(), DeviceInfo.getSDPath());
        assertTrue(domino.isDirectory());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertFalse(DeviceInfo.externalMemoryAvailable());
    }

    @Test
    public void ipAddressFollowsTheActiveNetwork() throws Exception {
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // On Wi-Fi the address comes from WifiInfo as a dotted string. On mobile or Ethernet it
        // equals getLocalIp, and with no active network it is null.
        shadowOf(connectivity).setActiveNetworkInfo(TestHost.network(ConnectivityManager.TYPE_WIFI, 0, true));
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("192.168.1.23"));
        shadowOf(activity.getSystemService(WifiManager.class)).setConnectionInfo(wifiInfo);
        assertEquals("192.168.1.23", DeviceInfo.getIpAddress());

        String localIp = DeviceInfo.getLocalIp();
        shadowOf(connectivity).setActiveNetworkInfo(TestHost.network(ConnectivityManager.TYPE_MOBILE, 0, true));
        assertEquals(localIp, DeviceInfo.getIpAddress());
        shadowOf(connectivity).setActiveNetworkInfo(TestHost.network(ConnectivityManager.TYPE_ETHERNET, 0, true));
        assertEquals(localIp, DeviceInfo.getIpAddress());
        assertTrue(DeviceInfo.getMacAddressFromIp().matches("([0-9A-F]{2}:){5}[0-9A-F]{2}"));

        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertNull(DeviceInfo.getIpAddress());
    }

    @Test
    public void batteryListenerGivesThePercentage() {
        DeviceInfo.startListen();
        // A level of 30 on a scale of 200 gives 15 percent; after deleListen a 90/100 broadcast
        // leaves it at 15.
        activity.sendBroadcast(battery(30, 200));
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(15, DeviceInfo.getPower());
        DeviceInfo.deleListen();
        activity.sendBroadcast(battery(90, 100));
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(15, DeviceInfo.getPower());
    }

    static Intent battery(int level, int scale) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, scale);
    }

    @Test
    public void audioStatusAsksForRecordAudioWhenRefused() {
        // When granted, the check returns true and makes no request. When denied, it returns false
        // and requests RECORD_AUDIO with code 100.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(DeviceInfo.checkAudioStatus());
        assertNull(shadowOf(activity).getLastRequestedPermission());

        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        assertFalse(DeviceInfo.checkAudioStatus());
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
    }
}
