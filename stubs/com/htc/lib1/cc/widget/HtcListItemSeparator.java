/* Stand-in for the device maker's UI library: HtcListItemSeparator, a header row between groups of list rows. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The maker's separator has several text slots side by side; this one has only the first,
 * slot 0, and ignores text for the others.
 */
public class HtcListItemSeparator extends TextView {

    public HtcListItemSeparator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.DEFAULT_BOLD);
        setAllCaps(true);
    }

    public void setText(int index, String text) {
        if (index == 0) {
            setText(text);
        }
    }
}
