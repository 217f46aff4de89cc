/* Stand-in for the device maker's usage statistics library: HtcUPManager, which records user actions. Here each record is a line in the log (tag HtcUPManager). */
package com.htc.lib1.upm;

import android.content.Context;
import android.util.Log;

public class HtcUPManager {
    private static final String TAG = "HtcUPManager";
    private static HtcUPManager sInstance;

    public static synchronized HtcUPManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new HtcUPManager();
        }
        return sInstance;
    }

    public void write(String appId, String category, String action, String label, int value) {
        Log.i(TAG, appId + " " + category + " " + action + " " + label + "=" + value);
    }

    /** Every record is logged already. */
    public void enableDebugLog(boolean enable) {
    }
}
