/* Stand-in for the device maker's UI library: HtcViewPager, the pager of an HtcPagerFragment. */
package com.htc.lib1.cc.view.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;

public class HtcViewPager extends ViewPager {

    public HtcViewPager(Context context) {
        super(context);
    }
}
