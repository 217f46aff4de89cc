/* Stand-in for the device maker's UI library: HtcPagerAdapter, the base of the adapters an HtcPagerFragment pages. */
package com.htc.lib1.cc.view.viewpager;

import android.support.v4.view.PagerAdapter;

public abstract class HtcPagerAdapter extends PagerAdapter {
}
