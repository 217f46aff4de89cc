/*
 * Provides the shared drawing and animation loop for the alert images: a grid of dot values
 * painted as 13 columns of rectangles, with arrow dots whose color cycles over time. Subclasses
 * fill the grid in initImgDotMatrix with the icon and chevron helpers, writing arrow markers into
 * arrow cells and plain colors elsewhere. Each onDraw resolves the markers through setPaintColor
 * against the current mode's color array, advances the frame index and schedules the next
 * invalidate 20 ms later through a Handler. After two full color cycles it flips between SNOOZE
 * and DISMISS and rebuilds the grid. None of this runs when DotMatrixUtil's remove-arrow flag is
 * set.
 */
package com.htc.dotmatrix.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.htc.dotmatrix.R;
import com.htc.dotmatrix.utils.DotMatrixUtil;

public class AlertImageBase extends DotImage {
    private static final String LOG_PREFIX = "[AlertImageBase] ";
    
    public enum Mode
    {
        SNOOZE,
        DISMISS;
    }
    
    /**
     * Parsed from resource string arrays in init: SNOOZE uses the answer-call array and DISMISS
     * uses the decline-call array.
     */
    protected int[] mSnoozeColorArray = null;
    protected int[] mDismissColorArray = null;
    /**
     * Points at one of the two arrays above. onDraw sets it from mCurrMode before any cell is
     * painted, so it is null until the first draw.
     */
    private int[] mColorArray = null;
    
    /**
     * Frame position within the per-arrow animation arrays, running from 0 to
     * FIRST_ARROW_ANIM_ARRAY.length - 1. mCounter counts completed cycles toward a mode flip.
     */
    private int mAnimIdx = 0;
    private int mCounter = 0; 

    protected Mode mCurrMode = Mode.SNOOZE;

    public AlertImageBase(Context context) {
        super(context);
        init();
    }

    public AlertImageBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AlertImageBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    ////////////////////////// Private methods //////////////////////////     
    private void init() {
        Resources res = getResources();
        if(res == null) {
            Log.d("DotMatrix", LOG_PREFIX + "res is null!!");
            return;
        }
        
        String[] snoozeAnimColors = res.getStringArray(R.array.answercall_arrow_anim);
        mSnoozeColorArray = new int[snoozeAnimColors.length];
        for(int i = 0; i < snoozeAnimColors.length; i ++) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, which
            // aborts construction.
            mSnoozeColorArray[i] = Color.parseColor(snoozeAnimColors[i]);
        }
        
        String[] dismissAnimColors = res.getStringArray(R.array.declinecall_arrow_anim);
        mDismissColorArray = new int[dismissAnimColors.length];
        for(int i = 0; i < dismissAnimColors.length; i ++) {
            mDismissColorArray[i] = Color.parseColor(dismissAnimColors[i]);
        }
        
        mCurrMode = Mode.SNOOZE;
    }
    
    private static final int WHAT_UI_PLAY_ANIMATION = 1001;
    private static final int UI_ANIMATION_INTERVAL_MILLIS = 20;
    /**
     * Each WHAT_UI_PLAY_ANIMATION message only invalidates the view, and the onDraw that follows
     * posts the next message, which closes the frame loop.
     */
    private class MyUIHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case WHAT_UI_PLAY_ANIMATION:
                    invalidate();
                    break;
            }
        }
    }   
    // Instance a UI handler to control the refreshing by the animation specification.
    private Handler mUIHandler = new MyUIHandler();
    @Override
    protected void setPaintColor(int value) {
        if(mDismissColorArray == null) {
            Log.w("DotMatrix", LOG_PREFIX + "setPaintColor, mDismissColorArray is null!!");
            return;
        }
        
        // An arrow marker gets its color in two steps: the arrow's animation array maps the
        // current frame index to a slot, and that slot indexes mColorArray. The second and third
        // arrays are read with the same mAnimIdx, so they need at least as many entries as the
        // first array. Every cell value other than a marker is used directly as the paint color.
        switch (value) {
            case FIRST_ARROW:
                sPaint.setColor(mColorArray[FIRST_ARROW_ANIM_ARRAY[mAnimIdx]]);
                break;
            case SECOND_ARROW:
                sPaint.setColor(mColorArray[SECOND_ARROW_ANIM_ARRAY[mAnimIdx]]);
                break;
            case THIRD_ARROW:
                sPaint.setColor(mColorArray[THIRD_ARROW_ANIM_ARRAY[mAnimIdx]]);
                break;
            default:
                sPaint.setColor(value);
                break;
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        if (getVisibility() != View.VISIBLE)
            return;
        
        if(mImgDotMatrix == null || sPaint == null) {
            Log.d("DotMatrix", LOG_PREFIX + "onDraw mImgDotMatrix or mPaint is null!!");
            return;
        }
        
        if(mCurrMode == Mode.SNOOZE)        
            mColorArray = mSnoozeColorArray;
        else if(mCurrMode == Mode.DISMISS)
            mColorArray = mDismissColorArray;
        
        // Only columns 7 to 19 are painted, 13 dots wide. With sDotPixelWidth 4, column 7 starts
        // at x 28 and the right-hand cover starts at x 80.
        int colStartPt = 7;
        int colEndPt = 19;
   
        // The set of x and y to paint the correct dot matrix on the view.
        int start_x = colStartPt * sDotPixelWidth;
        int start_y = 0;
        int end_x = start_x + sDotPixelWidth;
        int end_y = sDotPixelHeight;
        
        for (int i = 0; i < mRowSize; i++) {
            for(int j = colStartPt; j <= colEndPt; j++) {
                setPaintColor(mImgDotMatrix[i][j]);
                canvas.drawRect(start_x, start_y, end_x,	end_y, sPaint);
                
                start_x += sDotPixelWidth;
                end_x += sDotPixelWidth;
            }

            start_x = colStartPt * sDotPixelWidth;
            end_x = start_x + sDotPixelWidth;
            start_y += sDotPixelHeight;
            end_y += sDotPixelHeight;
        }
        
        // Cover the columns outside the drawn area with the background color.
        sPaint.setColor(sBackgroundColor);
        canvas.drawRect(0, 0, sDotPixelWidth * colStartPt, getHeight(), sPaint);
        canvas.drawRect(sDotPixelWidth * (colEndPt + 1), 0, getWidth(), getHeight(), sPaint);    
        
        // With the flag set, the index never advances and no next frame is scheduled, so the view
        // repaints only when something else invalidates it.
        if(DotMatrixUtil.getRemoveArrowAnimFlagByACC() != true) {
            // Update index for animation color changed.
            mAnimIdx++;
            if(mAnimIdx == AlertImageBase.FIRST_ARROW_ANIM_ARRAY.length) {
                mAnimIdx = 0;
                mCounter ++;
                
                // The mode flips every 2 × FIRST_ARROW_ANIM_ARRAY.length frames. With 10 entries
                // that is every 20 frames, at least 400 ms given the 20 ms delay. The grid is
                // cleared before initImgDotMatrix so the previous mode's icon and arrows do not
                // remain.
                if(mCounter == 2) {
                    mCounter = 0;
                    if(mCurrMode == Mode.SNOOZE)
                        mCurrMode = Mode.DISMISS;
                    else if(mCurrMode == Mode.DISMISS)
                        mCurrMode = Mode.SNOOZE;
                    
                    resetImgDotMatrixValue();                         
                    initImgDotMatrix();
                }
            }
            
            if(mUIHandler != null){                
                // Removing any pending message first keeps at most one frame queued, even when
                // onDraw runs for other reasons.
                mUIHandler.removeMessages(WHAT_UI_PLAY_ANIMATION);
                mUIHandler.sendEmptyMessageDelayed(WHAT_UI_PLAY_ANIMATION, UI_ANIMATION_INTERVAL_MILLIS);
            }
        }
    }    
    
    ////////////////////////// Protected methods //////////////////////////
    protected void drawDismissArrow(int verticalDot, int horizontalDot, int colorType) {
        if(DotMatrixUtil.getRemoveArrowAnimFlagByACC() == true) 
            return;
        
        // First row in vertical direction
        mImgDotMatrix[verticalDot][horizontalDot] = colorType;
        
        // Second row in vertical direction
        verticalDot--;        
        mImgDotMatrix[verticalDot][horizontalDot - 1] = colorType;
        mImgDotMatrix[verticalDot][horizontalDot] = colorType;
        mImgDotMatrix[verticalDot][horizontalDot + 1] = colorType;
        
        // Third row in vertical direction
        verticalDot--;
        mImgDotMatrix[verticalDot][horizontalDot - 2] = colorType;
        mImgDotMatrix[verticalDot][horizontalDot - 1] = colorType;
        mImgDotMatrix[verticalDot][horizontalDot + 1] = colorType;
        mImgDotMatrix[verticalDot][horizontalDot + 2] = colorType;
       
        // Fourth row in vertical direction
        verticalDot--;
        mImgDotMatrix[verticalDot][horizontalDot - 3] = colorType;
        mImgDotMatrix[verticalDot][horizontalDot - 2] = colorType;
        mImgDotMatrix[verticalDot][horizontalDot + 2] = colorType;
        mImgDotMatrix[verticalDot][horizontalDot + 3] = colorType;
       
        // Fifth row in vertical direction
        verticalDot--;
        mImgDotMatrix[verticalDot][horizontalDot - 3] = colorType;
        mImgDotMatrix[verticalDot][horizontalDot + 3] = colorType;
    }    
    
    /**
     * Mirror of drawDismissArrow, with the apex on top and widening downward over rows verticalDot
     * to verticalDot + 4. For example, (16, 13) fills row 16 at column 13; row 17 at 12 to 14; row
     * 18 at 11, 12, 14 and 15; row 19 at 10, 11, 15 and 16; and row 20 at 10 and 16.
     */
    protected void drawLaunchArrow(int verticalDot, int horizontalDot, int colorType) {
        if(DotMatrixUtil.getRemoveArrowAnimFlagByACC() == true) 
            return;
        
        // First row in vertical direction
        mImgDotMatrix[verticalDot][horizontalDot] = colorType;
        
        // Second row in vertical direction
        verticalDot++;        
        mImgDotMatrix[verticalDot][horizontalDot - 1] = colorType;
        mImgDotMatrix[verticalDot][horizontalDot] = colorType;
        mImgDotMatrix[verticalDot][horizontalDot + 1] = colorType;
        
        // Third row in vertical direction
        verticalDot++;
        mImgDotMatrix[verticalDot][horizontalDot - 2] = colorType;
        mImgDotMatrix[verticalDot][horizontalDot - 1] = colorType;
        mImgDotMatrix[verticalDot][horizontalDot + 1] = colorType;
        mImgDotMatrix[verticalDot][horizontalDot + 2] = colorType;
       
        // Fourth row in vertical direction
        verticalDot++;
        mImgDotMatrix[verticalDot][horizontalDot - 3] = colorType;
        mImgDotMatrix[verticalDot][horizontalDot - 2] = colorType;
        mImgDotMatrix[verticalDot][horizontalDot + 2] = colorType;
        mImgDotMatrix[verticalDot][horizontalDot + 3] = colorType;
       
        // Fifth row in vertical direction
        verticalDot++;
        mImgDotMatrix[verticalDot][horizontalDot - 3] = colorType;
        mImgDotMatrix[verticalDot][horizontalDot + 3] = colorType;
    }
    
    /**
     * Writes Color.RED, not sIconColor, along both diagonals of a 9 by 9 square. With (4, 9) it
     * covers rows 4 to 12 and columns 9 to 17, and the two strokes meet at row 8, column 13.
     */
    protected void drawDismissIcon(int verticalDot, int horizontalDot) {
        Log.d("DotMatrix", LOG_PREFIX + "TimerImage, " + "drawDismissIcon");
        // Draws a 9x9 X mark.
        for(int i = 0; i < 9; i ++) {                
            // draw the left upper to right lower cross line
            mImgDotMatrix[verticalDot + i][horizontalDot + i] = Color.RED;           
            // draw the right upper to left lower cross line
            mImgDotMatrix[verticalDot + i][horizontalDot + 8 - i] = Color.RED;           
        }
    }    
    
    /**
     * The base version draws nothing. onDraw calls it after each mode flip, so subclasses repaint
     * their content for mCurrMode here.
     */
    @Override
    protected void initImgDotMatrix() {
        // override by subclass
    }
}
