package com.htc.dotmatrix.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

/**
 * Battery notification: a battery filled in tenths of the percentage, red when low and green
 * while charging, with the percentage above it.
 */
public class BatteryImage extends AppControlImageBase {
    private static final String LOG_PREFIX = "[BatteryImage] ";

    public enum BatteryMode {
        LOW_BATTERY,
        CHARGING;
    }

    private static final String[] PERCENT_SIGN = {
        "#.#",
        "..#",
        ".#.",
        "#..",
        "#.#"};

    private BatteryMode mMode = BatteryMode.LOW_BATTERY;
    /** -1 until the first update: no level and no percentage are drawn. */
    private int mPercent = -1;
    private boolean mbShowCapacity = true;

    public BatteryImage(Context context) {
        super(context);
        initBtmDotMatrix();
    }

    @Override
    protected void initImgDotMatrix() {
        if (mImgDotMatrix == null) {
            Log.w("DotMatrix", LOG_PREFIX + "initImgDotMatrix, mImgDotMatrix is null!!");
            return;
        }
        drawBattery();
        if (mbShowCapacity && mPercent >= 0) {
            drawCapacity();
        }
        drawShiftArrows();
    }

    public void updateBatteryImg(BatteryMode mode, int percent) {
        Log.d("DotMatrix", LOG_PREFIX + "updateBatteryImg, mode: " + mode + ", percent: " + percent);
        mMode = mode;
        mPercent = percent;
        resetImgDotMatrixValue();
        initImgDotMatrix();
        invalidate();
    }

    public void setShowCapacity(boolean bShow) {
        mbShowCapacity = bShow;
    }

    /** The percentage is left out only while the dismiss hint plays over its rows. */
    @Override
    protected void onHintAnimationFinish() {
        mbShowCapacity = true;
    }

    /** Draws the image over the current matrix without clearing it. */
    public void initDotImage() {
        initImgDotMatrix();
        invalidate();
    }

    /**
     * Body rows 16-22, columns 6-19, tip at column 20. The level fills rows 18-20 from column 8,
     * one column per started 10%.
     */
    private void drawBattery() {
        for (int col = 6; col <= 19; col++) {
            mImgDotMatrix[16][col] = sIconColor;
            mImgDotMatrix[22][col] = sIconColor;
        }
        for (int row = 17; row <= 21; row++) {
            mImgDotMatrix[row][6] = sIconColor;
            mImgDotMatrix[row][19] = sIconColor;
        }
        for (int row = 18; row <= 20; row++) {
            mImgDotMatrix[row][20] = sIconColor;
        }

        int levelColor = (mMode == BatteryMode.CHARGING) ? Color.GREEN : Color.RED;
        int level = (mPercent > 0) ? (mPercent * 10 + 99) / 100 : 0;
        for (int col = 0; col < level; col++) {
            for (int row = 18; row <= 20; row++) {
                mImgDotMatrix[row][8 + col] = levelColor;
            }
        }
    }

    /** The digits and the percent sign, 4 columns apart, centred on rows 7-11. */
    private void drawCapacity() {
        String digits = String.valueOf(mPercent);
        int col = (mColSize - (4 * (digits.length() + 1) - 1)) / 2;
        for (int i = 0; i < digits.length(); i++) {
            drawDigitalNum(Character.getNumericValue(digits.charAt(i)), 7, col, sTextColor);
            col += 4;
        }
        drawIcon(PERCENT_SIGN, 7, col, sTextColor);
    }
}
