package com.htc.dotmatrix.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;

import java.util.ArrayList;

/**
 * Plays a list of dot-matrix frames (int[rows][cols] of ARGB, normally 48x27). The current frame
 * is shown through mImgDotMatrix, and a handler steps to the next one. A looping list starts over
 * after its last frame, optionally after a pause; a one-shot list stays on its last frame and
 * reports the end to the callback.
 */
public class CustomizedImage extends DotImage {
    private static final String LOG_PREFIX = "[CustomizedImage] ";

    public interface AnimationFinishCallBack {
        void onAnimationFinish();
    }

    private static final int WHAT_UI_NEXT_FRAME = 1001;
    /** Frame time when no duration is given. */
    private static final int DEFAULT_FRAME_INTERVAL_MILLIS = 50;

    protected ArrayList<int[][]> mImgDotMatrixList = null;
    /** True while a list with frames is being shown. */
    protected boolean mbStartAnimation = false;
    protected int mFrameCount = 0;
    /** Time of one pass over all frames in ms; 0 uses DEFAULT_FRAME_INTERVAL_MILLIS per frame. */
    protected int mDuration = 0;

    private int mFrameIdx = 0;
    private boolean mbLoop = false;
    private boolean mbPauseAfterLoop = false;
    private int mPauseMillis = 0;
    private AnimationFinishCallBack mAnimationFinishCallBack = null;

    /**
     * The constructors draw nothing: the matrix comes only from setDotMatrixList, so a subclass
     * overriding initImgDotMatrix is fully constructed before it runs.
     */
    public CustomizedImage(Context context) {
        super(context);
    }

    public CustomizedImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomizedImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAnimationFinishCallBack(AnimationFinishCallBack callBack) {
        mAnimationFinishCallBack = callBack;
    }

    public void setDotMatrixList(ArrayList<int[][]> list, boolean bLoop) {
        setDotMatrixList(list, bLoop, 0, false, 0);
    }

    public void setDotMatrixList(ArrayList<int[][]> list, boolean bLoop, int duration) {
        setDotMatrixList(list, bLoop, duration, false, 0);
    }

    /**
     * @param list frames; null or empty shows nothing
     * @param bLoop start over after the last frame, else stop there and call back
     * @param duration ms for one pass over all frames; 0 uses the default frame time
     * @param bPauseAfterLoop hold the last frame for pauseMillis before starting over
     * @param pauseMillis the hold time
     */
    public void setDotMatrixList(ArrayList<int[][]> list, boolean bLoop, int duration,
            boolean bPauseAfterLoop, int pauseMillis) {
        Log.d("DotMatrix", LOG_PREFIX + "setDotMatrixList, frames: " + (list == null ? 0 : list.size())
                + ", loop: " + bLoop + ", duration: " + duration + ", pause: " + bPauseAfterLoop + " " + pauseMillis);
        mUIHandler.removeMessages(WHAT_UI_NEXT_FRAME);
        mImgDotMatrixList = list;
        mFrameCount = (list == null) ? 0 : list.size();
        mDuration = duration;
        mbLoop = bLoop;
        mbPauseAfterLoop = bPauseAfterLoop;
        mPauseMillis = pauseMillis;
        mFrameIdx = 0;
        mbStartAnimation = (mFrameCount > 0);
        initImgDotMatrix();
        invalidate();
        // A single looping frame is static. A single one-shot frame still ends after its time.
        if (mFrameCount > 1 || (mFrameCount == 1 && !mbLoop)) {
            scheduleNextFrame();
        }
    }

    /**
     * Shows the current frame. Subclasses extend it and read mImgDotMatrix afterwards.
     */
    @Override
    protected void initImgDotMatrix() {
        if (mImgDotMatrixList == null || mFrameIdx >= mImgDotMatrixList.size()) {
            mImgDotMatrix = null;
            return;
        }
        mImgDotMatrix = mImgDotMatrixList.get(mFrameIdx);
        mRowSize = mImgDotMatrix.length;
        mColSize = (mRowSize > 0) ? mImgDotMatrix[0].length : 0;
    }

    private void scheduleNextFrame() {
        int delay = (mDuration > 0) ? Math.max(1, mDuration / mFrameCount) : DEFAULT_FRAME_INTERVAL_MILLIS;
        if (mbLoop && mbPauseAfterLoop && mFrameIdx == mFrameCount - 1) {
            delay += mPauseMillis;
        }
        mUIHandler.sendEmptyMessageDelayed(WHAT_UI_NEXT_FRAME, delay);
    }

    private void showNextFrame() {
        // The list may have been dropped meanwhile (BackgroundImage on a black background).
        if (mImgDotMatrixList == null) {
            return;
        }
        if (mFrameIdx + 1 < mFrameCount) {
            mFrameIdx++;
        } else if (mbLoop) {
            mFrameIdx = 0;
        } else {
            mbStartAnimation = false;
            Log.d("DotMatrix", LOG_PREFIX + "animation finished");
            if (mAnimationFinishCallBack != null) {
                mAnimationFinishCallBack.onAnimationFinish();
            }
            return;
        }
        initImgDotMatrix();
        invalidate();
        scheduleNextFrame();
    }

    private class MyUIHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_UI_NEXT_FRAME:
                    showNextFrame();
                    break;
                default:
                    break;
            }
        }
    }

    private Handler mUIHandler = new MyUIHandler();
}
