/*
 * Keeps the activity passed to init and reads stored strings from a private SharedPreferences
 * file. The Branch lifecycle, login and event methods have empty bodies. getBranchSharePre is the
 * only method that uses the stored activity, so init must run before it.
 */
package org.brisarex.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.cocos2dx.lua.LDPProtect;

@LDPProtect
public class BranchAnalytics {
	private static final String TAG = "BranchAnalytics";
	protected static Activity activity = null;
	private static String referringParams;
	private static boolean isBranchInit = false;

	private static final String SHARED_PREF_FILE = "branch_referral_shared_pref";
	static final String KEY_RANDOMLY_GENERATED_UUID = "bnc_randomly_generated_uuid";
	public static final String NO_STRING_VALUE = "bnc_no_value";

	public static void init(Activity context){
		activity = context;
	}

	public static void initBranch(){

	}

	public static void reInitBranch(){

	}

	public static void login(String channelUserID){

	}

	public static void logout(){

	}

	public static void logEvent(String eventName, String value){

	}

	public static void getReferringParams(int luaFuncCallback){
	}

	public static void onGetReferringParamsCallback(String param){
	}


	public static native void onReferringParamsCallBack(String params);

	/**
	 * Returns nf when the file has no value for key. The log line labels the value as a uuid
	 * whatever key is passed.
	 */
	public static String getBranchSharePre(String key, String nf) {
		SharedPreferences preferences = activity.getSharedPreferences(SHARED_PREF_FILE, Context.MODE_PRIVATE);
		String ret_string = preferences.getString(key, nf);
		Log.i("getBranchSharePre", "uuid is :" + ret_string);
		return ret_string;
	}
}
