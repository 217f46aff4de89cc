/*
 * Keeps a grid of color values, one per dot, and paints each as a filled rectangle. The first
 * instance computes the dot pixel sizes, the inner frame size and the default colors into static
 * fields that every later instance shares. A subclass calls createImgDotMatrix to size its grid
 * from a pixel area, can clear it with resetImgDotMatrixValue, and fills it in initImgDotMatrix,
 * using the helpers here to stamp digits, a temperature mark and letters. onDraw then walks the
 * grid row by row, setting the one shared Paint to each dot's color before drawing it.
 */
package com.htc.dotmatrix.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import com.htc.dotmatrix.CoverService;
import com.htc.dotmatrix.R;
import com.htc.dotmatrix.utils.DotMatrixUtil;

/* A 2-D array (mImgDotMatrix) defines each dot's color, and drawRect is used to draw it.
 */
public abstract class DotImage extends RelativeLayout {
  private static final String LOG_PREFIX = "[DotImage] ";
  /**
   * Grid size in dots, set by createImgDotMatrix; both stay 0 until then, so the loops over the
   * grid do nothing.
   */
  protected int mRowSize;
  protected int mColSize;
  /**
   * Shared by all instances and written only during the first instance's init; all sizes are in
   * pixels.
   */
  protected static int sInnerFrameWidth;
  protected static int sInnerFrameHeight;
  protected static int sDotPixelWidth;
  protected static int sDotPixelHeight;
  protected static int sInnerFrameBtmLayoutHeight;
  /**
   * Indexed [row][col], each value a color int handed straight to the Paint. It is null until
   * createImgDotMatrix succeeds; methods that read it without a null check need it to exist and to
   * cover every dot they write.
   */
  protected int[][] mImgDotMatrix = null;
  /**
   * Guards the one-time setup of the static fields; it is never reset here, so every later
   * instance reuses the first instance's sizes and colors.
   */
  private static boolean sIsInit = false;
  /**
   * One Paint serves every dot of every instance; its color is set again before each rectangle, so
   * no color carries over between dots.
   */
  protected static Paint sPaint = new Paint();
  public static final int NO_THEME = 0;
  public static final int CUSTOM_THEME = 1;
  public static final int HOLIDAY_THEME = 2;
  public static final int LIVEWALLPAPER = 3;
  
  public static int sCurrentTheme = NO_THEME;
  
  /**
   * Set on the first init to a black background, white text and the icon color from resources;
   * being public and static, a change reaches every instance the next time its grid is filled.
   */
  public static int sBackgroundColor;
  public static int sTextColor;
  public static int sIconColor;
  
  public static final int FIRST_ARROW = 9000;
  public static final int SECOND_ARROW = 9001;
  public static final int THIRD_ARROW = 9002;
  public static final int FOURTH_ARROW = 9003;
  public static final int FIFTH_ARROW = 9004;
  public static final int COLOR = 9004;
  public static final int PHONE_IMAGE = 9005;

  /**
   * Each table holds 32 values that rise step by step to 9, stay there for two entries and fall
   * back to 0; the second table starts rising four entries earlier than the first, and the third
   * four entries earlier again.
   */
  public static final int FIRST_ARROW_ANIM_ARRAY[] = {
      0, 0, 0, 0, 0, 
      0, 0, 0, 0, 1, 
      2, 3, 4, 5, 6, 
      7, 8, 9, 9, 8, 
      7, 6, 5, 4, 3, 
      2, 1, 0, 0, 0,
      0, 0};
  public static final int SECOND_ARROW_ANIM_ARRAY[] = {
    0, 0, 0, 0, 0, 
    1, 2, 3, 4, 5, 
    6, 7, 8, 9, 9, 
    8, 7, 6, 5, 4, 
    3, 2, 1, 0, 0, 
    0, 0, 0, 0, 0,
    0, 0};
  public static final int THIRD_ARROW_ANIM_ARRAY[] = {
    0, 1, 2, 3, 4, 
    5, 6, 7, 8, 9, 
    9, 8, 7, 6, 5, 
    4, 3, 2, 1, 0, 
    0, 0, 0, 0, 0, 
    0, 0, 0, 0, 0,
  0, 0};
  
  
  
  public DotImage(Context context) {
    super(context);
    init();
  }

  public DotImage(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public DotImage(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }
  
  /**
   * Called by every constructor. Logs the concrete class, then, for the first instance only,
   * derives the shared sizes and colors; each instance then gets a transparent view background.
   */
  private void init()
  {
    String className = "";
    if(getClass() != null)
    {
      className = getClass().getName();
    }
    Log.d("DotMatrix",LOG_PREFIX+"init "+className);
    Resources res = getResources();
    // Returning here skips the first-instance setup, so sIsInit stays false and a later instance
    // tries again; this view also keeps its default background.
    if(res == null)
    {
      Log.d("DotMatrix",LOG_PREFIX+"init, res is null!!");
      return;
    }
    if(!sIsInit)
    {
      // Set before the work below, so if anything after it throws, later instances do not retry
      // the setup.
      sIsInit = true;
      Point windowSize = DotMatrixUtil.getWindowSize(getContext());
      if(windowSize != null )
      {
        // Integer division drops any remainder, so the inner frame can be a few pixels smaller
        // than the window: for example a 1000-pixel width over 27 columns gives 37-pixel dots and
        // a 999-pixel frame. If no window size comes back, the dot sizes stay 0.
        sDotPixelWidth = windowSize.x / DotMatrixUtil.COL_NUMBER;
        sDotPixelHeight = windowSize.y / DotMatrixUtil.ROW_NUMBER;
        sInnerFrameWidth = sDotPixelWidth * DotMatrixUtil.COL_NUMBER;
        sInnerFrameHeight = sDotPixelHeight * DotMatrixUtil.ROW_NUMBER;
      }
      // CustomNotificationImage uses this pixel height for its grid, which works only when it is a
      // whole multiple of sDotPixelHeight.
      sInnerFrameBtmLayoutHeight = DotMatrixUtil.getDimensionPixelSize(getContext(), R.dimen.inner_frame_bottom_layout_height);

      if(sPaint != null)
      {
        sPaint.setAntiAlias(true);
      }
      sCurrentTheme = NO_THEME;
      
      sBackgroundColor = Color.BLACK;
      sTextColor = Color.WHITE;
      sIconColor = res.getColor(R.color.icon_color);

    }
    

    this.setBackgroundColor(Color.TRANSPARENT);
  }
  
  /**
   * Fills mImgDotMatrix with the subclass's content; since createImgDotMatrix can leave the grid
   * null, CustomNotificationImage checks for that before writing.
   */
  abstract protected void initImgDotMatrix();
  //create ImgDotMatrix without initializing, this must be called by the sub-class
  protected void createImgDotMatrix(int imgPixelWidth, int imgPixelHeight)
  {
    Log.d(LOG_PREFIX, getClass().getName()+" imgPixelWidth: "+imgPixelWidth + " imgPixelHeight: "+imgPixelHeight);
    // Both pixel sizes must divide exactly into dots; otherwise the grid and layout params are
    // left as they were and only a warning is logged. For example 999 by 111 pixels with 37-pixel
    // square dots gives 3 rows of 27 columns. If a dot size is 0, the modulo throws
    // ArithmeticException.
    if(imgPixelHeight % sDotPixelHeight == 0 && imgPixelWidth % sDotPixelWidth == 0)
    {
      mColSize = imgPixelWidth / sDotPixelWidth;
      mRowSize = imgPixelHeight / sDotPixelHeight;
      mImgDotMatrix = new int[mRowSize][mColSize];
      // Because of the divisibility check, this pixel size equals the grid size times the dot
      // size, so the view fits the grid exactly.
      setLayoutParams(new RelativeLayout.LayoutParams(imgPixelWidth, imgPixelHeight));
    }
    else
    {
      Log.w("DotMatrix",LOG_PREFIX+"none divisible!!");
    }
  }
  
  protected void setPaintColor(int color)
  {
    sPaint.setColor(color);
  }

  @Override
  protected void onDraw(final Canvas canvas) 
  {
    super.onDraw(canvas);
    // Nothing is drawn while the view is not visible or before a grid exists.
    if ((getVisibility() == VISIBLE) && (mImgDotMatrix != null) && (sPaint != null)) 
    {
      // The right and bottom edges start one dot size in; both pairs advance by one dot per column
      // and reset at each new row, so dot (r, c) covers x from c times the dot width to (c+1)
      // times it, and likewise for y.
      int dot_start_x = 0;
      int dot_start_y = 0;
      int dot_end_x = sDotPixelWidth;
      int dot_end_y = sDotPixelHeight;
      for (int row = 0; row < mRowSize; row++) 
      {
        for (int col = 0; col < mColSize; col++) 
        {
          // in dial debug mode, the last row shows the last fail reasons as colored segments
          if(DotMatrixUtil.sDialDebugMode && (DotMatrixUtil.sLastFailReason_PSenseor || DotMatrixUtil.sLastFailReason_ReadingAngle || DotMatrixUtil.sLastFailReason_SwipeDistance || DotMatrixUtil.sLastFailReason_SIMNotReady))
          {
            // The overlay changes only row 47, which a grid reaches only with at least 48 rows.
            // Columns are grouped in sevens: columns 0-6 turn red for the first fail flag, 7-13
            // blue for the second, 14-20 green for the third and 21-27 yellow for the fourth, each
            // only while its flag is set; all other dots keep their grid color.
            if(row == 47)
            {
              if(DotMatrixUtil.sLastFailReason_PSenseor && (col/7 == 0))
              {
                setPaintColor(Color.RED);
              }else if(DotMatrixUtil.sLastFailReason_ReadingAngle && (col/7 == 1))
              {
                setPaintColor(Color.BLUE);
              }else if(DotMatrixUtil.sLastFailReason_SwipeDistance && (col/7 == 2))
              {
                setPaintColor(Color.GREEN);
              }else if(DotMatrixUtil.sLastFailReason_SIMNotReady && (col/7 == 3))
              {
                setPaintColor(Color.YELLOW);
              }else{
          setPaintColor(mImgDotMatrix[row][col]);
              }
            }else{
              setPaintColor(mImgDotMatrix[row][col]);
            }
          }else{
           setPaintColor(mImgDotMatrix[row][col]);
          }
          canvas.drawRect(dot_start_x, dot_start_y, dot_end_x, dot_end_y, sPaint);
          dot_start_x += sDotPixelWidth;
          dot_end_x += sDotPixelWidth;
        }
        dot_start_x = 0;
        dot_end_x = sDotPixelWidth;
        dot_start_y += sDotPixelHeight;
        dot_end_y += sDotPixelHeight;    
      }
    }

  }
  
  /**
   * Overwrites every dot with the current background color; a null grid is left alone.
   */
  public void resetImgDotMatrixValue() 
  {
    if(CoverService.LOG_DEBUG) {}
    if (mImgDotMatrix != null) 
    {
      for (int row = 0; row < mRowSize; row++) 
      {
        for (int col = 0; col < mColSize; col++) 
        {
          mImgDotMatrix[row][col] = sBackgroundColor;
        }
      }
    }
  }
  
  /**
   * Stamps a digit in a block 3 dots wide and 5 tall whose top-left dot is at the given row and
   * column; the caller must keep row_start_point+4 and col_start_point+2 inside the grid, or an
   * ArrayIndexOutOfBoundsException follows.
   */
  protected void drawDigitalNum(int num_less_than_ten, int row_start_point,
      int col_start_point, int handColor) {

    // Only 0 to 9 are drawn; any other value logs and leaves the grid unchanged.
    if(num_less_than_ten >= 10 || num_less_than_ten < 0)
    {
      Log.d("DotMatrix",LOG_PREFIX+"drawDigitalNum, error input!!");
      return;
    }
    
    if (mImgDotMatrix != null)
    {
      // The whole block is lit first, so earlier content inside it is always replaced, and each
      // case below then removes dots.
      for(int verticalIndex = 0; verticalIndex<5; verticalIndex++)
      {
        for(int horizontalIndex = 0; horizontalIndex<3; horizontalIndex++)
        {
          mImgDotMatrix[row_start_point+verticalIndex][col_start_point+horizontalIndex] = handColor;
        }
      }

      //clear the dots of the 3x5 block that are not part of the digit
      switch(num_less_than_ten)
      {
        case 0:
          mImgDotMatrix[row_start_point+1][col_start_point+1] = sBackgroundColor;
          mImgDotMatrix[row_start_point+2][col_start_point+1] = sBackgroundColor;
          mImgDotMatrix[row_start_point+3][col_start_point+1] = sBackgroundColor;
          break;
        // Digit 1 keeps only the right column of the block, so it sits flush right within the
        // three columns.
        case 1:
          for(int verticalIndex = 0; verticalIndex<5; verticalIndex++)
          {
            for(int horizontalIndex = 0; horizontalIndex<2; horizontalIndex++)
            {
              mImgDotMatrix[row_start_point+verticalIndex][col_start_point+horizontalIndex] = sBackgroundColor;
            }
          }
          break;
        case 2:
          mImgDotMatrix[row_start_point+1][col_start_point] = sBackgroundColor;
          mImgDotMatrix[row_start_point+1][col_start_point+1] = sBackgroundColor;
          mImgDotMatrix[row_start_point+3][col_start_point+1] = sBackgroundColor;
          mImgDotMatrix[row_start_point+3][col_start_point+2] = sBackgroundColor;
          break;
        case 3:
          mImgDotMatrix[row_start_point+1][col_start_point] = sBackgroundColor;
          mImgDotMatrix[row_start_point+1][col_start_point+1] = sBackgroundColor;
          mImgDotMatrix[row_start_point+3][col_start_point] = sBackgroundColor;
          mImgDotMatrix[row_start_point+3][col_start_point+1] = sBackgroundColor;
          break;
        // Example for 4: clearing the middle of rows 0 and 1 and the left two dots of rows 3 and 4
        // leaves the rows X.X, X.X, XXX, ..X and ..X.
        case 4:
          mImgDotMatrix[row_start_point][col_start_point+1] = sBackgroundColor;
          mImgDotMatrix[row_start_point+1][col_start_point+1] = sBackgroundColor;
          mImgDotMatrix[row_start_point+3][col_start_point] = sBackgroundColor;
          mImgDotMatrix[row_start_point+3][col_start_point+1] = sBackgroundColor;
          mImgDotMatrix[row_start_point+4][col_start_point] = sBackgroundColor;
          mImgDotMatrix[row_start_point+4][col_start_point+1] = sBackgroundColor;
          break;
        case 5:
          mImgDotMatrix[row_start_point+1][col_start_point+1] = sBackgroundColor;
          mImgDotMatrix[row_start_point+1][col_start_point+2] = sBackgroundColor;
          mImgDotMatrix[row_start_point+3][col_start_point] = sBackgroundColor;
          mImgDotMatrix[row_start_point+3][col_start_point+1] = sBackgroundColor;
          break;
        case 6:
          mImgDotMatrix[row_start_point+1][col_start_point+1] = sBackgroundColor;
          mImgDotMatrix[row_start_point+1][col_start_point+2] = sBackgroundColor;
          mImgDotMatrix[row_start_point+3][col_start_point+1] = sBackgroundColor;
          break;
        case 7:
          mImgDotMatrix[row_start_point+1][col_start_point] = sBackgroundColor;
          mImgDotMatrix[row_start_point+1][col_start_point+1] = sBackgroundColor;
          mImgDotMatrix[row_start_point+2][col_start_point] = sBackgroundColor;
          mImgDotMatrix[row_start_point+2][col_start_point+1] = sBackgroundColor;
          mImgDotMatrix[row_start_point+3][col_start_point] = sBackgroundColor;
          mImgDotMatrix[row_start_point+3][col_start_point+1] = sBackgroundColor;
          mImgDotMatrix[row_start_point+4][col_start_point] = sBackgroundColor;
          mImgDotMatrix[row_start_point+4][col_start_point+1] = sBackgroundColor;
          break;
        case 8:
          mImgDotMatrix[row_start_point+1][col_start_point+1] = sBackgroundColor;
          mImgDotMatrix[row_start_point+3][col_start_point+1] = sBackgroundColor;
          break;
        case 9:
          mImgDotMatrix[row_start_point+1][col_start_point+1] = sBackgroundColor;
          mImgDotMatrix[row_start_point+3][col_start_point] = sBackgroundColor;
          mImgDotMatrix[row_start_point+3][col_start_point+1] = sBackgroundColor;
          mImgDotMatrix[row_start_point+4][col_start_point] = sBackgroundColor;
          mImgDotMatrix[row_start_point+4][col_start_point+1] = sBackgroundColor;
          break;
        default:
          break;
      }
    }
  }
  
  
  /**
   * Draws the degree mark with its top-left at the given dot: six dots in rows 0 to 3 for Celsius,
   * and a seventh at row 4, column 1 otherwise. It only adds dots and never clears, so earlier
   * content in the area stays; with no null or bounds check, the grid must exist and cover columns
   * start to start+2 and rows start to start+3, or start+4 when not Celsius.
   */
  protected void drawTempUnit(int row_start_point,
      int col_start_point, boolean bIsCelsiusUnit, int handColor) {

    //circle
    mImgDotMatrix[row_start_point][col_start_point] = handColor;
    mImgDotMatrix[row_start_point+1][col_start_point+1] = handColor;
    mImgDotMatrix[row_start_point+1][col_start_point+2] = handColor;
    mImgDotMatrix[row_start_point+2][col_start_point+1] = handColor;
    mImgDotMatrix[row_start_point+3][col_start_point+1] = handColor;
    mImgDotMatrix[row_start_point+3][col_start_point+2] = handColor;

    if(!bIsCelsiusUnit)
    {
      //line
      mImgDotMatrix[row_start_point+4][col_start_point+1] = handColor;
    }
  }
  
  protected void drawAlphabet(String alphabet, int row_start_point,
      int col_start_point, int handColor) {

    // TextUtils.isEmpty covers both null and empty input, and either returns before any dot is
    // touched.
    if(TextUtils.isEmpty(alphabet))
    {
      Log.w("DotMatrix",LOG_PREFIX+"drawAlphabet, alphabet is empty");
      return;
    }
    
    // This clear runs for every non-empty input, so a string that matches no branch still blanks
    // the block.
    for(int verticalIndex = 0; verticalIndex<5; verticalIndex++)
    {
      for(int horizontalIndex = 0; horizontalIndex<5; horizontalIndex++)
      {
        mImgDotMatrix[row_start_point+verticalIndex][col_start_point+horizontalIndex] = sBackgroundColor;
      }
    }
    // The whole string is compared without regard to case, so "a" matches but "AB" matches
    // nothing.
    if (alphabet.equalsIgnoreCase("A")) {
      for(int verticalIndex = 0; verticalIndex<5; verticalIndex++)
      {
        mImgDotMatrix[row_start_point+verticalIndex][col_start_point] = handColor;
        mImgDotMatrix[row_start_point+verticalIndex][col_start_point+2] = handColor;
      }
      mImgDotMatrix[row_start_point][col_start_point+1] = handColor;
      mImgDotMatrix[row_start_point+2][col_start_point+1] = handColor;
    } else if (alphabet.equalsIgnoreCase("B")) {

      
      
    } else if (alphabet.equalsIgnoreCase("C")) {

      
      
    } else if (alphabet.equalsIgnoreCase("D")) {

      for(int verticalIndex = 0; verticalIndex<5; verticalIndex++)
      {
        mImgDotMatrix[row_start_point+verticalIndex][col_start_point] = handColor;
      }
      for(int verticalIndex = 1; verticalIndex<4; verticalIndex++)
      {
        mImgDotMatrix[row_start_point+verticalIndex][col_start_point+2] = handColor;
      }
      mImgDotMatrix[row_start_point][col_start_point+1] = handColor;
      mImgDotMatrix[row_start_point+4][col_start_point+1] = handColor;
      
    } else if (alphabet.equalsIgnoreCase("E")) {

      for(int verticalIndex = 0; verticalIndex<5; verticalIndex++)
      {
        mImgDotMatrix[row_start_point+verticalIndex][col_start_point] = handColor;
      }
      for(int horizontalIndex = 1; horizontalIndex<3; horizontalIndex++)
      {
        mImgDotMatrix[row_start_point][col_start_point+horizontalIndex] = handColor;
        mImgDotMatrix[row_start_point+2][col_start_point+horizontalIndex] = handColor;
        mImgDotMatrix[row_start_point+4][col_start_point+horizontalIndex] = handColor;
      }
    } else if (alphabet.equalsIgnoreCase("F")) {

      for(int verticalIndex = 0; verticalIndex<5; verticalIndex++)
      {
        mImgDotMatrix[row_start_point+verticalIndex][col_start_point] = handColor;
      }
      for(int horizontalIndex = 1; horizontalIndex<3; horizontalIndex++)
      {
        mImgDotMatrix[row_start_point][col_start_point+horizontalIndex] = handColor;
      }
      mImgDotMatrix[row_start_point+2][col_start_point+1] = handColor;
    } else if (alphabet.equalsIgnoreCase("G")) {

      
      
    } else if (alphabet.equalsIgnoreCase("H")) {

      for(int verticalIndex = 0; verticalIndex<5; verticalIndex++)
      {
        mImgDotMatrix[row_start_point+verticalIndex][col_start_point] = handColor;
        mImgDotMatrix[row_start_point+verticalIndex][col_start_point+2] = handColor;
      }
      mImgDotMatrix[row_start_point+2][col_start_point+1] = handColor;
    } else if (alphabet.equalsIgnoreCase("I")) {

      for(int verticalIndex = 0; verticalIndex<5; verticalIndex++)
      {
        mImgDotMatrix[row_start_point+verticalIndex][col_start_point] = handColor;
      }
      
    } else if (alphabet.equalsIgnoreCase("J")) {

      
      
    } else if (alphabet.equalsIgnoreCase("K")) {

      
      
    } else if (alphabet.equalsIgnoreCase("L")) {

      
      
    } else if (alphabet.equalsIgnoreCase("M")) {

      // Both outer columns run full height, the top row adds columns 1 and 3, and column 2 is lit
      // in rows 1 to 3.
      for(int verticalIndex = 0; verticalIndex<5; verticalIndex++)
      {
        mImgDotMatrix[row_start_point+verticalIndex][col_start_point] = handColor;
        mImgDotMatrix[row_start_point+verticalIndex][col_start_point+4] = handColor;
      }
      for(int verticalIndex = 1; verticalIndex<4; verticalIndex++)
      {
        mImgDotMatrix[row_start_point+verticalIndex][col_start_point+2] = handColor;
      }
      mImgDotMatrix[row_start_point][col_start_point+1] = handColor;
      mImgDotMatrix[row_start_point][col_start_point+3] = handColor;
      
    } else if (alphabet.equalsIgnoreCase("N")) {

      for(int verticalIndex = 0; verticalIndex<5; verticalIndex++)
      {
        mImgDotMatrix[row_start_point+verticalIndex][col_start_point] = handColor;
        mImgDotMatrix[row_start_point+verticalIndex][col_start_point+2] = handColor;
      }
      mImgDotMatrix[row_start_point][col_start_point+1] = handColor;
      
    } else if (alphabet.equalsIgnoreCase("O")) {

      for(int verticalIndex = 0; verticalIndex<5; verticalIndex++)
      {
        mImgDotMatrix[row_start_point+verticalIndex][col_start_point] = handColor;
        mImgDotMatrix[row_start_point+verticalIndex][col_start_point+2] = handColor;
      }
      mImgDotMatrix[row_start_point][col_start_point+1] = handColor;
      mImgDotMatrix[row_start_point+4][col_start_point+1] = handColor;
      
    } else if (alphabet.equalsIgnoreCase("P")) {

      
    } else if (alphabet.equalsIgnoreCase("Q")) {

      
      
    } else if (alphabet.equalsIgnoreCase("R")) {

      // Starts from the same two full columns as A, adds the top and middle dots of column 1, then
      // clears the middle dot of the right column.
      for(int verticalIndex = 0; verticalIndex<5; verticalIndex++)
      {
        mImgDotMatrix[row_start_point+verticalIndex][col_start_point] = handColor;
        mImgDotMatrix[row_start_point+verticalIndex][col_start_point+2] = handColor;
      }
      mImgDotMatrix[row_start_point][col_start_point+1] = handColor;
      mImgDotMatrix[row_start_point+2][col_start_point+1] = handColor;

      //the hole
      mImgDotMatrix[row_start_point+2][col_start_point+2] = sBackgroundColor;
      
    } else if (alphabet.equalsIgnoreCase("S")) {

      // Three full rows at 0, 2 and 4 are joined by the left dot of row 1 and the right dot of row
      // 3.
      for(int horizontalIndex = 0; horizontalIndex<3; horizontalIndex++)
      {
        mImgDotMatrix[row_start_point][col_start_point+horizontalIndex] = handColor;
        mImgDotMatrix[row_start_point+2][col_start_point+horizontalIndex] = handColor;
        mImgDotMatrix[row_start_point+4][col_start_point+horizontalIndex] = handColor;
      }
      mImgDotMatrix[row_start_point+1][col_start_point] = handColor;
      mImgDotMatrix[row_start_point+3][col_start_point+2] = handColor;
      
    } else if (alphabet.equalsIgnoreCase("T")) {

      for(int horizontalIndex = 0; horizontalIndex<3; horizontalIndex++)
      {
        mImgDotMatrix[row_start_point][col_start_point+horizontalIndex] = handColor;
      }
      for(int verticalIndex = 0; verticalIndex<5; verticalIndex++)
      {
        mImgDotMatrix[row_start_point+verticalIndex][col_start_point+1] = handColor;
      }
      
    } else if (alphabet.equalsIgnoreCase("U")) {

      for(int verticalIndex = 0; verticalIndex<5; verticalIndex++)
      {
        mImgDotMatrix[row_start_point+verticalIndex][col_start_point] = handColor;
        mImgDotMatrix[row_start_point+verticalIndex][col_start_point+2] = handColor;
      }
      mImgDotMatrix[row_start_point+4][col_start_point+1] = handColor;
      
    } else if (alphabet.equalsIgnoreCase("V")) {

      
      
    } else if (alphabet.equalsIgnoreCase("W")) {

      // Both outer columns run full height, row 4 adds columns 1 and 3, and column 2 is lit only
      // in rows 2 and 3.
      for(int verticalIndex = 0; verticalIndex<5; verticalIndex++)
      {
        mImgDotMatrix[row_start_point+verticalIndex][col_start_point] = handColor;
        mImgDotMatrix[row_start_point+verticalIndex][col_start_point+4] = handColor;
      }
      mImgDotMatrix[row_start_point+4][col_start_point+1] = handColor;
      mImgDotMatrix[row_start_point+4][col_start_point+3] = handColor;
      mImgDotMatrix[row_start_point+2][col_start_point+2] = handColor;
      mImgDotMatrix[row_start_point+3][col_start_point+2] = handColor;
      
    } else if (alphabet.equalsIgnoreCase("X")) {

      
      
    } else if (alphabet.equalsIgnoreCase("Y")) {

      
      
    } else if (alphabet.equalsIgnoreCase("Z")) {

      
      
    }
  }
  
}
