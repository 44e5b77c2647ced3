/*
 * Exposes permission checks as static methods, so callers need no instance. init builds one
 * PermissionChecker around the activity, and each other method forwards to it. init must run
 * first, because _permission stays null until then and these calls do not catch the resulting
 * exception.
 */
package org.brisarex.permission;

import android.app.Activity;
import android.util.Log;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.LDPProtect;

@LDPProtect
public class PermissionTransition {
    public static AppActivity _contex;
    public static PermissionChecker _permission = null;
    public static final int MY_PERMISSIONS_REQUEST = 100;
    public static final int PERMISSION_NO_READ_PHONE_STATE = -10;
    public static void init(AppActivity contex){
        _contex = contex;
        _permission = new PermissionChecker(_contex);
    }

    public static int hasAllPermissions(){
        return _permission.hasAllPermissions();
    }

    /**
     * Logs each result before returning it, which makes every check visible in logcat.
     */
    public static boolean hasPermission(String permission){
        boolean value  = _permission.hasPermission(permission);
        Log.i("hasPermission", "result : " + value);
        return value;
    }

    public static void jumpToSpecifiedpage(String permission){
        _permission.jumpToSpecifiedpage(permission);
    }

    public static void jumpToDetailspage(String title1, String title2, String msg1, String msg2){
        _permission.jumpToDetailspage(title1,title2,msg1,msg2);
    }

    public static void sendPermission(String permission){
        _permission.sendPermission(permission);
    }

    private Activity _currentActivity;

}
