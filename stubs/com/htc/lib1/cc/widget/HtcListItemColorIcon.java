/* Stand-in for the device maker's UI library: HtcListItemColorIcon, the full-colour icon component of an HtcListItem. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class HtcListItemColorIcon extends ImageView {

    /** Any icon is fitted into a 40 dp square. */
    public HtcListItemColorIcon(Context context) {
        super(context);
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        setLayoutParams(new LinearLayout.LayoutParams(size, size));
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setColorIconImageResource(int resId) {
        setImageResource(resId);
    }

    public void setColorIconImageDrawable(Drawable drawable) {
        setImageDrawable(drawable);
    }
}
