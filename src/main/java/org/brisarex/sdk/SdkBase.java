/*
 * Default SdkInterface implementation that stores the init context in a protected field for
 * subclasses. initSdk and onActivityResult do nothing unless a subclass overrides them.
 */
package org.brisarex.sdk;

import android.content.Context;
import android.content.Intent;

import org.cocos2dx.lua.LDPProtect;

@LDPProtect
public class SdkBase implements SdkInterface {
	protected Context context = null;

	public void init(Context context) {
		this.context = context;
	}

	public void initSdk() {

	}

	public void onActivityResult(int requestCode, int resultCode, Intent data){

	}
}
