/*
 * Extends SdkBase and sends login, user-info and consume-order results to native code as JSON,
 * posted on the Cocos GL thread. init sets the context before initAuthorize and initPurchase so
 * that both can use it. The context must be a Cocos2dxActivity for the casts in the callback
 * helpers.
 */
package org.brisarex.sdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

public class GoogleSdk extends SdkBase {

    private static final String TAG = "GoogleSdk";
    private static final int AUTHORIZE_REQUEST_CODE = 1000;

    private static final int LOGIN_CODE_SUCCESS = 0;
    private static final int LOGIN_CODE_ERROR = 2;

    private static final int PAY_CODE_SUCCESS = 0;
    private static final int PAY_CODE_CANCEL = 1;
    private static final int PAY_CODE_ERROR = 2;
    private static final int PAY_CODE_NO_ORDER = 1234;

    private Map<String, String> mapOrderID = new HashMap<String, String>();

    public GoogleSdk() {
    }

    @Override
    public void init(Context context) {
        super.init(context);
        initAuthorize();
        initPurchase();
    }

    // api for authorize & purchase
    private void initAuthorize() {

    }


    public boolean hasAuthorized() {
        return false;
    }

    public void cancelAuthorize() {

    }

    public void authorize() {

    }

    private void initPurchase() {

    }


    /**
     * The status is computed on the calling thread before posting. Because hasAuthorized returns
     * false, it is always LOGIN_CODE_ERROR (2).
     */
    public void getUserInfo() {
        final int statusCode = hasAuthorized() ? LOGIN_CODE_SUCCESS : LOGIN_CODE_ERROR;
        ((Cocos2dxActivity) context).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                getUserInfoCallBack(getUserInfoJson(statusCode));
            }
        });
    }

    private String getUserInfoJson(int statusCode) {
        return "";
    }

    public void queryOrder() {
        Log.e(TAG,"google queryOrder");


    }

    public void pay(String productId, String userName) {

    }

    public void consumeOrder(final String purchaseToken) {

    }

    /**
     * Sends getUserInfoJson's result for the given code, which is currently an empty string, to
     * the native loginCallBack on the GL thread.
     */
    private void callLoginCallback(final int code) {
        //状态码
        //0%成功
        //2%失败

        ((Cocos2dxActivity) context).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                loginCallBack(getUserInfoJson(code));
            }
        });
    }

    /**
     * code and purchaseToken are final so that the Runnable can capture them. The JSON is built on
     * the GL thread just before the native call.
     */
    private void callConsumeOrderCallBack(final int code, final String purchaseToken) {
        ((Cocos2dxActivity) context).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                consumeOrderCallBack(consumeOrderJson(code, purchaseToken));
            }
        });
    }

    /**
     * For example, code 0 with token "abc" gives {"statusCode":0,"data":"abc"}, and a null token
     * leaves out "data". If building the JSON throws, the method returns "".
     */
    private String consumeOrderJson(int code, String purchaseToken) {
        try {
            JSONObject json = new JSONObject();
            json.put("statusCode", code);
            if (purchaseToken != null) {
                json.put("data", purchaseToken);
            }
            return json.toString();
        } catch (Exception e) {
            Log.e(TAG, "consumeOrderJson error");
            e.printStackTrace();
            return "";
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // SdkBase's onActivityResult has an empty body, so this call has no effect unless that
        // base method changes.
        super.onActivityResult(requestCode, resultCode, data);

    }

    public static native void loginCallBack(String userInfo);

    public static native void queryOrderCallBack(String orderId);

    public static native void payCallBack(String orderId);

    public static native void getUserInfoCallBack(String userInfo);
    public static native void consumeOrderCallBack(String userInfo);

}
