/* Stand-in for the device maker's UI library: HtcGridView, the grid of theme and app cells. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class HtcGridView extends GridView {

    public HtcGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
