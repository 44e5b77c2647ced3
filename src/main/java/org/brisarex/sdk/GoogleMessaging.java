/*
 * Connects Firebase Cloud Messaging and the launch intent to native code. getToken fetches the
 * registration token asynchronously and passes it to the native saveMessagingToken on the Cocos GL
 * thread. getIntentData turns the current intent's extras into a JSON string that the caller
 * polls. init must run before getIntentData, because that method reads the stored activity.
 */
package org.brisarex.sdk;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Set;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleMessaging {
    private static final String TAG = "GoogleMessaging";

    protected static AppActivity _appActivity = null;

    public static void init(AppActivity activity){
        _appActivity = activity;
    }

    public static void getToken(){
        // Exceptions thrown while starting the request, such as those from
        // FirebaseMessaging.getInstance, are ignored, and no token is delivered.
        try {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    // A failed task returns silently, so the native side never receives a token
                    // for this request.
                    if (!task.isSuccessful()) {
                        return;
                    }

                    // Get new FCM registration token
                    final String token = task.getResult();

                    Log.i("Messaging", "token:" + token);

                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            saveMessagingToken(token);
                        }
                    });
                }
            });
        }catch (Exception e){
        }
    }

    // terminal
    public static native void saveMessagingToken(String token);

    /**
     * Builds a flat JSON object from the intent extras, converting each value to its toString
     * form. For example, extras {type=3, id=null} give {"type":"3"}, because org.json's put with a
     * null value removes the key instead of storing it. With no extras, the result is "{}".
     */
    public static String getIntentData(){
        Bundle bundle = _appActivity.getIntent().getExtras();
        JSONObject jsonObject = new JSONObject();
        if(bundle != null){
            Set<String> keyset = bundle.keySet();
            Log.i("getIntentData", "call");
            for(String key : keyset){
                Log.d(" getIntentData KEY" , key);
                Object value = bundle.get(key);
                String strValue = value != null ? value.toString() : null;
                if(strValue != null)
                    Log.d(" getIntentData VALUE" , strValue);
                try {
                    jsonObject.put(key, strValue);
                }catch (JSONException e){}
            }
        }
        Log.i("getIntentData", jsonObject.toString());
        return jsonObject.toString();
    }

    // push received terminal
    public static native void onReceive(String data);


}
