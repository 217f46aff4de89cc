/*
 * Stand-in for the device maker's debug-flag wrapper. The flag comes from the system property
 * ro.dotmatrix.debug (true/1/yes/on); a plain phone has none, so it is false.
 */
package com.htc.lib0.htcdebugflag;

import android.os.SystemProperties;

public class HtcWrapHtcDebugFlag {
    public static boolean Htc_DEBUG_flag = SystemProperties.getBoolean("ro.dotmatrix.debug", false);
}
