/*
 * Stand-in for an emulator-check library (obfuscated as f1.a_2 in the game):
 * decides from the device's build properties whether it runs on an emulator.
 */
package f1;

import android.content.Context;
import android.os.Build;

public class a_2 {
    public static boolean b(Context context) {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || Build.PRODUCT.startsWith("sdk");
    }
}
