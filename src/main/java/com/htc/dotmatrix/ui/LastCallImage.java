/*
 * Drives a dot-matrix view that lists up to three call-log entries, each as a scrolling text line
 * beside icons painted into the inherited mImgDotMatrix grid. updateLastContent is the entry
 * point. It clears state, decides number-type prefixes for duplicate names and margins for CJK
 * text, and fills the three text views in reverse list order, so list index 0 goes to the third
 * line. It then repaints the grid and posts a draw message to the UI handler. onDraw and
 * MyUIHandler form a loop: on dual-SIM devices the grid alternates every second between call-type
 * icons and SIM-slot icons, while showHintAnimation, after initSwipeUpHint, cycles arrow shades
 * for four passes before restoring the normal view. makeCall turns a line position back into a
 * list index, checks the network or SIM, and dials by a route chosen from ROM type and platform
 * version.
 */
package com.htc.dotmatrix.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.UserManager;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.htc.dotmatrix.CallInfo;
import com.htc.dotmatrix.CoverService;
import com.htc.dotmatrix.EventInfo;
import com.htc.dotmatrix.EventService;
import com.htc.dotmatrix.R;
import com.htc.dotmatrix.utils.DotMatrixUtil;
import com.htc.dotmatrix.utils.IccCardConstantsUtil;
import com.htc.lib1.upm.HtcUPManager;
import com.htc.lib3.phonecontacts.telephony.HtcTelephonyManager;
import com.htc.server.telecom.service.HtcTelecomServiceProxy;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

/**
 * Keeps parallel per-line state (text view, call type, slot, CJK flag, prefix flag) named First,
 * Second and Third. Type and slot fields are named after the on-screen line, not the list index. A
 * value of -1 in a type or slot field means the line has no entry and gets no icon.
 */
public class LastCallImage extends DotImage {
	private static final String             LOG_PREFIX                    = "[LastCallImage] ";
	/**
	 * With zero delay each animation frame is still queued through the handler, so onDraw returns
	 * before the next frame starts, but there is no pause between frames.
	 */
	private static final int                UI_ANIMATION_INTERVAL_MILLIS  = 0;
	/**
	 * Message codes for MyUIHandler: one asks for a redraw frame, the other brings up the in-call
	 * screen after makeCall has dialled.
	 */
	private static final int                WHAT_UI_PLAY_ANIMATION        = 1001;
	private static final int                WHAT_UI_INVOKE_CALLSCREEN     = 1002;
	/**
	 * Inside drawCallTypeIcon and the other draw methods, parameters with these same names hide
	 * these fields, so those methods read their arguments instead.
	 */
	private static final int                rowStartPt  = 5;
	private static final int                colStartPt  = 0;
	/**
	 * mCurrMode holds one of these. initImgDotMatrix paints icons only for NORMAL_CALLTYPE and
	 * NORMAL_SLOT, and onDraw alternates between those two. initSwipeUpHint sets SWIPEUPHINT,
	 * which makes setPaintColor treat arrow markers as animated shades.
	 */
	public enum                             Mode 
	{
		NORMAL_CALLTYPE,
		NORMAL_SLOT,
		SWIPEUPHINT,
		DISMISSHINT,
		LEFTRIGHTHINT,
		FINISHDISMISS
	}
	/**
	 * FIRST, SECONDE and THIRD name the three lines, whose icons start at increasing matrix rows
	 * (5, 20 and 35 on a non-2K device). NONE means no hint is on screen.
	 */
	public enum 							CallTypePosition
	{
		FIRST,
		SECONDE,
		THIRD,
		NONE
	}
	
	/**
	 * Shown only when there is nothing to list, in place of the three lines.
	 */
	private MarqueeText 			mEmptyText = null;//for empty text view
	private MarqueeText             mFirstText = null;    
	private MarqueeText             mSecondText = null;   
	private MarqueeText             mThirdText = null;    
    /**
     * CJK flags follow the on-screen line, so checkCJK sets mbThirdTextCJK from list index 0. They
     * choose icon rows, hint rows and text margins.
     */
    private boolean                 mbFisrtTextCJK = false;
    private boolean                 mbSecondTextCJK = false;
    private boolean                 mbThirdTextCJK = false; 
    /**
     * Prefix flags follow the list index instead: mbFisrtTextAddPrefix belongs to index 0, which
     * is shown on the third line.
     */
    private boolean                 mbFisrtTextAddPrefix = false;
    private boolean                 mbSecondTextAddPrefix = false;
    private boolean                 mbThirdTextAddPrefix = false;
    protected int                   mHintArrowImageColor   = 0x0;
    protected int					mSipCallColor			= 0x0;
    /**
     * One colour per entry of the opacity array, built in init. The per-arrow animation arrays
     * hold indexes into this array.
     */
    protected int[]                 mHintArrowImageColorArray  = null;
    protected float[]               mHintArrowAlphaArray  = null;
    /**
     * Kept from the last updateLastContent call so that makeCall and the hint methods can reach
     * entries by position.
     */
    private List<CallInfo>          mCallList        = null;
    private int                     mFirstCalltype  = -1;
    private int                     mSecondCalltype =-1;
    private int                     mThirdCalltype  =-1;
    private int                     mFirstSlottype  = -1;
    private int                     mSecondSlottype =-1;
    private int                     mThirdSlottype  =-1;
	/**
	 * Frame index into the arrow animation arrays, advanced once per onDraw pass.
	 */
	private int                     mAnimIdx          = 0;
	/**
	 * Number of completed passes through the arrow animation in the current hint.
	 */
	private int                     mCount              = 0;
	/**
	 * These are defaults only; init replaces both with the values from IccCardConstantsUtil, which
	 * are used to match slots on newer platforms.
	 */
	private int                     mSub1               = 0;
	private int                     mSub2               = 1;
	private boolean                 mbSupportDualSim    = false;
	private boolean                 mbIsMTKPlatform     = false;
	/**
	 * Gates onDraw's state logic. Every WHAT_UI_PLAY_ANIMATION message sets it, and it is cleared
	 * when no further frame is queued, so other redraws do not advance the state.
	 */
	private boolean                 mbStartAnimation    = true;
	private boolean					mbIs2KDevice		= false;
	/**
	 * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
	 * creates the view, and its messages run on that thread.
	 */
	private Handler                 mUIHandler          = new MyUIHandler();
	private Context                 mContext            = null;
	/**
	 * True while no hint animation is running; only then does onDraw swap between the icon modes.
	 */
	private boolean                 mbAniFinish         = true;
	/**
	 * True from showHintAnimation until the fourth pass ends; while it is set, onDraw queues
	 * frames back to back.
	 */
	private boolean                 mbNeedtoShowAni     = false;
	private Mode                    mCurrMode           = Mode.NORMAL_CALLTYPE;
	/**
	 * The line the swipe-up hint is on, read through getCurShowHintPosition. It is reset to NONE
	 * when the hint ends or the content is refreshed.
	 */
	private CallTypePosition        mCurrHintPosition   = CallTypePosition.NONE;
	
	public LastCallImage(Context context) {
		super(context);
		mContext = context;
		init();
	}
	public LastCallImage(Context context, int tapPosition)
	{
		super(context);
		mContext=context;
		init();
	}
	
	public LastCallImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();		
	}
	
	public LastCallImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();		
	}
	
	/**
	 * Order matters here: the grid must exist before resetImgDotMatrixValue and initImgDotMatrix
	 * write into it, and the colour array must be built before any hint calls setPaintColor. Any
	 * exception, such as an opacity string that Float.valueOf cannot parse, skips every later
	 * step. The text views may then stay null, which isTextNullPointer guards against elsewhere.
	 */
	private void init()
	{
		try{
		 	Resources res = getResources();
 			mSub1 = IccCardConstantsUtil.getSub1();
 			mSub2 = IccCardConstantsUtil.getSub2();
 			// Allocates the grid at the base class's inner-frame size. The icon and arrow rows
 			// used below reach row 39 on non-2K devices, so they must fit within its height.
 			createImgDotMatrix(sInnerFrameWidth, sInnerFrameHeight);
 		 	String[] opacityarray = res.getStringArray(R.array.appcontrol_arrow_hint_opacity);
 		 	mSipCallColor = res.getColor(R.color.sipcall);
 		 	mHintArrowImageColor =  res.getColor(R.color.lastcallUpHint);
 	    	// initialize the array to hold color information
 		 	mHintArrowImageColorArray= new int[opacityarray.length];
 	    	for (int idx = 0; idx < opacityarray.length; ++idx) {
 	    		// Example: an opacity entry of "0.5" stores mHintArrowImageColor adjusted by
 	    		// adjustColorAlpha with the factor 0.5.
 	    		mHintArrowImageColorArray[idx] = DotMatrixUtil.adjustColorAlpha(mHintArrowImageColor,Float.valueOf(opacityarray[idx]));
 	    	}		 	
 			// Read once here; the 2K flag selects a second set of icon and arrow rows throughout
 			// the class.
 			mbIs2KDevice = DotMatrixUtil.is2KDevice(mContext);
 			mbIsMTKPlatform = DotMatrixUtil.isMTKPlatform();
 			checkSupportDualSim(); //This API will set the flag mbSupportDualSim
 			resetImgDotMatrixValue();
 			initImgDotMatrix();
	    	initLastCallLayout();
	    	
	    }catch(Exception e){
	    	e.printStackTrace();
	    	Log.d("DotMatrix",LOG_PREFIX+"mImgDotMatrix overflow or other error!!");
	    }
	}

	/**
	 * A null list or missing text views stop the method before any state changes, because
	 * resetparams writes to all three text views. The steps run in a fixed order. Prefixes are
	 * decided first, because checkCJK tests the prefixed text. modifyTextMargin must follow
	 * checkCJK, because it reads the CJK flags. Entries past index 2 are not displayed.
	 */
	public void updateLastContent(List<CallInfo> callList)
	{
		if(mContext==null||callList ==null||isTextNullPointer()) {
			Log.d("DotMatrix",LOG_PREFIX+"updateLastContent mContext or callList is null");
			return;
		}
		Log.d("DotMatrix",LOG_PREFIX + "updateLastContent:" + callList.size());
		// Stored even when the list is empty, so makeCall and initSwipeUpHint see the empty list
		// and do nothing.
		mCallList = callList;

		//reset all the params
		resetparams();
		
		//To check if it does need to add prefix for three call logs to display
		checkAddPrefix(callList);
		
		checkCJK(callList);//check if need to modify margin for CN Device
		
		modifyTextMargin();
		try {
			// A user restriction on outgoing calls shows the empty message even for a non-empty
			// list. The type and slot fields stay at -1 from resetparams, so no icons are drawn.
			if (callList.size() == 0 || DotMatrixUtil.isUserRestriction(mContext, UserManager.DISALLOW_OUTGOING_CALLS)) {
				EventInfo newEvent = new EventInfo();
				newEvent.mEventType = CoverService.EVENT_LASTCALL_EMPTY;
				newEvent.mDisplayName = mContext.getResources().getString(R.string.call_history_empty_text);
				newEvent.mPhoneNumber = "";
				mEmptyText.setText(newEvent);
				mEmptyText.setVisibility(View.VISIBLE);
				
				mFirstText.setVisibility(View.INVISIBLE);
				mSecondText.setVisibility(View.INVISIBLE);
				mThirdText.setVisibility(View.INVISIBLE);

				
			} else if (callList != null && callList.size() > 0) {
				mEmptyText.setVisibility(View.INVISIBLE);
				// Entries fill the lines in reverse: index 0 goes to the third line and index 2 to
				// the first. A list of one leaves the first and second lines with the empty text
				// set by resetparams.
				for (int i = 0; i < callList.size(); i++) {
					switch (i) {
						case 0: {
							EventInfo newEvent = new EventInfo();
							newEvent.mEventType = CoverService.EVENT_LASTCALL;
							newEvent.mDisplayName = getDisplayText(mbFisrtTextAddPrefix, callList.get(0).getName(), callList.get(0).getNumberType());
							newEvent.mPhoneNumber = callList.get(0).getNumber();
							mThirdCalltype = callList.get(0).getCallType();
							mThirdSlottype = callList.get(0).getSlot();
							mThirdText.setText(newEvent);
							mThirdText.setVisibility(View.VISIBLE);
							break;
						}
						
						case 1: {
							EventInfo newEvent = new EventInfo();
							newEvent.mEventType = CoverService.EVENT_LASTCALL;
							newEvent.mDisplayName = getDisplayText(mbSecondTextAddPrefix, callList.get(1).getName(), callList.get(1).getNumberType());
							newEvent.mPhoneNumber = callList.get(1).getNumber();
							mSecondText.setText(newEvent);					
							mSecondText.setVisibility(View.VISIBLE);
							mSecondCalltype = callList.get(1).getCallType();
							mSecondSlottype = callList.get(1).getSlot();
							break;
						}
							
						case 2: {
							EventInfo newEvent = new EventInfo();
							newEvent.mEventType = CoverService.EVENT_LASTCALL;
							newEvent.mDisplayName = getDisplayText(mbThirdTextAddPrefix, callList.get(2).getName(), callList.get(2).getNumberType());
							newEvent.mPhoneNumber = callList.get(2).getNumber();	
							mFirstText.setText(newEvent); 
							mFirstText.setVisibility(View.VISIBLE);
							mFirstCalltype = callList.get(2).getCallType();
							mFirstSlottype = callList.get(2).getSlot();
							break;
						}
					}
				}
			}
			// Repaints the grid from scratch in NORMAL_CALLTYPE mode, which resetparams restored,
			// using the type fields just filled in.
			resetImgDotMatrixValue();
			initImgDotMatrix();
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("DotMatrix",LOG_PREFIX+"mImgDotMatrix overflow or other error!!");
		}
		
		// Queues a frame so onDraw runs with mbStartAnimation set. On dual-SIM devices this also
		// starts the one-second icon swap.
		if (mUIHandler != null) {
			mUIHandler.removeMessages(WHAT_UI_PLAY_ANIMATION);
			mUIHandler.sendEmptyMessageDelayed(
				WHAT_UI_PLAY_ANIMATION,
				UI_ANIMATION_INTERVAL_MILLIS);
		}
	}

	@Override
	protected void initImgDotMatrix() {
		Log.d("DotMatrix",LOG_PREFIX+"initImgDotMatrix CurrMode: "+mCurrMode);
		if (mImgDotMatrix == null) {
			Log.d("DotMatrix",LOG_PREFIX+"initImgDotMatrix, mImgDotMatrix is null!!");
			return;
		}
		if(mCurrMode == Mode.NORMAL_CALLTYPE)
		{
			initCallTypeIcon();
		}
		else if(mCurrMode == Mode.NORMAL_SLOT)
		{
			initSlotIcon();
		}
	}

	@Override
	protected void setPaintColor(int color) {
		if (mHintArrowImageColorArray == null) {
			Log.w("DotMatrix",LOG_PREFIX+"setPaintColor, mHintArrowImageColorArray is null!!");
			return;
		}
		switch (color) {
			case FIRST_ARROW:
				if (mCurrMode == Mode.SWIPEUPHINT) {
					sPaint.setColor(mHintArrowImageColorArray[FIRST_ARROW_ANIM_ARRAY[mAnimIdx]]);
				}
				break;
			case SECOND_ARROW:
				if (mCurrMode == Mode.SWIPEUPHINT) {
					sPaint.setColor(mHintArrowImageColorArray[SECOND_ARROW_ANIM_ARRAY[mAnimIdx]]);
				}
				break;
			case THIRD_ARROW:
				if (mCurrMode == Mode.SWIPEUPHINT) {
					sPaint.setColor(mHintArrowImageColorArray[THIRD_ARROW_ANIM_ARRAY[mAnimIdx]]);
				}
				break;
			default:
				sPaint.setColor(color);
				break;
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getVisibility() == View.VISIBLE && mbStartAnimation) {
		    if (mImgDotMatrix == null || sPaint == null) {
		        Log.d("DotMatrix",LOG_PREFIX+"onDraw, mImgDotMatrix or mPaint is null!!");
		        return;
		    }
		    // The swap is skipped while a hint animation runs (mbAniFinish false), so the arrows
		    // are not overwritten by icons.
		    if(mbSupportDualSim && mbAniFinish){
				//Since it support dual sim also show dual sim icon
				if(mCurrMode == Mode.NORMAL_CALLTYPE){
					resetImgDotMatrixValue();
					mCurrMode = Mode.NORMAL_SLOT;
					initImgDotMatrix();
				}else if(mCurrMode == Mode.NORMAL_SLOT){
					resetImgDotMatrixValue();
					mCurrMode = Mode.NORMAL_CALLTYPE;
					initImgDotMatrix();
				}	
		    }
		    // Advanced on every pass; the hint branches below compare it with the animation array
		    // length.
		    mAnimIdx ++;
            // During a hint, the next frame is queued until the index reaches the array length.
            // Example: for an array of length 4, the draws that raise the index to 1, 2 and 3
            // queue another frame. The draw that raises it to 4 goes on to the next branch.
            if (mUIHandler != null && mAnimIdx != FIRST_ARROW_ANIM_ARRAY.length && mbNeedtoShowAni) {
            	mUIHandler.removeMessages(WHAT_UI_PLAY_ANIMATION);
			    mUIHandler.sendEmptyMessageDelayed(
				    WHAT_UI_PLAY_ANIMATION,
				    UI_ANIMATION_INTERVAL_MILLIS);				
            }
            else if(mCurrMode == Mode.SWIPEUPHINT && mAnimIdx == FIRST_ARROW_ANIM_ARRAY.length){
				mCount++;
				if(mCount==1||mCount==2||mCount==3){
					mAnimIdx = 0 ;
				}else{
					mCurrMode = Mode.NORMAL_CALLTYPE;
					mCurrHintPosition=CallTypePosition.NONE;
					resetImgDotMatrixValue();
					initImgDotMatrix();						
					mbNeedtoShowAni = false;
					mbAniFinish = true;
					if(!isTextNullPointer()){
						if(mFirstText.getVisibility()!=View.VISIBLE)
							mFirstText.setVisibility(View.VISIBLE);
						if(mSecondText.getVisibility()!=View.VISIBLE)
							mSecondText.setVisibility(View.VISIBLE);
						if(mThirdText.getVisibility()!=View.VISIBLE)
							mThirdText.setVisibility(View.VISIBLE);
					}
				}
				mbStartAnimation = true;
				invalidate();
			}else {
			    mbStartAnimation = false;
				if(mbSupportDualSim && mbAniFinish){
					if (mUIHandler != null) {
						mUIHandler.removeMessages(WHAT_UI_PLAY_ANIMATION);
					    mUIHandler.sendEmptyMessageDelayed(
						    WHAT_UI_PLAY_ANIMATION,
						    1000);		
	
				    }
				}
			}
		}
	}
	
	/**
	 * @brief This function is to init Last Call Layout
	 */
	public void initLastCallLayout() {
		// Inflates into this view, so the lookups below search its new children. Each line gets
		// the same width, text size and left padding and differs only in its vertical margin,
		// which modifyTextMargin later replaces according to the CJK flags.
		inflate(getContext(), R.layout.lastcall, this);
		mFirstText = (MarqueeText) findViewById(R.id.text1);
		ViewGroup.LayoutParams params1 = mFirstText.getLayoutParams();
		if (params1 != null) {
			params1.width = DotMatrixUtil.getDimensionPixelSize(mContext,R.dimen.inner_frame_lastcall_width);
			mFirstText.setLayoutParams(params1);
		}
		mFirstText.setTextSize(TypedValue.COMPLEX_UNIT_PX,DotMatrixUtil.getDimensionPixelSize(mContext,R.dimen.text_size_threeline_english));
		DotMatrixUtil.resetViewMargin(mContext, mFirstText, 0, R.dimen.inner_frame_lastcall_text1_margintop, 0, 0);
		DotMatrixUtil.resetViewPadding(mContext, mFirstText, R.dimen.text_threeline_padding_left, 0, 0, 0);

		mSecondText = (MarqueeText) findViewById(R.id.text2);
		ViewGroup.LayoutParams params2 = mSecondText.getLayoutParams();
		if (params2 != null) {
			params2.width = DotMatrixUtil.getDimensionPixelSize(mContext,R.dimen.inner_frame_lastcall_width);
			mSecondText.setLayoutParams(params2);
		}
		DotMatrixUtil.resetViewPadding(mContext, mSecondText, R.dimen.text_threeline_padding_left, 0, 0, 0);		
		DotMatrixUtil.resetViewMargin(mContext, mSecondText, 0, R.dimen.inner_frame_lastcall_text2_margintop, 0, 0);
		mSecondText.setTextSize(TypedValue.COMPLEX_UNIT_PX,DotMatrixUtil.getDimensionPixelSize(mContext,R.dimen.text_size_threeline_english));
		
		mThirdText = (MarqueeText) findViewById(R.id.text3);
		ViewGroup.LayoutParams params3 = mThirdText.getLayoutParams();
		if (params3 != null) {
			params3.width = DotMatrixUtil.getDimensionPixelSize(mContext,R.dimen.inner_frame_lastcall_width);
			mThirdText.setLayoutParams(params3);
		}
		mThirdText.setTextSize(TypedValue.COMPLEX_UNIT_PX,DotMatrixUtil.getDimensionPixelSize(mContext,R.dimen.text_size_threeline_english));
		DotMatrixUtil.resetViewPadding(mContext, mThirdText, R.dimen.text_threeline_padding_left, 0, 0, 0);
		DotMatrixUtil.resetViewMargin(mContext, mThirdText, 0, 0, 0,R.dimen.inner_frame_lastcall_text3_marginbottom);
		
		// The empty-message view is sized to the whole inner frame rather than to one line.
		mEmptyText = (MarqueeText) findViewById(R.id.lastcall_empty_marquee);		
		DotMatrixUtil.resetViewWidthHeight(mContext, mEmptyText,R.dimen.inner_frame_width, R.dimen.inner_frame_top_layout_height);
		DotMatrixUtil.resetViewPadding(mContext, mEmptyText,R.dimen.text_threeline_padding_left, R.dimen.marquee_text_padding_top, 0, 0);
		mEmptyText.setTextSize(TypedValue.COMPLEX_UNIT_PX,DotMatrixUtil.getDimensionPixelSize(mContext,R.dimen.text_size_threeline_english));
		if(mEmptyText != null)
		{
			mEmptyText.setTypeface(CoverService.getTextFont());
		}

		
	}
	
	/**
	 * @brief This function is to draw the call type icons
	 */
	public void initCallTypeIcon()
	{
		// The -1 value left by resetparams marks a line with no entry, which gets no icon.
		if(mFirstCalltype!=-1)
		{
			handleCallTypeIcon(CallTypePosition.FIRST,mFirstCalltype);
		}
		if(mSecondCalltype!=-1)
		{
			handleCallTypeIcon(CallTypePosition.SECONDE,mSecondCalltype);
		}
		if(mThirdCalltype!=-1)
		{
			handleCallTypeIcon(CallTypePosition.THIRD,mThirdCalltype);
		}
	}
	
	/**
	 * @brief This function is to draw slot icon
	 */
	public void initSlotIcon()
	{
		// The SIP value CoverService.mSipCall is tested first, so a SIP entry gets the SIP icon
		// even if its value would also match a SIM slot.
		if(mFirstSlottype!=-1)
		{
			if(mFirstSlottype==CoverService.mSipCall){
				handleSipCallIcon(CallTypePosition.FIRST);
			}
			else{
				handleSlotTypeIcon(CallTypePosition.FIRST,mFirstSlottype);
			}
		}
		if(mSecondSlottype!=-1)
		{
			if(mSecondSlottype==CoverService.mSipCall){
				handleSipCallIcon(CallTypePosition.SECONDE);
			}
			else{
				handleSlotTypeIcon(CallTypePosition.SECONDE,mSecondSlottype);
			}			

		}
		if(mThirdSlottype!=-1)
		{
			if(mThirdSlottype==CoverService.mSipCall){
				handleSipCallIcon(CallTypePosition.THIRD);
			}
			else{
				handleSlotTypeIcon(CallTypePosition.THIRD,mThirdSlottype);
			}
		}
	}
	
	/**
	 * @brief This function is to check if the Text contails CJK
	 * @param calllist the call logs to display
	 */
	public void checkCJK(List<CallInfo> calllist){
		// Tests the text each line will show: the number when the name is empty, otherwise the
		// name with any prefix. It uses the prefix flags that checkAddPrefix has just set.
		// isCJKText is called through mFirstText, but the result is stored by on-screen line, so
		// index 0 sets mbThirdTextCJK. Entries past index 2 are tested but set no flag.
		String displayText="";
		for(int i=0;i<calllist.size();i++)
		{
			if(TextUtils.isEmpty(calllist.get(i).getName())){
				displayText = calllist.get(i).getNumber();
			}else{
				if(i==0){
					displayText = getDisplayText(mbFisrtTextAddPrefix,calllist.get(i).getName(),calllist.get(i).getNumberType());
				}else if(i==1){
					displayText = getDisplayText(mbSecondTextAddPrefix,calllist.get(i).getName(),calllist.get(i).getNumberType());
				}else if(i==2){
					displayText = getDisplayText(mbThirdTextAddPrefix,calllist.get(i).getName(),calllist.get(i).getNumberType());
				}
			}

		    if(mFirstText.isCJKText(displayText))
		    {
		    	if(i==0){
			     	mbThirdTextCJK = true;
			    }else if(i==1){
			    	mbSecondTextCJK = true;
			    }else if(i==2){
			    	mbFisrtTextCJK = true;
			    }
		    }			
		}

	}
	
	/**
	 * @brief This function is to handle draw call type icon at the painted position
	 * @param position CallTypePosition.FIRST or CallTypePosition.SECOND or CallTypePosition.THIRD
	 * @param calltype call log type
	 */
	public void handleCallTypeIcon(CallTypePosition position,int calltype)
	{
		// Chooses the start cell for a line's call-type icon. Rows depend on the line, on whether
		// the device is 2K and on the CJK flag. Columns are fixed per type so each shape stays
		// within columns 0 to 4. Incoming starts at column 3 because it extends three columns
		// left; outgoing starts at column 1 because its last dot is one column left. Missed starts
		// one row lower, so its three rows end level with the four-row shapes, for example rows 6
		// to 8 against 5 to 8. Other types draw nothing.
		if(position == CallTypePosition.FIRST)
		{
			if(mbIs2KDevice){
				if(mbFisrtTextCJK){
					switch(calltype)
					{
					case Calls.INCOMING_TYPE:
						drawCallTypeIcon(1,3,calltype);
						break;
					case Calls.OUTGOING_TYPE:
						drawCallTypeIcon(1,1,calltype);
						break;
					case Calls.MISSED_TYPE:
						drawCallTypeIcon(2,0,calltype);
						break;
					default:
						//Do nothing
					}
				}else{
					switch(calltype)
					{
					case Calls.INCOMING_TYPE:
						drawCallTypeIcon(5,3,calltype);
						break;
					case Calls.OUTGOING_TYPE:
						drawCallTypeIcon(5,1,calltype);
						break;
					case Calls.MISSED_TYPE:
						drawCallTypeIcon(6,0,calltype);
						break;
					default:
						//Do nothing
					}
				}
			}
			else{
				switch(calltype)
				{
				case Calls.INCOMING_TYPE:
					drawCallTypeIcon(5,3,calltype);
					break;
				case Calls.OUTGOING_TYPE:
					drawCallTypeIcon(5,1,calltype);
					break;
				case Calls.MISSED_TYPE:
					drawCallTypeIcon(6,0,calltype);
					break;
				default:
					//Do nothing
				}
			}
		}
		else if(position == CallTypePosition.SECONDE)
		{
			// On 2K devices the second line uses row 16 with or without CJK text; both branches
			// draw at the same cells.
			if(mbIs2KDevice){
				if(mbSecondTextCJK){
					switch(calltype)
					{
					case Calls.INCOMING_TYPE:
						drawCallTypeIcon(16,3,calltype);
						break;
					case Calls.OUTGOING_TYPE:
						drawCallTypeIcon(16,1,calltype);
						break;
					case Calls.MISSED_TYPE:
						drawCallTypeIcon(17,0,calltype);
						break;
					default:
						//Do nothing
					}
				}else{
					switch(calltype)
					{
					case Calls.INCOMING_TYPE:
						drawCallTypeIcon(16,3,calltype);
						break;
					case Calls.OUTGOING_TYPE:
						drawCallTypeIcon(16,1,calltype);
						break;
					case Calls.MISSED_TYPE:
						drawCallTypeIcon(17,0,calltype);
						break;
					default:
						//Do nothing
					}
				}
			}else{
				switch(calltype)
				{
				case Calls.INCOMING_TYPE:
					drawCallTypeIcon(20,3,calltype);
					break;
				case Calls.OUTGOING_TYPE:
					drawCallTypeIcon(20,1,calltype);
					break;
				case Calls.MISSED_TYPE:
					drawCallTypeIcon(21,0,calltype);
					break;
				default:
					//Do nothing
				}				
			}
		}
		else if(position == CallTypePosition.THIRD)
		{
			// On 2K devices CJK text moves the third line's icon one row down, from 30 to 31. On
			// the first line CJK moves it up instead, from 5 to 1.
			if(mbIs2KDevice){
				if(mbThirdTextCJK){
					switch(calltype)
					{
					case Calls.INCOMING_TYPE:
						drawCallTypeIcon(31,3,calltype);
						break;
					case Calls.OUTGOING_TYPE:
						drawCallTypeIcon(31,1,calltype);
						break;
					case Calls.MISSED_TYPE:
						drawCallTypeIcon(32,0,calltype);
						break;
					default:
						//Do nothing
					}			
				}else{
					switch(calltype)
					{
					case Calls.INCOMING_TYPE:
						drawCallTypeIcon(30,3,calltype);
						break;
					case Calls.OUTGOING_TYPE:
						drawCallTypeIcon(30,1,calltype);
						break;
					case Calls.MISSED_TYPE:
						drawCallTypeIcon(31,0,calltype);
						break;
					default:
						//Do nothing
					}			
				}
			}
			else{
				switch(calltype)
				{
				case Calls.INCOMING_TYPE:
					drawCallTypeIcon(35,3,calltype);
					break;
				case Calls.OUTGOING_TYPE:
					drawCallTypeIcon(35,1,calltype);
					break;
				case Calls.MISSED_TYPE:
					drawCallTypeIcon(36,0,calltype);
					break;
				default:
					//Do nothing
				}
			}
		}
	}
	
	/**
	 * @brief This function is to handle draw slot icon at the painted position
	 * @param position CallTypePosition.FIRST or CallTypePosition.SECOND or CallTypePosition.THIRD
	 * @param slotType call log slot
	 */
	public void handleSlotTypeIcon(CallTypePosition position,int slotType)
	{
		// Uses the same rows as handleCallTypeIcon, with slot icons five rows tall. Slot 1 is
		// drawn at column 2 and slot 2 at column 1. The slot-1 shape is one column wide and the
		// slot-2 shape spans columns 1 to 3, so column 2 centres the narrow shape in the same
		// span. Where isSDKVersionHigherThenL is true the slot is matched against mSub1 and mSub2,
		// otherwise against the fixed values 10 and 11. A slot matching neither draws nothing.
		if(position == CallTypePosition.FIRST)
		{
			if(mbIs2KDevice){
				if (EventService.isSDKVersionHigherThenL()) {
					if(mbFisrtTextCJK){
						if(slotType==mSub1){
								drawSlotTypeIcon(1,2,slotType);
						}else if(slotType==mSub2){
							drawSlotTypeIcon(1,1,slotType);
						}
					}else{
						if(slotType==mSub1){
							drawSlotTypeIcon(5,2,slotType);
						}else if(slotType==mSub2){
							drawSlotTypeIcon(5,1,slotType);
						}
					}
				}else{
					if(mbFisrtTextCJK){
						switch(slotType)
						{
						case 10:
							//slot =1 blue
							drawSlotTypeIcon(1,2,slotType);
							break;
						case 11:
							//slot=2 green
							drawSlotTypeIcon(1,1,slotType);
							break;
						default:
							//Do nothing
						}
					}else{
						switch(slotType)
						{
						case 10:
							//slot =1 blue
							drawSlotTypeIcon(5,2,slotType);
							break;
						case 11:
							//slot=2 green
							drawSlotTypeIcon(5,1,slotType);
							break;
						default:
							//Do nothing
						}
					}
			}}
			else{
				if (EventService.isSDKVersionHigherThenL()) {
							if(slotType==mSub1){
								drawSlotTypeIcon(5,2,slotType);
							}else if(slotType==mSub2){
								drawSlotTypeIcon(5,1,slotType);
							}					
				}else{
					switch(slotType)
					{
					case 10:
						//slot =1 blue
						drawSlotTypeIcon(5,2,slotType);
						break;
					case 11:
						//slot=2 green
						drawSlotTypeIcon(5,1,slotType);
						break;
					default:
						//Do nothing
				}		
			}				
			}
		}
		else if(position == CallTypePosition.SECONDE)
		{
			if(mbIs2KDevice){
				if(mbSecondTextCJK){
					if (EventService.isSDKVersionHigherThenL()) {
						if(slotType==mSub1){
							drawSlotTypeIcon(16,2,slotType);
						}else if(slotType==mSub2){
							drawSlotTypeIcon(16,1,slotType);
						}
					}else{
						switch(slotType)
						{
						case 10:
							//slot =1 blue
							drawSlotTypeIcon(16,2,slotType);
							break;
						case 11:
							//slot=2 green
							drawSlotTypeIcon(16,1,slotType);
							break;
						default:
							//Do nothing
					}
					}
				}else{
					if (EventService.isSDKVersionHigherThenL()) {
						if(slotType==mSub1){
							drawSlotTypeIcon(16,2,slotType);
						}else if(slotType==mSub2){
							drawSlotTypeIcon(16,1,slotType);	
						}
					}else{
					switch(slotType)
					{
					case 10:
						//slot =1 blue
						drawSlotTypeIcon(16,2,slotType);
						break;
					case 11:
						//slot=2 green
						drawSlotTypeIcon(16,1,slotType);
						break;
					default:
						//Do nothing
				}}
			}
			}else{
				if (EventService.isSDKVersionHigherThenL()) {
							if(slotType==mSub1){
								drawSlotTypeIcon(20,2,slotType);
							}else if(slotType==mSub2){
								drawSlotTypeIcon(20,1,slotType);
							}
				}else{
					switch(slotType)
					{
					case 10:
						//slot =1 blue
						drawSlotTypeIcon(20,2,slotType);
						break;
					case 11:
						//slot=2 green
						drawSlotTypeIcon(20,1,slotType);
						break;
					default:
						//Do nothing
				}		
			}
			}
		}
		else if(position == CallTypePosition.THIRD)
		{
			if(mbIs2KDevice){
				if(mbThirdTextCJK){
					if (EventService.isSDKVersionHigherThenL()) {
						if(slotType==mSub1){
							drawSlotTypeIcon(31,2,slotType);
						}else if(slotType==mSub2){
							drawSlotTypeIcon(31,1,slotType);
						}
					}else{
					switch(slotType)
					{
					case 10:
						//slot =1 blue
						drawSlotTypeIcon(31,2,slotType);
						break;
					case 11:
						//slot=2 green
						drawSlotTypeIcon(31,1,slotType);
						break;
					default:
						//Do nothing
					}}
				}else{
					if (EventService.isSDKVersionHigherThenL()) {
						if(slotType==mSub1){
							drawSlotTypeIcon(30,2,slotType);
						}else if(slotType==mSub2){
							drawSlotTypeIcon(30,1,slotType);
						}
					}else{
					switch(slotType)
					{
					case 10:
						//slot =1 blue
						drawSlotTypeIcon(30,2,slotType);
						break;
					case 11:
						//slot=2 green
						drawSlotTypeIcon(30,1,slotType);
						break;
					default:
						//Do nothing
				}}
			}
			}else{
				if (EventService.isSDKVersionHigherThenL()) {
					if(slotType==mSub1){
						drawSlotTypeIcon(35,2,slotType);
					}else if(slotType==mSub2){
						drawSlotTypeIcon(35,1,slotType);
					}
				}else{
					switch(slotType)
					{
					case 10:
						//slot =1 blue
						drawSlotTypeIcon(35,2,slotType);
						break;
					case 11:
						//slot=2 green
						drawSlotTypeIcon(35,1,slotType);
						break;
					default:
						//Do nothing
				}		
			}
			}
		}
	}
	
	/**
	 * @brief This function is to draw call type icon
	 */
	public void drawCallTypeIcon(int rowStartPt,int colStartPt, int calltype){
		// Writes one call-type shape into the grid relative to the start cell (r, c). Incoming
		// covers rows r to r+3 and columns c-3 to c; outgoing covers rows r to r+3 and columns c-1
		// to c+2; missed covers rows r to r+2 and columns c to c+4. Incoming and outgoing use
		// sIconColor, and missed is always red. The caller must choose a start cell that keeps
		// these ranges inside the grid, otherwise an ArrayIndexOutOfBoundsException is thrown.
		switch (calltype) 
		{
			case Calls.INCOMING_TYPE:
			{
				mImgDotMatrix[rowStartPt][colStartPt]=sIconColor;
				mImgDotMatrix[rowStartPt+1][colStartPt-1]=sIconColor;
				mImgDotMatrix[rowStartPt+1][colStartPt-3]=sIconColor;
				mImgDotMatrix[rowStartPt+2][colStartPt-2]=sIconColor;
				mImgDotMatrix[rowStartPt+2][colStartPt-3]=sIconColor;
				mImgDotMatrix[rowStartPt+3][colStartPt-1]=sIconColor;
				mImgDotMatrix[rowStartPt+3][colStartPt-2]=sIconColor;
				mImgDotMatrix[rowStartPt+3][colStartPt-3]=sIconColor;	
				break;
			}
			case Calls.OUTGOING_TYPE:
			{
				mImgDotMatrix[rowStartPt][colStartPt]=sIconColor;
				mImgDotMatrix[rowStartPt][colStartPt+1]=sIconColor;
				mImgDotMatrix[rowStartPt][colStartPt+2]=sIconColor;

				mImgDotMatrix[rowStartPt+1][colStartPt+1]=sIconColor;
				mImgDotMatrix[rowStartPt+1][colStartPt+2]=sIconColor;

				mImgDotMatrix[rowStartPt+2][colStartPt]=sIconColor;
				mImgDotMatrix[rowStartPt+2][colStartPt+2]=sIconColor;

				mImgDotMatrix[rowStartPt+3][colStartPt-1]=sIconColor;
				break;
			}		
			case Calls.MISSED_TYPE:
			{
				mImgDotMatrix[rowStartPt][colStartPt]=Color.RED;
				mImgDotMatrix[rowStartPt][colStartPt+1]=Color.RED;
				mImgDotMatrix[rowStartPt][colStartPt+2]=Color.RED;
				mImgDotMatrix[rowStartPt][colStartPt+4]=Color.RED;

				mImgDotMatrix[rowStartPt+1][colStartPt]=Color.RED;
				mImgDotMatrix[rowStartPt+1][colStartPt+1]=Color.RED;
				mImgDotMatrix[rowStartPt+1][colStartPt+3]=Color.RED;

				mImgDotMatrix[rowStartPt+2][colStartPt]=Color.RED;
				mImgDotMatrix[rowStartPt+2][colStartPt+2]=Color.RED;
				break;
			}
			default:
				break;
		}
	}
	
	/**
	 * @brief This function is to draw slot type icon
	 */
	public void drawSlotTypeIcon(int rowStartPt,int colStartPt, int slottype)
	{
		// Repeats the slot matching done by handleSlotTypeIcon, so it behaves the same when called
		// directly. A slot value that matches neither case leaves the grid unchanged.
		if (EventService.isSDKVersionHigherThenL()) {
			if(slottype==mSub1){
				drawSlot1Icon(rowStartPt,colStartPt);
			}else if(slottype==mSub2){
							drawSlot2Icon(rowStartPt,colStartPt);
			}
		}else{
			switch(slottype)
			{
				case 10:
					//blue
					drawSlot1Icon(rowStartPt,colStartPt);
					break;
				case 11:
					//green
					drawSlot2Icon(rowStartPt,colStartPt);
					break;
				default:
					//Do nothing
			}
		}
	}
	
	/**
	 * @brief This function is to handle draw icon for sip slot at the painted position.
	 * @param position CallTypePosition.FIRST or CallTypePosition.SECOND or CallTypePosition.THIRD
	 */
	public void handleSipCallIcon(CallTypePosition position)
	{
		// Uses the same rows as the slot icons, but always column 1, because the SIP shape spans
		// three columns. On 2K devices the second line is row 16 with or without CJK text.
		if(mbIs2KDevice){
			if(position == CallTypePosition.FIRST)
			{
				if(mbFisrtTextCJK){
					drawSipCallIcon(1,1);	
				}else{
					drawSipCallIcon(5,1);	
				}
				
			}
			else if(position == CallTypePosition.SECONDE)
			{
				if(mbSecondTextCJK){
					drawSipCallIcon(16,1);	
				}else{
					drawSipCallIcon(16,1);	
				}			
			}
			else if(position == CallTypePosition.THIRD)
			{
				if(mbThirdTextCJK){
					drawSipCallIcon(31,1);	
				}else{
					drawSipCallIcon(30,1);	
				}
			}	
		}
		else{
			if(position == CallTypePosition.FIRST)
			{
				drawSipCallIcon(5,1);
			}
			else if(position == CallTypePosition.SECONDE)
			{
				drawSipCallIcon(20,1);
			}
			else if(position == CallTypePosition.THIRD)
			{
				drawSipCallIcon(35,1);
			}	
		}		
	}
	
	/**
	 * @brief This function is to draw sip call icon at the painted position.
	 */
	public void drawSipCallIcon(int rowStartPt,int colStartPt)
	{
		// Five rows in mSipCallColor: full three-cell rows at r, r+2 and r+4, one cell on the left
		// at r+1 and one on the right at r+3.
		for(int i=0;i<3;i++)
			mImgDotMatrix[rowStartPt][colStartPt+i]=mSipCallColor;
		mImgDotMatrix[rowStartPt+1][colStartPt]=mSipCallColor;
		
		for(int i=0;i<3;i++)
			mImgDotMatrix[rowStartPt+2][colStartPt+i]=mSipCallColor;

		mImgDotMatrix[rowStartPt+3][colStartPt+2]=mSipCallColor;

		for(int i=0;i<3;i++)
			mImgDotMatrix[rowStartPt+4][colStartPt+i]=mSipCallColor;
	}
		
	/**
	 * @brief This function is to draw slot 1 icon-Blue
	 */
	private void drawSlot1Icon(int rowStartPt,int colStartPt)
	{
		// A single blue column five rows tall at column c.
		mImgDotMatrix[rowStartPt][colStartPt]=Color.BLUE;
		mImgDotMatrix[rowStartPt+1][colStartPt]=Color.BLUE;
		mImgDotMatrix[rowStartPt+2][colStartPt]=Color.BLUE;
		mImgDotMatrix[rowStartPt+3][colStartPt]=Color.BLUE;
		mImgDotMatrix[rowStartPt+4][colStartPt]=Color.BLUE;
	}
		
	/**
	 * @brief This function is to draw slot 2 icon-Green
	 */
	private void drawSlot2Icon(int rowStartPt,int colStartPt) 
	{
		// Full green rows at r, r+2 and r+4, the right cell at r+1 and the left cell at r+3, which
		// mirrors the SIP shape left to right.
		for(int i=0;i<3;i++)
			mImgDotMatrix[rowStartPt][colStartPt+i]=Color.GREEN;
		
		
		mImgDotMatrix[rowStartPt+1][colStartPt+2]=Color.GREEN;
		
		for(int i=0;i<3;i++)
			mImgDotMatrix[rowStartPt+2][colStartPt+i]=Color.GREEN;
		
		mImgDotMatrix[rowStartPt+3][colStartPt]=Color.GREEN;
		
		for(int i=0;i<3;i++)
			mImgDotMatrix[rowStartPt+4][colStartPt+i]=Color.GREEN;
	}
	
	/**
	 * Switches to SWIPEUPHINT and clears the grid before drawing, so no icons remain beside the
	 * arrows. Positions 1, 2 and 3 name the lines as in makeCall. The other two lines are hidden
	 * until onDraw shows them again after the fourth animation pass. Each line gets three chevrons
	 * two rows apart at column 2, written as markers that setPaintColor shades per frame. Any
	 * other position leaves the grid empty with the mode already changed.
	 */
	public void initSwipeUpHint(int position) {
		if(CoverService.LOG_DEBUG)Log.d("DotMatrix",LOG_PREFIX+"initSwipeUpHint");
		// Requires a non-empty list from updateLastContent; otherwise the mode and grid stay as
		// they are.
		if (mCallList == null || mCallList.size() == 0 || isTextNullPointer()) {
			Log.d("DotMatrix",LOG_PREFIX+"initSwipeUpHint, mCallList  or TextView is null!! or mCallList is empty");
			return;
		}
		mCurrMode = Mode.SWIPEUPHINT;
		resetImgDotMatrixValue();
		switch (position) {
			case 1: {// draw first Up arrow
				mCurrHintPosition = CallTypePosition.FIRST;
				if (mbIs2KDevice) {
					if (mbFisrtTextCJK) {
						drawSwipeHint(0, 2, FIRST_ARROW);
						drawSwipeHint(2, 2, SECOND_ARROW);
						drawSwipeHint(4, 2, THIRD_ARROW);
					} else {
						drawSwipeHint(3, 2, FIRST_ARROW);
						drawSwipeHint(5, 2, SECOND_ARROW);
						drawSwipeHint(7, 2, THIRD_ARROW);
					}
				} else {
					drawSwipeHint(3, 2, FIRST_ARROW);
					drawSwipeHint(5, 2, SECOND_ARROW);
					drawSwipeHint(7, 2, THIRD_ARROW);

				}
				mSecondText.setVisibility(View.INVISIBLE);
				mThirdText.setVisibility(View.INVISIBLE);				
				break;
			}
			case 2: {// draw second Up arrow
				mCurrHintPosition = CallTypePosition.SECONDE;
				if (mbIs2KDevice) {
					if (mbSecondTextCJK) {
						drawSwipeHint(14, 2, FIRST_ARROW);
						drawSwipeHint(16, 2, SECOND_ARROW);
						drawSwipeHint(18, 2, THIRD_ARROW);
					} else {
						drawSwipeHint(14, 2, FIRST_ARROW);
						drawSwipeHint(16, 2, SECOND_ARROW);
						drawSwipeHint(18, 2, THIRD_ARROW);
					}
				} else {
					drawSwipeHint(18, 2, FIRST_ARROW);
					drawSwipeHint(20, 2, SECOND_ARROW);
					drawSwipeHint(22, 2, THIRD_ARROW);
				}
				mFirstText.setVisibility(View.INVISIBLE);
				mThirdText.setVisibility(View.INVISIBLE);	
				break;
			}
			case 3: {// draw third Up arrow
				mCurrHintPosition = CallTypePosition.THIRD;
				if (mbIs2KDevice) {
					if (mbThirdTextCJK) {
						drawSwipeHint(29, 2, FIRST_ARROW);
						drawSwipeHint(31, 2, SECOND_ARROW);
						drawSwipeHint(33, 2, THIRD_ARROW);
					} else {
						drawSwipeHint(28, 2, FIRST_ARROW);
						drawSwipeHint(30, 2, SECOND_ARROW);
						drawSwipeHint(32, 2, THIRD_ARROW);
					}	
				} else {
					drawSwipeHint(33, 2, FIRST_ARROW);
					drawSwipeHint(35, 2, SECOND_ARROW);
					drawSwipeHint(37, 2, THIRD_ARROW);
				}	
				mFirstText.setVisibility(View.INVISIBLE);
				mSecondText.setVisibility(View.INVISIBLE);		
				break;
				}
			default:
			// do nothing
		}
	}
	
	/**
	 * @brief This function is to draw up hint at the painted position.
	 * @param rowStart first row start
	 * @param colStart first column start
	 */
	public void drawSwipeHint(int rowStart, int colStart, int value) {
		// Writes an upward chevron three rows tall: the tip at (r, c), then c-1 and c+1 on the
		// next row and c-2 and c+2 on the row after. colStart must therefore be at least 2, and
		// every call here passes 2. value is a marker, not a colour.
		mImgDotMatrix[rowStart][colStart] = value;
		mImgDotMatrix[rowStart + 1][colStart - 1] = value;
		mImgDotMatrix[rowStart + 1][colStart + 1] = value;
		mImgDotMatrix[rowStart + 2][colStart - 2] = value;
		mImgDotMatrix[rowStart + 2][colStart + 2] = value;
	}
	
	/**
	 * @brief This function is to show up hint animation.
	 */
	public void showHintAnimation()
	{
		// Restarts the hint from frame 0 and pass 0 and queues the first frame immediately. It
		// only schedules frames, so initSwipeUpHint must run first. Only in SWIPEUPHINT mode does
		// onDraw count passes and set mbAniFinish back to true.
		if(CoverService.LOG_DEBUG)Log.d("DotMatrix",LOG_PREFIX+"showHintAnimation");
		if(mCallList == null || mCallList.size() ==0)
			return;
		mAnimIdx = 0;
		mCount = 0 ;
		mbNeedtoShowAni = true;
		mbAniFinish = false;
		if (mUIHandler != null) {
	           mUIHandler.removeMessages(WHAT_UI_PLAY_ANIMATION);
	           mUIHandler.sendEmptyMessage(WHAT_UI_PLAY_ANIMATION);
		}
	}
	
	/**
	 * @brief This function is to call out dialing activity.
	 * @param position displayed line of the call log to dial
	 */
	@SuppressWarnings({ "unused" })
	public void makeCall(int position)
	{
		// Positions are on-screen lines, so they map back to list indexes in reverse: 3 to index
		// 0, 2 to index 1 and 1 to index 2. A position with no matching entry leaves number null,
		// and nothing happens.
		if(mCallList!=null&&mCallList.size()>0)
		{
			String number = null;
			String name = null;
			// Stays 0 if no entry matched, but number is then null and the value is never used.
			int callslot=0;
			switch(position){
			case 3:
				if(mCallList.size()>=1){
					number=mCallList.get(0).getNumber();
					callslot=mCallList.get(0).getSlot();
					name = mCallList.get(0).getName();
				}
				break;
			case 2:
				if(mCallList.size()>=2){
					number=mCallList.get(1).getNumber();
					callslot=mCallList.get(1).getSlot();
					name = mCallList.get(1).getName();
				}		
				break;
			case 1:
				if(mCallList.size()>=3){
					number=mCallList.get(2).getNumber();
					callslot=mCallList.get(2).getSlot();
					name = mCallList.get(2).getName();
				}	
				break;
			}
			if(number != null){
				// A SIP number needs only an available network. Any other number needs the SIM of
				// the entry's slot to be ready.
				if(DotMatrixUtil.isSipCall(number)){
					if(!DotMatrixUtil.isNetworkAvailable(mContext))
					{
						return ;
					}
				}else{
					//Only dial when the SIM card of this slot is ready
					DotMatrixUtil.sLastFailReason_SIMNotReady = false;
					if(!IccCardConstantsUtil.isSimReady(mContext,callslot)){
						Log.d("DotMatrix",LOG_PREFIX+"sim card is not ready,slot:"+callslot);
						DotMatrixUtil.sLastFailReason_SIMNotReady = true;
						return;
					}
				}			
				// HEP and ODM ROMs dial through platform calls and then show the call screens. Any
				// other ROM starts the ACTION_CALL activity directly.
				if(DotMatrixUtil.getRomType(mContext) == DotMatrixUtil.RomType.HEP || DotMatrixUtil.getRomType(mContext) == DotMatrixUtil.RomType.ODM) {
					int phonetype = 0;
					// On older platforms the SIM is chosen by phone type. Only a HEP dual-SIM
					// device queries it, for slot values 10 and 11; in every other case it stays
					// 0.
					if (!EventService.isSDKVersionHigherThenL()) {
						try{
							if(mbSupportDualSim&&DotMatrixUtil.getRomType(mContext) == DotMatrixUtil.RomType.HEP){
								if(10==callslot)
									phonetype = HtcTelephonyManager.getDefault().getCurrentSlotPhoneType(10);
								else if(11==callslot)
									phonetype = HtcTelephonyManager.getDefault().getCurrentSlotPhoneType(11);
								}
						}catch(NoSuchMethodException e1)
						{
							e1.printStackTrace();
						}
					}
					Intent callIntent = new Intent(Intent.ACTION_CALL);
					// The SIM is passed as an extra whose form depends on ROM and platform. HEP on
					// newer platforms sends the first subscription id (from an int array where
					// isSDKVersionHigherThenL51 is true, a long array otherwise). Older HEP sends
					// the phone type, and ODM sends the slot value itself. A null or empty id
					// array adds no extra.
					if(mbSupportDualSim){
						if(DotMatrixUtil.getRomType(mContext) == DotMatrixUtil.RomType.HEP){
							if (EventService.isSDKVersionHigherThenL()) {
								if (EventService.isSDKVersionHigherThenL51()) {
									int[] subId = IccCardConstantsUtil.getIntSubId(callslot);
									if (subId != null && subId.length>0)
										callIntent.putExtra("subscription",subId[0]);
								}else{
									long[] subId = IccCardConstantsUtil.getSubId(callslot);
									if (subId != null && subId.length>0)
										callIntent.putExtra("subscription",subId[0]);
								}
							}else{
								callIntent.putExtra("phone_type", phonetype);
							}
						}else if(DotMatrixUtil.getRomType(mContext) == DotMatrixUtil.RomType.ODM){
							callIntent.putExtra("phone_type", callslot);
						}
					}
					callIntent.setData(Uri.parse("tel:" + number));
					HtcTelephonyManager telephony = null;
					telephony = HtcTelephonyManager.getDefault();
					try
					{
						// Dialling route: on HEP with a getSenseVersionACC value of 7 or more,
						// newer platforms use the telecom service proxy except on a single-SIM MTK
						// platform. Older platforms use the proxy only when VoLTE is enabled.
						// Every other case calls dialWithoutDelay. Each route records one dial
						// count.
						if(DotMatrixUtil.getRomType(mContext) == DotMatrixUtil.RomType.HEP){
							if(Float.parseFloat(DotMatrixUtil.getSenseVersionACC())>= 7){
								HtcTelecomServiceProxy service = HtcTelecomServiceProxy.newInstance(mContext);
								if (EventService.isSDKVersionHigherThenL51()) {
									if (mbSupportDualSim == false && mbIsMTKPlatform) {
										if (telephony != null) {
											telephony.dialWithoutDelay(callIntent);
											Log.d("DotMatrix",LOG_PREFIX+"dialWithoutDelay makeCall_SDK >= 22");
										}
									} else {
										if (service != null) {
											service.makeCall(callIntent);
											Log.d("DotMatrix",LOG_PREFIX+"HtcTelecomServiceProxy makeCall_SDK >= 22");
										}
									}
									countLastCallForBI();
								}else{
									if(DotMatrixUtil.isVolteEnable()) {
										if (service != null) {
											service.makeCall(callIntent);
											Log.d("DotMatrix",LOG_PREFIX+"HtcTelecomServiceProxy makeCall");
										}
									}else {
										if (telephony != null) {
											telephony.dialWithoutDelay(callIntent);
											Log.d("DotMatrix",LOG_PREFIX+"dialWithoutDelay makeCall");
										}
									}
									countLastCallForBI();
								}
							}else{
								if (telephony != null) {
									telephony.dialWithoutDelay(callIntent);
									Log.d("DotMatrix",LOG_PREFIX+"dialWithoutDelay makeCall_sense60");
								}
								countLastCallForBI();
							}
						}else{
							telephony.dialWithoutDelay(callIntent);
							countLastCallForBI();
							Log.d("DotMatrix",LOG_PREFIX+"dialWithoutDelay makeCall_ODM");
						}

						// Reached only if no NoSuchMethodException was thrown. It broadcasts the
						// fake call screen at once and asks the handler for the in-call screen 500
						// ms later.
						ShowFakeCallScreenUI(name, number);
						if (mUIHandler != null) {
							mUIHandler.sendEmptyMessageDelayed(WHAT_UI_INVOKE_CALLSCREEN, 500);
						}
						
					}catch(NoSuchMethodException e)
					{
						e.printStackTrace();
					}
				}else{
					Intent callIntent = new Intent(Intent.ACTION_CALL);
					// Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context
					// that is not an Activity, and a view's context is not guaranteed to be one.
					callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					callIntent.setData(Uri.parse("tel:" + number));
			        if (mContext != null) {  
			        	mContext.startActivity(callIntent);
			        }		
				}
			}
		}	
	}
	
	/**
	 * @brief check if support dual sim
	 */
	public void checkSupportDualSim()
	{
		if(IccCardConstantsUtil.isSupportDualSim(mContext))
			mbSupportDualSim = true;
		else
			mbSupportDualSim = false;
	}
	
	/**
	 * @brief reset all the params
	 */
	private void resetparams(){
		// Returns every per-line field to its empty state and the mode to NORMAL_CALLTYPE, and
		// ends any running hint by marking the animation finished. The three text views must
		// exist, which the caller checks first. The empty-message view is left unchanged.
		mFirstCalltype = -1;
		mSecondCalltype = -1;
		mThirdCalltype = -1;
		mFirstSlottype = -1;
		mSecondSlottype = -1;
		mThirdSlottype = -1;
		mAnimIdx = 0;
		mCount = 0 ;
		mbAniFinish = true;
		mbNeedtoShowAni = false;
		mbFisrtTextCJK=false;
		mbSecondTextCJK=false;
		mbThirdTextCJK=false;		
		mbFisrtTextAddPrefix=false;
		mbSecondTextAddPrefix=false;
		mbThirdTextAddPrefix=false;		
		mCurrMode = Mode.NORMAL_CALLTYPE;
		mCurrHintPosition = CallTypePosition.NONE;
		mFirstText.setText("");
		mSecondText.setText("");
		mThirdText.setText("");
	}
	
	/**
	 * @brief This function is to modify Text margin when dislay updated texts.
	 */
	private void modifyTextMargin()
	{	
		// Reads the CJK flags, so it must run after checkCJK. When CJK, the first line uses a top
		// margin of 0, the second line a separate _cn top margin and the third line a _cn bottom
		// margin. The casts require the text views to carry RelativeLayout.LayoutParams.
		if(isTextNullPointer() || mContext == null)
		{
			Log.d("DotMatrix",LOG_PREFIX+"modifyTextMargin Textview or mContext is null");
			return;
		}
		RelativeLayout.LayoutParams Params1 = (RelativeLayout.LayoutParams)mFirstText.getLayoutParams();
		RelativeLayout.LayoutParams Params2 = (RelativeLayout.LayoutParams)mSecondText.getLayoutParams();
		RelativeLayout.LayoutParams Params3 = (RelativeLayout.LayoutParams)mThirdText.getLayoutParams();

		if(mbFisrtTextCJK){
			Params1.topMargin=0;
			mFirstText.setLayoutParams(Params1);
		}else{
			Params1.topMargin = DotMatrixUtil.getDimensionPixelSize(mContext,R.dimen.inner_frame_lastcall_text1_margintop);
			mFirstText.setLayoutParams(Params1);
		}

		if(mbSecondTextCJK){
			Params2.topMargin = DotMatrixUtil.getDimensionPixelSize(mContext,R.dimen.inner_frame_lastcall_text2_margintop_cn);
			mSecondText.setLayoutParams(Params2);
		}else{
			Params2.topMargin = DotMatrixUtil.getDimensionPixelSize(mContext,R.dimen.inner_frame_lastcall_text2_margintop);
			mSecondText.setLayoutParams(Params2);		
		}

		if(mbThirdTextCJK){
			Params3.bottomMargin = DotMatrixUtil.getDimensionPixelSize(mContext,R.dimen.inner_frame_lastcall_text3_marginbottom_cn);
			mThirdText.setLayoutParams(Params3);
		}else{
			Params3.bottomMargin = DotMatrixUtil.getDimensionPixelSize(mContext,R.dimen.inner_frame_lastcall_text3_marginbottom);
			mThirdText.setLayoutParams(Params3);			
		}
	}
	/**
	 * @brief This function is to return if up hint ani finished
	 */
	public boolean isAniFinish()
	{
		return mbAniFinish;
	}
	
	/**
	 * True when any of the three line views is missing, and logs an error each time; the
	 * empty-message view is not checked.
	 */
	private boolean isTextNullPointer(){
		if(mFirstText == null || mSecondText == null || mThirdText == null){
			Log.e("DotMatrix",LOG_PREFIX+"isTextNullPointer");
			return true;
		}else{
			return  false;
		}
	}
	/**
	 * @brief This function will check if scroll is necessary,if necessary then start scrolling
	 * @param position which text view (1, 2 or 3) to scroll
	 * @param direction scroll direction
	 */
	public void startScroll(int position,int direction)
	{
		// Positions 1, 2 and 3 select the first, second and third lines, as in makeCall; other
		// values do nothing. Whether scrolling actually starts is decided inside the text view.
		if(isTextNullPointer())
		{
			return;
		}
		else{
			if(position==1){
				mFirstText.startScroll(direction);
			}else if(position==2){
				mSecondText.startScroll(direction);
			}else if(position==3){
				mThirdText.startScroll(direction);
			}		
		}
	}
	/**
	 * True if any of the three lines is scrolling; false when the views are missing. The
	 * empty-message view is not consulted.
	 */
	public boolean isMarqueeScrolling(){
		boolean bIsScrolling = false;
		if(isTextNullPointer()){
			return bIsScrolling;
		}else{
			if(mFirstText.isScrolling()||mSecondText.isScrolling()||mThirdText.isScrolling())
			{
				bIsScrolling=true;
			}			
			return bIsScrolling;			
		}
	}
	
	/**
	 * @brief This function is to check to add prefix for LOG with name displayed
	 */
	private void checkAddPrefix(List<CallInfo> callList){
		// Sets the prefix flag of each of the first three entries whose non-null name equals the
		// name of any other entry in the list, so those lines can be told apart by a number-type
		// label. Example: for names A, B, C, B only index 1 is flagged, matched by the fourth
		// entry. Flags are indexed by list position.
		for(int i=0;i<callList.size();i++){
			String displayname = callList.get(i).getName();
			for(int j = i+1; j<callList.size();j++){
				if(displayname != null && displayname.equals(callList.get(j).getName())){
					if(i == 0){
						mbFisrtTextAddPrefix = true;
					}else if(i ==1){
						mbSecondTextAddPrefix = true;
					}else if(i ==2){
						mbThirdTextAddPrefix = true;
					}
					
					if(j == 1){
						mbSecondTextAddPrefix = true;
					}else if(j == 2){
						mbThirdTextAddPrefix = true;
					}
				}
			}
		}
	}
	
    /**
     * Returns a short localised label for a contacts phone type, followed by a colon. A null
     * context or an unlisted type gives an empty string. Type 21 is handled before the switch and
     * returns "S:" without a resource lookup.
     */
    public String getPhoneNumberTypeShortString(Context context, int type) {
        String label = "";
        if (context == null)
        	return label;
        
    	if (type == 21) {
    		label = "S:";
    		return label;
    	}
    	
        switch (type) {
            case Phone.TYPE_CUSTOM:
                label = context.getString(R.string.phone_type_custom_short) + ":";
                break;
            case Phone.TYPE_HOME:
                label = context.getString(R.string.phone_type_home_short) + ":";
                break;
            case Phone.TYPE_MOBILE:
                label = context.getString(R.string.phone_type_mobile_short) + ":";
                break;
            case Phone.TYPE_WORK:
                label = context.getString(R.string.phone_type_work_short) + ":";
                break;
            case Phone.TYPE_FAX_WORK:
                label = context.getString(R.string.phone_type_workfax_short) + ":";
                break;
            case Phone.TYPE_FAX_HOME:
                label = context.getString(R.string.phone_type_homefax_short) + ":";
                break;
            case Phone.TYPE_PAGER:
                label = context.getString(R.string.phone_type_pager_short)  + ":";
                break;
            case Phone.TYPE_OTHER:
                label = context.getString(R.string.phone_type_other_short) + ":";
                break;
            case Phone.TYPE_CALLBACK:
                label = context.getString(R.string.phone_type_callback_short) + ":";
                break;
            case Phone.TYPE_CAR:
                label = context.getString(R.string.phone_type_car_short) + ":";
                break;
            case Phone.TYPE_COMPANY_MAIN:
                label = context.getString(R.string.phone_type_company_main_short) + ":";
                break;
            case Phone.TYPE_ISDN:
                label = context.getString(R.string.phone_type_isdn_short) + ":";
                break;
            case Phone.TYPE_MAIN:
                label = context.getString(R.string.phone_type_main_short) + ":";
                break;
            case Phone.TYPE_OTHER_FAX:
                label = context.getString(R.string.phone_type_other_fax_short) + ":";
                break;
            case Phone.TYPE_RADIO:
                label = context.getString(R.string.phone_type_radio_short) + ":";
                break;
            case Phone.TYPE_TELEX:
                label = context.getString(R.string.phone_type_telex_short) + ":";
                break;
            case Phone.TYPE_TTY_TDD:
                label = context.getString(R.string.phone_type_tty_tdd_short) + ":";
                break;
            case Phone.TYPE_WORK_MOBILE:
                label = context.getString(R.string.phone_type_work_mobile_short) + ":";
                break;
            case Phone.TYPE_WORK_PAGER:
                label = context.getString(R.string.phone_type_work_pager_short) + ":";
                break;
            case Phone.TYPE_ASSISTANT:
                label = context.getString(R.string.phone_type_assistant_short) + ":";
                break;
            case Phone.TYPE_MMS:
                label = context.getString(R.string.phone_type_mms_short) + ":";
                break;
            default:
            	label = "";
        }

        return label;
    }
    
    /**
     * Looks up a string under the US English locale, whatever the device locale. A new Resources
     * object shares the app's assets and display metrics but uses a copy of the configuration, so
     * the app's own Resources keep their locale.
     */
    public String getENString(int resId) {
    	if (mContext == null) {
    		Log.e("DotMatrix",LOG_PREFIX+"mContext is null");
    		return "";
    	}
        Resources standardResources = mContext.getResources();
        AssetManager assets = standardResources.getAssets();
        DisplayMetrics metrics = standardResources.getDisplayMetrics();
        Configuration config = new Configuration(standardResources.getConfiguration());
        config.locale = Locale.US;
        
        Resources defaultResources = new Resources(assets, metrics, config);
        return defaultResources.getString(resId);
    }
    
    /**
     * Example: with the prefix flag set and a mobile number type, the result is the short mobile
     * label, a colon, then the name. Without the flag, the name is returned unchanged.
     */
    private String getDisplayText(boolean hasprefix,String displayname,int numbertype)
    {
    	String displayText ;
    	if(hasprefix)
    	{
    		String prefix = getPhoneNumberTypeShortString(mContext,numbertype);
    		displayText = prefix + displayname;
    	}
    	else
    	{	
		   displayText = displayname;
    	}
    	return displayText;
    }
	/**
	 * @brief getter to get current working mode
	 */
	public Mode getCurrentMode()
	{
		return mCurrMode;
	}
	
	/**
	 * @brief getter to get current show hint position
	 */
	public CallTypePosition getCurShowHintPosition()
	{
		return mCurrHintPosition;
	}
	/**
	 * Broadcasts the number and name with fixed fakeui and state extras. The second sendBroadcast
	 * argument limits delivery to receivers that hold READ_PHONE_STATE.
	 */
	public void ShowFakeCallScreenUI(String name,String phonenumber){
		if(CoverService.LOG_DEBUG)Log.d("DotMatrix",LOG_PREFIX+"ShowFakeCallScreenUI");
		Intent intent = new Intent("com.htc.intent.action.fakeincallui");
		intent.putExtra("fakeui", true);
		intent.putExtra("state", 3);
		intent.putExtra("number",phonenumber);
		intent.putExtra("display_name",name);
        if (mContext != null) {    
        	mContext.sendBroadcast(intent, "android.permission.READ_PHONE_STATE");
        }
	}
	
	/**
	 * Adds one to the dial-from-call-history count in the usage log each time makeCall dials
	 * through a platform route.
	 */
	public void countLastCallForBI(){
		HtcUPManager.getInstance(mContext).write("com.htc.dotmatrix", "user_action", "dial_from_callhistory", "count",1);
	}
	/**
	 * Both messages do UI work, which relies on this handler running on the thread that created
	 * the view.
	 */
	private class MyUIHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case WHAT_UI_PLAY_ANIMATION : {
			    	// Setting the flag before invalidate() lets the next onDraw run its state
			    	// logic.
			    	mbStartAnimation = true;
			    	invalidate();
					break;
				}
				case WHAT_UI_INVOKE_CALLSCREEN: {
					if (CoverService.LOG_DEBUG) Log.d("DotMatrix",LOG_PREFIX + "WHAT_UI_INVOKE_CALLSCREEN");
					// Newer platforms reach TelecomManager.showInCallScreen(boolean) by reflection
					// and call it with true on the "telecom" system service; any failure is only
					// printed. Older platforms ask the telephony manager directly.
					if (EventService.isSDKVersionHigherThenL()) {
						if (mContext != null) {
							try {
								Class<?> c = Class.forName("android.telecom.TelecomManager");
			
								Method method = null;
			
								if (c !=null ) {
									method = c.getDeclaredMethod("showInCallScreen", new Class[] {boolean.class});
								}
			 
								if (method !=null ) {
									Object tm = mContext.getSystemService("telecom");
									method.invoke(tm, true);
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					} else {
						HtcTelephonyManager telephony = HtcTelephonyManager.getDefault();
						if (telephony != null) {
							try {
								telephony.showIncallScreen();
							} catch (NoSuchMethodException e) {
								e.printStackTrace();
							}
						}
					}
					break;
				}
				default: {
					break;
				}
			}
		}
	}	
}
