/*
 * Static helpers that a Cocos2d-x game calls from its native side. They read device facts, copy
 * and save files and images, track battery level and new screenshots, start downloads and
 * installs, and switch the launcher icon. Most methods reach Android through _activity, which init
 * must set first, or through Cocos2dxHelper.getActivity(). Results go back through native methods
 * declared here, several of them posted to the GL thread with Cocos2dxHelper.runOnGLThread. All
 * state is static and per process: the cached device id, the battery percentage, the registered
 * receiver and observer, the download helper, the icon alias map and the pending image save
 * target.
 */
package org.brisarex.deviceinfo;

import android.Manifest;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.icu.util.TimeZone;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.snail.antifake.jni.EmulatorDetectUtil;

import f1.a_2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lua.AppActivity;
import org.brisarex.downloader.DownloadUtils;
import org.brisarex.fileprovider.FileProvider8;
import org.brisarex.permission.PermissionTransition;

public class DeviceInfo {

    static final String TAG = "DeviceInfo";
    /**
     * The device id is kept across launches in this private SharedPreferences file, under the key
     * below; getDeviceID reads and writes it.
     */
    protected static final String PREFS_FILE = "gank_device_id.xml";
    protected static final String PREFS_DEVICE_ID = "gank_device_id";
    /**
     * In-memory copy of the device id: null until getDeviceID first runs, then returned on every
     * later call for the life of the process.
     */
    protected static String uuid;
	/**
	 * String form of the external images URI; onChange uses it as a prefix test so that only image
	 * rows are queried.
	 */
	private static final String EXTERNAL_CONTENT_URI_MATCHER =
			MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString();
	/**
	 * Columns read from the changed image row: display name, file path and time added, which is in
	 * seconds.
	 */
	private static final String[] PROJECTION = new String[] {
			MediaStore.Images.ImageColumns.DISPLAY_NAME,
			MediaStore.Images.ImageColumns.DATA,
			MediaStore.Images.ImageColumns.DATE_ADDED
	};
	// Newest images first
	private static final String SORT_ORDER = MediaStore.Images.ImageColumns.DATE_ADDED + " DESC";

	// Date of the last reported screenshot, so the same image is not reported twice
	private static long _lastScreenshotCreatedTime = 0;

	/**
	 * Created lazily by download and reused after that; checkDownloadStatus does nothing until
	 * download has run once.
	 */
	private static DownloadUtils downloadUtilsIns = null;

	/**
	 * Reads the whole stream for url into memory through 32 KB buffers and decodes it. Any
	 * IOException, including a malformed URL, yields null, and decodeByteArray also returns null
	 * for bytes that are not an image. Any scheme URL can open works here, including file as well
	 * as http and https.
	 */
	public static Bitmap GetLocalOrNetBitmap(String url) {
		Bitmap bitmap = null;
		try (InputStream in = new BufferedInputStream(new URL(url).openStream(), 32 *1024)) {
			final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
			BufferedOutputStream out = new BufferedOutputStream(dataStream, 32 * 1024);
			copy(in, out);
			// The buffered wrapper can hold up to 32 KB, so it must be flushed before the byte
			// array is taken or the last chunk would be missing.
			out.flush();
			final byte[] data = dataStream.toByteArray();
			bitmap= BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Copies until read returns -1 at end of stream; the caller owns and closes both streams.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] b = new byte[32 *1024];
		int read;
		while ((read = in.read(b)) != -1) {
			out.write(b, 0, read);
		}
	}

	/**
	 * Copies an asset packaged in the APK to destPath, replacing any existing file; needs init to
	 * have set _activity. Errors are printed and swallowed, so callers get no failure signal.
	 */
	public static void copyAssetFile(String assetName, String destPath) {
		try (OutputStream out = new FileOutputStream(destPath);
			 InputStream in = _activity.getAssets().open(assetName)) {
			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
			out.flush();
		} catch (Exception e) {
			System.out.println("\u590d\u5236\u5355\u4e2a\u6587\u4ef6\u64cd\u4f5c\u51fa\u9519");
			e.printStackTrace();
		}
	}

	/**
	 * Copies only when oldPath exists; a missing source is a silent no-op. The running byte total
	 * is printed after each chunk of at most 1444 bytes, for example 1444, then 2888.
	 */
	public static void copyFile(String oldPath, String newPath) {
		try {
			if (new File(oldPath).exists()) {
				try (InputStream in = new FileInputStream(oldPath);
					 FileOutputStream out = new FileOutputStream(newPath)) {
					byte[] buffer = new byte[1444];
					int byteSum = 0;
					int read;
					while ((read = in.read(buffer)) != -1) {
						byteSum += read;
						System.out.println(byteSum);
						out.write(buffer, 0, read);
					}
				}
			}
		} catch (Exception e) {
			System.out.println("\u590d\u5236\u5355\u4e2a\u6587\u4ef6\u64cd\u4f5c\u51fa\u9519");
			e.printStackTrace();
		}
	}

	/**
	 * Picks the address source by active network type. For mobile it takes the first non-loopback
	 * IPv4 address over all interfaces; for Wi-Fi it converts WifiInfo's int address; for Ethernet
	 * it uses getLocalIp. Returns null with no connected network, with any other type, or when the
	 * mobile scan finds nothing or throws.
	 */
	public static String _getIpAddress(Context context) {
		String ip = null;
		NetworkInfo netInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				try {
					for (Enumeration<NetworkInterface> en = NetworkInterface
							.getNetworkInterfaces(); en.hasMoreElements(); ) {
						NetworkInterface intf = en.nextElement();
						for (Enumeration<InetAddress> enumIpAddr = intf
								.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
							InetAddress inetAddress = enumIpAddr.nextElement();
							if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
								return inetAddress.getHostAddress();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				return intIP2StringIP(wifiInfo.getIpAddress());
			} else if (netInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
				return getLocalIp();
			}
		}
		return ip;
	}

	/**
	 * The first octet sits in the low byte, so bytes are read from low to high. For example,
	 * 0x0101A8C0 gives 192.168.1.1. Shift binds tighter than &, so the last mask still strips the
	 * sign bits of a negative int.
	 */
	private static String intIP2StringIP(int ip) {
		return (ip & 0xFF) + "." +
				((ip >> 8) & 0xFF) + "." +
				((ip >> 16) & 0xFF) + "." +
				(ip >> 24 & 0xFF);
	}

	/**
	 * Reads the raw ANDROID_ID through the current Cocos2d-x activity and logs it; the result may
	 * be null.
	 */
	public static String getAndroidID(){
		Context context = Cocos2dxHelper.getActivity();
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		Log.i(TAG,"AndroidID\u4e3a:"+id);
		return id;
	}

	/**
	 * The first call loads the id from prefs, or derives it and stores it. A name-based UUID from
	 * ANDROID_ID is used unless the id equals the fixed value tested below; in that case the
	 * telephony device id is hashed, or a random UUID is used if that is null. Any exception also
	 * falls back to a random UUID, for example a null ANDROID_ID reaching getBytes or a missing
	 * phone permission. That random UUID is then stored like any other, so later launches keep it.
	 */
	public static String getDeviceID(){
		if (uuid == null) {
			Context context = Cocos2dxHelper.getActivity();
			final SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(
					PREFS_FILE, Context.MODE_PRIVATE);
			final String id = prefs.getString(PREFS_DEVICE_ID, null);

			if (id != null) {
				// Use the ids previously computed and stored in the prefs file
				uuid = id;
			} else {

				final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

				// Use the Android ID unless it's broken, in which case fallback on device ID
				try {
					if (!"9774d56d682e549c".equals(androidId)) {
						// nameUUIDFromBytes builds an MD5-based version 3 UUID, so the same
						// ANDROID_ID always yields the same string.
						uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8")).toString();
					} else {
						final String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
						uuid = deviceId != null ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")).toString() : UUID.randomUUID().toString();
					}
				} catch (Exception e) {
					Log.i("Device", "get error:" + e);
					uuid = UUID.randomUUID().toString();
				}

				// Write the value out to the prefs file
				prefs.edit().putString(PREFS_DEVICE_ID, uuid).commit();
			}
		}
		return uuid;
	}

	/**
	 * Build.HARDWARE is the hardware platform name; the empty default is returned only if the read
	 * throws.
	 */
	public static String getDeviceCPU() {
		String cpu = "";
		try {
			cpu = Build.HARDWARE;
		} catch (Exception e) {
			Log.i(TAG, "get cpu error");
		}
		return cpu;
	}

	/**
	 * ISO language code of the default locale, for example "en"; empty if the lookup throws.
	 */
	public static String getDeviceLanguage() {
		String language = "";
		try {
			language = Locale.getDefault().getLanguage();
		} catch (Exception e) {
			Log.i(TAG, "get DeviceLanguage error");
		}
		return language;
	}

	/**
	 * ISO country code of the default locale, for example "US", or empty when the locale has none.
	 */
	public static String getDeviceCountry() {
		String country = "";
		try {
			country = Locale.getDefault().getCountry();
		} catch (Exception e) {
			Log.i(TAG, "get DeviceCountry error");
		}
		return country;
	}

	public static String getDeviceModel() {
		String model = "";
		try {
			model = Build.MODEL;
		} catch (Exception e) {
			Log.i(TAG, "get DeviceModel error");
		}
		return model;
	}

	public static String getOSVersion() {
		String version = "";
		try {
			version = Build.VERSION.RELEASE;
		} catch (Exception e) {
			Log.i(TAG, "get OSVersion error");
		}
		return version;
	}

	/**
	 * Free, not total, space: available blocks times block size. For example, 1,000,000 blocks of
	 * 4096 bytes give 4,096,000,000. The int block size is widened to long before multiplying, so
	 * large volumes do not overflow; the result is 0 on error.
	 */
	public static long getRom() {
		long blockSize = 0;
		long availableBlocks = 0;
		long size = 0;
		try {
			// Free space of the internal data partition, in bytes
			StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
			blockSize = fs.getBlockSize();
			availableBlocks = fs.getAvailableBlocks();
			size = availableBlocks * blockSize;
		} catch (Exception e) {
			Log.i(TAG, "get Rom error");
		}

		return size;
	}

	/**
	 * Currently available RAM in bytes as reported by ActivityManager, not total RAM; 0 if the
	 * lookup throws.
	 */
	public static long getRam() {
		long ram = 0;
		try {
			Context context = Cocos2dxHelper.getActivity();
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			am.getMemoryInfo(mi);
			ram = mi.availMem;
		} catch (Exception e) {
			Log.i(TAG, "get Ram error");
		}

		return ram;
	}

	/**
	 * Same computation as getRom on external storage; totalBlocks actually holds available blocks,
	 * so the result is free space, and 0 on error.
	 */
	public static long getSD() {
		long blockSize = 0, totalBlocks = 0;
		long size = 0;
		try {
			// Free space of the external storage, in bytes
			StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
			blockSize = fs.getBlockSize();
			totalBlocks = fs.getAvailableBlocks();
			size = totalBlocks * blockSize;
		} catch (Exception e) {
			Log.i(TAG, "get sd rom error");
		}

		return size;
	}

	/**
	 * @return true if external storage is mounted, false otherwise
	 */
	public static boolean externalMemoryAvailable() {
		boolean ret = false;
		try {
			ret = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		} catch (Exception e) {
			Log.i(TAG, "sd is wrong");
		}
		return ret;
	}

	/**
	 * Returns a "domino" folder path and creates the folder if absent. Up to Android 10 (Q) it
	 * sits on the shared external storage root; from Android 11 it sits in the app's external
	 * Downloads folder, which needs init. When external storage is not mounted it sits under the
	 * system root directory. mkdir creates only the last segment and its result is not checked.
	 */
	public static String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
				sdDir = new File(Environment.getExternalStorageDirectory(), "domino");
			} else {
				sdDir = new File(_activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "domino");
			}
			
		} else {
			sdDir = new File(Environment.getRootDirectory(), "domino");
		}
		if (!sdDir.exists()) {
			sdDir.mkdir();
		}

		return sdDir.toString();

	}

	/**
	 * Last battery percentage seen by the receiver; stays 0 until startListen's registration has
	 * delivered a broadcast.
	 */
	static int _power = 0;

	/**
	 * ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current level at
	 * once and then every change.
	 */
	public static class BatteryBroadcastReceiver extends BroadcastReceiver {
		public void onReceive(Context arg0, Intent arg1) {
			String action = arg1.getAction();
			if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
				// Missing extras default to level 0 and scale 100, which gives 0 percent.
				int current = arg1.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				int total = arg1.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				// Battery level as a percentage
				int percent = current * 100 / total;

				// Integer math truncates: level 7 on scale 15 gives 700 / 15 = 46.
				_power = percent;
			}
		}
	}

	/**
	 * Non-null exactly while the receiver is registered, so repeated startListen or deleListen
	 * calls register or unregister only once.
	 */
	public static BatteryBroadcastReceiver _powerlisten = null;

	public static void startListen() {
		if (_powerlisten == null) {
			_powerlisten = new BatteryBroadcastReceiver();
			Cocos2dxHelper.getActivity().registerReceiver(_powerlisten, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		}
	}

	/**
	 * Returns the cached value without querying the battery, so it reads 0 before startListen.
	 */
	public static int getPower() {
		return _power;
	}

	/**
	 * Unregisters from the current Cocos2d-x activity and clears the field so startListen can
	 * register again.
	 */
	public static void deleListen() {
		if (_powerlisten != null) {
			Cocos2dxHelper.getActivity().unregisterReceiver(_powerlisten);
			_powerlisten = null;
		}
	}

	/**
	 * Vibrates for ms milliseconds with the single-argument Vibrator call; the app needs the
	 * VIBRATE permission.
	 */
	public static void vibrat(int ms) {
		Vibrator vibrator = (Vibrator) Cocos2dxHelper.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(ms);
	}


	/**
	 * Set by init; most methods below dereference it, so init must run before them.
	 */
	public static AppActivity _activity = null;

	public static void init(AppActivity a) {
		_activity = a;
	}

	public static String getHiddenConf() {
		return _activity.getHiddenConf();
	}

	/**
	 * Calls a_2.b twice, once for the log line and once for the returned value.
	 */
	public static boolean isRunOnEmulator(){
		Log.i("AndroidDeviceIMEIUtil", " :"+a_2.b(_activity));
		return a_2.b(_activity);
	}

	public static String getVersionCode() {
		return Cocos2dxHelper.getVersionCode();
	}

	/**
	 * Implemented natively; getGAID calls it only when an advertising id was obtained.
	 */
	public static native void gaidCallBack(String gaid);

	/**
	 * Runs the lookup on the Cocos2d-x GL thread rather than the UI thread, because
	 * getAdvertisingIdInfo blocks and may not be called on the main thread. Every failure is only
	 * logged, so the native side then gets no callback at all instead of a null id.
	 */
	public static void getGAID() {
		Cocos2dxHelper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				AdvertisingIdClient.Info idInfo = null;
				try {
					idInfo = AdvertisingIdClient.getAdvertisingIdInfo(_activity);
				} catch (IOException e) {
					Log.e("getGAID", "IOException");
				} catch (GooglePlayServicesNotAvailableException e) {
					Log.e("getGAID", "GooglePlayServicesNotAvailableException");
				} catch (Exception e) {
					Log.e("getGAID", "Exception:"+e.toString());
				}
				String gaid = null;
				if (idInfo != null) {
					gaid = idInfo.getId();
					Log.e("getGAID", "gaid:"+gaid);
					gaidCallBack(gaid);
				}
			}
		});
	}

	/**
	 * Returns whether RECORD_AUDIO is already granted. When it is not, it passes the permission to
	 * PermissionTransition.sendPermission and still returns false for this call, so callers must
	 * check again later.
	 */
	public static boolean checkAudioStatus() {
		String permission = Manifest.permission.RECORD_AUDIO;
		boolean ret = PermissionTransition.hasPermission(permission);
		if(!ret){
			PermissionTransition.sendPermission(permission);
		}
		return ret;
	}

	/**
	 * Finds the interface owning the address from getIpAddress and formats its hardware address as
	 * upper-case hex pairs joined by colons. For example, bytes 0A 1B 2C 3D 4E 5F give
	 * "0A:1B:2C:3D:4E:5F". Any exception on the way yields the empty string.
	 */
	public static String getMacAddressFromIp(){
		String macAddress = "";
		StringBuilder buf =new StringBuilder();
		try {
			InetAddress inetAddress = InetAddress.getByName(getIpAddress());
			NetworkInterface ne = NetworkInterface.getByInetAddress(inetAddress);
			byte[] mac = ne.getHardwareAddress();
			for(byte b : mac) {
				buf.append(String.format("%02X:",b));
			}
			if(buf.length()>0) {
				// Drops the trailing colon that the loop leaves after the last pair.
				buf.deleteCharAt(buf.length() - 1);
			}
			macAddress = buf.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return macAddress;
	}

	/**
	 * Short display name of the default ICU time zone, choosing the daylight or standard form by
	 * whether daylight time is in effect right now.
	 */
	public static String getTimeOffset() {
		TimeZone zone = TimeZone.getDefault();
		return zone.getDisplayName(zone.inDaylightTime(new Date(System.currentTimeMillis())), TimeZone.SHORT);
	}

	/**
	 * Uses the Cocos2d-x activity context; returns null when _getIpAddress finds no address.
	 */
	public static String getIpAddress() {
		return _getIpAddress(Cocos2dxActivity.getContext());
	}

	public static void installApk(String filePath) {
		if(!(filePath!=null&&!filePath.equals("")))
		{
			Log.i(TAG, "installApk failed, filePath is nil!");
			return;
		}
		filePath = filePath.replace("file:/","");
		final File file = new File(filePath);
		Log.i(TAG, "installApk: "+file);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		FileProvider8.setIntentDataAndType(_activity, intent, "application/vnd.android.package-archive", file, true);
		_activity.startActivity(intent);
	}

	/**
	 * Same path cleanup as installApk, then deletes only an existing regular file; directories and
	 * missing paths are just logged.
	 */
	private static void removeApk(String filePath) {
		if(!(filePath!=null&&!filePath.equals("")))
		{
			return;
		}
		filePath = filePath.replace("file:/","");
		final File file = new File(filePath);
		if(file.exists() && file.isFile()) {
			file.delete();
		} else {
			Log.i(TAG, "removeApk failed: file not exist");
		}
	}

	/**
	 * Returns the SIM operator's numeric code (country code then network code) from
	 * TelephonyManager, or the empty string when there is none.
	 */
	public static String getOperators() {
		Log.i("IMSIgetOperators","begin");

		TelephonyManager telManager = (TelephonyManager) _activity.
				getSystemService(Context.TELEPHONY_SERVICE);
		String numeric = telManager.getSimOperator();
		Log.i("IMSIgetOperators",numeric);
		if (numeric != null&&!numeric.equals("")) {
			return numeric;
		}
		return "";
	}

	/**
	 * Returns a fixed string, not the package name the system reports.
	 */
	public static String getPackageName() {
		return "com.game.gameqiuqiugame";
	}

	/**
	 * Also a fixed string, different from getPackageName's.
	 */
	public static String getRealPackageName() {
		return "com.firebasepackage.qiuqiukayaslots";
	}

	/**
	 * Each call builds and registers a new observer and overwrites the stored one, so stop
	 * unregisters only the latest.
	 */
	public static void start() {
		startAfterPermissionGranted(Cocos2dxHelper.getActivity());
	}

	// Watches the media store for new images to detect screenshots
	public static ContentObserver _contentObserver = null;
	/**
	 * Resolver the observer is registered with; stop uses it to unregister.
	 */
	public static ContentResolver _contentResolve = null;

	/**
	 * Registers for changes anywhere under the external images URI, descendants included. On each
	 * change the changed row is queried newest first and only the first row is checked; a match
	 * posts didScreenshotCallback with the image path to the GL thread.
	 */
	private static void startAfterPermissionGranted(final Context context) {
		_contentResolve = context.getContentResolver();
		// A null Handler makes onChange run on a binder thread instead of the main thread.
		_contentObserver = new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange, Uri uri) {
				Log.d(TAG, "onChange: " + selfChange + ", " + uri.toString());
				if (uri.toString().startsWith(EXTERNAL_CONTENT_URI_MATCHER)) {
					Cursor cursor = null;
					try {
						cursor = _contentResolve.query(uri, PROJECTION, null,
								null, SORT_ORDER);
						if (cursor != null && cursor.moveToFirst()) {
							final String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
							long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
							// DATE_ADDED is in seconds, so the clock is divided by 1000 before
							// comparing.
							long currentTime = System.currentTimeMillis() / 1000;
							Log.d(TAG, "path :" + path + ", dateAdded: " + dateAdded + ", currentTime: " + currentTime);

							// A recent image whose path looks like a screenshot, not reported before
							if (matchPath(path) && matchTime(currentTime, dateAdded) && _lastScreenshotCreatedTime != dateAdded) {
								// Set before the callback is posted. Two different images added in
								// the same second share this value, so only the first of them is
								// reported.
								_lastScreenshotCreatedTime = dateAdded;
								Log.d(TAG, "ContentObserver, will call screenshot callback.");
								Cocos2dxHelper.runOnGLThread(new Runnable() {
									@Override
									public void run() {
										didScreenshotCallback(path);
									}
								});
							}
						}
					} catch (Exception e) {
						Log.d(TAG, "open cursor failed.");
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
				}
				super.onChange(selfChange, uri);
			}
		};
		_contentResolve.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				true, _contentObserver);
	}
	/**
	 * Before start has run the resolver is null and nothing happens; the fields keep their values
	 * after unregistering.
	 */
	public static void stop() {
		try {
			if (_contentResolve != null) {
				_contentResolve.unregisterContentObserver(_contentObserver);
			}
		} catch (Exception e) {
			Log.i(TAG, "stop error");
		}
	}


	/**
	 * True when the image was added within 10 seconds either side of now. For example, added at
	 * 1000 and checked at 1008 gives 8, a match; checked at 1011 it fails.
	 */
	private static boolean matchTime(long currentTime, long dateAdded) {
		return Math.abs(currentTime - dateAdded) <= DEFAULT_DETECT_WINDOW_SECONDS;
	}

	/**
	 * "screenshot" is matched case-insensitively anywhere in the path, so
	 * "/Pictures/Screenshots/a.png" matches; the two other fixed substrings are matched as given.
	 */
	private static boolean matchPath(String path) {
		return path.toLowerCase().contains("screenshot")
				|| path.contains("\u622a\u5c4f")
				|| path.contains("\u622a\u56fe");
	}

	/**
	 * Implemented natively; receives the screenshot path on the GL thread.
	 */
	private static native void didScreenshotCallback(String path);

	/**
	 * Half-width, in seconds, of the window matchTime accepts.
	 */
	private static final long DEFAULT_DETECT_WINDOW_SECONDS = 10;

	/**
	 * Creates the shared DownloadUtils on first call, then runs downloadAPK on the GL thread; the
	 * Runnable uses the instance captured at call time.
	 */
	public static void download(final String fileUrl, final String fileName, final String title, final String des,final boolean succNotifyVisible){
		if(downloadUtilsIns == null)
		{
			downloadUtilsIns = new DownloadUtils(_activity);
		}

		final DownloadUtils downloadUtils = downloadUtilsIns;
		Cocos2dxHelper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				downloadUtils.downloadAPK(fileUrl,fileName,title,des,succNotifyVisible);
			}
		});
	}

	/**
	 * Logs and returns when download has never run in this process; otherwise delegates to the
	 * shared DownloadUtils.
	 */
	public static void checkDownloadStatus() {
		if(downloadUtilsIns == null) {
			Log.i(TAG, "checkDownloadStatus failed: downloadUtilsIns is null!");
			return;
		}
		downloadUtilsIns.checkDownloadStatus();
	}

	/**
	 * Implemented natively for download progress; nothing in this class calls it.
	 */
	public static native void downloadCallback(int code, int current,int total,String apkPath);

	/**
	 * Launcher alias components seen so far, keyed by icon name. changeAppIcon disables every
	 * entry before enabling one, and the map is only touched on the UI thread.
	 */
	private static Map<String,ComponentName> _changeIconNameMap = new HashMap<String,ComponentName>();

	/**
	 * Runs on the UI thread. Each alias is the package name plus "." plus the icon name, so
	 * package "p" with icon "gold" gives "p.gold". The default alias is recorded first, then every
	 * recorded alias is disabled, then the requested one is enabled and recorded. If enabling it
	 * throws, the default alias is enabled instead. If the disable pass throws, the method returns
	 * with nothing enabled. DONT_KILL_APP keeps the process alive through each change.
	 */
	private static void changeAppIcon(final String _iconName,final  String _defaultIconName)
	{
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PackageManager pm = _activity.getApplicationContext().getPackageManager();
				ComponentName newCN;
				try {
					if (!_changeIconNameMap.containsKey(_defaultIconName)) {
						_changeIconNameMap.put(_defaultIconName, new ComponentName(_activity.getBaseContext(), _activity.getPackageName() + "." + _defaultIconName));
					}

					newCN = new ComponentName(_activity.getBaseContext(), _activity.getPackageName() + "." + _iconName);
					// Disable every icon alias known so far
					Collection<ComponentName> values = _changeIconNameMap.values();
					for (ComponentName cn : values) {
						pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
					}

				} catch (Exception e) {
					Log.e(TAG, "changeAppIcon: icon\u9632\u91cd\u6216\u53d6\u6d88\u5f53\u524d\u7684\u5e94\u7528icon\u5931\u8d25");
					return;
				}
				try {
					newCN = new ComponentName(_activity.getBaseContext(), _activity.getPackageName() + "." + _iconName);
					pm.setComponentEnabledSetting(newCN,
							PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
					if (!_changeIconNameMap.containsKey(_iconName)) {
						_changeIconNameMap.put(_iconName, newCN);
					}
					Log.e(TAG, "changeAppIcon: \u4f7f\u7528\u65b0icon\u6210\u529f");
				} catch (Exception e) {
					Log.e(TAG, "changeAppIcon: \u4f7f\u7528\u65b0icon\u5931\u8d25");
					try {
						newCN = new ComponentName(_activity.getBaseContext(), _activity.getPackageName() + "." + _defaultIconName);

						pm.setComponentEnabledSetting(newCN,
								PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
						if (!_changeIconNameMap.containsKey(_defaultIconName)) {
							_changeIconNameMap.put(_defaultIconName, newCN);
						}
						Log.e(TAG, "changeAppIcon: \u4f7f\u7528\u9ed8\u8ba4\u7684icon\u6210\u529f");
					} catch (Exception e2) {
						Log.e(TAG, "changeAppIcon: \u4f7f\u7528\u9ed8\u8ba4\u7684icon\u5931\u8d25");
					}
				}
			}
		});
	}

	/**
	 * Opens the system image picker. The save target is held statically until the result arrives,
	 * so a second call before then replaces the first target.
	 */
	public static void openImageUtils(String savePath , String tmpName) {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		imageSavePath = savePath;
		imageSaveName = tmpName;
		_activity.startActivityForResult(intent, OpenImageCode);
	}

	private static String imageSaveName = "";

	private static String imageSavePath = "";

	/**
	 * Request code for the picker; savePhotoToWritePath ignores results with any other code.
	 */
	private static final int OpenImageCode = 16;

	/**
	 * Takes the activity result's request code and intent, decodes the picked image, and writes it
	 * as a quality-100 JPEG to imageSavePath/imageSaveName. The outcome goes to saveImageResult. A
	 * null intent, or a code other than OpenImageCode, produces no callback.
	 */
	public static void savePhotoToWritePath(int code, Intent data) {
		ContentResolver resolver = _activity.getContentResolver();
		if (code == OpenImageCode) {
			if (data != null) {
				try {
					Bitmap bmp = MediaStore.Images.Media.getBitmap(
							resolver, data.getData());
					Log.i("savePhotoToWritePath", "bmp:"+bmp);
					File sdDir = new File(imageSavePath);
					if (!sdDir.exists()) {
						// mkdir creates only the last folder, so the parent of imageSavePath must
						// already exist.
						sdDir.mkdir();
					}
					File fileName = new File(sdDir, imageSaveName);

					try {
						FileOutputStream fileOutputStream = new FileOutputStream(fileName);
						bmp.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
						fileOutputStream.flush();
						fileOutputStream.close();
						Log.i("savePhotoToWritePath", "filePath:"+fileName.getAbsolutePath());
						Log.i("savePhotoToWritePath", "filePath2:"+imageSavePath+imageSaveName);
						saveImageResult(true);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						saveImageResult(false);
					} catch (IOException e) {
						e.printStackTrace();
						saveImageResult(false);
					}
				} catch (IOException e) {
					Log.e("TAG-->Error", e.toString());
					saveImageResult(false);
				}
			}
		}
	}

	/**
	 * Implemented natively; receives whether savePhotoToWritePath wrote the file.
	 */
	public static native void saveImageResult(boolean issuccess);

	public static boolean savePhoto(String filePath) {
		Log.i("photo", "savePhoto111");
		Bitmap bmp;
		if(filePath.indexOf("http://")!=-1||filePath.indexOf("https://")!=-1)
		{
			bmp = GetLocalOrNetBitmap(filePath);
		}else
		{
			bmp = createBitMapWithFilePath(filePath);
		}
		if(bmp == null)
		{
			Log.i("photo", "bitmap is null");
			return false;
		}

		return saveImageToGallery(_activity.getApplicationContext(),bmp);
	}

	/**
	 * A path with no file on disk is treated as an asset name, for example "img/a.png" inside the
	 * APK's assets; decodeFile returns null for an undecodable file.
	 */
	public static Bitmap createBitMapWithFilePath(String filePath){
		File f = new File(filePath);
		if (!f.exists()) {
			return getImageFromAssetsFile(filePath);
		}
		return BitmapFactory.decodeFile(filePath);
	}

	/**
	 * Returns null when the asset is missing or cannot be decoded.
	 */
	private static Bitmap getImageFromAssetsFile(String fileName) {
		Bitmap image = null;
		AssetManager am = _activity.getResources().getAssets();
		try {
			InputStream is = am.open(fileName);
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return image;
	}

	/**
	 * Writes bmp as a JPEG into a "QRCode" folder: shared external storage up to Android 9 (P),
	 * the app's external Downloads folder after that. It then inserts the file into the MediaStore
	 * images and asks the media scanner to index it. Returns false only if writing the file fails;
	 * a failed insert is just printed.
	 */
	public static boolean saveImageToGallery(Context context, Bitmap bmp) {
		// Write the image to a file first
		File sdDir;
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
			sdDir = new File(Environment.getExternalStorageDirectory(), "QRCode");
		} else {
			sdDir = new File(_activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "QRCode");
		}
		
		if (!sdDir.exists()) {
			sdDir.mkdir();
		}
		// Named by the current millisecond, so two saves within the same millisecond share a name
		// and the second overwrites the first.
		String fileName = System.currentTimeMillis() +  ".jpg";
		File file = new File(sdDir, fileName);

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		// Insert the file into the system gallery
		try {
			MediaStore.Images.Media.insertImage(context.getContentResolver(),
					file.getAbsolutePath(), fileName, null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		// Let the media scanner pick up the new file
		MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
		return true;
	}
	/**
	 * The sensor variant set second replaces the fixed one, so the screen may turn to either
	 * portrait or either landscape direction.
	 */
	public static void setScreenPortrait(boolean isPortrait) {
		if(isPortrait) {
			AppActivity.getInstance().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			AppActivity.getInstance().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		} else {
			AppActivity.getInstance().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			AppActivity.getInstance().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
	}
	/**
	 * @return the first non-loopback IPv4 address, or "0.0.0.0" if none is found
	 */
	public static String getLocalIp() {
		try {
			for (Enumeration<NetworkInterface> enNetI = NetworkInterface
					.getNetworkInterfaces(); enNetI.hasMoreElements(); ) {
				NetworkInterface netI = enNetI.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = netI
						.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress() &&
							inetAddress instanceof Inet4Address) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
		}
		return "0.0.0.0";
	}


	/**
	 * Calls EmulatorDetectUtil.a twice, once for the log line and once for the returned value.
	 */
	public static boolean isEmulator() {
		Log.i("EmulatorDetectUtil", " :"+EmulatorDetectUtil.a());
		return EmulatorDetectUtil.a();
	}


}
