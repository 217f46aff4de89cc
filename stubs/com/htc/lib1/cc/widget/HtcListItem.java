/* Stand-in for the device maker's UI library: HtcListItem, a list row laying out its components (icon, text, check box...) left to right in the order they are added. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class HtcListItem extends LinearLayout {
    private final int mMargin;

    public HtcListItem(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mMargin = (int) (16 * getResources().getDisplayMetrics().density);
        setMinimumHeight((int) (56 * getResources().getDisplayMetrics().density));
    }

    /**
     * The context a row component takes its look from: an activity's (or a themed layout's) as it
     * is, the bare application context dressed in the app's theme, so a row reads the same either way.
     */
    static Context themed(Context context) {
        return context instanceof ContextThemeWrapper ? context
                : new ContextThemeWrapper(context, context.getApplicationInfo().theme);
    }

    /** A disabled row shows its components disabled too. */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setEnabled(this, enabled);
    }

    private static void setEnabled(ViewGroup group, boolean enabled) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            child.setEnabled(enabled);
            if (child instanceof ViewGroup) {
                setEnabled((ViewGroup) child, enabled);
            }
        }
    }

    /** A text component takes the width the other components leave. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child instanceof HtcListItem1LineCenteredText || child instanceof HtcListItem2LineText) {
            params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        }
        super.addView(child, index, params);
    }

    /** An aligned first component keeps the list's margin from the row's start. */
    public void setFirstComponentAlign(boolean align) {
        setPaddingRelative(align ? mMargin : 0, 0, getPaddingEnd(), 0);
    }

    /** An aligned last component keeps the list's margin from the row's end. */
    public void setLastComponentAlign(boolean align) {
        setPaddingRelative(getPaddingStart(), 0, align ? mMargin : 0, 0);
    }
}
