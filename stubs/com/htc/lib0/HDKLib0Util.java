/*
 * Stand-in for the device maker's lib0 utility: the ROM-flavour predicates. The flavour is the
 * system property ro.dotmatrix.rom, one of hep, stockui, odm, gpsense; isHTCDevice() is true
 * whenever it is set. A plain phone without the maker's ROM has none, so every answer is false.
 */
package com.htc.lib0;

import android.content.Context;
import android.os.SystemProperties;

public class HDKLib0Util {
    private static final String ROM = "ro.dotmatrix.rom";

    public static boolean isHEPDevice(Context context) {
        return "hep".equals(SystemProperties.get(ROM));
    }

    public static boolean isStockUIDevice(Context context) {
        return "stockui".equals(SystemProperties.get(ROM));
    }

    public static boolean isODMDevice(Context context) {
        return "odm".equals(SystemProperties.get(ROM));
    }

    public static boolean isGPSenseDevice(Context context) {
        return "gpsense".equals(SystemProperties.get(ROM));
    }

    public static boolean isHTCDevice() {
        return !SystemProperties.get(ROM).isEmpty();
    }
}
