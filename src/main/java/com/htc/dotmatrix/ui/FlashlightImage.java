/*
 * Draws a flashlight icon into the dot matrix inherited from DotImage, with optional light rays
 * above it. Construction allocates the matrix, resets its values and draws the icon once.
 * setFlashlightState only changes the flag that drawFlahslight reads, so a caller must redraw
 * afterward for the change to show.
 */
package com.htc.dotmatrix.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

public class FlashlightImage extends DotImage
{
  private static final String LOG_PREFIX = "[FlashlightImage] ";
  private static final int rowStartPt = 9;
  private static final int colStartPt = 5;
  private boolean mbFlashlightState = false;

  public FlashlightImage(Context context)
  {
    super(context);
    init(); }

  public FlashlightImage(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init();
  }

  public FlashlightImage(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    init();
  }

  /**
   * All three constructors end here. Any exception, such as an index past the matrix bounds, is
   * caught and logged, so the view is still constructed.
   */
  private void init() {
    try {
      createImgDotMatrix(sInnerFrameWidth, sInnerFrameBtmLayoutHeight);
      resetImgDotMatrixValue();
      initImgDotMatrix();
    } catch (Exception e) {
      e.printStackTrace();
      Log.d("DotMatrix", "[FlashlightImage] mImgDotMatrix overflow or other error!!"); } } 
  protected void initImgDotMatrix() {
    if (mImgDotMatrix == null) {
      Log.d("DotMatrix", "[FlashlightImage] initImgDotMatrix, mImgDotMatrix is null!!");
      return;
    }

    drawFlahslight();
  }

  public void drawFlahslight()
  {
    // Rays are only ever added, never erased. Turning the state off and redrawing leaves the
    // earlier ray dots in place unless the matrix was reset first.
    if (this.mbFlashlightState) {
      this.mImgDotMatrix[10][5] = sIconColor;
      this.mImgDotMatrix[11][6] = sIconColor;
      this.mImgDotMatrix[12][6] = sIconColor;
      this.mImgDotMatrix[13][7] = sIconColor;
      this.mImgDotMatrix[14][7] = sIconColor;
      for (int i = 0; i < 6; i++) {
        this.mImgDotMatrix[(9 + i)][13] = sIconColor;
      }
      this.mImgDotMatrix[10][21] = sIconColor;
      this.mImgDotMatrix[11][20] = sIconColor;
      this.mImgDotMatrix[12][20] = sIconColor;
      this.mImgDotMatrix[13][19] = sIconColor;
      this.mImgDotMatrix[14][19] = sIconColor;
    }
    // The body is mirrored about second index 13: 8 pairs with 18, 9 with 17 and 10 with 16, just
    // as 5 pairs with 21 in the rays above. The first index reaches 26 and the second reaches 21,
    // so a smaller matrix throws.
    for (int j = 0; j < 11; j++) {
      this.mImgDotMatrix[16][(j + 8)] = sIconColor;
      this.mImgDotMatrix[17][(j + 8)] = sIconColor;
    }
    for (int i = 0; i < 3; i++) {
      this.mImgDotMatrix[(18 + i)][8] = sIconColor;
      this.mImgDotMatrix[(18 + i)][18] = sIconColor;
    }
    for (int i = 0; i < 2; i++) {
      this.mImgDotMatrix[(21 + i)][9] = sIconColor;
      this.mImgDotMatrix[(21 + i)][17] = sIconColor;
    }
    for (int i = 0; i < 4; i++) {
      this.mImgDotMatrix[(23 + i)][10] = sIconColor;
      this.mImgDotMatrix[(23 + i)][16] = sIconColor;
    }
  }

  public void setFlashlightState(boolean bFlashlightState)
  {
    this.mbFlashlightState = bFlashlightState;
  }
}
