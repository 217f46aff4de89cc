/*
 * Builds the dot pattern for an alarm alert on the grid inherited from AlertImageBase, and
 * repaints it each time the base class switches between its two modes. Construction sizes the
 * grid, clears it and paints the current mode. In SNOOZE it paints a ring-shaped icon above three
 * chevrons whose apex is on top. In DISMISS it paints a red X above three chevrons whose apex is
 * at the bottom. Arrow cells hold the FIRST_ARROW, SECOND_ARROW or THIRD_ARROW markers rather than
 * colors, so the base class animates them at draw time.
 */
package com.htc.dotmatrix.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.htc.dotmatrix.utils.DotMatrixUtil;

public class AlarmImage extends AlertImageBase {
    private static final String LOG_PREFIX = "[AlarmImage] ";
    
    /**
     * Static, so once init raises it to 10 the offset holds for every AlarmImage created
     * afterwards in the process.
     */
    private static int rowStartPt = 1;
    private static final int colStartPt = 7;
        
    private void init() {
        // When the flag is true, drawLaunchArrow and drawDismissArrow return without drawing, and
        // the icon is shifted down to start at row 10.
        if(DotMatrixUtil.getRemoveArrowAnimFlagByACC() == true)
            rowStartPt = 10;
        
        try {
            createImgDotMatrix(sInnerFrameWidth, sInnerFrameBtmLayoutHeight);
            resetImgDotMatrixValue();
            initImgDotMatrix();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("DotMatrix", LOG_PREFIX + "mIncomingCallMatrix overflow or other error!!");
        }
    }
    
    @Override
    protected void initImgDotMatrix() {      
        if(mImgDotMatrix == null) {
            Log.w("DotMatrix", LOG_PREFIX + "initImgDotMatrix, mImgDotMatrix is null!!");
            return;
        }
        
        if(mCurrMode == Mode.SNOOZE) {
            drawAlarmIcon();            
            // Each chevron is five rows tall, so a three-row step lets neighbours interlock
            // without sharing a dot. With rowStartPt 1 they cover rows 16 to 26, centred on column
            // 13, the middle of the columns 7 to 19 that onDraw paints.
            drawLaunchArrow(rowStartPt + 15, colStartPt + 6, FIRST_ARROW);
            drawLaunchArrow(rowStartPt + 18, colStartPt + 6, SECOND_ARROW);
            drawLaunchArrow(rowStartPt + 21, colStartPt + 6, THIRD_ARROW);            
        } else if(mCurrMode == Mode.DISMISS) {
            drawDismissIcon(4, 9);
            drawDismissArrow(rowStartPt + 19, colStartPt + 6, THIRD_ARROW);
            drawDismissArrow(rowStartPt + 22, colStartPt + 6, SECOND_ARROW);
            drawDismissArrow(rowStartPt + 25, colStartPt + 6, FIRST_ARROW);
        }
    }
    
    protected void drawAlarmIcon() {
        for(int i = 0; i < 5; i ++) 
            mImgDotMatrix[rowStartPt + 3][colStartPt + 4 + i] = sIconColor;
        
        mImgDotMatrix[rowStartPt + 4][colStartPt + 3] = sIconColor;
        mImgDotMatrix[rowStartPt + 4][colStartPt + 9] = sIconColor;
        
        for(int i = 0; i < 3; i ++) {
            mImgDotMatrix[rowStartPt + 5 + i][colStartPt + 2] = sIconColor;
            mImgDotMatrix[rowStartPt + 5 + i][colStartPt + 6] = sIconColor;
            mImgDotMatrix[rowStartPt + 5 + i][colStartPt + 10] = sIconColor;            
        }
        
        mImgDotMatrix[rowStartPt + 7][colStartPt + 7] = sIconColor;
        mImgDotMatrix[rowStartPt + 7][colStartPt + 8] = sIconColor;
        mImgDotMatrix[rowStartPt + 8][colStartPt + 2] = sIconColor;
        mImgDotMatrix[rowStartPt + 8][colStartPt + 10] = sIconColor;
        mImgDotMatrix[rowStartPt + 9][colStartPt + 2] = sIconColor;
        mImgDotMatrix[rowStartPt + 9][colStartPt + 10] = sIconColor;

        mImgDotMatrix[rowStartPt + 10][colStartPt + 3] = sIconColor;
        mImgDotMatrix[rowStartPt + 10][colStartPt + 9] = sIconColor;
        
        for(int i = 0; i < 5; i ++) 
            mImgDotMatrix[rowStartPt + 11][colStartPt + 4 + i] = sIconColor;
    }        

    public AlarmImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public AlarmImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public AlarmImage(Context context) {
        super(context);
        init();
    }   
}
