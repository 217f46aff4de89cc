/* Stand-in for the device maker's UI library: HtcListItem2LineText, the two-line text component of a list row (a primary line over a secondary one). */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HtcListItem2LineText extends LinearLayout {
    private final TextView mPrimary;
    private final TextView mSecondary;

    public HtcListItem2LineText(Context context) {
        this(context, null);
    }

    public HtcListItem2LineText(Context context, AttributeSet attrs) {
        super(HtcListItem.themed(context), attrs);
        setOrientation(VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding / 2, padding, padding / 2);
        mPrimary = new TextView(getContext());
        mPrimary.setTextAppearance(android.R.style.TextAppearance_Material_Subhead);
        mPrimary.setSingleLine(true);
        mPrimary.setEllipsize(TextUtils.TruncateAt.END);
        addView(mPrimary);
        mSecondary = new TextView(getContext());
        mSecondary.setTextAppearance(android.R.style.TextAppearance_Material_Body1);
        setSecondaryTextSingleLine(true);
        addView(mSecondary);
    }

    public void setPrimaryText(CharSequence text) {
        mPrimary.setText(text);
    }

    public void setPrimaryText(int resId) {
        mPrimary.setText(resId);
    }

    public void setSecondaryText(CharSequence text) {
        mSecondary.setText(text);
    }

    public void setSecondaryText(int resId) {
        mSecondary.setText(resId);
    }

    public void setSecondaryTextSingleLine(boolean singleLine) {
        mSecondary.setSingleLine(singleLine);
        mSecondary.setEllipsize(singleLine ? TextUtils.TruncateAt.END : null);
    }

    public void setSecondaryTextVisibility(int visibility) {
        mSecondary.setVisibility(visibility);
    }
}
