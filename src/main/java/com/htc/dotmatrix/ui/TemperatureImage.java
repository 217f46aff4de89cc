/*
 * Draws one of three small dot-matrix pictures into the inherited pixel grid: a temperature with
 * its unit, the battery level with a percent sign and a segmented gauge, or the current weekday in
 * three letters. The constructors size the grid from the inner frame width and a dimension
 * resource, then draw the current mode. Each public setter stores its input, then calls
 * resetImgDotMatrixValue before initImgDotMatrix so the new picture is not drawn over the old one,
 * then invalidates. initImgDotMatrix picks the draw routine from mCurrMode.
 */
package com.htc.dotmatrix.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.BatteryManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import com.htc.dotmatrix.CoverService;
import com.htc.dotmatrix.R;
import com.htc.dotmatrix.utils.DotMatrixUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TemperatureImage extends DotImage {

	private static final String LOG_PREFIX = "[TemperatureImage] ";
	
	public static final int MODE_TEMPERATURE = 0;
	public static final int MODE_WEEKDAY = 1;
	public static final int MODE_BATTERY = 2;
	
	private int mCurrMode = MODE_TEMPERATURE;
	private int mTextColor = Color.WHITE;
	
	private int mCurrTemp = 0;
	private int mBatteryPercent = 100;
	private boolean mIsLowBattery = false;
	private boolean mIsCelsius = false;
	private boolean mIsDataValid = false;

	// ==========================================================
	// Constructor
	// ==========================================================
	public TemperatureImage(Context context) {
		super(context);
		init();
	}

	public TemperatureImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TemperatureImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Returns early when there are no resources, so the grid is never created. Any failure while
	 * creating or drawing the grid is logged rather than thrown out of the constructor.
	 */
	private void init() {
		Resources res = getResources();
		if (res == null) {
			Log.w("DotMatrix", LOG_PREFIX + "init, res is null!!");
			return;
		}
		try {
			createImgDotMatrix(sInnerFrameWidth,
					DotMatrixUtil.getDimensionPixelSize(getContext(), R.dimen.text_temp_height));
			initImgDotMatrix();
		} catch (Exception e) {
			e.printStackTrace();
			Log.w("DotMatrix", LOG_PREFIX + "mImgDotMatrix overflow or other error!!");
		}
	}
	
	// ==========================================================
	// Override
	// ==========================================================
	@Override
	protected void initImgDotMatrix() {
		// An unknown mode falls back to the temperature picture, although setCurrMode only stores
		// the three known modes.
		switch (mCurrMode) {
		case MODE_TEMPERATURE:
			drawTemp();
			break;

		case MODE_BATTERY:
			drawBattery();
			break;

		case MODE_WEEKDAY:
			drawWeekday();
			break;

		default:
			drawTemp();
			break;
		}
	}
	
	// ==========================================================
	// Public Methods
	// ==========================================================
	public void setCurrMode(int mode) {
		// Any other value returns before invalidate, so both the mode and the drawn picture stay
		// as they were.
		if (mode == MODE_TEMPERATURE
				|| mode == MODE_BATTERY
				|| mode == MODE_WEEKDAY) {
			mCurrMode = mode;
			resetImgDotMatrixValue();
			initImgDotMatrix();
		} else {
			return;
		}
		invalidate();
	}
	
	public int getCurrMode() {
		return mCurrMode;
	}
	
	public void updateCurrentTemp(int currTemp, boolean isCelsius, boolean isDataValid) {
		try {
			mCurrTemp = currTemp;
			mIsCelsius = isCelsius;
			mIsDataValid = isDataValid;
			resetImgDotMatrixValue();
			initImgDotMatrix();
		} catch (Exception e) {
			e.printStackTrace();
			Log.w("DotMatrix", LOG_PREFIX + "mImgDotMatrix overflow or other error!!");
		}
		invalidate();
	}
	
	/**
	 * Values outside 0..100 are ignored and trigger no redraw.
	 */
	public void updateCurrBatteryPercent(int newBatteryPercent) {
		if (newBatteryPercent > 100 || newBatteryPercent < 0) {
			return;
		} else {
			mBatteryPercent = newBatteryPercent;
			resetImgDotMatrixValue();
			initImgDotMatrix();
		}
		invalidate();
	}
	
	/**
	 * Registering a null receiver for ACTION_BATTERY_CHANGED returns the last sticky battery
	 * broadcast without subscribing. The result is level * 100 / scale, e.g. level 37 and scale 50
	 * give 74. If there is no context, no intent or a missing extra, the result is 0.
	 */
	private int getBatteryPercent() {
		int batteyPercent = 0;
		Context context = getContext();
		if (context == null) {
			return 0;
		}
		IntentFilter batteryFilter = new IntentFilter();
		batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		Intent intent = context.registerReceiver(null, batteryFilter, CoverService.PERMISSION_APP_DEFAULT, null);
		int level = -1;
		int scale = -1;
		if (intent != null) {
			level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			if (level != -1 && scale != -1) {
				batteyPercent = level * 100 / scale;
			}
		}
		return batteyPercent;
	}
	
	/**
	 * Only changes the colour of the rightmost gauge segment, and only on the next redraw, since
	 * nothing is redrawn here.
	 */
	public void setIsLowBattery(boolean isLow) {
		mIsLowBattery  = isLow;
	}
	
	// ==========================================================
	// Private Methods
	// ==========================================================
	private void drawTemp() {
		// When the data is not valid, nothing is drawn, so the grid keeps whatever the reset left.
		if (!mIsDataValid) {
			return;
		}
		int firstDigit;
		int secDigit;
		int temp = mCurrTemp;
		int tempOffsetX = 0;
		// A negative value is drawn as its magnitude after a minus, and every later column shifts
		// right by 3. For example, -12 puts the minus in columns 3 and 4, the digits at 6 and 10
		// and the unit at 14.
		if (temp < 0) {
			temp *= -1;
			tempOffsetX = 3;
			// draw "-"
			mImgDotMatrix[3][3] = mTextColor;
			mImgDotMatrix[3][4] = mTextColor;
		}

		if (temp < 10) {
			firstDigit = temp;
			drawDigitalNum(firstDigit, 1, 3 + tempOffsetX, mTextColor);
			drawTempUnit(0, 7 + tempOffsetX, mIsCelsius, mTextColor);
		} else if (temp >= 10 && temp < 100) {
			firstDigit = Character.getNumericValue(String.valueOf(temp).charAt(0));
			secDigit = Character.getNumericValue(String.valueOf(temp).charAt(1));
			drawDigitalNum(firstDigit, 1, 3 + tempOffsetX, mTextColor);
			drawDigitalNum(secDigit, 1, 7 + tempOffsetX, mTextColor);
			drawTempUnit(0, 11 + tempOffsetX, mIsCelsius, mTextColor);
		} else if (temp >= 100 && temp < 200) {
			// Values from 100 to 199 draw the leading 1 as a vertical bar of five dots in one
			// column. The two digit glyphs come from the second and third characters, e.g. 150
			// gives 5 and 0 at columns 5 and 9.
			firstDigit = Character.getNumericValue(String.valueOf(temp).charAt(1));
			secDigit = Character.getNumericValue(String.valueOf(temp).charAt(2));
			mImgDotMatrix[1][3 + tempOffsetX] = mTextColor;
			mImgDotMatrix[2][3 + tempOffsetX] = mTextColor;
			mImgDotMatrix[3][3 + tempOffsetX] = mTextColor;
			mImgDotMatrix[4][3 + tempOffsetX] = mTextColor;
			mImgDotMatrix[5][3 + tempOffsetX] = mTextColor;
			drawDigitalNum(firstDigit, 1, 5 + tempOffsetX, mTextColor);
			drawDigitalNum(secDigit, 1, 9 + tempOffsetX, mTextColor);
			drawTempUnit(0, 13 + tempOffsetX, mIsCelsius, mTextColor);
		} else {
			Log.d("DotMatrix", LOG_PREFIX + "updateCurrentTemp, temp is out of range!!");
			return;
		}
	}
	
	private void drawBattery() {
		// Reads the sticky battery broadcast each time it draws.
		int batteyPercent = getBatteryPercent();
		
		int hundreds = 0;
		// Only 100 has a hundreds digit, and tens then comes out as (100 - 100) / 10 = 0.
		if (batteyPercent == 100) {
			hundreds = 1;
		} else {
			hundreds = 0;
		}
		int tens = (batteyPercent - hundreds * 100) / 10;
		int ones = batteyPercent % 10;
		
		if (hundreds == 1) {
			drawDigitalNum(hundreds, 1, 0, mTextColor);
		}
		// A zero tens digit is drawn only for 100, so 7 shows just one digit at column 8 and 47
		// shows 4 at column 4 and 7 at column 8.
		if (batteyPercent == 100 || tens > 0) {
			drawDigitalNum(tens, 1, 4, mTextColor);
		}
		drawDigitalNum(ones, 1, 8, mTextColor);
		// The percent sign is a diagonal from [2][15] down to [5][12], plus one dot at each free
		// corner.
		for (int i = 0; i < 4; i++) {
			mImgDotMatrix[2 + i][15 - i] = mTextColor;
		}
		mImgDotMatrix[2][12] = mTextColor;
		mImgDotMatrix[5][15] = mTextColor;
		
		int batteryLevel = 0;
		// Segments are percent / 25 + 1, so 0-24 gives 1, 25-49 gives 2, 50-74 gives 3 and 75-99
		// gives 4, e.g. 60 gives 3. 100 is capped at 4 because the formula would give 5.
		if (batteyPercent == 100) {
			batteryLevel = 4;
		} else {
			batteryLevel = (batteyPercent / 25) + 1;
		}
		// draw battery box
		for (int i = 0; i < 6; i++) {
			mImgDotMatrix[2][18 + i] = mTextColor;
			mImgDotMatrix[5][18 + i] = mTextColor;
		}
		for (int i = 0; i < 2; i++) {
			mImgDotMatrix[3 + i][17] = mTextColor;
			mImgDotMatrix[3 + i][18] = mTextColor;
			mImgDotMatrix[3 + i][23] = mTextColor;
		}
		// draw power status
		if (batteryLevel >= 1) {
			int color = Color.GREEN;
			if (mIsLowBattery) {
				color = Color.RED;
			}
			mImgDotMatrix[3][22] = color;
			mImgDotMatrix[4][22] = color;
		}
		if (batteryLevel >= 2) {
			mImgDotMatrix[3][21] = Color.GREEN;
			mImgDotMatrix[4][21] = Color.GREEN;
		}
		if (batteryLevel >= 3) {
			mImgDotMatrix[3][20] = Color.GREEN;
			mImgDotMatrix[4][20] = Color.GREEN;
		}
		if (batteryLevel == 4) {
			mImgDotMatrix[3][19] = Color.GREEN;
			mImgDotMatrix[4][19] = Color.GREEN;
		}
	}
	
	private void drawWeekday() {
    	// Locale.US keeps the abbreviation English whatever the device language, so it matches the
    	// seven literals below. Any other result draws nothing.
    	SimpleDateFormat formatter = new SimpleDateFormat("EEE", Locale.US);
        Date date = new Date();
        String weekday = formatter.format(date);
        
        if (TextUtils.isEmpty(weekday)) {
        	return;
        }
        
        if (weekday.equalsIgnoreCase("Sun")) {
        	drawAlphabet("S", 1, 3, mTextColor);
        	drawAlphabet("U", 1, 7, mTextColor);
        	drawAlphabet("N", 1, 11, mTextColor);
		}else if (weekday.equalsIgnoreCase("Mon")) {
			// The letter after M or W starts 6 columns on instead of the usual 4, and the third
			// letter moves right by the same 2.
			drawAlphabet("M", 1, 3, mTextColor);
        	drawAlphabet("O", 1, 9, mTextColor);
        	drawAlphabet("N", 1, 13, mTextColor);
		}else if (weekday.equalsIgnoreCase("Tue")) {
        	drawAlphabet("T", 1, 3, mTextColor);
        	drawAlphabet("U", 1, 7, mTextColor);
        	drawAlphabet("E", 1, 11, mTextColor);
		}else if (weekday.equalsIgnoreCase("Wed")) {
			drawAlphabet("W", 1, 3, mTextColor);
        	drawAlphabet("E", 1, 9, mTextColor);
        	drawAlphabet("D", 1, 13, mTextColor);
		}else if (weekday.equalsIgnoreCase("Thu")) {
			drawAlphabet("T", 1, 3, mTextColor);
        	drawAlphabet("H", 1, 7, mTextColor);
        	drawAlphabet("U", 1, 11, mTextColor);
		}else if (weekday.equalsIgnoreCase("Fri")) {
        	drawAlphabet("F", 1, 3, mTextColor);
        	drawAlphabet("R", 1, 7, mTextColor);
        	drawAlphabet("I", 1, 11, mTextColor);
		}else if (weekday.equalsIgnoreCase("Sat")) {
        	drawAlphabet("S", 1, 3, mTextColor);
        	drawAlphabet("A", 1, 7, mTextColor);
        	drawAlphabet("T", 1, 11, mTextColor);
		}
	}
}
