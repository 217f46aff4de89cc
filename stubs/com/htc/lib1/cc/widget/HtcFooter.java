/* Stand-in for the device maker's UI library: HtcFooter, the bar of buttons at the bottom of a screen. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class HtcFooter extends LinearLayout {

    public HtcFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** With reverse on, a landscape screen shows the buttons in the opposite order. */
    public void ReverseLandScapeSequence(boolean reverse) {
        if (reverse && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            for (int i = getChildCount() - 2; i >= 0; i--) {
                View child = getChildAt(i);
                removeViewAt(i);
                addView(child);
            }
        }
    }

    /**
     * The maker's footer has several background styles; this one keeps the background its layout
     * gives it for every mode.
     */
    public void setBackgroundStyleMode(int mode) {
    }
}
