/* Stand-in for the device maker's UI library: TabBar, the strip of tab titles above a pager (filled by HtcPagerFragment). */
package com.htc.lib1.cc.view.tabbar;

import android.content.Context;
import android.widget.LinearLayout;

import com.htc.lib1.cc.util.HtcCommonUtil;

public class TabBar extends LinearLayout {

    /** The bar takes the theme's category colour, like the action bar above it. */
    public TabBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setBackgroundColor(HtcCommonUtil.getCommonThemeColor(context, 8));
    }
}
