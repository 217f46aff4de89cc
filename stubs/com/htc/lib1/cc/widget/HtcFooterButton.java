/* Stand-in for the device maker's UI library: HtcFooterButton, a button of an HtcFooter. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class HtcFooterButton extends Button {

    public HtcFooterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
