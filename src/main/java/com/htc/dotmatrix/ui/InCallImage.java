package com.htc.dotmatrix.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.htc.dotmatrix.R;
import com.htc.dotmatrix.utils.DotMatrixUtil;

/**
 * Dot-matrix in-call view. It shows speaker and phone icons, animated arrow hints, and the call
 * duration, all drawn into mImgDotMatrix. The matrix may be null if init failed, so every drawing
 * path checks for it.
 */
public class InCallImage extends DotImage {

	/** Log tag */
	private static final String LOG_TAG = "DotMatrix";
	private static final String LOG_PREFIX = "[InCallImage] ";

	/** ui message */
	private static final int WHAT_UI_PLAY_ANIMATION = 1001;
	/**
	 * Delay between animation frames. Each frame needs one handler message followed by one onDraw.
	 */
	private static final int UI_ANIMATION_INTERVAL_MILLIS = 5;
	
    /** Default layout */
    private static final int rowStartPt = 0;
    
    private static final int colStartPt = 0;
     
	/** In-call time digit color */
	private int mTimeColor = 0;
	
	/**
	 * Index into the *_ARROW_ANIM_ARRAY tables. It wraps at FIRST_ARROW_ANIM_ARRAY.length, so the
	 * SECOND and THIRD tables must be at least that long.
	 */
	private int mAnimIdx = 0;
	/**
	 * Full animation cycles completed in a hint mode. The hint ends after 2 cycles.
	 */
	private int mCount = 0;
	/**
	 * True when no hint animation is running. A new hint is ignored until this is true again.
	 */
	private boolean mbAniFinish = true;
	/**
	 * Allows one animation step per onDraw. onDraw clears it and the handler message sets it
	 * again.
	 */
	private boolean mbStartAnimation = true;

	/**
	 * Last call time received. It is kept so the time can be redrawn when a hint animation
	 * finishes.
	 */
	private long mHours;
    private long mMinutes;
    private long mSeconds;
    /**
     * These record which time layout was drawn last, so a switch to a wider layout can clear the
     * old digits first.
     */
    private boolean mbStartFromNoHR = false;
    private boolean mbStartFromOneHR = false;

	private int[] mUpArrowColorAry = null; 
	private int[] mDownArrowColorAry = null;
	private int[] mDismissColorAry = null;
	
	/** Constructor of InCallImage */
	public InCallImage(Context context) {
		super(context);
		init();
	}

	public InCallImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public InCallImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/** init */
	private void init(){
		 Resources res = getResources();
         if (res == null) {
        	 Log.d(LOG_TAG, LOG_PREFIX + "init, res is null!!");
         } else {
     		 mTimeColor = res.getColor(R.color.incall_time);
     		 
     		 // Calculate up arrow hint color and its opacity value
     		String[] opacityarray = res.getStringArray(R.array.appcontrol_arrow_hint_opacity);
     		int hintColor = res.getColor(R.color.appControlUpHint);
     		mUpArrowColorAry = new int[opacityarray.length];
     		for(int i=0;i<opacityarray.length;i++){
     			mUpArrowColorAry[i] = DotMatrixUtil.adjustColorAlpha(hintColor, Float.valueOf(opacityarray[i]));
     		}
     		
     		 // Calculate down arrow hint color and its opacity value
     		 hintColor = res.getColor(R.color.appControlDisMissHint);
     		 mDownArrowColorAry = new int[opacityarray.length];
     		for(int i=0;i<opacityarray.length;i++){
     			mDownArrowColorAry[i] = DotMatrixUtil.adjustColorAlpha(hintColor, Float.valueOf(opacityarray[i]));
     		}
     		
     		 // Calculate dismiss arrow animation colors
     		String[] colorArray = res.getStringArray(R.array.declinecall_arrow_anim);
     		mDismissColorAry = new int[colorArray.length];
     		for(int i=0;i<colorArray.length;i++){
     			mDismissColorAry[i] = Color.parseColor(colorArray[i]);
     		}
     		
     		 // A failure here leaves the view without a usable matrix, but construction still
     		 // finishes. Later draw calls then find mImgDotMatrix null and skip drawing.
     		 try {
     		 	createImgDotMatrix(sInnerFrameWidth, DotMatrixUtil.getDimensionPixelSize(getContext(), R.dimen.incall_image_height));
     		 	resetImgDotMatrixValue();
     		 	initImgDotMatrix();
     		 } catch (Exception e) {
     			 e.printStackTrace();
     			 Log.d(LOG_TAG, LOG_PREFIX+"mImgDotMatrix overflow or other error!!");
     		 }
         }
	}
	
	/** Modes to draw animation */
	private enum Mode {
        Mode_SpeakerOn,		//Animation State: Final state-- Speaker mode, speaker mode open
        Mode_SpeakerOff,	//Animation State: Final state-- Speaker mode, speaker mode off
        
        Mode_SpeakerOnHint,		// Animation State: Middle state, swipe up hint, ends in Speaker Off
        Mode_SpeakerOffHint,	// Animation State: Middle state, swipe down hint, ends in Speaker On
 	};
 	
	/** Current draw mode */
 	private Mode mCurrMode = Mode.Mode_SpeakerOff;
	
	
 	
 	@Override
 	protected void setPaintColor(int color){
 		 
 		// This is null when resources were unavailable in init. Marker colors cannot be resolved
 		// then, so nothing is set.
 		if(mDismissColorAry == null){
 			Log.w(LOG_TAG, LOG_PREFIX + "setPaintColor, mDismissColorAry is null!!");
 			return;
 		}
 		
 		// 9000, 9001 and 9002 mark the first, second and third animated arrow
 		switch (color) {
 			case FIRST_ARROW:
 				if(mCurrMode == Mode.Mode_SpeakerOff)
 					sPaint.setColor(mDismissColorAry[FIRST_ARROW_ANIM_ARRAY[mAnimIdx]]);	// In speaker offmode, draw dismiss arrow animation
 				else if(mCurrMode == Mode.Mode_SpeakerOnHint)	//In speaker on hint mode, draw swipe up arrow hint animation
 					sPaint.setColor(mUpArrowColorAry[FIRST_ARROW_ANIM_ARRAY[mAnimIdx]]);
 				else if(mCurrMode == Mode.Mode_SpeakerOffHint)		//In speaker off hint mode, draw swipe down arrow hint animation
 					sPaint.setColor(mDownArrowColorAry[FIRST_ARROW_ANIM_ARRAY[mAnimIdx]]);
 				break;
 			case SECOND_ARROW:
 				if(mCurrMode == Mode.Mode_SpeakerOff)
 					sPaint.setColor(mDismissColorAry[SECOND_ARROW_ANIM_ARRAY[mAnimIdx]]);	// In speaker offmode, draw dismiss arrow animation
 				else if(mCurrMode == Mode.Mode_SpeakerOnHint)	//In speaker on hint mode, draw swipe up arrow hint animation
 					sPaint.setColor(mUpArrowColorAry[SECOND_ARROW_ANIM_ARRAY[mAnimIdx]]);
 				else if(mCurrMode == Mode.Mode_SpeakerOffHint)		//In speaker off hint mode, draw swipe down arrow hint animation
 					sPaint.setColor(mDownArrowColorAry[SECOND_ARROW_ANIM_ARRAY[mAnimIdx]]);
 				break;
 			case THIRD_ARROW:
 				if(mCurrMode == Mode.Mode_SpeakerOff)
 					sPaint.setColor(mDismissColorAry[THIRD_ARROW_ANIM_ARRAY[mAnimIdx]]);	// In speaker offmode, draw dismiss arrow animation
 				else if(mCurrMode == Mode.Mode_SpeakerOnHint)	//In speaker on hint mode, draw swipe up arrow hint animation
 					sPaint.setColor(mUpArrowColorAry[THIRD_ARROW_ANIM_ARRAY[mAnimIdx]]);
 				else if(mCurrMode == Mode.Mode_SpeakerOffHint)		//In speaker off hint mode, draw swipe down arrow hint animation
 					sPaint.setColor(mDownArrowColorAry[THIRD_ARROW_ANIM_ARRAY[mAnimIdx]]);
 				break; 
 			default:
 				sPaint.setColor(color);
 		}
 	}

 	// Draw in-call animation
 	@Override
 	protected void onDraw(Canvas canvas) {
 		super.onDraw(canvas);
 		// One step per frame. The flag stops extra invalidations from advancing the animation
 		// faster than the handler interval.
 		if(getVisibility() == View.VISIBLE && mbStartAnimation ) {
 			switch(mCurrMode){
 				case Mode_SpeakerOff:
 					mAnimIdx += 1;
        			if(mAnimIdx == FIRST_ARROW_ANIM_ARRAY.length)
        				mAnimIdx = 0;
 					break;
 			
 				// The swipe-up hint plays two full cycles, then settles in speaker-off mode. The
 				// stored time is redrawn because reset cleared it.
 				case Mode_SpeakerOnHint:
        			mAnimIdx += 1;
        			if(mAnimIdx == FIRST_ARROW_ANIM_ARRAY.length){
        				mAnimIdx = 0;
        				mCount += 1;
        				if(mCount == 2){
        					mbAniFinish = true;
        					drawSpeakerOffMode();
        					updateInCallTime(mHours, mMinutes, mSeconds);
        				}
        			}
 					break;
 					
 				// The swipe-down hint plays two full cycles, then settles in speaker-on mode.
 				case Mode_SpeakerOffHint:
 					mAnimIdx += 1;

        			if(mAnimIdx == FIRST_ARROW_ANIM_ARRAY.length){
        				mAnimIdx = 0;
        				mCount += 1;
        				if(mCount == 2){
        					mbAniFinish = true;
        					drawSpeakerOnMode();
        					updateInCallTime(mHours, mMinutes, mSeconds);
        				}
        			}
 					break;
 			
 				default:
 					break;
 			}
 			
 			mbStartAnimation = false;
 			if(mUIHandler != null) {
 				// Dropping any pending frame message keeps at most one message queued, so frames
 				// do not pile up.
 				mUIHandler.removeMessages(WHAT_UI_PLAY_ANIMATION);
 				mUIHandler.sendEmptyMessageDelayed(WHAT_UI_PLAY_ANIMATION, UI_ANIMATION_INTERVAL_MILLIS);
 			}
 		}
 	}

 	@Override 
 	protected void initImgDotMatrix(){
 	    if (mImgDotMatrix == null) {
 	        Log.d(LOG_TAG, LOG_PREFIX + "initImgDotMatrix, mImgDotMatrix is null!!");
 	    } else if (!DotMatrixUtil.getRemoveArrowAnimFlagByACC()) {
 			switch (mCurrMode) {
 			case Mode_SpeakerOn :
 				drawSpeakerOnMode();
 				break;
 									
 			case Mode_SpeakerOff :
 				drawSpeakerOffMode();
 				break;

 			case Mode_SpeakerOnHint :
 				drawSpeakerOnHintMode();
 				break;

 			case Mode_SpeakerOffHint:
 				drawSpeakerOffHintMode();
 				break;

 			default :
 				break;
 			}		
 		} else
 		{
 			// Arrow animation removed: draw speaker off mode without arrows
 			drawSpeakerOffMode();
 		}
 	}	
 	
 	/**
	 * Draw in-call speaker on final mode
 	 */
 	public void drawSpeakerOnMode() {
 		mCurrMode = Mode.Mode_SpeakerOn;		
 		mbAniFinish = true;
 		resetImgDotMatrixValue();		
 		drawSpeakerImage(true, sIconColor);
 	}	
 	
 	/**
	 * Draw in-call speaker off final mode
 	 */
 	public void drawSpeakerOffMode() {
 		mCurrMode = Mode.Mode_SpeakerOff;		
 		mbAniFinish = true;
 		resetImgDotMatrixValue();		
 		// With the arrow-removal flag set, only the phone image is drawn. The dismiss arrows and
 		// speaker icon are left out.
 		if (!DotMatrixUtil.getRemoveArrowAnimFlagByACC()) {
 			drawDismissHint();
 			drawSpeakerImage(false, sIconColor);
 		}
 		drawPhoneImage();
 	}
 	
 	/**
 	 * Draw in-call speaker on hint mode
 	 */
 	public void drawSpeakerOnHintMode() {
 		// A hint already in progress is not restarted. mAnimIdx and mCount reset only when a new
 		// hint actually begins.
 		if(!mbAniFinish)
 			return;	
 		mCurrMode = Mode.Mode_SpeakerOnHint;		
		resetImgDotMatrixValue();
 		drawSwipeUpHint();
		drawSpeakerImage(true, sIconColor);
		mbAniFinish = false;
		mAnimIdx = 0;
		mCount = 0;
 	}
 	
 	/**
 	 * Draw in-call speaker off hint mode
 	 */
 	public void drawSpeakerOffHintMode() {
 		if(!mbAniFinish)
 			return;	
 		mCurrMode = Mode.Mode_SpeakerOffHint;		
		resetImgDotMatrixValue();
 		drawSwipeDownHint();
		// The speaker in this hint is drawn in red, not in sIconColor.
		drawSpeakerImage(false, Color.RED);
		mbAniFinish = false;
		mAnimIdx = 0;
		mCount = 0;
 	}
 	
 	/** 
 	 * Update in-call time, position differs for less than one hour, under ten hours and ten hours or more
 	 * @param hours in-call duration hours value 
 	 * @param minutes in-call duration minutes value 
 	 * @param seconds in-call duration seconds value 
 	*/
 	public void updateInCallTime(long hours, long minutes, long seconds) {
 		// Remember the time, but don't draw it while a hint animation is running
 		mHours = hours;
 		mMinutes = minutes;
 		mSeconds = seconds;

 		// While a hint plays, the digit area holds arrows, so only the values are stored.
 		if (mCurrMode == Mode.Mode_SpeakerOnHint || mCurrMode == Mode.Mode_SpeakerOffHint) { 
 			return;
 		}
 		
 		// in-call duration time integer 
		int hour_ones = 0;
		int hour_tens = 0;
		int minute_tens = 0;
		int minute_ones = 0;
		int second_tens = 0;
		int second_ones = 0;
 		// Each part must be in 0..99. Anything else is logged and nothing is drawn.
 		if( hours>=0 && minutes>=0 && seconds>=0 && hours<100 && minutes <100 && seconds<100) {		
			if (mImgDotMatrix == null) {
			    Log.d(LOG_TAG, LOG_PREFIX + "updateInCallTime, mImgDotMatrix is null!!");
			    return;
			}
			 
		    if(hours<10)
		    	hour_ones = Character.getNumericValue(String.valueOf(hours).charAt(0));
		    else if (hours<100) {
		    	// For example, hours = 47 gives "47", so hour_tens = 4 and hour_ones = 7.
		    	hour_tens = Character.getNumericValue(String.valueOf(hours).charAt(0));
		    	hour_ones = Character.getNumericValue(String.valueOf(hours).charAt(1));
		    }
		    
		    if(minutes <10)
		    	minute_ones = Character.getNumericValue(String.valueOf(minutes).charAt(0));
		    else if(minutes <100) {
		    	minute_tens = Character.getNumericValue(String.valueOf(minutes).charAt(0));
		    	minute_ones = Character.getNumericValue(String.valueOf(minutes).charAt(1));
		         
		    }
		    if(seconds <10)
		    	second_ones = Character.getNumericValue(String.valueOf(seconds).charAt(0));
		    else if(seconds <100) {
		    	second_tens = Character.getNumericValue(String.valueOf(seconds).charAt(0));
		    	second_ones = Character.getNumericValue(String.valueOf(seconds).charAt(1));
		    }
		    
		    // Under one hour the display is MM:SS. Digit offsets are 5, 9, 15 and 19, and the
		    // colon is at 13. Digits are spaced 4 apart.
		    if(hours == 0)
         {	
           if(!mbStartFromNoHR)
              mbStartFromNoHR = true;
           
           drawDigitalNum(minute_tens, colStartPt+13, rowStartPt+5, mTimeColor);
           drawDigitalNum(minute_ones, colStartPt+13, rowStartPt+9, mTimeColor);
           
           mImgDotMatrix[colStartPt + 15][13] = mTimeColor;
		     mImgDotMatrix[colStartPt + 17][13] = mTimeColor;
          
           drawDigitalNum(second_tens, colStartPt+13, rowStartPt+15, mTimeColor);
           drawDigitalNum(second_ones, colStartPt+13, rowStartPt+19, mTimeColor);
		 }
     else if(hours < 10){
         // Coming from the MM:SS layout, old digits sit at other offsets. initImgDotMatrix redraws
         // the current mode, which resets the matrix, before H:MM:SS is drawn.
         if(mbStartFromNoHR){
             mbStartFromNoHR = false;
              initImgDotMatrix();
         }
         
         if(!mbStartFromOneHR)
              mbStartFromOneHR = true;
         
         // The H:MM:SS layout uses digit offsets 2, 8, 12, 18 and 22, with colons at 6 and 16.
         drawDigitalNum(hour_ones, colStartPt+13, rowStartPt+2, mTimeColor);
         mImgDotMatrix[colStartPt + 15][6] = mTimeColor;
         mImgDotMatrix[colStartPt + 17][6] = mTimeColor;
         drawDigitalNum(minute_tens, colStartPt+13, rowStartPt+8, mTimeColor);
         drawDigitalNum(minute_ones, colStartPt+13, rowStartPt+12, mTimeColor);
         mImgDotMatrix[colStartPt + 15][16] = mTimeColor;
         mImgDotMatrix[colStartPt + 17][16] = mTimeColor;
         drawDigitalNum(second_tens, colStartPt+13, rowStartPt+18, mTimeColor);
         drawDigitalNum(second_ones, colStartPt+13, rowStartPt+22, mTimeColor);
        }else{
         // The switch from one to two hour digits shifts every position, so the matrix is cleared
         // first.
         if(mbStartFromOneHR){
             mbStartFromOneHR = false;
              initImgDotMatrix();
         }
         // The HH:MM:SS layout uses digit offsets 0, 4, 10, 14, 20 and 24, with colons at 8 and
         // 18.
         drawDigitalNum(hour_tens, colStartPt+13, rowStartPt, mTimeColor);
         drawDigitalNum(hour_ones, colStartPt+13, rowStartPt+4, mTimeColor);
         mImgDotMatrix[colStartPt + 15][8] = mTimeColor;
         mImgDotMatrix[colStartPt + 17][8] = mTimeColor;
         drawDigitalNum(minute_tens, colStartPt+13, rowStartPt+10, mTimeColor);
         drawDigitalNum(minute_ones, colStartPt+13, rowStartPt+14, mTimeColor);
         mImgDotMatrix[colStartPt + 15][18] = mTimeColor;
         mImgDotMatrix[colStartPt + 17][18] = mTimeColor;
         drawDigitalNum(second_tens, colStartPt+13, rowStartPt+20, mTimeColor);
         drawDigitalNum(second_ones, colStartPt+13, rowStartPt+24, mTimeColor);      
        }
		
		}else {
 			Log.d(LOG_TAG, LOG_PREFIX + "error input");
 		}
 	} 
 	
 	/**
 	 * Draw in call speaker image  
 	 * @param isON true - speaker on; false - speaker off
 	 * @param color color to show the speaker image
 	 */
 	private void drawSpeakerImage(boolean isON, int color){
	    Log.d(LOG_TAG, LOG_PREFIX + "drawSpeakerImage");
		
		if(mImgDotMatrix==null)
			return;
		
		//Draw speaker  
		for (int col = 0; col < 4; col++) {
			mImgDotMatrix[colStartPt + col + 2][10] = color;
			mImgDotMatrix[colStartPt + col + 2][11] = color;
			mImgDotMatrix[colStartPt + col + 2][13] = color;
		} 
	    
		for (int col = 0; col < 6; col++) {
			mImgDotMatrix[colStartPt + col + 1][14] = color;
		}   	
		 
		for (int col = 0; col < 8; col++) {		
	    	mImgDotMatrix[colStartPt + col][15] = color;
	    	mImgDotMatrix[colStartPt + col][16] = color;
		} 
	  
		//speaker on 
		if (isON) {
			// These extra dots, drawn only when the speaker is on, make up the sound waves.
			mImgDotMatrix[colStartPt + 2][18] = color;
			mImgDotMatrix[colStartPt + 3][19] = color;
			mImgDotMatrix[colStartPt + 4][19] = color;
			mImgDotMatrix[colStartPt + 5][18] = color;    	
			 
			mImgDotMatrix[colStartPt + 0][19] = color;
			mImgDotMatrix[colStartPt + 1][20] = color;		
	    	
			mImgDotMatrix[colStartPt + 6][20] = color;
			mImgDotMatrix[colStartPt + 7][19] = color;
	    	 
			for (int col = 0; col < 4; col++) {
				mImgDotMatrix[colStartPt + col + 2][21] = color;
			}  
			
		}
	
 	}
 
 	/**
 	 * Draw in call phone image 
 	 */
	 private void drawPhoneImage(){
		if (mImgDotMatrix != null) {
			for (int col = 0; col < 11; col++) {
				mImgDotMatrix[colStartPt + 25][col + 8] = Color.RED;
			}
			for (int col = 0; col < 13; col++) {
				mImgDotMatrix[colStartPt + 26][col + 7] = Color.RED;
			}
			for (int row = 27; row <= 28; row++) {
				for (int col = 0; col < 4; col++) {
					mImgDotMatrix[colStartPt + row][col + 6] = Color.RED;
					mImgDotMatrix[colStartPt + row][col + 17] = Color.RED;
				}
			}
		}
	 }
	
	/**
	 *Draw three swipe up hint arrows 
	*/
	private void drawSwipeUpHint(){
		// The three nested chevrons are 2 apart, so they share rows but no dots. The marker values
		// let each chevron animate separately.
		drawSwipeUpHintArrow(rowStartPt+9, colStartPt+13, FIRST_ARROW);
		drawSwipeUpHintArrow(rowStartPt+11, colStartPt+13, SECOND_ARROW);
		drawSwipeUpHintArrow(rowStartPt+13, colStartPt+13, THIRD_ARROW);
	}
	
	/**
	 *Draw three swipe down hint arrows 
	*/
	private void drawSwipeDownHint(){
		drawSwipeDownArrow(rowStartPt+15, colStartPt+13, FIRST_ARROW);  
		drawSwipeDownArrow(rowStartPt+13, colStartPt+13, SECOND_ARROW); 
		drawSwipeDownArrow(rowStartPt+11, colStartPt+13, THIRD_ARROW); 
	}
	
	/**
	 *Draw two dismiss hint arrows 
	*/
	private void drawDismissHint(){
		// Only markers 9002 and 9001 are used here, so the dismiss arrows follow the third and
		// second animation tables.
		drawDismissArrow(rowStartPt + 22, colStartPt + 13, THIRD_ARROW);
		drawDismissArrow(rowStartPt + 24, colStartPt + 13, SECOND_ARROW);
	}
		
	/**
	 * Draw a swipe upward arrow
	 * @param rowStart arrow start point row value
	 * @param colStart arrow start point column value
	 * @param value arrow point color
	*/
	public void drawSwipeUpHintArrow(int rowStart, int colStart, int value) {		
		if (mImgDotMatrix != null) {
			mImgDotMatrix[rowStart][colStart] = value;
			
			mImgDotMatrix[rowStart+1][colStart-1] = value;
			mImgDotMatrix[rowStart+1][colStart+1] = value;
				
			mImgDotMatrix[rowStart+2][colStart-2] = value;
			mImgDotMatrix[rowStart+2][colStart+2] = value;				
		}	
	}
	
	/**
	 * Draw a swipe downward arrow
	 * @param rowStart arrow start point row value
	 * @param colStart arrow start point column value
	 * @param value arrow point color
	*/
	public void drawSwipeDownArrow(int rowStart, int colStart, int value) {		
		if (mImgDotMatrix != null) {
			mImgDotMatrix[rowStart][colStart] = value;
			
			mImgDotMatrix[rowStart-1][colStart-1] = value;
			mImgDotMatrix[rowStart-1][colStart+1] = value;
				
			mImgDotMatrix[rowStart-2][colStart-2] = value;
			mImgDotMatrix[rowStart-2][colStart+2] = value;				
		}			
	}
	
	/**
	 * Draw a dismissing downward arrow
	 * @param rowStart arrow start point row value
	 * @param colStart arrow start point column value
	 * @param value arrow point color
	*/
	private void drawDismissArrow(int rowStart, int colStart, int value){
		if (mImgDotMatrix != null) {
			mImgDotMatrix[rowStart][colStart] = value;
			
			mImgDotMatrix[rowStart-1][colStart-1] = value;
			mImgDotMatrix[rowStart-1][colStart+1] = value;
				
			mImgDotMatrix[rowStart-2][colStart-2] = value;
			mImgDotMatrix[rowStart-2][colStart+2] = value;	
			
			mImgDotMatrix[rowStart-3][colStart-3] = value;
			mImgDotMatrix[rowStart-3][colStart+3] = value;		
		}			
	}
	
 	private class MyUIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch( msg.what ) {
			case WHAT_UI_PLAY_ANIMATION:
				mbStartAnimation = true;
				invalidate();
				break;
			default:
				break;
			}
		}
	}
	
 	/**
 	 * A Handler created without a Looper is bound to the constructing thread's looper. It must
 	 * therefore be the UI thread for invalidate() to be valid.
 	 */
 	private Handler mUIHandler = new MyUIHandler();
}
