/*
 * Draws the voicemail notification into the bottom dot matrix: the tape below is centred by the
 * base class helper in the icon colour, and the shift marks are drawn after it.
 */
package com.htc.dotmatrix.ui;

import android.content.Context;
import android.util.Log;

/**
 * Voicemail notification: a tape icon, with the shift marks.
 */
public class VoicemailImage extends AppControlImageBase {
    private static final String LOG_PREFIX = "[VoicemailImage] ";

    /**
     * Eleven by five: two reels joined by the bottom row.
     */
    private static final String[] ICON = {
        ".###...###.",
        "#...#.#...#",
        "#...#.#...#",
        "#...#.#...#",
        ".#########."};

    public VoicemailImage(Context context) {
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
