/*
 * Keeps a weather condition, a temperature and a unit flag, and paints them into a dot matrix
 * sized to the bottom layout. Callers turn a provider id into a WeatherCond with
 * getWeatherCondMapping and pass it with the temperature to updateWeatherImg. That method stores
 * the three values, clears the matrix and redraws it. The redraw picks one character-map icon,
 * centres it vertically on row 19, and writes the temperature digits and unit to its right. With
 * NONE nothing is drawn, not even the temperature.
 */
package com.htc.dotmatrix.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

/**
 * Current weather on the home screen: the condition icon on the left and the temperature with
 * its unit on the right. NONE leaves the image blank.
 */
public class WeatherImage extends DotImage {
    private static final String LOG_PREFIX = "[WeatherImage] ";

    /**
     * Each value except NONE has one icon below. NONE is the default state and also the result for
     * unmapped ids.
     */
    public enum WeatherCond {
        NONE,
        SUNNY,
        CLEAR_NIGHT,
        CLOUDY,
        FOG,
        RAIN,
        THUNDER,
        SNOW;
    }

    /** The icon is centred on this row; the digits take rows 17-21. */
    private static final int ICON_CENTER_ROW = 19;
    /**
     * All icons are nine columns wide, so they fill columns 2-10 and leave two empty columns
     * before the digits at column 13.
     */
    private static final int ICON_COL = 2;
    private static final int TEMP_ROW = 17;
    private static final int TEMP_COL = 13;

    // '#' cloud (icon colour), 'y' yellow, 'c' cyan, 'w' white.
    private static final String[] SUNNY_ICON = {
        "y...y...y",
        ".y.....y.",
        "...yyy...",
        "..yyyyy..",
        "y.yyyyy.y",
        "..yyyyy..",
        "...yyy...",
        ".y.....y.",
        "y...y...y"};
    /**
     * A yellow crescent eight rows tall, so it starts on row 15.
     */
    private static final String[] CLEAR_NIGHT_ICON = {
        "..yyyy...",
        ".yyy.....",
        "yyy......",
        "yy.......",
        "yy.......",
        "yyy......",
        ".yyy.....",
        "..yyyy..."};
    private static final String[] CLOUDY_ICON = {
        "...###...",
        ".######..",
        ".#######.",
        "#########",
        "#########",
        ".#######."};
    private static final String[] FOG_ICON = {
        "#########",
        ".........",
        ".#######.",
        ".........",
        "#########",
        ".........",
        ".#######."};
    /**
     * The first six rows repeat CLOUDY_ICON, as in THUNDER_ICON and SNOW_ICON. The last rows add
     * the drops, and the nine rows land on rows 15-23.
     */
    private static final String[] RAIN_ICON = {
        "...###...",
        ".######..",
        ".#######.",
        "#########",
        "#########",
        ".#######.",
        ".........",
        ".c..c..c.",
        "c..c..c.."};
    private static final String[] THUNDER_ICON = {
        "...###...",
        ".######..",
        ".#######.",
        "#########",
        "#########",
        ".#######.",
        "....yy...",
        "...yy....",
        "....y...."};
    private static final String[] SNOW_ICON = {
        "...###...",
        ".######..",
        ".#######.",
        "#########",
        "#########",
        ".#######.",
        ".........",
        "w.w.w.w.w",
        ".w.w.w.w."};

    /**
     * Stays NONE until updateWeatherImg runs, so a new image is blank.
     */
    private WeatherCond mWeatherCond = WeatherCond.NONE;
    private int mTemperature = 0;
    private boolean mbCelsius = false;

    public WeatherImage(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Any exception while creating or drawing is logged and dropped, so the constructor never
        // throws. A matrix left null is then caught by the guard in initImgDotMatrix.
        try {
            createImgDotMatrix(sInnerFrameWidth, sInnerFrameBtmLayoutHeight);
            resetImgDotMatrixValue();
            initImgDotMatrix();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("DotMatrix", LOG_PREFIX + "mImgDotMatrix overflow or other error!!");
        }
    }

    /**
     * Maps a weather provider condition id (1-44: 1-5 sunny, 6-8 cloudy, 11 fog, 12-14 and 18
     * rain, 15-17 thunder, 19-29 snow, ice and sleet, 30 hot, 31 cold, 32 windy, 33-34 clear
     * night, 35-38 cloudy night, 39-40 rain, 41-42 thunder, 43-44 snow) to an icon. Anything
     * else is NONE.
     */
    public static WeatherCond getWeatherCondMapping(int condId) {
        // The id ranges tested are disjoint, so the order of the branches does not change the
        // result. Ids 9 and 10, and any id below 1 or above 44, reach NONE.
        if ((condId >= 1 && condId <= 5) || condId == 30) {
            return WeatherCond.SUNNY;
        } else if ((condId >= 6 && condId <= 8) || (condId >= 31 && condId <= 32) || (condId >= 35 && condId <= 38)) {
            return WeatherCond.CLOUDY;
        } else if (condId == 11) {
            return WeatherCond.FOG;
        } else if ((condId >= 12 && condId <= 14) || condId == 18 || condId == 39 || condId == 40) {
            return WeatherCond.RAIN;
        } else if ((condId >= 15 && condId <= 17) || condId == 41 || condId == 42) {
            return WeatherCond.THUNDER;
        } else if ((condId >= 19 && condId <= 29) || condId == 43 || condId == 44) {
            return WeatherCond.SNOW;
        } else if (condId == 33 || condId == 34) {
            return WeatherCond.CLEAR_NIGHT;
        }
        return WeatherCond.NONE;
    }

    public void updateWeatherImg(WeatherCond weatherCond, int temperature, boolean isCelsius) {
        Log.d("DotMatrix", LOG_PREFIX + "updateWeatherImg, cond: " + weatherCond + ", temp: " + temperature
                + ", isCelsius: " + isCelsius);
        mWeatherCond = weatherCond;
        mTemperature = temperature;
        mbCelsius = isCelsius;
        // The icon and digit writers only set the dots they light, so the matrix must be reset
        // before the redraw, or the previous icon and digits would show through. invalidate then
        // asks for a new draw.
        resetImgDotMatrixValue();
        initImgDotMatrix();
        invalidate();
    }

    @Override
    protected void initImgDotMatrix() {
        if (mImgDotMatrix == null) {
            Log.w("DotMatrix", LOG_PREFIX + "initImgDotMatrix, mImgDotMatrix is null!!");
            return;
        }
        String[] icon;
        switch (mWeatherCond) {
            case SUNNY:
                icon = SUNNY_ICON;
                break;
            case CLEAR_NIGHT:
                icon = CLEAR_NIGHT_ICON;
                break;
            case CLOUDY:
                icon = CLOUDY_ICON;
                break;
            case FOG:
                icon = FOG_ICON;
                break;
            case RAIN:
                icon = RAIN_ICON;
                break;
            case THUNDER:
                icon = THUNDER_ICON;
                break;
            case SNOW:
                icon = SNOW_ICON;
                break;
            // NONE returns here before the temperature is drawn, leaving the cleared matrix blank.
            default:
                return;
        }
        // The start row is 19 minus half the height, rounded down. SUNNY, with nine rows, starts
        // on 15 and ends on 23; CLOUDY, with six, starts on 16 and ends on 21.
        drawIcon(icon, ICON_CENTER_ROW - icon.length / 2, ICON_COL);
        drawTemperature();
    }

    /**
     * Writes each character of the map at rowStart+row, colStart+col. Characters other than the
     * four colour letters, such as '.', leave the dot as it was. There is no bounds check, so
     * every placed dot must fit inside the matrix or an ArrayIndexOutOfBoundsException is thrown.
     */
    private void drawIcon(String[] icon, int rowStart, int colStart) {
        for (int row = 0; row < icon.length; row++) {
            for (int col = 0; col < icon[row].length(); col++) {
                int color;
                switch (icon[row].charAt(col)) {
                    case '#':
                        color = sIconColor;
                        break;
                    case 'y':
                        color = Color.YELLOW;
                        break;
                    case 'c':
                        color = Color.CYAN;
                        break;
                    case 'w':
                        color = Color.WHITE;
                        break;
                    default:
                        continue;
                }
                mImgDotMatrix[rowStart + row][colStart + col] = color;
            }
        }
    }

    /**
     * A minus takes 3 columns, a leading 1 of 100-199 takes 2, each digit 4, then the unit one
     * row higher. For example -12 puts the minus at 13, the digits at 16 and 20, the unit at 24.
     */
    private void drawTemperature() {
        int temp = mTemperature;
        int col = TEMP_COL;
        if (temp < 0) {
            temp = -temp;
            // The minus is two dots on the middle digit row, row 19.
            mImgDotMatrix[TEMP_ROW + 2][col] = sTextColor;
            mImgDotMatrix[TEMP_ROW + 2][col + 1] = sTextColor;
            col += 3;
        }
        if (temp >= 100) {
            // The leading 1 is drawn as a bare column of five dots, not with drawDigitalNum. For
            // 105 it sits at column 13, the 0 at 15, the 5 at 19 and the unit at 23.
            for (int row = TEMP_ROW; row < TEMP_ROW + 5; row++) {
                mImgDotMatrix[row][col] = sTextColor;
            }
            col += 2;
            temp -= 100;
            drawDigitalNum(temp / 10, TEMP_ROW, col, sTextColor);
            col += 4;
        } else if (temp >= 10) {
            drawDigitalNum(temp / 10, TEMP_ROW, col, sTextColor);
            col += 4;
        }
        drawDigitalNum(temp % 10, TEMP_ROW, col, sTextColor);
        col += 4;
        // The unit starts one row above the digits, on row 16.
        drawTempUnit(TEMP_ROW - 1, col, mbCelsius, sTextColor);
    }
}
