/*
 * Extends SdkBase and returns every user-info and share result to native code through the Cocos GL
 * thread. For that reason, the context given to init must be a Cocos2dxActivity, or the casts
 * fail. getAttributionId reads a single column from a content provider through the same context.
 */
package org.brisarex.sdk;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

public class FacebookSdk extends SdkBase {

    private static final String TAG = "FacebookSdk";
    public final Uri ATTRIBUTION_ID_CONTENT_URI =
            Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider");
    public final String ATTRIBUTION_ID_COLUMN_NAME = "aid";
    private static final int STATUS_CODE_SUCCESS = 0;
    private static final int STATUS_CODE_CANCEL = 1;
    private static final int STATUS_CODE_ERROR = 2;
    private static final int SHARE_IMAGE = 2;
    private static final int SHARE_WEBPAGE = 4;


    public FacebookSdk() {
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    private void initAuthorize() {

    }

    private void initLogger() {

    }

    public String getAnonymousAppDeviceGUID() {
        return "";
    }

    public String getApplicationId() {
        return "";
    }

    // api for authorize, share & facebook app event
    public boolean hasAuthorized() {
        return false;
    }

    public void authorize() {

    }

    public void cancelAuthorize() {

    }

    /**
     * Because hasAuthorized returns false, only the error branch runs here. That branch sends
     * getUserInfoJson's empty string to the native callback.
     */
    public void getUserInfo() {
        if (hasAuthorized()) {
            ((Cocos2dxActivity) context).runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    getUserInfoCallBack(getUserInfoJson(STATUS_CODE_SUCCESS, null));
                }
            });
        } else {
            ((Cocos2dxActivity) context).runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    getUserInfoCallBack(getUserInfoJson(STATUS_CODE_ERROR, "getUserInfo: not Authorized"));
                }
            });
        }

    }

    private String getUserInfoJson(int statusCode, String errorMsg) {
        return "";
    }

    private void initShare() {

    }

    public void share(String params) {

    }

    /**
     * Posts the result to the GL thread so that the native shareCallBack runs on the engine thread
     * rather than the caller's thread.
     */
    private void callShareCallback(final int statusCode) {
        //状态码
        //0%成功
        //1%取消
        //2%失败

        ((Cocos2dxActivity) context).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                shareCallBack(getShareResult(statusCode));
            }
        });
    }

    /**
     * For example, a statusCode of 1 produces {"statusCode":1}. If building the JSON throws, the
     * method returns an empty string.
     */
    private String getShareResult(int statusCode) {
        JSONObject json = new JSONObject();
        try {
            json.put("statusCode", statusCode);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static native void loginCallBack(String userInfo);
    public static native void shareCallBack(String result);

    public void logEvent(String eventName, String params) {

    }

    /**
     * Returns null when the provider is absent (a null cursor) or has no rows. Otherwise it
     * returns the first row's "aid" value and closes the cursor after reading.
     */
    public String getAttributionId() {
        String[] projection = {ATTRIBUTION_ID_COLUMN_NAME};
        Cursor c = context.getContentResolver().query(ATTRIBUTION_ID_CONTENT_URI, projection, null, null, null);
        if (c == null || !c.moveToFirst()) {
            if (c != null) {
                c.close();
            }
            return null;
        }
        String attributionId = c.getString(c.getColumnIndex(ATTRIBUTION_ID_COLUMN_NAME));
        c.close();
        return attributionId;
    }

    public static native void getUserInfoCallBack(String userInfo);

}
