/*
 * Tests DeviceInfo's file, media and system helpers and OSShare's sharing on a fresh activity per
 * test. They cover screenshot detection from media-store changes, gallery saves, file and asset
 * copies, APK install intents built on FileProvider Uris, DownloadManager status reports,
 * launcher-icon aliases, orientation, vibration and sharing. Results are read from TestHost.calls,
 * the media-store shadow's inserted paths, started intents and system-service shadows. setUp
 * clears FileProvider's static cache and keeps the app's external Downloads directory, under which
 * the saved, downloaded and shared files are expected.
 */
package org.brisarex.deviceinfo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.sun.net.httpserver.HttpServer;

import org.brisarex.TestHost;
import org.brisarex.osshare.OSShare;
import org.cocos2dx.lua.AppActivity;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class DeviceFilesTest {
    /**
     * The content Uri prefix that FileProvider gives for files under the Downloads directory;
     * tests append a relative path such as "game.apk".
     */
    static final String AUTHORITY = "content://com.firebasepackage.qiuqiukayaslots.android8.fileprovider/download/";
    AppActivity activity;
    File downloads;

    @Before
    public void setUp() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        activity = TestHost.start();
        downloads = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    }

    /**
     * Replaces the provider's answer with one row named "image" at the given path. Its date_added
     * is secondsAgo before the shadow clock, in seconds. It then notifies a change on an image Uri
     * so that an observer registered by DeviceInfo.start queries again.
     */
    void addImage(String path, long secondsAgo) {
        MatrixCursor rows = new MatrixCursor(new String[]{"_display_name", "_data", "date_added"});
        rows.addRow(new Object[]{"image", path, ShadowSystem.currentTimeMillis() / 1000 - secondsAgo});
        TestHost.RowsProvider.rows = rows;
        activity.getContentResolver().notifyChange(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7"), null);
    }

    @Test
    public void newScreenshotsAreReportedOnce() {
        // Registering the rows provider under the media-store authority routes DeviceInfo's image
        // queries to the rows each addImage sets.
        Robolectric.setupContentProvider(TestHost.RowsProvider.class, MediaStore.AUTHORITY);
        SystemClock.sleep(100_000);
        DeviceInfo.start();
        // Expected outcome: the first screenshot is reported, and its repeat is not. The camera
        // image is skipped. The image dated 30 seconds back is skipped while the one dated 2
        // seconds back is reported, and nothing is reported after stop.
        addImage("/sdcard/Pictures/Screenshots/Screenshot_01.png", 0);
        addImage("/sdcard/Pictures/Screenshots/Screenshot_01.png", 0);
        addImage("/sdcard/DCIM/Camera/IMG_01.jpg", 1);
        addImage("/sdcard/Pictures/\u622a\u5c4f_02.png", 30);
        addImage("/sdcard/Pictures/\u622a\u56fe_03.png", 2);
        DeviceInfo.stop();
        addImage("/sdcard/Pictures/Screenshots/Screenshot_04.png", 3);
        assertEquals(List.of("screenshot:/sdcard/Pictures/Screenshots/Screenshot_01.png",
                "screenshot:/sdcard/Pictures/\u622a\u56fe_03.png"), TestHost.calls);
    }

    @Test
    public void savePhotoFromFileUrlAndAssetIntoTheGallery() throws Exception {
        File photo = TestHost.writeImage(new File(activity.getFilesDir(), "photo.png"));
        // Port 0 binds an ephemeral port on loopback; the handler serves the PNG's bytes at
        // /qr.png for the URL case.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/qr.png", exchange -> {
            byte[] body = Files.readAllBytes(photo.toPath());
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            assertTrue(DeviceInfo.savePhoto(photo.getPath()));
            // The clock moves a millisecond between saves, and the test expects three separate
            // files.
            SystemClock.sleep(1);
            assertTrue(DeviceInfo.savePhoto("http://127.0.0.1:" + server.getAddress().getPort() + "/qr.png"));
            SystemClock.sleep(1);
            // The three saves take a local path, an HTTP URL and an asset name. "missing.png" is
            // neither an existing file nor an asset, so it returns false.
            assertTrue(DeviceInfo.savePhoto("logo.png"));
        } finally {
            server.stop(0);
        }
        assertFalse(DeviceInfo.savePhoto("missing.png"));
        // Every successful save leaves a non-empty .jpg under Downloads/QRCode, inserted into the
        // media store and passed to the media scanner.
        File[] saved = new File(downloads, "QRCode").listFiles();
        assertEquals(3, saved.length);
        for (File file : saved) {
            assertTrue(file.getName().endsWith(".jpg") && file.length() > 0);
            assertTrue(TestHost.ShadowMediaImages.inserted.contains(file.getAbsolutePath()));
            assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getAbsolutePath()));
        }
    }

    @Test
    public void pickedImageThatCannotBeOpenedFails() {
        // After the picker's result points at a file that does not exist, the only callback is
        // saveImage with false.
        DeviceInfo.openImageUtils(activity.getFilesDir().getPath(), "avatar.jpg");
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/missing.png"))));
        assertEquals(List.of("saveImage:false"), TestHost.calls);
    }

    @Test
    public void copyFileAndAsset() throws Exception {
        File logo = new File(activity.getFilesDir(), "logo.png");
        // The asset is copied to a file and that file is copied again; both must match the asset
        // byte for byte.
        DeviceInfo.copyAssetFile("logo.png", logo.getPath());
        File copy = new File(activity.getFilesDir(), "copy.png");
        DeviceInfo.copyFile(logo.getPath(), copy.getPath());
        byte[] asset = activity.getAssets().open("logo.png").readAllBytes();
        assertArrayEquals(asset, Files.readAllBytes(logo.toPath()));
        assertArrayEquals(asset, Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void installAndRemoveApk() throws Exception {
        File apk = new File(downloads, "game.apk");
        Files.write(apk.toPath(), new byte[]{1, 2, 3});
        // An empty path starts no activity.
        DeviceInfo.installApk("");
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The path is passed with a "file:/" prefix. The view intent carries the FileProvider
        // content Uri, the APK MIME type and exactly the read and write grant flags.
        DeviceInfo.installApk("file:/" + apk.getPath());
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.parse(AUTHORITY + "game.apk"), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION, install.getFlags());

        // removeApk is reached by reflection and takes the same "file:/" form as installApk.
        ReflectionHelpers.callStaticMethod(DeviceInfo.class, "removeApk", ClassParameter.from(String.class, "file:/" + apk.getPath()));
        assertFalse(apk.exists());
    }

    @Test
    public void downloadReportsItsStatus() {
        // With downloadUtilsIns cleared, checkDownloadStatus reports nothing.
        ReflectionHelpers.setStaticField(DeviceInfo.class, "downloadUtilsIns", null);
        DeviceInfo.checkDownloadStatus();
        assertTrue(TestHost.calls.isEmpty());

        DeviceInfo.download("http://127.0.0.1:9/game.apk", "game.apk", "Update", "New version", true);
        // The download id is read by reflection to find the enqueued request in the
        // DownloadManager shadow.
        long id = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(DeviceInfo.class, "downloadUtilsIns"), "downloadId");
        DownloadManager.Request request = shadowOf(activity.getSystemService(DownloadManager.class)).getRequest(id);
        assertEquals("Update", shadowOf(request).getTitle());
        assertEquals("New version", shadowOf(request).getDescription());
        Uri destination = Uri.fromFile(new File(downloads, "game.apk"));
        assertEquals(destination, shadowOf(request).getDestination());

        // Robolectric's download cursor answers getInt for the status column only: the byte counts read 0
        shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
        // Trace: STATUS_RUNNING (2) reports "download:2,0,0," with an empty path. The completion
        // broadcast with STATUS_SUCCESSFUL (8) reports the destination Uri as the path.
        DeviceInfo.checkDownloadStatus();
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(List.of("download:2,0,0,", "download:8,0,0," + destination), TestHost.calls);
    }

    @Test
    public void appIconOrientationAndVibration() {
        // Choosing IconNew and then IconXmas, with IconDefault as the default, leaves only the
        // last choice enabled and both others disabled.
        for (String icon : new String[]{"IconNew", "IconXmas"}) {
            ReflectionHelpers.callStaticMethod(DeviceInfo.class, "changeAppIcon", ClassParameter.from(String.class, icon), ClassParameter.from(String.class, "IconDefault"));
        }
        String states = "";
        for (String icon : new String[]{"IconDefault", "IconNew", "IconXmas"}) {
            states += activity.getPackageManager().getComponentEnabledSetting(new ComponentName(activity, activity.getPackageName() + "." + icon));
        }
        assertEquals("" + PackageManager.COMPONENT_ENABLED_STATE_DISABLED + PackageManager.COMPONENT_ENABLED_STATE_DISABLED + PackageManager.COMPONENT_ENABLED_STATE_ENABLED, states);

        // true requests sensor portrait and false requests sensor landscape.
        DeviceInfo.setScreenPortrait(true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        DeviceInfo.setScreenPortrait(false);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());

        DeviceInfo.vibrat(300);
        assertEquals(300, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
    }

    @Test
    public void shareImageAndText() throws Exception {
        File image = TestHost.writeImage(new File(activity.getFilesDir(), "invite.png"));
        // shareImage copies the image into Downloads/QRCode under the given name and wraps a send
        // intent holding its FileProvider Uri in a chooser.
        OSShare.shareImage(image.getPath(), "invite.png", "com.whatsapp", "image/png");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse(AUTHORITY + "QRCode/invite.png"), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(new File(downloads, "QRCode/invite.png").toPath()));

        // Text goes out as EXTRA_TEXT on the send intent inside a chooser.
        OSShare.shareText("Join my table");
        share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Join my table", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
