/*
 * Holds the activity passed to init and declares two native methods for connect and disconnect
 * results. The Java methods have empty bodies, and getReferrerDetails always returns an empty
 * string, so callers read no referrer data from here.
 */
package org.brisarex.referrerclient;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.LDPProtect;

@LDPProtect
public class ReferrerClient{
    private static final String TAG = "ReferrerClient";

    public static AppActivity _appactivity = null;

    public static void init(AppActivity context){
        _appactivity = context;
    }

    public static void connectCallback(int responseCode,String referrerDetails){
    }

    public static void disconnectCallback(){
    }

    public static String getReferrerDetails(){
        return "";
    }
    public static void startConnect(){
    }

    public static void endConnection(){
    }

    public static native void onReferrerConnectStatus(int responseCode,String referrerDetails);
    public static native void onReferrerDisconnect();

}
