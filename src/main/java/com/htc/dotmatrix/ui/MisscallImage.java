/*
 * Draws the missed call notification into the bottom dot matrix: the picture below goes to the
 * centring helper in red rather than the icon colour, and then the shift marks follow.
 */
package com.htc.dotmatrix.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

/**
 * Missed call notification: a red handset under a missed-call arrow, with the shift marks.
 */
public class MisscallImage extends AppControlImageBase {
    private static final String LOG_PREFIX = "[MisscallImage] ";

    /**
     * Eleven by ten: rows 0-4 hold the arrow, row 5 is a gap and rows 6-9 are the handset.
     */
    private static final String[] ICON = {
        "##......###",
        "#.#......##",
        "...#....#.#",
        "....#..#...",
        ".....##....",
        "...........",
        "..#######..",
        ".#########.",
        "###.....###",
        "###.....###"};

    public MisscallImage(Context context) {
        super(context);
        initBtmDotMatrix();
    }

    @Override
    protected void initImgDotMatrix() {
        if (mImgDotMatrix == null) {
            Log.w("DotMatrix", LOG_PREFIX + "initImgDotMatrix, mImgDotMatrix is null!!");
            return;
        }
        drawCenteredIcon(ICON, Color.RED);
        drawShiftArrows();
    }
}
