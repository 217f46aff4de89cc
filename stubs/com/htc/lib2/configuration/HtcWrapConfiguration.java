/* Stand-in for the device maker's configuration library: HtcWrapConfiguration, which applies the maker's own font scale setting to a context. A phone without the maker's ROM has no such setting; the system font scale already applies. */
package com.htc.lib2.configuration;

import android.content.Context;

public class HtcWrapConfiguration {

    /** Returns whether the context's configuration was changed: never, here. */
    public static boolean applyHtcFontscale(Context context) {
        return false;
    }
}
