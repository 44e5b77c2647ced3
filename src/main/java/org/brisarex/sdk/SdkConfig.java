/*
 * Maps integer SDK type codes to fully qualified class names, parsed from a JSON string literal.
 */
package org.brisarex.sdk;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.cocos2dx.lua.LDPProtect;
import org.json.JSONObject;

@LDPProtect
public class SdkConfig {

	public static class SdkType {
		public static final int SHARE_SDK = 1;
		public static final int FACEBOOK_SDK = 2;
		public static final int GOOGLE_SDK = 3;
	}
	/**
	 * Evaluates to {'2':'org.brisarex.sdk.FacebookSdk', '3':'org.brisarex.sdk.GoogleSdk'}.
	 * org.json accepts the single quotes, and SHARE_SDK (1) has no entry.
	 */
	private static String pathConfigs = "{'" + SdkType.FACEBOOK_SDK + "':'org.brisarex.sdk.FacebookSdk', " +
			"'"+ SdkType.GOOGLE_SDK +"':'org.brisarex.sdk.GoogleSdk'}";

	private static Map<Integer, String> paths = new HashMap<Integer, String>();

	/**
	 * Clears and refills the shared map and returns that same instance, or null if parsing fails.
	 */
	public static Map<Integer, String> getAllSdkClassPath() {
		paths.clear();
		try {
			JSONObject jsonObject = new JSONObject(pathConfigs);
			Iterator<String> it = jsonObject.keys();
			while (it.hasNext())
			{
				String key = it.next();
				String value = jsonObject.getString(key);
				paths.put(Integer.parseInt(key), value);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return paths;
	}
	/**
	 * Returns null until getAllSdkClassPath has filled the map, and also for any unmapped type
	 * such as 1.
	 */
	public static String getSdkClassPath(int sdkType) {
		return paths.get(sdkType);
	}
}
