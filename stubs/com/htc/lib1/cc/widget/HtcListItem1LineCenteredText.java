/* Stand-in for the device maker's UI library: HtcListItem1LineCenteredText, the one-line text component of an HtcListItem, vertically centred. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

public class HtcListItem1LineCenteredText extends TextView {

    public HtcListItem1LineCenteredText(Context context) {
        super(HtcListItem.themed(context));
        setTextAppearance(android.R.style.TextAppearance_Material_Subhead);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
        setGravityCenterHorizontal(false);
    }

    public void setGravityCenterHorizontal(boolean center) {
        setGravity(center ? Gravity.CENTER : Gravity.CENTER_VERTICAL | Gravity.START);
    }
}
