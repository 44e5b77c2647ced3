package org.cocos2dx.lua;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.brisarex.Clipboard;
import org.brisarex.TestHost;
import org.brisarex.NetworkCheck;
import org.brisarex.deviceinfo.DeviceInfo;
import org.brisarex.osshare.OSShare;
import org.brisarex.permission.PermissionTransition;
import org.brisarex.playreview.PlayReview;
import org.brisarex.referrerclient.ReferrerClient;
import org.brisarex.sdk.BranchAnalytics;
import org.brisarex.sdk.FacebookSdk;
import org.brisarex.sdk.GoogleMessaging;
import org.brisarex.sdk.GoogleSdk;
import org.brisarex.sdk.SdkBase;
import org.brisarex.sdk.SdkConfig;
import org.brisarex.sdk.SdkInterface;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    static Object field(Class<?> owner, Object target, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    @Test
    public void manifestStartsTheApplicationAndTheLauncherActivity() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof GlobalApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(AppActivity.class.getName(), launch.getComponent().getClassName());

        AppActivity activity = Robolectric.buildActivity(AppActivity.class, launch).setup().get();
        assertSame(activity, AppActivity.getInstance());
        assertSame(activity, Cocos2dxActivity.getContext());
        assertSame(activity, Cocos2dxHelper.getActivity());
        Object[][] helpers = {{Clipboard.class, "_currentContext"}, {NetworkCheck.class, "_currentContext"},
                {DeviceInfo.class, "_activity"}, {OSShare.class, "_activity"}, {PermissionTransition.class, "_contex"},
                {PlayReview.class, "_activity"}, {ReferrerClient.class, "_appactivity"},
                {GoogleMessaging.class, "_appActivity"}, {BranchAnalytics.class, "activity"}};
        for (Object[] helper : helpers) {
            assertSame(helper[0].toString(), activity, field((Class<?>) helper[0], null, (String) helper[1]));
        }
        assertNotNull(PermissionTransition._permission);

        SdkInterface facebook = AppActivity.getSdk(SdkConfig.SdkType.FACEBOOK_SDK);
        assertTrue(facebook instanceof FacebookSdk);
        assertTrue(AppActivity.getSdk(SdkConfig.SdkType.GOOGLE_SDK) instanceof GoogleSdk);
        assertSame(activity, field(SdkBase.class, facebook, "context"));
    }

    @Test
    public void pickedImageIsHandedToDeviceInfoAndTheSdks() throws Exception {
        AppActivity activity = TestHost.start();
        final List<Integer> sdkResults = new ArrayList<>();
        @SuppressWarnings("unchecked")
        Map<Integer, SdkInterface> sdks = (Map<Integer, SdkInterface>) field(AppActivity.class, null, "sdks");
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
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        assertEquals(List.of("saveImage:true"), TestHost.calls);
        assertTrue(new File(dir, "avatar.jpg").length() > 0);
        assertEquals(List.of(16), sdkResults);
    }
}
