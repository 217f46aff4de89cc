package com.htc.dotmatrix.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.htc.dotmatrix.CoverService;
import com.htc.dotmatrix.R;
import com.htc.dotmatrix.utils.DotMatrixUtil;

/**
 * Incoming and outgoing call image: a handset with answer arrows above it (swipe up) and decline
 * arrows below it (swipe down). The two hints alternate every two animation passes; an outgoing
 * call shows only the decline arrows. For a dual-SIM call the left half answers SIM 1 and the
 * right half SIM 2, each marked with its number.
 */
public class IncomingCallImage extends DotImage {
    private static final String LOG_PREFIX = "[IncomingCallImage] ";

    private static final int WHAT_UI_PLAY_ANIMATION = 1001;
    private static final int UI_ANIMATION_INTERVAL_MILLIS = 20;

    /**
     * Answer arrow tips on rows 0, 2 and 4, handset on rows 9-12, SIM number on rows 14-18 and
     * decline arrow tips on rows 21, 23 and 25.
     */
    private static final int PHONE_ROW = 9;
    private static final int SIM_ROW = 14;

    private final int mEventType;
    private boolean mbAnswerHint;
    private int[] mAnswerColorArray = null;
    private int[] mDeclineColorArray = null;
    private int mAnimIdx = 0;
    private int mCounter = 0;

    public IncomingCallImage(Context context, int eventType) {
        super(context);
        mEventType = eventType;
        init();
    }

    private void init() {
        Resources res = getResources();
        String[] answerColors = res.getStringArray(R.array.answercall_arrow_anim);
        mAnswerColorArray = new int[answerColors.length];
        for (int i = 0; i < answerColors.length; i++) {
            mAnswerColorArray[i] = Color.parseColor(answerColors[i]);
        }
        String[] declineColors = res.getStringArray(R.array.declinecall_arrow_anim);
        mDeclineColorArray = new int[declineColors.length];
        for (int i = 0; i < declineColors.length; i++) {
            mDeclineColorArray[i] = Color.parseColor(declineColors[i]);
        }
        mbAnswerHint = (mEventType != CoverService.EVENT_OUTGOING_CALL);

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
        if (mImgDotMatrix == null) {
            Log.w("DotMatrix", LOG_PREFIX + "initImgDotMatrix, mImgDotMatrix is null!!");
            return;
        }
        if (mEventType == CoverService.EVENT_INCOMING_CALL_DUAL) {
            drawCall(6, 1);
            drawCall(20, 2);
        } else {
            drawCall(13, 0);
        }
    }

    /**
     * One handset centred on the column (13 wide for a single call, 9 wide per SIM), the SIM
     * number under it when slot is not 0, and the arrows of the current hint.
     */
    private void drawCall(int col, int slot) {
        int halfWidth = (slot == 0) ? 6 : 4;
        int color = (mEventType == CoverService.EVENT_OUTGOING_CALL) ? sIconColor : Color.GREEN;
        for (int i = -halfWidth; i <= halfWidth; i++) {
            if (i != -halfWidth && i != halfWidth) {
                mImgDotMatrix[PHONE_ROW][col + i] = color;
            }
            mImgDotMatrix[PHONE_ROW + 1][col + i] = color;
            if (i <= -halfWidth + 2 || i >= halfWidth - 2) {
                mImgDotMatrix[PHONE_ROW + 2][col + i] = color;
                mImgDotMatrix[PHONE_ROW + 3][col + i] = color;
            }
        }
        if (slot != 0) {
            drawDigitalNum(slot, SIM_ROW, col - 1, sTextColor);
        }

        if (DotMatrixUtil.getRemoveArrowAnimFlagByACC()) {
            return;
        }
        // 9002 lights first: upward for the answer arrows, downward for the decline arrows.
        if (mbAnswerHint) {
            drawChevron(0, col, 1, FIRST_ARROW);
            drawChevron(2, col, 1, SECOND_ARROW);
            drawChevron(4, col, 1, THIRD_ARROW);
        } else {
            drawChevron(21, col, -1, THIRD_ARROW);
            drawChevron(23, col, -1, SECOND_ARROW);
            drawChevron(25, col, -1, FIRST_ARROW);
        }
    }

    /** Tip at (row, col); the arms widen by one column per row in the rowStep direction. */
    private void drawChevron(int row, int col, int rowStep, int value) {
        for (int i = 0; i < 3; i++) {
            mImgDotMatrix[row + i * rowStep][col - i] = value;
            mImgDotMatrix[row + i * rowStep][col + i] = value;
        }
    }

    @Override
    protected void setPaintColor(int value) {
        int[] colorArray = mbAnswerHint ? mAnswerColorArray : mDeclineColorArray;
        switch (value) {
            case FIRST_ARROW:
                sPaint.setColor(colorArray[FIRST_ARROW_ANIM_ARRAY[mAnimIdx]]);
                break;
            case SECOND_ARROW:
                sPaint.setColor(colorArray[SECOND_ARROW_ANIM_ARRAY[mAnimIdx]]);
                break;
            case THIRD_ARROW:
                sPaint.setColor(colorArray[THIRD_ARROW_ANIM_ARRAY[mAnimIdx]]);
                break;
            default:
                sPaint.setColor(value);
                break;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Hidden views and removed arrows schedule no further frames.
        if (getVisibility() != View.VISIBLE || DotMatrixUtil.getRemoveArrowAnimFlagByACC()) {
            return;
        }
        mAnimIdx++;
        if (mAnimIdx == FIRST_ARROW_ANIM_ARRAY.length) {
            mAnimIdx = 0;
            mCounter++;
            if (mCounter == 2) {
                mCounter = 0;
                if (mEventType != CoverService.EVENT_OUTGOING_CALL) {
                    mbAnswerHint = !mbAnswerHint;
                    resetImgDotMatrixValue();
                    initImgDotMatrix();
                }
            }
        }
        mUIHandler.removeMessages(WHAT_UI_PLAY_ANIMATION);
        mUIHandler.sendEmptyMessageDelayed(WHAT_UI_PLAY_ANIMATION, UI_ANIMATION_INTERVAL_MILLIS);
    }

    private class MyUIHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_UI_PLAY_ANIMATION:
                    invalidate();
                    break;
                default:
                    break;
            }
        }
    }

    private Handler mUIHandler = new MyUIHandler();
}
