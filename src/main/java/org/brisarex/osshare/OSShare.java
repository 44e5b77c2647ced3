package org.brisarex.osshare;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;

import org.brisarex.fileprovider.FileProvider8;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.LDPProtect;

@LDPProtect
public class OSShare {
    public static String TAG = "OSShare";
    /**
     * Must be set by init before sharing; while it is null each share throws inside its try block
     * and only logs.
     */
    public static AppActivity _activity = null;
    public static String title = "Share"; //share title

    public static void init(AppActivity context) {
        _activity = context;
    }

    public static void shareImage(String imgpath, String imageName, String shareapp, String shareType) {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        //copy file to QRCode directory
        try {
            //1. get directory
            File file = null;
            // API 28 and below use a QRCode folder at the shared storage root; newer releases use
            // the app's own Downloads directory.
            if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.P){
                file = new File(Environment.getExternalStorageDirectory(), "QRCode");
            } else {
                file = new File(_activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),"QRCode");
            }
            // mkdir creates only the last path element.
            if (!file.exists()) {
                file.mkdir();
            }
            //2. copy file
            File targetFile = new File(file, imageName);
            File src       = new File(imgpath);
            // When the source is missing nothing is copied, but the share below still sends
            // targetFile's path.
            if (src.exists()) {

                try (InputStream inputStream = new FileInputStream(imgpath);
                     FileOutputStream outputStream = new FileOutputStream(targetFile)) {
                    byte[] buffer = new byte[1444];
                    int byteread = 0; //readed byte number
                    int bytesum = 0; //read total byte
                    // The final read can fill the buffer only partly, so only byteread bytes are
                    // written.
                    while ((byteread = inputStream.read(buffer)) != -1) {
                        bytesum += byteread;
                        System.out.println(bytesum);
                        outputStream.write(buffer, 0, byteread);
                    }
                    Log.i("detectFileUriExposure ", "bytesum:" + bytesum);
                }
            }
        //Devices above Android 10 use FileProvider
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setPackage(shareapp);
            share.setType(shareType);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri = Uri.fromFile(targetFile);
            share.putExtra(Intent.EXTRA_STREAM, uri);
            _activity.startActivity(Intent.createChooser(share, title));
        }
        else {
            Uri uri = FileProvider8.getUriForFile(_activity, _activity.getPackageName() + ".android8.fileprovider", targetFile);
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.setPackage(shareapp);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.setType(shareType);
            // This path uses a fixed chooser title ("Share to") instead of the title field.
            _activity.startActivity(Intent.createChooser(share, "分享到"));
        }

        } catch (Exception e) {
            Log.e(TAG, "shareImage error : " + e.getMessage());
        }
    }

    public static void shareText(String shareText) {
        try {
            // No package is set, so the chooser offers every app that accepts plain text.
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");// 纯文本
            share.putExtra(Intent.EXTRA_TEXT, shareText);
            _activity.startActivity(Intent.createChooser(share, title));
        } catch (Exception e){
            Log.e(TAG, "shareText error : " + e.getMessage());
        }
    }
}
