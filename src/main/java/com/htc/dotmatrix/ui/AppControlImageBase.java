package com.htc.dotmatrix.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.htc.dotmatrix.R;
import com.htc.dotmatrix.utils.DotMatrixUtil;

/**
 * Base of the bottom images that are controlled by swipes. Hint arrows hold the codes 9000-9004
 * rather than colours, and these codes are resolved to animated colours at paint time. The
 * "more notifications" marks sit in the outer columns of the icon row.
 */
public abstract class AppControlImageBase extends DotImage {
    private static final String LOG_PREFIX = "[AppControlImageBase] ";

    public enum Mode {
        SWIPEUPHINT,
        DISMISSHINT,
        LEFTRIGHTHINT;
    }

    public interface AnimationFinishCallBack {
        void onAnimationFinish(Mode mode);
    }

    /** Icons, the shift marks and the left/right hints are centred on this row. */
    protected static final int ICON_CENTER_ROW = 19;

    private static final int WHAT_UI_PLAY_ANIMATION = 1001;
    private static final int UI_ANIMATION_INTERVAL_MILLIS = 20;
    /** A hint plays this many passes of the animation table. */
    private static final int HINT_CYCLES = 2;

    /**
     * Left/right hints have five arrows, 9000 to 9004. Each one rises from 0 to 9 and falls back
     * three steps after the one before, so 9000 lights first.
     */
    private static final int[][] LEFTRIGHT_ARROW_ANIM_ARRAY = new int[5][FIRST_ARROW_ANIM_ARRAY.length];
    static {
        for (int arrow = 0; arrow < 5; arrow++) {
            for (int step = 0; step < FIRST_ARROW_ANIM_ARRAY.length; step++) {
                int t = step - arrow * 3;
                LEFTRIGHT_ARROW_ANIM_ARRAY[arrow][step] = (t < 0 || t > 19) ? 0 : Math.min(t, 19 - t);
            }
        }
    }

    protected boolean mbShowLeftShiftArrow = false;
    protected boolean mbShowRightShiftArrow = false;

    private int[] mUpArrowColorAry = null;
    private int[] mDismissColorAry = null;
    private int[] mDismissChangeColorAry = null;

    private Mode mCurrMode = Mode.SWIPEUPHINT;
    private AnimationFinishCallBack mAnimationFinishCallBack = null;
    private boolean mbAniFinish = true;
    private boolean mbStartAnimation = true;
    private boolean mbOnlyDismiss = false;
    private boolean mbDismissHintChangeColor = false;
    private int mAnimIdx = 0;
    private int mCount = 0;

    public AppControlImageBase(Context context) {
        super(context);
        init();
    }

    public AppControlImageBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AppControlImageBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        Resources res = getResources();
        // Each hint colour is faded by the opacity table: up and left/right hints use the up
        // colour, dismiss hints the dismiss colour or, after setDissmissHintChangeColor(true),
        // the changed one.
        String[] opacityarray = res.getStringArray(R.array.appcontrol_arrow_hint_opacity);
        mUpArrowColorAry = getHintColors(res.getColor(R.color.appControlUpHint), opacityarray);
        mDismissColorAry = getHintColors(res.getColor(R.color.appControlDisMissHint), opacityarray);
        mDismissChangeColorAry = getHintColors(res.getColor(R.color.appControlDisMissHintChange), opacityarray);
    }

    private static int[] getHintColors(int hintColor, String[] opacityarray) {
        int[] colors = new int[opacityarray.length];
        for (int i = 0; i < opacityarray.length; i++) {
            colors[i] = DotMatrixUtil.adjustColorAlpha(hintColor, Float.valueOf(opacityarray[i]));
        }
        return colors;
    }

    /**
     * Creates the matrix at the inner frame width and the bottom layout height and draws the
     * subclass content. Subclasses call this from their constructors.
     */
    protected void initBtmDotMatrix() {
        try {
            createImgDotMatrix(sInnerFrameWidth, sInnerFrameBtmLayoutHeight);
            resetImgDotMatrixValue();
            initImgDotMatrix();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("DotMatrix", LOG_PREFIX + getClass().getSimpleName() + " mImgDotMatrix overflow or other error!!");
        }
    }

    @Override
    protected void setPaintColor(int value) {
        switch (value) {
            case FIRST_ARROW:
            case SECOND_ARROW:
            case THIRD_ARROW:
            case FOURTH_ARROW:
            case FIFTH_ARROW:
                int[] colorArray;
                if (mCurrMode == Mode.DISMISSHINT) {
                    colorArray = mbDismissHintChangeColor ? mDismissChangeColorAry : mDismissColorAry;
                } else {
                    colorArray = mUpArrowColorAry;
                }
                sPaint.setColor(colorArray[getArrowLevel(value)]);
                break;
            default:
                sPaint.setColor(value);
                break;
        }
    }

    /**
     * Up and dismiss hints use the three arrow tables of DotImage, so 9002 lights first.
     */
    private int getArrowLevel(int code) {
        if (mCurrMode == Mode.LEFTRIGHTHINT) {
            return LEFTRIGHT_ARROW_ANIM_ARRAY[code - FIRST_ARROW][mAnimIdx];
        }
        switch (code) {
            case FIRST_ARROW:
                return FIRST_ARROW_ANIM_ARRAY[mAnimIdx];
            case SECOND_ARROW:
                return SECOND_ARROW_ANIM_ARRAY[mAnimIdx];
            default:
                return THIRD_ARROW_ANIM_ARRAY[mAnimIdx];
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // One step per handler message, so other invalidations do not speed the hint up.
        if (getVisibility() == View.VISIBLE && !mbAniFinish && mbStartAnimation) {
            mAnimIdx++;
            if (mAnimIdx == FIRST_ARROW_ANIM_ARRAY.length) {
                mAnimIdx = 0;
                mCount++;
                if (mCount == HINT_CYCLES) {
                    mCount = 0;
                    if (!mbOnlyDismiss && mCurrMode == Mode.SWIPEUPHINT) {
                        // Without the only-dismiss flag, the swipe-up hint is followed by the
                        // dismiss hint on the restored image.
                        resetImgDotMatrixValue();
                        initImgDotMatrix();
                        drawDismissHintArrow(7, 13, THIRD_ARROW);
                        drawDismissHintArrow(9, 13, SECOND_ARROW);
                        drawDismissHintArrow(11, 13, FIRST_ARROW);
                    } else {
                        finishHintAnimation();
                        return;
                    }
                }
            }
            mbStartAnimation = false;
            mUIHandler.removeMessages(WHAT_UI_PLAY_ANIMATION);
            mUIHandler.sendEmptyMessageDelayed(WHAT_UI_PLAY_ANIMATION, UI_ANIMATION_INTERVAL_MILLIS);
        }
    }

    /**
     * The image is restored before the callback, so a callback may draw and start the next hint.
     */
    private void finishHintAnimation() {
        mbOnlyDismiss = false;
        mbAniFinish = true;
        onHintAnimationFinish();
        resetImgDotMatrixValue();
        initImgDotMatrix();
        invalidate();
        if (mAnimationFinishCallBack != null) {
            mAnimationFinishCallBack.onAnimationFinish(mCurrMode);
        }
    }

    /** Lets a subclass restore what it left out of its image while the hint played. */
    protected void onHintAnimationFinish() {
    }

    public void setAnimationFinishCallBack(AnimationFinishCallBack callBack) {
        mAnimationFinishCallBack = callBack;
    }

    public boolean isAnimationFinish() {
        return mbAniFinish;
    }

    /**
     * Plays the arrows drawn before this call. The mode is the one of the last arrow drawn.
     */
    public void showHintAnimation() {
        Log.d("DotMatrix", LOG_PREFIX + "showHintAnimation, mode: " + mCurrMode);
        mAnimIdx = 0;
        mCount = 0;
        mbAniFinish = false;
        mUIHandler.removeMessages(WHAT_UI_PLAY_ANIMATION);
        mUIHandler.sendEmptyMessage(WHAT_UI_PLAY_ANIMATION);
    }

    /**
     * The next hint plays only the arrows drawn for it, with no dismiss hint after a swipe-up
     * hint. The flag is cleared when that hint ends.
     */
    public void setOnlyDismissflag() {
        mbOnlyDismiss = true;
    }

    /**
     * True paints dismiss arrows in the changed dismiss colour (stop) instead of the dismiss hint
     * colour (pause, dismiss).
     */
    public void setDissmissHintChangeColor(boolean bChange) {
        mbDismissHintChangeColor = bChange;
    }

    /** Up chevron: tip at (row, col), widening over the two rows below. */
    public void drawSwipeUpHintArrow(int row, int col, int code) {
        mCurrMode = Mode.SWIPEUPHINT;
        drawVerticalChevron(row, col, 1, code);
    }

    /** Down chevron: tip at (row, col), widening over the two rows above. */
    public void drawDismissHintArrow(int row, int col, int code) {
        mCurrMode = Mode.DISMISSHINT;
        drawVerticalChevron(row, col, -1, code);
    }

    /** Left chevron: tip at (row, col), widening over the two columns to the right. */
    public void drawSwipeLeftHintArrow(int row, int col, int code) {
        mCurrMode = Mode.LEFTRIGHTHINT;
        drawHorizontalChevron(row, col, 1, code);
    }

    /** Right chevron: tip at (row, col), widening over the two columns to the left. */
    public void drawSwipeRightHintArrow(int row, int col, int code) {
        mCurrMode = Mode.LEFTRIGHTHINT;
        drawHorizontalChevron(row, col, -1, code);
    }

    private void drawVerticalChevron(int row, int col, int rowStep, int value) {
        if (mImgDotMatrix == null) {
            return;
        }
        for (int i = 0; i < 3; i++) {
            mImgDotMatrix[row + i * rowStep][col - i] = value;
            mImgDotMatrix[row + i * rowStep][col + i] = value;
        }
    }

    private void drawHorizontalChevron(int row, int col, int colStep, int value) {
        if (mImgDotMatrix == null) {
            return;
        }
        for (int i = 0; i < 3; i++) {
            mImgDotMatrix[row - i][col + i * colStep] = value;
            mImgDotMatrix[row + i][col + i * colStep] = value;
        }
    }

    /** "<" in columns 1-3: more notifications to the left. */
    public void showLeftShiftArrow(boolean bShow) {
        mbShowLeftShiftArrow = bShow;
        drawHorizontalChevron(ICON_CENTER_ROW, 1, 1, bShow ? sIconColor : sBackgroundColor);
        invalidate();
    }

    /** ">" in columns 23-25: more notifications to the right. */
    public void showRightShiftArrow(boolean bShow) {
        mbShowRightShiftArrow = bShow;
        drawHorizontalChevron(ICON_CENTER_ROW, mColSize - 2, -1, bShow ? sIconColor : sBackgroundColor);
        invalidate();
    }

    public void showShiftArrow(boolean bShow) {
        showLeftShiftArrow(bShow);
        showRightShiftArrow(bShow);
    }

    public boolean isLeftShiftArrowShow() {
        return mbShowLeftShiftArrow;
    }

    public boolean isRightShiftArrowShow() {
        return mbShowRightShiftArrow;
    }

    /** Redraws the shift marks that are on, for subclasses rebuilding their matrix. */
    protected void drawShiftArrows() {
        if (mbShowLeftShiftArrow) {
            showLeftShiftArrow(true);
        }
        if (mbShowRightShiftArrow) {
            showRightShiftArrow(true);
        }
    }

    /**
     * Sets the dots marked '#' in the pattern, with its top-left corner at the given point. Other
     * dots keep their colour.
     */
    protected void drawIcon(String[] icon, int rowStart, int colStart, int color) {
        if (mImgDotMatrix == null) {
            return;
        }
        for (int row = 0; row < icon.length; row++) {
            for (int col = 0; col < icon[row].length(); col++) {
                if (icon[row].charAt(col) == '#') {
                    mImgDotMatrix[rowStart + row][colStart + col] = color;
                }
            }
        }
    }

    /** Centres the pattern on ICON_CENTER_ROW and the middle column. */
    protected void drawCenteredIcon(String[] icon, int color) {
        drawIcon(icon, ICON_CENTER_ROW - icon.length / 2, (mColSize - icon[0].length()) / 2, color);
    }

    private class MyUIHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_UI_PLAY_ANIMATION:
                    mbStartAnimation = true;
                    invalidate();
                    break;
                default:
                    break;
            }
        }
    }

    private Handler mUIHandler = new MyUIHandler();
}
