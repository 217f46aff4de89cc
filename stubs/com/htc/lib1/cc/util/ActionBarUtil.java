/* Stand-in for the device maker's UI library: ActionBarUtil, sizes of the action bar. */
package com.htc.lib1.cc.util;

import android.content.Context;
import android.util.TypedValue;

public class ActionBarUtil {

    /**
     * The theme's ?android:attr/actionBarSize, in pixels. It already follows the current
     * configuration, so the maker's mode flag changes nothing here.
     */
    public static int getActionBarHeight(Context context, boolean flag) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true);
        return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
    }
}
