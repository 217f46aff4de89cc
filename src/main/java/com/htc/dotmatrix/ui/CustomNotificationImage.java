/*
 * Paints one bitmap icon into a dot grid sized to the inner frame width and the bottom layout
 * height. Each constructor lets the superclass set up the shared dot sizes and colors, stores an
 * optional bitmap or drawable id, then runs init, which builds the grid, clears it to background
 * and paints the icon. The icon is used as is at 19 by 15 and is otherwise scaled to 11 by 11,
 * then bottom-aligned and centered; its placement is worked out once and reused.
 */
package com.htc.dotmatrix.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;

public class CustomNotificationImage extends AppControlImageBase {
  private static final String LOG_PREFIX = "[CustomNotificationImage] ";
  private static final int BUILT_IN_ICON_DOT_NUM_WIDTH = 19;
  private static final int BUILT_IN_ICON_DOT_NUM_HEIGHT = 15;
  private Bitmap mBitmap = null;
  private int mDrawableId = -1;
  private Resources mRes = null;
  private int mDotNumWidth;
  private int mDotNumHeight;
  private int mColStartPoint;
  private int mRowStartPoint;
  /**
   * Set once the icon is scaled and placed, so later calls only repaint its pixels.
   */
  private boolean mbIsBitmapInit = false;
  
  public CustomNotificationImage(Context context) {
    super(context);
    init();
  }
  public CustomNotificationImage(Context context, Bitmap bitmap)
  {
    super(context);
    // Stored before init so initImgDotMatrix uses this bitmap instead of falling back to
    // mDrawableId.
    mBitmap = bitmap;
    init();
  }
  public CustomNotificationImage(Context context, int drawableId)
  {
    super(context);
    mDrawableId = drawableId;
    init();
  }

  public CustomNotificationImage(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public CustomNotificationImage(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  private void init()
  {
    mRes = getResources();
    // Order matters: the grid must exist and be cleared before the icon is painted onto it. Any
    // exception, such as an index past the grid for an icon that does not fit, is only logged.
    try{
      createImgDotMatrix(sInnerFrameWidth, sInnerFrameBtmLayoutHeight);
      resetImgDotMatrixValue();
      initImgDotMatrix();
    }catch(Exception e)
    {
      e.printStackTrace();
      Log.w("DotMatrix","[CustomNotificationImage] mImgDotMatrix overflow or other error!!");
    }


  }

  @Override
  protected void initImgDotMatrix() {
    if(mImgDotMatrix == null || mRes == null)
    {
      Log.w("DotMatrix","[CustomNotificationImage] initImgDotMatrix, mImgDotMatrix or mRes is null!!");
      return;
    }
    if(mBitmap == null)
    {
      if(mDrawableId == -1 || mRes.getDrawable(mDrawableId) == null)
      {
        Log.w("DotMatrix","[CustomNotificationImage] initImgDotMatrix, mBitmap is null and mDrawableId is invalid!!");
        return;
      }
      mBitmap = BitmapFactory.decodeResource(mRes, mDrawableId);
    }
    
    if(!mbIsBitmapInit && mBitmap != null)
    {
      int inputBitmapWidth = mBitmap.getWidth();
      int inputBitmapHeight = mBitmap.getHeight();
      Log.v("DotMatrix","[CustomNotificationImage] initImgDotMatrix, mBitmap.getWidth(): " + inputBitmapWidth 
              + ", mBitmap.getHeight(): " + inputBitmapHeight);
      if(inputBitmapWidth == BUILT_IN_ICON_DOT_NUM_WIDTH  && inputBitmapHeight == BUILT_IN_ICON_DOT_NUM_HEIGHT)
      {
        //Do nothing
      }else{
        // Unfiltered scaling copies each dot from a single source pixel instead of blending
        // neighbours.
        mBitmap = Bitmap.createScaledBitmap(mBitmap, 11, 11, false/* no filter */);
      }
      if(mBitmap == null)
      {
        Log.w("DotMatrix","[CustomNotificationImage] initImgDotMatrix, mBitmap is null!!");
        return;
      }
      
      mDotNumWidth = mBitmap.getWidth();
      mDotNumHeight = mBitmap.getHeight();
      // For example, with a 20-row grid an 11-dot icon starts at row 7 and leaves rows 18 and 19
      // blank, while a 15-dot icon starts at row 5 and reaches the bottom row.
      if(mDotNumHeight == 11)
     {
       mRowStartPoint = (mRowSize - mDotNumHeight -2); // add a blank line
     }else{
       mRowStartPoint = (mRowSize - mDotNumHeight);
     }
      
      // Integer division rounds to the left: for example, 27 columns and an 11-dot icon give a
      // start of 8.
      mColStartPoint = (mColSize - mDotNumWidth)/2;
      Log.v("DotMatrix","[CustomNotificationImage] initImgDotMatrix, mDotNumWidth: "+mDotNumWidth + ", mDotNumHeight: "+mDotNumHeight);
      Log.v("DotMatrix","[CustomNotificationImage] initImgDotMatrix, mColStartPoint: "+mColStartPoint + ", mRowStartPoint: "+mRowStartPoint);
      mbIsBitmapInit = true;
    }
    if(mBitmap != null && mImgDotMatrix != null)
    {
      for(int verticalIndex = 0; verticalIndex<mDotNumHeight; verticalIndex++)
      {
        for(int horizontalIndex = 0; horizontalIndex<mDotNumWidth; horizontalIndex++)
        {
          
          // Only a pixel of exactly 0, transparent black, stays background; any other value,
          // opaque black included, lights the dot.
          if(mBitmap.getPixel(horizontalIndex, verticalIndex) != 0)
          {
            mImgDotMatrix[mRowStartPoint+verticalIndex][(mColStartPoint+horizontalIndex)] = sIconColor;
          }else {
            mImgDotMatrix[mRowStartPoint+verticalIndex][(mColStartPoint+horizontalIndex)] = sBackgroundColor;
          }
        }
      }
    }
    if(mbShowLeftShiftArrow)
    {
      showLeftShiftArrow(true);
    }
    if(mbShowRightShiftArrow)
    {
      showRightShiftArrow(true);
    }
    
  }



}
