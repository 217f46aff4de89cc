package com.htc.dotmatrix.ui;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Moves the spanned text's baseline by a fixed number of pixels (negative is up), for fonts whose
 * glyphs sit off the line of the text around them.
 */
public class BaselineAdjusterSpan extends MetricAffectingSpan {
    private final int mShift;

    public BaselineAdjusterSpan(int shift) {
        mShift = shift;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.baselineShift += mShift;
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.baselineShift += mShift;
    }
}
