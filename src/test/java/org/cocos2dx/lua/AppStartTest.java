/*
 * Checks under Robolectric that the manifest starts the application and the launcher activity, and
 * that creating that activity hands it to each helper and SDK. The first test builds the activity
 * from the launch intent and reads the static fields where the helpers keep it. The second test
 * starts the activity through TestHost and adds its own SDK to AppActivity's static map. It then
 * drives an image pick through the shadow activity's result.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.net.Uri;

import org.brisarex.*;
import org.brisarex.deviceinfo.DeviceInfo;
import org.brisarex.osshare.OSShare;
import org.brisarex.permission.PermissionTransition;
import org.brisarex.playreview.PlayReview;
import org.brisarex.referrerclient.ReferrerClient;
import org.brisarex.sdk.*;
import org.cocos2dx.lib.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void manifestStartsTheApplicationAndTheLauncherActivity() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof GlobalApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(AppActivity.class.getName(), launch.getComponent().getClassName());

        // setup() creates, starts and resumes the activity, so the static references checked below
        // are set by the activity's own creation code.
        AppActivity activity = Robolectric.buildActivity(AppActivity.class, launch).setup().get();
        assertSame(activity, AppActivity.getInstance());
        assertSame(activity, Cocos2dxActivity.getContext());
        assertSame(activity, Cocos2dxHelper.getActivity());
        Class<?>[] helpers = {Clipboard.class, NetworkCheck.class, DeviceInfo.class, OSShare.class, PermissionTransition.class,
                PlayReview.class, ReferrerClient.class, GoogleMessaging.class, BranchAnalytics.class};
        // Paired by index with helpers: each helper keeps the activity in a differently named
        // static field. Both arrays must keep the same order and length.
        String[] fields = {"_currentContext", "_currentContext", "_activity", "_activity", "_contex", "_activity", "_appactivity", "_appActivity", "activity"};
        for (int i = 0; i < helpers.length; i++) {
            // The field name serves as the failure message, so a failure names the field that did
            // not hold the activity.
            assertSame(fields[i], activity, ReflectionHelpers.getStaticField(helpers[i], fields[i]));
        }
        assertNotNull(PermissionTransition._permission);

        SdkInterface facebook = AppActivity.getSdk(SdkConfig.SdkType.FACEBOOK_SDK);
        assertTrue(facebook instanceof FacebookSdk);
        assertTrue(AppActivity.getSdk(SdkConfig.SdkType.GOOGLE_SDK) instanceof GoogleSdk);
        // The Facebook SDK must keep the activity itself in its context field.
        assertSame(activity, ReflectionHelpers.getField(facebook, "context"));
    }

    @Test
    public void pickedImageIsHandedToDeviceInfoAndTheSdks() throws Exception {
        AppActivity activity = TestHost.start();
        final List<Integer> sdkResults = new ArrayList<>();
        // This is the static map itself, so the SDK added below receives results the same way as
        // the SDKs already registered.
        Map<Integer, SdkInterface> sdks = ReflectionHelpers.getStaticField(AppActivity.class, "sdks");
        sdks.put(SdkConfig.SdkType.SHARE_SDK, new SdkBase() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                sdkResults.add(requestCode);
            }
        });
        File dir = activity.getFilesDir();
        File picked = TestHost.writeImage(new File(dir, "picked.png"));

        DeviceInfo.openImageUtils(dir.getPath(), "avatar.jpg");
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(16, pick.requestCode);
        // Returns the picked file's URI as a successful result for the same intent, which sends it
        // through the activity's result handling.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // Exactly one call, saveImage:true, should be recorded, and the image should be written
        // under the requested name avatar.jpg.
        assertEquals(List.of("saveImage:true"), TestHost.calls);
        assertTrue(new File(dir, "avatar.jpg").length() > 0);
        // The added SDK saw request code 16 once, so the result also reached the SDKs.
        assertEquals(List.of(16), sdkResults);
    }
}
