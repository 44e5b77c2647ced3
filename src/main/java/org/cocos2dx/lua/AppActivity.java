/*
 * Serves as the game's main Activity. On creation it records itself as the shared instance and
 * initializes each helper module with itself. It then loads the SDK classes named in SdkConfig by
 * reflection, runs init then initSdk on each, and keeps them under their integer key for getSdk.
 * Activity results go first to DeviceInfo and then to every loaded SDK.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.firebasepackage.qiuqiukayaslots.R;

import java.util.HashMap;
import java.util.Map;

import org.brisarex.Clipboard;
import org.brisarex.NetworkCheck;
import org.brisarex.deviceinfo.DeviceInfo;
import org.brisarex.osshare.OSShare;
import org.brisarex.permission.PermissionTransition;
import org.brisarex.playreview.PlayReview;
import org.brisarex.referrerclient.ReferrerClient;
import org.brisarex.sdk.BranchAnalytics;
import org.brisarex.sdk.GoogleAnalytics;
import org.brisarex.sdk.GoogleMessaging;
import org.brisarex.sdk.SdkConfig;
import org.brisarex.sdk.SdkInterface;
import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
    private static final String TAG = "AppActivity";
    /**
     * Holds null until onCreate runs, and afterwards the most recently created activity.
     */
    private static AppActivity instance = null;
    private static final Map<Integer, SdkInterface> sdks = new HashMap<Integer, SdkInterface>();

    public static AppActivity getInstance() {
        return instance;
    }

    /**
     * Returns null for a key that is not configured or whose SDK failed to load.
     */
    public static SdkInterface getSdk(int sdkType) {
        return sdks.get(sdkType);
    }

    public String getHiddenConf() {
        return getString(R.string.hidden_conf);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        Clipboard.init(this);
        NetworkCheck.init(this);
        DeviceInfo.init(this);
        OSShare.init(this);
        PermissionTransition.init(this);
        PlayReview.init(this);
        ReferrerClient.init(this);
        GoogleMessaging.init(this);
        BranchAnalytics.init(this);
        GoogleAnalytics.init(this);

        // Emptying the map first keeps a recreated activity from holding SDKs initialized with the
        // previous activity.
        sdks.clear();
        for (Map.Entry<Integer, String> entry : SdkConfig.getAllSdkClassPath().entrySet()) {
            try {
                // Each configured class needs a public no-argument constructor and must implement
                // SdkInterface; otherwise this throws.
                SdkInterface sdk = (SdkInterface) Class.forName(entry.getValue()).newInstance();
                sdk.init(this);
                sdk.initSdk();
                sdks.put(entry.getKey(), sdk);
            } catch (Exception e) {
                Log.e(TAG, "create sdk failed: " + entry.getValue(), e);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DeviceInfo.savePhotoToWritePath(requestCode, data);
        // HashMap iteration order is unspecified, so SDKs receive results in no fixed order.
        for (SdkInterface sdk : sdks.values()) {
            sdk.onActivityResult(requestCode, resultCode, data);
        }
    }
}
