/*
 * Builds the calendar alert pattern on the AlertImageBase grid, following the alarm layout but
 * with a boxed icon that holds a two-digit day. The day is kept in mDateTens and mDateOnes.
 * updateDate clears the digit area, then stores and draws the new digits at once. drawCalendarIcon
 * redraws the digits from those fields whenever the base class returns to SNOOZE. The arrows and
 * the dismiss X come from the base helpers.
 */
package com.htc.dotmatrix.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.htc.dotmatrix.utils.DotMatrixUtil;

public class CalendarImage extends AlertImageBase {
    private static final String LOG_PREFIX = "[CalendarImage] ";
    
    /**
     * Static and separate from AlarmImage's copy. Once init sets it to 10, it stays 10 for every
     * later CalendarImage.
     */
    private static int rowStartPt = 1;
    private static final int colStartPt = 7;
    
    private int mDateTens = 0;
    private int mDateOnes = 0;
            
    private void init() {
        if(DotMatrixUtil.getRemoveArrowAnimFlagByACC() == true)
            rowStartPt = 10;
        
        try {
            createImgDotMatrix(sInnerFrameWidth, sInnerFrameBtmLayoutHeight);  
            resetImgDotMatrixValue();
            initImgDotMatrix();                
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("DotMatrix", LOG_PREFIX + "mImgDotMatrix overflow or other error!!");
        }                
    }
   
    @Override
    protected void initImgDotMatrix() {
        if(mImgDotMatrix == null) {
            Log.d("DotMatrix", LOG_PREFIX + "initImgDotMatrix, mImgDotMatrix is null!!");
            return;
        }
        
        if(mCurrMode == Mode.SNOOZE) {
            drawCalendarIcon();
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
    
    // Update the value of mDateTens and mDataOnes according to date.
    // It will call invalidate() at the end.
    public void updateDate(int date) {
        // Clearing comes first, so an out-of-range date leaves the digit area blank in the grid.
        // No invalidate is issued in that case, and the fields keep the old digits, which
        // drawCalendarIcon restores on the next SNOOZE rebuild.
        resetDate();
        
        // Make sure date value is available.
        if(date > 0 && date < 10) {
            mDateTens = 0;
            mDateOnes = date;
        } else if(date >= 10 && date <= 31) {
            mDateTens = Character.getNumericValue(String.valueOf(date).charAt(0));
            mDateOnes = Character.getNumericValue(String.valueOf(date).charAt(1));
        } else {
            Log.d("DotMatrix", LOG_PREFIX + "updateDate, date is out of range!!");
            return;
        }
        
        Log.d("DotMatrix", LOG_PREFIX + "updateDate date: "+ date + ", tens: " + mDateTens + ", ones: " + mDateOnes);
        // Digits are drawn whatever mCurrMode is, so in DISMISS the cleared block and the digits
        // overwrite part of the red X.
        drawDigitalNum(mDateTens, rowStartPt + 5, 10, sIconColor);
        drawDigitalNum(mDateOnes, rowStartPt + 5, 14, sIconColor);
        invalidate();                      
    }
    
    private void resetDate() {
        if(mImgDotMatrix == null)
            Log.d("DotMatrix", LOG_PREFIX + "mImgDotMatrix is null!!");
        else {
            // Clears a block 5 rows by 7 columns, covering columns 10 to 16 and starting at
            // rowStartPt + 5, where both digits are drawn.
            for(int i = rowStartPt + 5; i <= rowStartPt + 9; i ++) {
                for (int j = 10; j <= 16; j ++)
                    mImgDotMatrix[i][j] = sBackgroundColor;
            }
        }
    }
    
    private void drawCalendarIcon() {             
        // The box spans columns 7 to 19, with horizontal lines at rowStartPt, rowStartPt + 2 and
        // rowStartPt + 12. Its side columns run only from rowStartPt + 3 to rowStartPt + 11.
        for (int i = 0; i < 13; i ++) {
            // First row
            mImgDotMatrix[rowStartPt][colStartPt + i] = sIconColor;
            // 3th row
            mImgDotMatrix[rowStartPt + 2][colStartPt + i] = sIconColor;
            // 13th row
            mImgDotMatrix[rowStartPt + 12][colStartPt + i] = sIconColor;            
        }
        
        for (int i = 0; i < 9 ; i ++) {
            // First column
            mImgDotMatrix[rowStartPt + 3 + i][colStartPt] = sIconColor;
            // 13th column
            mImgDotMatrix[rowStartPt + 3 + i][colStartPt + 12] = sIconColor;    
       }  
        
        // Draw number date here.
        drawDigitalNum(mDateTens, rowStartPt + 5, 10, sIconColor);
        drawDigitalNum(mDateOnes, rowStartPt + 5, 14, sIconColor);                     
    }        
    
    public CalendarImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CalendarImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public CalendarImage(Context context) {
        super(context);
        init();
    }    
}
