/* Stand-in for the device maker's UI library: HtcCheckBox, the check box component of a list row. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.widget.CheckBox;

public class HtcCheckBox extends CheckBox {

    public HtcCheckBox(Context context) {
        super(HtcListItem.themed(context));
    }
}
