/*
 * Renders a voice recorder display into the dot matrix from AppControlImageBase. Construction only
 * sizes and clears the matrix. updateProgress draws elapsed time as MM:SS from row 11, and
 * updateCurrState redraws a 5-by-5 button block at rows 18–22, columns 11–15. The low-battery flag
 * stored by setLowBattery is read only in updateCurrState, which then overlays a battery in the
 * top rows.
 */
package com.htc.dotmatrix.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;

import com.htc.dotmatrix.utils.DotMatrixUtil;
import com.htc.dotmatrix.utils.VoiceRecorderUtil;

public class VoiceRecorderImage extends AppControlImageBase {
    private static final String  LOG_PREFIX = "[VoiceRecorderImage] ";
    private static final int rowStartPt = 0;
    private static final int colStartPt = 0;
    /**
     * State 1 shows the record symbol, 2 the pause symbol, and any other value leaves the button
     * block empty.
     */
    private int mCurrState = 0;
    private boolean mIsLowBattery = false;
    
    public VoiceRecorderImage(Context context) {
        super(context);
        init();
    }
    
    public VoiceRecorderImage(Context context, AttributeSet attr) {
        super(context, attr);
        init();
    }
    
    public VoiceRecorderImage(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        init();
    }
    
    private void init() {
        try {
            createImgDotMatrix(sInnerFrameWidth, sInnerFrameBtmLayoutHeight);
            resetImgDotMatrixValue();
            initImgDotMatrix();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("DotMatrix", LOG_PREFIX + "mImgDotMatrix overflow or other error!!");
        }
    }
    
    /**
     * Draws nothing, so the matrix keeps its reset values until an update method paints into it.
     */
    @Override
    protected void initImgDotMatrix() {
        if (mImgDotMatrix == null) {
            Log.w("DotMatrix", LOG_PREFIX + "initImgDotMatrix, mImgDotMatrix is null!!");
        }
    }

    public void updateCurrState(int currState) {
        Log.d("DotMatrix", LOG_PREFIX + "updateCurrState = " + currState);
        // The whole 5x5 block is blanked first so that no dots of the previous symbol remain. Only
        // this block is cleared, and the digits and battery area are untouched.
        for (int i = 18; i < 23; i++) {
            for (int j = 11; j < 16; j++) {
                mImgDotMatrix[i][j] = sBackgroundColor;
            }
        }

        mCurrState = currState;
        if (mCurrState == 1) {
            drawRecordBtn();
        } else if (mCurrState == 2) {
            drawPauseBtn();
        }

        if (mIsLowBattery) {
            drawLowBattery();
        }
        invalidate();
    }

    /**
     * Anything outside 0–59 for minutes or seconds is rejected before drawing; past an hour the
     * minutes count on from 0.
     */
    public void updateProgress(long time) {
        long min = VoiceRecorderUtil.getMinutes(time);
        long sec = VoiceRecorderUtil.getSeconds(time);
        Log.d("DotMatrix", LOG_PREFIX + "updateProgress, minute = " + min + ", second = " + sec);
        // Limiting both values to 0–59 keeps each string at one or two characters, so the
        // charAt(1) reads below stay in range. Both this check and the null check return without
        // invalidating.
        if (min < 0 || sec < 0 || min >= 60 || sec >= 60) {
            Log.w("DotMatrix", LOG_PREFIX + "error input");
            return;
        }

        int min_tens_digit = 0;
        int min_ones_digit = 0;
        int sec_tens_digit = 0;
        int sec_ones_digit = 0;
        if (mImgDotMatrix == null) {
            Log.d("DotMatrix", LOG_PREFIX + "updateProgress, mImgDotMatrix is null!!");
            return;
        }

        // Digits come from the characters of each value's string form, and single-digit values
        // keep tens digit 0. Example: min 7 and sec 42 give digits 0, 7, 4, 2.
        if (min < 10) {
            min_ones_digit = Character.getNumericValue(String.valueOf(min).charAt(0));
        } else if (min < 60) {
            min_tens_digit = Character.getNumericValue(String.valueOf(min).charAt(0));
            min_ones_digit = Character.getNumericValue(String.valueOf(min).charAt(1));
        }
        if (sec < 10) {
            sec_ones_digit = Character.getNumericValue(String.valueOf(sec).charAt(0));
        } else if (sec < 60) {
            sec_tens_digit = Character.getNumericValue(String.valueOf(sec).charAt(0));
            sec_ones_digit = Character.getNumericValue(String.valueOf(sec).charAt(1));
        }

        // Minute digits go at columns 4 and 8 and second digits at 14 and 18, all with top row 11.
        // The colon dots sit at column 12 on rows 13 and 15, so the colon advances only 2 columns
        // where a digit advances 4.
        int row = rowStartPt + 11;
        int col = colStartPt + 4;

        drawDigitalNum(min_tens_digit, row, col, sIconColor);
        col += 4;

        drawDigitalNum(min_ones_digit, row, col, sIconColor);
        col += 4;

        mImgDotMatrix[row + 2][col] = sIconColor;
        mImgDotMatrix[row + 4][col] = sIconColor;
        col += 2;

        drawDigitalNum(sec_tens_digit, row, col, sIconColor);
        col += 4;

        drawDigitalNum(sec_ones_digit, row, col, sIconColor);
        
        invalidate();
    }

    /**
     * Only stores the flag; nothing is redrawn or invalidated until the next updateCurrState call.
     */
    public void setLowBattery(boolean isLowBattery) {
        mIsLowBattery = isLowBattery;
    }

    private void drawMicrophoneIcon() {
        int row = rowStartPt - 7;
        int col = colStartPt + 20;
        
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                mImgDotMatrix[row + i][col + j + 1] = sIconColor;
            }
        }

        for (int i = 0; i < 5; i++) {
            mImgDotMatrix[row + 3][col + i] = sIconColor;
            mImgDotMatrix[row + 5][col + i] = sIconColor;
        }

        mImgDotMatrix[row + 4][col] = sIconColor;
        mImgDotMatrix[row + 4][col + 4] = sIconColor;

        mImgDotMatrix[row + 6][col + 2] = sIconColor;

        mImgDotMatrix[row + 7][col + 2] = sIconColor;
    }

    // Record button
    public void drawRecordBtn() {
        // While this flag is set the block stays empty, and drawPauseBtn behaves the same way.
        if (DotMatrixUtil.getRemoveArrowAnimFlagByACC()) {
            return;
        }

        int row = rowStartPt + 18;
        int col = colStartPt + 11;

        // Draws a rounded 5x5 shape in fixed Color.RED rather than sIconColor: 3-dot rows (columns
        // 12–14) at the top and bottom with full 5-dot rows between them.
        for (int i = 0; i < 3; i++) {
            mImgDotMatrix[row][col + 1 + i] = Color.RED;
            mImgDotMatrix[row + 4][col + 1 + i] = Color.RED;
        }

        for (int i = 0; i < 5; i++) {
            mImgDotMatrix[row + 1][col + i] = Color.RED;
            mImgDotMatrix[row + 2][col + i] = Color.RED;
            mImgDotMatrix[row + 3][col + i] = Color.RED;
        }
    }

    // Pause button
    public void drawPauseBtn() {
        if (DotMatrixUtil.getRemoveArrowAnimFlagByACC()) {
            return;
        }

        int row = rowStartPt + 18;
        int col1 = colStartPt + 11;
        int col2 = col1 + 3;

        // Draws two bars two columns wide, at columns 11–12 and 14–15, with column 13 left as the
        // gap; each bar spans rows 18–22.
        for (int i = row; i < row + 5; i++) {
            mImgDotMatrix[i][col1] = sIconColor;
            mImgDotMatrix[i][col1 + 1] = sIconColor;
            mImgDotMatrix[i][col2] = sIconColor;
            mImgDotMatrix[i][col2 + 1] = sIconColor;
        }
    }

    // Stop button
    public void drawStopBtn() {
        // Draws a nine-dot X in the same 5x5 block. Unlike record and pause it is not skipped
        // under the flag, and updateCurrState never selects it.
        int row = rowStartPt + 18;
        int col = colStartPt + 11;

        mImgDotMatrix[row][col] = sIconColor;
        mImgDotMatrix[row][col + 4] = sIconColor;

        mImgDotMatrix[row + 1][col + 1] = sIconColor;
        mImgDotMatrix[row + 1][col + 3] = sIconColor;

        mImgDotMatrix[row + 2][col + 2] = sIconColor;

        mImgDotMatrix[row + 3][col + 1] = sIconColor;
        mImgDotMatrix[row + 3][col + 3] = sIconColor;

        mImgDotMatrix[row + 4][col] = sIconColor;
        mImgDotMatrix[row + 4][col + 4] = sIconColor;
    }

    /**
     * Draws a horizontal battery outline over rows 0–5, with edges on columns 9–18 and side walls
     * at columns 9 and 18. Red fills columns 16–17, two of the eight inner columns, at the end
     * away from the tip, which sits at column 8 on rows 2–3.
     */
    private void drawLowBattery() {
        int row = rowStartPt;
        int col = colStartPt + 9;

        // line
        for (int i = 0; i <= 9; i++) {
            mImgDotMatrix[row][col + i] = sIconColor;
            mImgDotMatrix[row + 5][col + i] = sIconColor;
        }

        // matrix
        for (int i = 1; i <= 4; i++) {
            mImgDotMatrix[row + i][col] = sIconColor;
            mImgDotMatrix[row + i][col + 7] = Color.RED;
            mImgDotMatrix[row + i][col + 8] = Color.RED;
            mImgDotMatrix[row + i][col + 9] = sIconColor;
        }

        // battery tip
        col = colStartPt + 8;
        row = rowStartPt + 2;

        mImgDotMatrix[row][col] = sIconColor;
        mImgDotMatrix[row + 1][col] = sIconColor;
    }
}
