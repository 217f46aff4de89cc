/*
 * Draws a volume indicator as a dot matrix: a speaker with sound arcs and a level bar in normal
 * mode, a speaker with an X in silent mode, and a vibration symbol in vibrate mode. updateVolImage
 * stores the level, maximum and stream on every call but rebuilds the matrix only when the mode
 * changes. The bar is stored as marker value 9004, and onDraw picks the colour of each marker dot
 * from the stored level and stream. Until a mode other than UNKNOWN arrives, the matrix holds only
 * its reset values.
 */
package com.htc.dotmatrix.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.htc.dotmatrix.CoverService;
import com.htc.dotmatrix.EventService;
import com.htc.dotmatrix.R;
import com.htc.dotmatrix.utils.DotMatrixUtil;
import com.htc.lib0.HDKLib0Util;

public class VolumeImage extends DotImage {
    private static final String LOG_PREFIX = "[VolumeImage] ";
    private static final int rowStartPt = 0;
    private static final int colStartPt = 0;

    private int mVolume = 0;
    private int mMaxVolume = 0;
    private int mVolumeDarkColor = 0;
    private int mVolumeLightColor = 0;
    /**
     * -1 matches no stream, so every bar dot stays dark until updateVolImage supplies a stream
     * type.
     */
    private int mCurrStreamType = -1;
    private ModeType mCurrMode = ModeType.UNKNOWN;

    /**
     * The index is the volume level, and each value is the exclusive end column of the lit bar,
     * which starts at column 3. Music level 0 lights nothing, level 1 lights column 3 alone, and
     * level 15 (end 24) fills columns 3–23. Levels above 15 would index past these 16 entries.
     */
    public static final int[] mStreamMusic_ColumnMapping = { 0, 4, 5, 6, 7, 8, 9,
        10, 11, 12, 14, 16, 18, 20, 22, 24 };
    /**
     * Same scheme for Bluetooth SCO, except that level 0 already lights column 3. The end column
     * grows by one per level up to level 10 (end 14) and by two after that.
     */
    public static final int[] mStreamBluetoothSCO_ColumnMapping = { 4, 5, 6, 7,
        8, 9, 10, 11, 12, 13, 14, 16, 18, 20, 22, 24 };

    public VolumeImage(Context context) {
        super(context);
        init();
    }

    public VolumeImage(Context context, AttributeSet attr) {
        super(context, attr);
        init();
    }

    public VolumeImage(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        init();
    }

    private void init() {
        Resources r = getResources();
        if (r != null) {
            mVolumeDarkColor = r.getColor(R.color.volumebar_background);
            mVolumeLightColor = r.getColor(R.color.volumebar_foreground_general);
        }

        // mCurrMode is still UNKNOWN here, so initImgDotMatrix only leaves the cleared matrix.
        try {
            createImgDotMatrix(sInnerFrameWidth, sInnerFrameHeight);
            resetImgDotMatrixValue();
            initImgDotMatrix();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("DotMatrix", LOG_PREFIX + "mImgDotMatrix overflow or other error!!");
        }
    }

    /**
     * Chooses between the two voice-call bar scales in onDraw; it needs the EventService SDK check
     * and either of the two device checks, and it is evaluated again while bar dots are drawn.
     */
    private boolean isM60StockUIOrGP() {
        return EventService.isSDKVersionHigherThenM60()
            && (HDKLib0Util.isGPSenseDevice(getContext()) || DotMatrixUtil.getRomType(getContext()) == DotMatrixUtil.RomType.HTCSTOCKUI);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is painted, not even the background, while the view is hidden, when the matrix
        // or shared paint is missing, or when the level lies outside 0..mMaxVolume.
        if (getVisibility() != View.VISIBLE) {
            return;
        }

        if (mImgDotMatrix == null || sPaint == null) {
            Log.d("DotMatrix", LOG_PREFIX
                + "onDraw, mImgDotMatrix or mPaint is null!!");
            return;
        }

        if (mVolume < 0 || mVolume > mMaxVolume) {
            Log.d("DotMatrix", LOG_PREFIX
                + "onDraw, volume value has error!!");
            return;
        }

        int l = 0;
        int t = 0;
        int r = sDotPixelWidth;
        int b = sDotPixelHeight;
        // Only the first 17 rows are painted as dots; this includes the bar rows 15 and 16, and
        // the area below them gets the background fill after the loop.
        int innerRowSize = 17;

        // Each dot is a sDotPixelWidth by sDotPixelHeight rectangle. l and r step right once per
        // column and return to the left edge on each new row, while t and b step down.
        for (int i = 0; i < innerRowSize; i++) {
            for (int j = 0; j < mColSize; j++) {
                switch (mImgDotMatrix[i+rowStartPt][j+colStartPt]) {
                // volume bar dot, lit up to the current volume level
                case 9004:
                    // Ring lights columns from 3 to below mVolume*3+3, so level 7 fills the bar.
                    // Voice call steps by 4 and ends at mVolume*4 when isM60StockUIOrGP() is true
                    // (level 6 fills the bar) and at mVolume*4+4 otherwise (level 5 fills it).
                    // Music and Bluetooth SCO use the tables, and any other stream leaves every
                    // bar dot dark.
                    if (mCurrMode == ModeType.NORMAL) {
                        if (mCurrStreamType == AudioManager.STREAM_RING
                            && j >= 3 && j < (mVolume * 3 + 3)) {
                            sPaint.setColor(mVolumeLightColor);
                        } else if (isM60StockUIOrGP() && mCurrStreamType == AudioManager.STREAM_VOICE_CALL && j >= 3
                            && j < ((mVolume - 1) * 4 + 4)) {
                            sPaint.setColor(mVolumeLightColor);
                        } else if (!isM60StockUIOrGP() && mCurrStreamType == AudioManager.STREAM_VOICE_CALL && j >= 3
                            && j < (mVolume * 4 + 4)) {
                            sPaint.setColor(mVolumeLightColor);
                        } else if (mCurrStreamType == AudioManager.STREAM_MUSIC && j >= 3
                            && j < mStreamMusic_ColumnMapping[mVolume]) {
                            sPaint.setColor(mVolumeLightColor);
                        } else if (mCurrStreamType == CoverService.getStreamTypeValueOfBluetoothSCO() && j >= 3
                            && j < mStreamBluetoothSCO_ColumnMapping[mVolume]) {
                            sPaint.setColor(mVolumeLightColor);
                        } else {
                            sPaint.setColor(mVolumeDarkColor);
                        }
                    }
                    break;
                // Any other value is used directly as the ARGB colour, so the -1 written by the
                // mode drawers paints opaque white.
                default:
                    sPaint.setColor(mImgDotMatrix[i+rowStartPt][j+colStartPt]);
                    break;
                }

                canvas.drawRect(l, t, r, b, sPaint);
                l += sDotPixelWidth;
                r += sDotPixelWidth;
            }

            l = 0;
            r = sDotPixelWidth;
            t += sDotPixelHeight;
            b += sDotPixelHeight;
        }

        sPaint.setColor(sBackgroundColor);
        canvas.drawRect(0, innerRowSize * sDotPixelHeight, getWidth(), getHeight(), sPaint);
    }

    /**
     * UNKNOWN leaves the matrix as reset.
     */
    @Override
    protected void initImgDotMatrix() {
        if (mImgDotMatrix == null) {
            Log.d("DotMatrix", LOG_PREFIX + "initImgDotMatrix, mImgDotMatrix is null!!");
        } else if (mCurrMode == ModeType.SILENT) {
            setSlientMode();
        } else if (mCurrMode == ModeType.VIBRATE) {
            setVibrateMode();
        } else if (mCurrMode == ModeType.NORMAL) {
            setNormalMode();
        }
    }

    public void updateVolImage(int streamType, ModeType newMode,
            int currentVolume, int maxVolume) {
        Log.d("DotMatrix", LOG_PREFIX + "updateVolImage");

        mVolume = currentVolume;
        mMaxVolume = maxVolume;
        mCurrStreamType = streamType;
        // The rebuild happens only on a mode change. For example, going from NORMAL level 3 to
        // NORMAL level 4 just invalidates, and onDraw recolours the existing bar markers.
        if (mCurrMode != newMode) {
            mCurrMode = newMode;
            try {
                if (mImgDotMatrix != null) {
                    resetImgDotMatrixValue();
                    initImgDotMatrix();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("DotMatrix", LOG_PREFIX + "mImgDotMatrix overflow or other error!!");
            }
        }

        invalidate();
    }

    /**
     * Adds an X of nine dots to the speaker, centred on row 6, column 17 and spanning rows 4–8 and
     * columns 15–19.
     */
    private void setSlientMode() {
        drawSpeaker();

        mImgDotMatrix[rowStartPt+4][colStartPt + 15] = -1;
        mImgDotMatrix[rowStartPt+4][colStartPt + 19] = -1;

        mImgDotMatrix[rowStartPt+5][colStartPt + 16] = -1;
        mImgDotMatrix[rowStartPt+5][colStartPt + 18] = -1;

        mImgDotMatrix[rowStartPt+6][colStartPt + 17] = -1;

        mImgDotMatrix[rowStartPt+7][colStartPt + 16] = -1;
        mImgDotMatrix[rowStartPt+7][colStartPt + 18] = -1;

        mImgDotMatrix[rowStartPt+8][colStartPt + 15] = -1;
        mImgDotMatrix[rowStartPt+8][colStartPt + 19] = -1;
    }

    /**
     * Draws no speaker. Solid edges fill rows 2–3 and 11–12 over columns 10–16, side columns 10
     * and 16 run down rows 4–10, and lines at columns 8 and 18 flank them. Shorter lines at
     * columns 6 and 20 cover rows 6–8.
     */
    private void setVibrateMode() {
        for (int i = 2; i <= 3; i++) {
            for (int j = 10; j <= 16; j++) {
                mImgDotMatrix[rowStartPt+i][colStartPt+j] = -1;
            }
        }

        for (int i = 4; i <= 10; i++) {
            mImgDotMatrix[rowStartPt+i][colStartPt+8] = -1;
            mImgDotMatrix[rowStartPt+i][colStartPt+10] = -1;

            mImgDotMatrix[rowStartPt+i][colStartPt+16] = -1;
            mImgDotMatrix[rowStartPt+i][colStartPt+18] = -1;

            if (i == 6 || i == 7 || i == 8) {
                mImgDotMatrix[rowStartPt+i][colStartPt+6] = -1;
                mImgDotMatrix[rowStartPt+i][colStartPt+20] = -1;
            }
        }

        for (int i = 11; i <= 12; i++) {
            for (int j = 10; j <= 16; j++) {
                mImgDotMatrix[rowStartPt+i][colStartPt+j] = -1;
            }
        }
    }

    /**
     * Adds two arcs to the speaker in columns 16–19: an inner one over rows 5–8 and an outer one
     * over rows 3–10. It then fills bar rows 15–16, columns 3–23, with the 9004 marker.
     */
    private void setNormalMode() {
        drawSpeaker();

        mImgDotMatrix[rowStartPt+3][colStartPt + 17] = -1;
        mImgDotMatrix[rowStartPt+4][colStartPt + 18] = -1;
        mImgDotMatrix[rowStartPt+5][colStartPt + 16] = -1;
        mImgDotMatrix[rowStartPt+5][colStartPt + 19] = -1;
        mImgDotMatrix[rowStartPt+6][colStartPt + 17] = -1;
        mImgDotMatrix[rowStartPt+6][colStartPt + 19] = -1;
        mImgDotMatrix[rowStartPt+7][colStartPt + 17] = -1;
        mImgDotMatrix[rowStartPt+7][colStartPt + 19] = -1;
        mImgDotMatrix[rowStartPt+8][colStartPt + 16] = -1;
        mImgDotMatrix[rowStartPt+8][colStartPt + 19] = -1;
        mImgDotMatrix[rowStartPt+9][colStartPt + 18] = -1;
        mImgDotMatrix[rowStartPt+10][colStartPt + 17] = -1;

        for (int i = 15; i <= 16; i++) {
            for (int j = 3; j <= 23; j++) {
                mImgDotMatrix[rowStartPt+i][colStartPt+j] = 9004;
            }
        }
    }

    /**
     * A cone in columns 10–13 widens from one dot on row 1 to four on row 4 and narrows from four
     * on row 9 back to one on row 12. The body on rows 5–8 starts at column 6 and skips column 7.
     */
    private void drawSpeaker() {
        mImgDotMatrix[rowStartPt+1][colStartPt+13] = -1;

        mImgDotMatrix[rowStartPt+2][colStartPt+12] = -1;
        mImgDotMatrix[rowStartPt+2][colStartPt+13] = -1;

        mImgDotMatrix[rowStartPt+3][colStartPt+11] = -1;
        mImgDotMatrix[rowStartPt+3][colStartPt+12] = -1;
        mImgDotMatrix[rowStartPt+3][colStartPt+13] = -1;

        mImgDotMatrix[rowStartPt+4][colStartPt+10] = -1;
        mImgDotMatrix[rowStartPt+4][colStartPt+11] = -1;
        mImgDotMatrix[rowStartPt+4][colStartPt+12] = -1;
        mImgDotMatrix[rowStartPt+4][colStartPt+13] = -1;

        for (int i = 5; i <= 8; i++) {
            for (int j = 6; j <= 13; j++) {
                if (j != 7) {
                    mImgDotMatrix[rowStartPt+i][colStartPt+j] = -1;
                }
            }
        }

        mImgDotMatrix[rowStartPt+9][colStartPt+10] = -1;
        mImgDotMatrix[rowStartPt+9][colStartPt+11] = -1;
        mImgDotMatrix[rowStartPt+9][colStartPt+12] = -1;
        mImgDotMatrix[rowStartPt+9][colStartPt+13] = -1;

        mImgDotMatrix[rowStartPt+10][colStartPt+11] = -1;
        mImgDotMatrix[rowStartPt+10][colStartPt+12] = -1;
        mImgDotMatrix[rowStartPt+10][colStartPt+13] = -1;

        mImgDotMatrix[rowStartPt+11][colStartPt+12] = -1;
        mImgDotMatrix[rowStartPt+11][colStartPt+13] = -1;

        mImgDotMatrix[rowStartPt+12][colStartPt+13] = -1;
    }

    /**
     * UNKNOWN is the initial value and draws nothing; only a change of value makes updateVolImage
     * rebuild the matrix.
     */
    public enum ModeType {
        UNKNOWN, SILENT, VIBRATE, NORMAL
    }
}
