/*
 * Contract that SdkBase implements: bind a context, start the SDK, and receive activity results.
 */
package org.brisarex.sdk;

import android.content.Context;
import android.content.Intent;

import org.cocos2dx.lua.LDPProtect;

@LDPProtect
public interface SdkInterface {
	void init(Context context);
	void initSdk();
	void onActivityResult(int requestCode, int resultCode, Intent data);
}
