package com.htc.dotmatrix.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

/**
 * Music player controls: the centre button is the swipe-up/down action (pause while playing,
 * play while paused), and the side marks are previous (swipe right) and next (swipe left).
 */
public class MusicImage extends AppControlImageBase {
    private static final String LOG_PREFIX = "[MusicImage] ";
    /** Buttons and side marks share rows 17-21. */
    private static final int BTN_ROW = 17;

    private static final String[] PLAY_BTN = {
        "#..",
        "##.",
        "###",
        "##.",
        "#.."};
    private static final String[] PAUSE_BTN = {
        "##.##",
        "##.##",
        "##.##",
        "##.##",
        "##.##"};
    private static final String[] STOP_BTN = {
        "#####",
        "#####",
        "#####",
        "#####",
        "#####"};
    private static final String[] PREVIOUS_MARK = {
        "#..#..#",
        "#.##.##",
        "#######",
        "#.##.##",
        "#..#..#"};
    private static final String[] NEXT_MARK = {
        "#..#..#",
        "##.##.#",
        "#######",
        "##.##.#",
        "#..#..#"};
    /** Battery outline in rows 0-5, columns 8-18, tip on the left. */
    private static final String[] LOW_BATTERY = {
        ".##########",
        ".#........#",
        "##........#",
        "##........#",
        ".#........#",
        ".##########"};
    private static final String[] LOW_BATTERY_LEVEL = {
        "##",
        "##",
        "##",
        "##"};

    private boolean mbPlaying = false;
    private boolean mbLowBattery = false;
    private boolean mbNoControl = false;

    public MusicImage(Context context) {
        super(context);
        initBtmDotMatrix();
    }

    @Override
    protected void initImgDotMatrix() {
        if (mImgDotMatrix == null) {
            Log.w("DotMatrix", LOG_PREFIX + "initImgDotMatrix, mImgDotMatrix is null!!");
            return;
        }
        if (mbPlaying) {
            drawPauseBtn();
        } else {
            drawPlayBtn();
        }
        if (!mbNoControl) {
            drawIcon(PREVIOUS_MARK, BTN_ROW, 1, sIconColor);
            drawIcon(NEXT_MARK, BTN_ROW, 19, sIconColor);
        }
        if (mbLowBattery) {
            drawIcon(LOW_BATTERY, 0, 8, sIconColor);
            drawIcon(LOW_BATTERY_LEVEL, 1, 16, Color.RED);
        }
    }

    /** Music is playing: pause button with the previous/next marks. */
    public void showPlayMode(boolean isLowBattery) {
        showMode(true, isLowBattery, false);
    }

    /** Music is paused: play button with the previous/next marks. */
    public void showPauseMode(boolean isLowBattery) {
        showMode(false, isLowBattery, false);
    }

    /** Arrow animations removed: only the button of the current state, no side marks. */
    public void showNoControlMode(boolean isLowBattery, boolean isPlaying) {
        showMode(isPlaying, isLowBattery, true);
    }

    private void showMode(boolean isPlaying, boolean isLowBattery, boolean isNoControl) {
        Log.d("DotMatrix", LOG_PREFIX + "showMode, playing: " + isPlaying + ", lowBattery: " + isLowBattery
                + ", noControl: " + isNoControl);
        mbPlaying = isPlaying;
        mbLowBattery = isLowBattery;
        mbNoControl = isNoControl;
        resetImgDotMatrixValue();
        initImgDotMatrix();
        invalidate();
    }

    public void drawPlayBtn() {
        drawIcon(PLAY_BTN, BTN_ROW, 12, sIconColor);
    }

    public void drawPauseBtn() {
        drawIcon(PAUSE_BTN, BTN_ROW, 11, sIconColor);
    }

    public void drawStopBtn() {
        drawIcon(STOP_BTN, BTN_ROW, 11, sIconColor);
    }
}
