/*
 * Draws the message notification into the bottom dot matrix: the bubble below is centred by the
 * base class helper in the icon colour, and then the shift marks are drawn after it.
 */
package com.htc.dotmatrix.ui;

import android.content.Context;
import android.util.Log;

/**
 * Message notification: a speech bubble, with the shift marks.
 */
public class MessageImage extends AppControlImageBase {
    private static final String LOG_PREFIX = "[MessageImage] ";

    /**
     * Eleven columns by nine rows. The outline closes on row 6, and rows 7-8 hold the tail at
     * columns 2-3.
     */
    private static final String[] ICON = {
        "###########",
        "#.........#",
        "#.#######.#",
        "#.........#",
        "#.#####...#",
        "#.........#",
        "###########",
        "..##.......",
        "..#........"};

    public MessageImage(Context context) {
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
