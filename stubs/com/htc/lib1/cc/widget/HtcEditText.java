/* Stand-in for the device maker's UI library: HtcEditText, a text entry field. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class HtcEditText extends EditText {

    public HtcEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
