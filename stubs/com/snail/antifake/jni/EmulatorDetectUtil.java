/*
 * Stand-in for the antifake emulator-check library, whose real check runs in a native library:
 * decides from the device's hardware build properties whether it runs on an emulator.
 */
package com.snail.antifake.jni;

import android.os.Build;

public class EmulatorDetectUtil {
    public static boolean a() {
        String hardware = Build.HARDWARE.toLowerCase();
        return hardware.contains("goldfish")
                || hardware.contains("ranchu")
                || hardware.contains("vbox86")
                || Build.BOARD.toLowerCase().contains("nox")
                || Build.FINGERPRINT.contains("emulator");
    }
}
