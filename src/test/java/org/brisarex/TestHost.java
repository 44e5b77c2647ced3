/*
 * Shared test support for the other test classes. It holds a static call log that Robolectric
 * shadows fill in place of the app's native engine callbacks, helpers to start the activity and to
 * wait for calls made on background threads, and builders for small PNG files and NetworkInfo
 * objects. It also provides a content provider whose answers a test sets, and a media-store
 * shadow. Every shadow method formats its arguments through add and appends them to calls, so
 * tests compare the whole log with expected strings. The lists are static, so start must run
 * before each test to empty them.
 */
package org.brisarex;

import android.content.*;
import android.database.Cursor;
import android.graphics.*;
import android.net.*;
import android.provider.MediaStore;

import org.brisarex.deviceinfo.DeviceInfo;
import org.brisarex.sdk.*;
import org.cocos2dx.lua.*;
import org.robolectric.Robolectric;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The host's parts for tests: shadows that capture the engine's native callbacks as "name:arg,arg", and the media store. */
public class TestHost {
    /**
     * A copy-on-write list lets shadows called on background threads append while await iterates
     * on the test thread.
     */
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    /** Clears the captured calls and starts the app's activity, as the engine's host does. */
    public static AppActivity start() {
        // Both lists outlive a single test, so clearing them here keeps earlier entries out of
        // this test's assertions.
        calls.clear();
        ShadowMediaImages.inserted.clear();
        // setup takes the activity through its lifecycle up to visible before it is returned.
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** The first captured call of that name, waiting for one a background thread makes. */
    public static String await(String name) throws InterruptedException {
        // Polls up to 500 times with 10 ms sleeps, about five seconds, and returns null if nothing
        // arrives. Matching on name plus ':' keeps "net" from matching a call named, say,
        // "network".
        for (int i = 0; i < 500; i++) {
            for (String call : calls) {
                if (call.startsWith(name + ":")) return call;
            }
            Thread.sleep(10);
        }
        return null;
    }

    /**
     * Creates any missing parent directories, then writes a 4 by 4 ARGB bitmap as PNG and returns
     * the same file.
     */
    public static File writeImage(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Another app's provider: every query answers the rows a test sets. */
    public static class RowsProvider extends ContentProvider {
        /**
         * Static and shared by every instance; while it is null, each query answers null.
         */
        public static Cursor rows = null;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return rows; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The media store: reads a picked image from its Uri, keeps the images inserted into the gallery. */
    @Implements(MediaStore.Images.Media.class)
    public static class ShadowMediaImages {
        public static final List<String> inserted = new CopyOnWriteArrayList<>();
        /**
         * Decodes the stream the resolver opens for the picked Uri, so a Uri that cannot be opened
         * surfaces as an exception from openInputStream.
         */
        @Implementation protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            try (InputStream in = resolver.openInputStream(uri)) { return BitmapFactory.decodeStream(in); }
        }
        /**
         * Fails for a path that is not an existing file, records the path, and returns a Uri
         * ending in the 1-based count of inserts, so the first insert gives ".../1".
         */
        @Implementation protected static String insertImage(ContentResolver resolver, String path, String name, String description) throws FileNotFoundException {
            if (!new File(path).isFile()) throw new FileNotFoundException(path);
            inserted.add(path);
            return MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + inserted.size();
        }
    }

    /**
     * connected sets the detailed state as well as both the available and connected flags.
     */
    public static NetworkInfo network(int type, int subtype, boolean connected) {
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, subtype, connected, connected);
    }

    /**
     * Joins the arguments with commas and puts none before the first: add("net", 2, -55.0, 1)
     * gives "net:2,-55.0,1". A null argument appends "null", and no arguments give just "name:".
     */
    static void add(String name, Object... args) {
        StringBuilder line = new StringBuilder(name).append(':');
        for (int i = 0; i < args.length; i++) line.append(i == 0 ? "" : ",").append(args[i]);
        calls.add(line.toString());
    }

    @Implements(DeviceInfo.class)
    public static class ShadowDeviceInfo {
        @Implementation protected static void gaidCallBack(String gaid) { add("gaid", gaid); }
        @Implementation protected static void didScreenshotCallback(String path) { add("screenshot", path); }
        @Implementation protected static void downloadCallback(int code, int current, int total, String path) { add("download", code, current, total, path); }
        @Implementation protected static void saveImageResult(boolean ok) { add("saveImage", ok); }
    }

    @Implements(NetworkCheck.class)
    public static class ShadowNetworkCheck {
        @Implementation protected static void netWordkChange(int type, double strength, int change) { add("net", type, strength, change); }
    }

    /**
     * Extending ShadowApplication keeps Robolectric's usual application shadow behaviour while
     * these two static callbacks are captured.
     */
    @Implements(GlobalApplication.class)
    public static class ShadowGlobalApplication extends ShadowApplication {
        @Implementation protected static void getGoogleAdIdCallback(String id) { add("googleAdId", id); }
        @Implementation protected static void onAttributionChangedCallBack(String json) { add("attribution", json); }
    }

    @Implements(GoogleMessaging.class)
    public static class ShadowGoogleMessaging {
        @Implementation protected static void saveMessagingToken(String token) { add("token", token); }
        @Implementation protected static void onReceive(String data) { add("push", data); }
    }

    @Implements(GoogleAnalytics.class)
    public static class ShadowGoogleAnalytics {
        @Implementation protected static void getAdvertiserIDCallBack(String id) { add("advertiserId", id); }
    }

    @Implements(FacebookSdk.class)
    public static class ShadowFacebookSdk {
        @Implementation protected static void getUserInfoCallBack(String info) { add("facebookUser", info); }
    }

    @Implements(GoogleSdk.class)
    public static class ShadowGoogleSdk {
        @Implementation protected static void getUserInfoCallBack(String info) { add("googleUser", info); }
    }
}
