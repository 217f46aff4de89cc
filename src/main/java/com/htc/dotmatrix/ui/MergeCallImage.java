/*
 * Draws a fixed icon into DotImage's dot matrix. init creates a matrix of the inner frame width
 * and bottom layout height, clears it, and initImgDotMatrix then sets dots in sIconColor. The icon
 * is an upward triangle with its apex at row 4, column 13, followed by a three-dot stem, a
 * five-dot row and two three-dot legs that slant apart over three rows.
 */
package com.htc.dotmatrix.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

public class MergeCallImage extends DotImage {
    private static final String LOG_PREFIX = "[MergeCallImage] ";
    /**
     * Apex of the icon; the triangle and stem are placed relative to it, while the leg columns are
     * fixed numbers.
     */
    private final static int rowStartPt = 4;
    private final static int colStartPt = 13;

    public MergeCallImage(Context context) {
        super(context);
        init();
    }

    public MergeCallImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MergeCallImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

        // Any exception, including an index past the edge of the matrix, is logged and swallowed,
        // which keeps any dots already set before it.
        try {
            createImgDotMatrix(sInnerFrameWidth, sInnerFrameBtmLayoutHeight);

            resetImgDotMatrixValue();
            initImgDotMatrix();
        } catch (Exception e) // if mImgDotMatrix overflow or other errors
        {
            e.printStackTrace();
            Log.d("DotMatrix", LOG_PREFIX + "mImgDotMatrix overflow or other error!!");
        }
    }

    @Override
    public void resetImgDotMatrixValue() {
        // Zeros the first mRowSize rows and mColSize columns only.
        if (mImgDotMatrix != null) {
            for (int row = 0; row < mRowSize; row++) {
                for (int column = 0; column < mColSize; column++) {
                    mImgDotMatrix[row][column] = 0;
                }
            }
        }
    }

    @Override
    protected void initImgDotMatrix() {

        if (mImgDotMatrix == null) {
            Log.d("DotMatrix", LOG_PREFIX + "initImgDotMatrix, mImgDotMatrix is null!!");
            return;
        }

        // The icon reaches down to row 16 and across columns 8 to 18, so the matrix needs at least
        // 17 rows and 19 columns.
        mImgDotMatrix[rowStartPt][colStartPt] = sIconColor;

        // Draw the upper triangle
        int colIndex = 1;
        // Row 4+n spans columns 13-n to 13+n: row 5 holds 12..14 and row 8 holds 9..17.
        for (int upperCount = 1; upperCount <= 4; upperCount++) {
            for (int i = 1; i <= colIndex; i++) {
                mImgDotMatrix[upperCount + rowStartPt][i + colStartPt] = sIconColor;
            }
            mImgDotMatrix[upperCount + rowStartPt][colStartPt] = sIconColor;
            for (int i = 1; i <= colIndex; i++) {
                mImgDotMatrix[upperCount + rowStartPt][colStartPt - i] = sIconColor;
            }
            colIndex++;
        }

        // Draw middle pixels
        for (int rowIndex = 5; rowIndex <= 8; rowIndex++) {
            for (int j = -1; j <= 1; j++) {
                mImgDotMatrix[rowIndex + rowStartPt][j + colStartPt] = sIconColor;
            }
        }

        for (int j = -2; j <= 2; j++) {
            mImgDotMatrix[9 + rowStartPt][j + colStartPt] = sIconColor;
        }

        // Draw the two bottom legs
        int rowIndex = 0;
        // Each row moves the left leg one column left and the right leg one column right: row 14
        // holds 10..12 and 14..16, row 16 holds 8..10 and 16..18, and column 13 stays empty.
        for (int row = 10; row <= 12; row++) {
            mImgDotMatrix[row + rowStartPt][10 - rowIndex] = sIconColor;
            mImgDotMatrix[row + rowStartPt][11 - rowIndex] = sIconColor;
            mImgDotMatrix[row + rowStartPt][12 - rowIndex] = sIconColor;

            mImgDotMatrix[row + rowStartPt][14 + rowIndex] = sIconColor;
            mImgDotMatrix[row + rowStartPt][15 + rowIndex] = sIconColor;
            mImgDotMatrix[row + rowStartPt][16 + rowIndex] = sIconColor;
            rowIndex++;
        }
    }
}
