/*
 * Draws the microphone below into the bottom dot matrix through the base class's centring helper
 * in the icon colour. Unlike the notification images here, it adds no shift marks.
 */
package com.htc.dotmatrix.ui;

import android.content.Context;
import android.util.Log;

/**
 * Voice assistant listening: a microphone. A swipe down dismisses it.
 */
public class SpeaknowImage extends AppControlImageBase {
    private static final String LOG_PREFIX = "[SpeaknowImage] ";

    /**
     * Seven columns by eleven rows: the capsule on rows 0-4, its holder on rows 5-7 and the stand
     * on rows 8-10.
     */
    private static final String[] ICON = {
        "..###..",
        ".#####.",
        ".#####.",
        ".#####.",
        ".#####.",
        "#.###.#",
        "#.....#",
        ".#####.",
        "...#...",
        "...#...",
        ".#####."};

    public SpeaknowImage(Context context) {
        super(context);
        initBtmDotMatrix();
    }

    @Override
    protected void initImgDotMatrix() {
        if (mImgDotMatrix == null) {
            Log.w("DotMatrix", LOG_PREFIX + "initImgDotMatrix, mImgDotMatrix is null!!");
            return;
        }
        drawCenteredIcon(ICON, sIconColor);
    }
}
