/*
 * Stand-in for the device maker's customization (ACC) reader. Each value is the system property
 * persist.dotmatrix.acc.<name>.<key>, spaces turned into '_' (e.g.
 * persist.dotmatrix.acc.Dot_Matrix.support_cover_type, persist.dotmatrix.acc.System.region,
 * persist.dotmatrix.acc.Ice_View.support_app_type). A plain phone has none set, so every read
 * returns the caller's default.
 */
package com.htc.lib0.customization;

import android.os.SystemProperties;

public class HtcWrapCustomizationReader {
    private final String mPrefix;

    HtcWrapCustomizationReader(String name) {
        mPrefix = "persist.dotmatrix.acc." + name.replace(' ', '_') + ".";
    }

    private String key(String key) {
        return mPrefix + key.replace(' ', '_');
    }

    public String readString(String key, String defaultValue) {
        return SystemProperties.get(key(key), defaultValue);
    }

    public boolean readBoolean(String key, boolean defaultValue) {
        return SystemProperties.getBoolean(key(key), defaultValue);
    }

    public int readInteger(String key, int defaultValue) {
        return SystemProperties.getInt(key(key), defaultValue);
    }
}
