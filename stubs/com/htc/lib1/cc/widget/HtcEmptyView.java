/* Stand-in for the device maker's UI library: HtcEmptyView, the text a list shows while it has no rows. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class HtcEmptyView extends TextView {

    public HtcEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
