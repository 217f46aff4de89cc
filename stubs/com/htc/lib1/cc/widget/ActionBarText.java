/* Stand-in for the device maker's UI library: ActionBarText, the title text shown in the action bar. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.TextView;

public class ActionBarText extends TextView {

    /** White on the bar's dark category colour. */
    public ActionBarText(Context context) {
        super(context);
        setTextSize(20);
        setTextColor(Color.WHITE);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public void setPrimaryText(int resId) {
        setText(resId);
    }
}
