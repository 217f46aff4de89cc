/*
 * Draws the email notification into the bottom dot matrix: the envelope below goes to the base
 * class's centring helper in the icon colour, and then the shift marks are drawn after it.
 */
package com.htc.dotmatrix.ui;

import android.content.Context;
import android.util.Log;

/**
 * Email notification: an envelope, with the shift marks.
 */
public class EmailImage extends AppControlImageBase {
    private static final String LOG_PREFIX = "[EmailImage] ";

    /**
     * Eleven columns by eight rows. The inner diagonals meet at row 5 to form the flap.
     */
    private static final String[] ICON = {
        "###########",
        "##.......##",
        "#.#.....#.#",
        "#..#...#..#",
        "#...#.#...#",
        "#....#....#",
        "#.........#",
        "###########"};

    public EmailImage(Context context) {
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
        drawShiftArrows();
    }
}
