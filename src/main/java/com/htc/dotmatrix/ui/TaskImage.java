/*
 * Draws a dot-matrix picture into mImgDotMatrix according to mCurrMode. SNOOZE draws a task icon
 * with three launch arrows, DISMISS draws a dismiss icon with three dismiss arrows. Each
 * constructor calls init, which creates, resets and then fills the matrix.
 */
package com.htc.dotmatrix.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.htc.dotmatrix.utils.DotMatrixUtil;

public class TaskImage extends AlertImageBase {
	private static final String LOG_PREFIX = "[TaskImage] ";
	/**
	 * Static, so it is shared by every instance. It starts at 1, and once the flag makes it 10
	 * nothing shown sets it back.
	 */
	private static int rowStartPt = 1;
	private static final int colStartPt = 8;

	public TaskImage(Context context) {
		super(context);
		init();
	}
	public TaskImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TaskImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		if (DotMatrixUtil.getRemoveArrowAnimFlagByACC()) {
			rowStartPt = 10;
		}
		// An out-of-range index while creating or drawing the matrix is caught and logged here, so
		// the view is still constructed.
		try {
			createImgDotMatrix(sInnerFrameWidth, sInnerFrameBtmLayoutHeight);
			resetImgDotMatrixValue();
			initImgDotMatrix();
		} catch(Exception e) {
			e.printStackTrace();
			Log.d("DotMatrix", LOG_PREFIX + "mImgDotMatrix overflow or other error!!");
		}
	}

	@Override
	protected void initImgDotMatrix() {
		if (mImgDotMatrix == null) {
			Log.d("DotMatrix", LOG_PREFIX + "initImgDotMatrix, mImgDotMatrix is null!!");
			return;
		}
		
		if (mCurrMode == Mode.SNOOZE) {
			drawTaskIcon();
			// Arrows sit three rows apart below the icon. With rowStartPt 1 they land on rows 16,
			// 19 and 22; with rowStartPt 10 they land on rows 25, 28 and 31, all at column 13.
			drawLaunchArrow(rowStartPt + 15, 13, FIRST_ARROW);
			drawLaunchArrow(rowStartPt + 18, 13, SECOND_ARROW);
			drawLaunchArrow(rowStartPt + 21, 13, THIRD_ARROW);
		} else if (mCurrMode == Mode.DISMISS) {
			// The dismiss icon uses a fixed position that does not move with rowStartPt, while its
			// arrows do.
			drawDismissIcon(4, 9);
			// Dismiss arrows run from the third style down to the first, the reverse of the snooze
			// order, at offsets 19, 22 and 25.
			drawDismissArrow(rowStartPt + 19, 13, THIRD_ARROW);
			drawDismissArrow(rowStartPt + 22, 13, SECOND_ARROW);
			drawDismissArrow(rowStartPt + 25, 13, FIRST_ARROW);
		}
	}

	/**
	 * Draws a 12-row by 11-column figure with its top-left at (rowStartPt, column 8). It has a
	 * 9-dot top row and a full left column. A diagonal runs from column c+10 to c+6 over rows 1 to
	 * 5, and a small V in rows 5 to 7 meets at column c+4. The right column covers rows 5 to 10
	 * and the bottom row is 11 dots.
	 */
	private void drawTaskIcon() {
		int r = rowStartPt;
		int c = colStartPt;
		for (int i = 0; i < 9; i++) {
			mImgDotMatrix[r][c + i] = sIconColor;
		}
		mImgDotMatrix[r + 1][c] = sIconColor;
		mImgDotMatrix[r + 1][c + 10] = sIconColor;
		mImgDotMatrix[r + 2][c] = sIconColor;
		mImgDotMatrix[r + 2][c + 9] = sIconColor;
		mImgDotMatrix[r + 3][c] = sIconColor;
		mImgDotMatrix[r + 3][c + 8] = sIconColor;
		mImgDotMatrix[r + 4][c] = sIconColor;
		mImgDotMatrix[r + 4][c + 7] = sIconColor;
		
		mImgDotMatrix[r + 5][c] = sIconColor;
		mImgDotMatrix[r + 5][c + 2] = sIconColor;
		mImgDotMatrix[r + 5][c + 6] = sIconColor;
		mImgDotMatrix[r + 5][c + 10] = sIconColor;
		
		mImgDotMatrix[r + 6][c] = sIconColor;
		mImgDotMatrix[r + 6][c + 3] = sIconColor;
		mImgDotMatrix[r + 6][c + 5] = sIconColor;
		mImgDotMatrix[r + 6][c + 10] = sIconColor;
		mImgDotMatrix[r + 7][c] = sIconColor;
		mImgDotMatrix[r + 7][c + 4] = sIconColor;
		mImgDotMatrix[r + 7][c + 10] = sIconColor;
		
		for (int i = 0; i < 3; i++) {
			mImgDotMatrix[r + 8 + i][c] = sIconColor;
			mImgDotMatrix[r + 8 + i][c + 10] = sIconColor;
		}
		
		for (int i = 0; i < 11; i++) {
			mImgDotMatrix[r + 11][c + i] = sIconColor;
		}
	}
}
