/*
 * Adds display modes to a CustomizedImage: a row gradient and three dim levels, each applied as an
 * alpha adjustment to the dot colors. Under NO_THEME and CUSTOM_THEME, initImgDotMatrix builds a
 * second grid in which each row's colors are scaled by an opacity read from resources. While an
 * animation runs under CUSTOM_THEME, onDraw swaps in that grid or the first frame before handing
 * off to the parent. updateCurrentMode changes the mode and repaints.
 */
package com.htc.dotmatrix.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;

import com.htc.dotmatrix.R;
import com.htc.dotmatrix.utils.DotMatrixUtil;

public class BackgroundImage extends CustomizedImage {
    private static final String LOG_PREFIX = "[BackgroundImage] ";
    
    public static final int GRADIENT = 1;
    public static final int DIM_10_PERCENT = 2;
    public static final int DIM_20_PERCENT = 3;
    public static final int DIM_30_PERCENT = 4;
    
    private int mCurrentMode = GRADIENT;    
    private int[][] mImgDotMatrixGradient = null;
    private String[] mGradientOpacityArray = null;
    
    /**
     * Any int is accepted. Values other than the three DIM constants leave colors unchanged in
     * setPaintColor.
     */
    public void updateCurrentMode(int mode) {     
        mCurrentMode = mode;
        invalidate();
    }
    
    private void init() {
        Resources res = getResources();
        if(res == null) {
            Log.d("DotMatrix", LOG_PREFIX + "res is null!!");
            return;              
        }
        
        // Init values from resources
        mGradientOpacityArray = res.getStringArray(R.array.background_image_gradient_opacity);
    }
   
    @Override
    protected void initImgDotMatrix() {
        super.initImgDotMatrix();
        
        if(mImgDotMatrix == null) {
            Log.d("DotMatrix", LOG_PREFIX + "mImgDotMatrixList is null!!");
            return;
        }
        
        if(sCurrentTheme != NO_THEME && sCurrentTheme != CUSTOM_THEME)
            return;
                
        // Allocated once, using the sizes seen on the first call, and reused afterwards.
        if(mImgDotMatrixGradient == null) {
            mImgDotMatrixGradient = new int[mRowSize][mColSize];
        }
        
        // Create gradient image by applying the per-row opacity to each dot
        for (int r = 0; r < mRowSize; r++) {
            for(int c = 0; c < mColSize; c++) {
                // Take care the opacityArray size. Assign the original color if the size is not as expected.
                if(r < mGradientOpacityArray.length)
                    mImgDotMatrixGradient[r][c] = DotMatrixUtil.adjustColorAlpha(mImgDotMatrix[r][c], Float.valueOf(mGradientOpacityArray[r]));
                else
                    mImgDotMatrixGradient[r][c] = mImgDotMatrix[r][c];
            }
        }
    }
    
    @Override
    protected void setPaintColor(int value) {
        switch (mCurrentMode) {
            case DIM_10_PERCENT:
                sPaint.setColor(DotMatrixUtil.adjustColorAlpha(value, 0.1f));
                break;
            case DIM_20_PERCENT:
                sPaint.setColor(DotMatrixUtil.adjustColorAlpha(value, 0.2f));
                break;
            case DIM_30_PERCENT:
                sPaint.setColor(DotMatrixUtil.adjustColorAlpha(value, 0.3f));
                break;
            default:
                sPaint.setColor(value);
                break;
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        // Without frames, or before the animation starts, the parent draws whatever grid it
        // currently holds.
        if(mImgDotMatrixList == null || mbStartAnimation != true) {
            super.onDraw(canvas);
            return;
        }
        
        if(sCurrentTheme == NO_THEME || sCurrentTheme == CUSTOM_THEME) {
            if(mImgDotMatrixGradient == null) {
                super.onDraw(canvas);
                return;
            }
            
            if(sCurrentTheme == NO_THEME) {
                super.onDraw(canvas);
                return;
            } else {
                // Under CUSTOM_THEME, DIM_10_PERCENT draws the first frame, which setPaintColor
                // then scales by 0.1, and GRADIENT draws the gradient grid. DIM_20_PERCENT and
                // DIM_30_PERCENT keep the current grid, and whichever grid is assigned here stays
                // in mImgDotMatrix after this draw.
                if(mCurrentMode == DIM_10_PERCENT) {
                    mImgDotMatrix = mImgDotMatrixList.get(0);
                } else if(mCurrentMode == GRADIENT) {
                    mImgDotMatrix = mImgDotMatrixGradient;
                }
            }
        }
        
        super.onDraw(canvas);       
    }
    
    @Override   
    public void setBackgroundColor(int color) {
        // Black drops the frames and the grid and sets a single frame with zero duration before
        // the parent applies the color. Later draws therefore take the first early return in
        // onDraw.
        if(color == Color.BLACK) {
            mFrameCount = 1;
            mDuration = 0;  
            mImgDotMatrixList = null;
            mImgDotMatrix = null;
        }        
        
        super.setBackgroundColor(color);
    }

    /**
     * Constructor
     */
    public BackgroundImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    public BackgroundImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public BackgroundImage(Context context) {
        super(context);
        init();
    }    
}
