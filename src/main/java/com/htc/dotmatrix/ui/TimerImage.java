/*
 * Draws a timer alert into the dot matrix that AlertImageBase owns. Each constructor sizes and
 * clears the matrix, then paints it for the base class's current mode. In SNOOZE mode it draws an
 * hourglass-shaped icon and three launch arrows. In DISMISS mode it draws a dismiss icon and three
 * dismiss arrows in reversed arrow order. The shared row origin rowStartPt moves the icon and the
 * arrows down when DotMatrixUtil.getRemoveArrowAnimFlagByACC() returns true.
 */
package com.htc.dotmatrix.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.htc.dotmatrix.utils.DotMatrixUtil;

public class TimerImage extends AlertImageBase {
    private static final String LOG_PREFIX = "[TimerImage] ";
    /**
     * Row origin shared by the icon and the arrow calls. It is static and nothing sets it back to
     * 1, so once init() sets it to 10 it stays 10 for every later TimerImage in the process.
     */
    private static int rowStartPt = 1;
    private static final int colStartPt = 9;
    
    public TimerImage(Context context) {
        super(context);
        init();
    }
    
    public TimerImage(Context context, AttributeSet attr) {
        super(context, attr);
        init();
    }
    
    public TimerImage(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        init();
    }
    
    private void init() {
        // This must run before initImgDotMatrix so that the drawing below uses the shifted origin.
        if (DotMatrixUtil.getRemoveArrowAnimFlagByACC()) {
            rowStartPt = 10;
        }

        // Any exception while sizing or drawing, such as an index past the matrix edge, is only
        // logged, so the view is still constructed.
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
     * Other modes, or a matrix that was never created, draw nothing. In each mode the first arrow
     * argument steps by 3 from rowStartPt. DISMISS passes the arrow kinds as THIRD, SECOND, FIRST,
     * the reverse of SNOOZE.
     */
    @Override
    protected void initImgDotMatrix() {
        if (mImgDotMatrix == null) {
            Log.d("DotMatrix", LOG_PREFIX + "initImgDotMatrix, mImgDotMatrix is null!!");
        } else if (mCurrMode == Mode.SNOOZE) {
            drawTimerIcon();
            drawLaunchArrow(rowStartPt + 15, 13, FIRST_ARROW);
            drawLaunchArrow(rowStartPt + 18, 13, SECOND_ARROW);
            drawLaunchArrow(rowStartPt + 21, 13, THIRD_ARROW);
        } else if (mCurrMode == Mode.DISMISS) {
            drawDismissIcon(4, 9);
            drawDismissArrow(rowStartPt + 19, 13, THIRD_ARROW);
            drawDismissArrow(rowStartPt + 22, 13, SECOND_ARROW);
            drawDismissArrow(rowStartPt + 25, 13, FIRST_ARROW);
        }
    }
    
    /**
     * Row offsets 0 to 11 from rowStartPt hold the shape: full 9-dot bars at the top and bottom
     * and a 7-dot bar under the top. The sides narrow to a single dot at offset 5, column 13, then
     * widen again, and offsets 9 and 10 are solid 7-dot rows.
     */
    protected void drawTimerIcon() {
        for (int i = 0; i < 9; i++) {
            mImgDotMatrix[rowStartPt][colStartPt+i] = sIconColor;
        }
        for (int i = 0; i < 7; i++) {
            mImgDotMatrix[rowStartPt+1][colStartPt+1+i] = sIconColor;
        }
        mImgDotMatrix[rowStartPt+2][colStartPt+1] = sIconColor;
        mImgDotMatrix[rowStartPt+2][colStartPt+7] = sIconColor;
        mImgDotMatrix[rowStartPt+3][colStartPt+2] = sIconColor;
        mImgDotMatrix[rowStartPt+3][colStartPt+6] = sIconColor;
        mImgDotMatrix[rowStartPt+4][colStartPt+3] = sIconColor;
        mImgDotMatrix[rowStartPt+4][colStartPt+5] = sIconColor;
        mImgDotMatrix[rowStartPt+5][colStartPt+4] = sIconColor;
        mImgDotMatrix[rowStartPt+6][colStartPt+3] = sIconColor;
        mImgDotMatrix[rowStartPt+6][colStartPt+5] = sIconColor;
        mImgDotMatrix[rowStartPt+7][colStartPt+2] = sIconColor;
        mImgDotMatrix[rowStartPt+7][colStartPt+6] = sIconColor;
        mImgDotMatrix[rowStartPt+8][colStartPt+1] = sIconColor;
        mImgDotMatrix[rowStartPt+8][colStartPt+7] = sIconColor;
        for (int i = 0; i < 7; i++) {
            mImgDotMatrix[rowStartPt+9][colStartPt+1+i] = sIconColor;
            mImgDotMatrix[rowStartPt+10][colStartPt+1+i] = sIconColor;
        }
        for (int i = 0; i < 9; i++) {
            mImgDotMatrix[rowStartPt+11][colStartPt+i] = sIconColor;
        }
    }
}
