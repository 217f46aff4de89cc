package com.htc.dotmatrix;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.htc.dotmatrix.ui.BackgroundImage;
import com.htc.dotmatrix.ui.DotImage;
import com.htc.dotmatrix.ui.LastCallImage;
import com.htc.dotmatrix.ui.MarqueeText;
import com.htc.dotmatrix.ui.MergeCallImage;
import com.htc.dotmatrix.ui.TemperatureImage;
import com.htc.dotmatrix.ui.TextGradientBase;
import com.htc.dotmatrix.ui.ThreeLineTextGradientBase;
import com.htc.dotmatrix.ui.VolumeImage;
import com.htc.dotmatrix.utils.DotMatrixUtil;
import com.htc.dotmatrix.utils.HolidayUtils;
import com.htc.dotmatrix.utils.PowerManagerReflection;
import com.htc.dotmatrix.utils.ThemeUtil;

import java.io.IOException;
import java.lang.reflect.Field;

public class CoverService extends Service {
	static private Typeface mTimeFont = null;
	static private Typeface mTextFont = null;
	static private Typeface mCJKFont = null;
	/**
	 * This starts at 1111. The touch listener acts on message 104 only while it is 2222.
	 */
	private int mCurrentHomeStage = 1111;
	private TextGradientBase mTvTime = null;
	private TemperatureImage mTempImage = null;
	private ThreeLineTextGradientBase mTvThreeLine = null;
	private TextView mTvThreeLineLeft = null;
	private TextView mTvThreeLineRight = null;
	private MarqueeText mTvMarquee;
	private static Handler mHandler = null;
	private RelativeLayout mBtmLayout = null;
	private boolean mUIShow = false;
    private WindowManager mWindowManager = null;
    private WindowManager.LayoutParams mWindowLayoutParams = null;
    private static int INPUT_FEATURE_DISABLE_USER_ACTIVITY = 0x00000004;

    private View mCoverView = null;
    private GradientView mInnerFrameLayout = null;
    private BackgroundImage mBGTheme = null;
    private DotImage mCurrentBtmImage = null;
    private VolumeImage mVolImg = null;
    private MergeCallImage mMergeCallImage = null;
    private LastCallImage mLastCallImage = null;
    private int mCurrentEventType = 26;

    private Handler mBGHandler = null;

    private PowerManager mPowerManager = null;
	// Screen timeout
    private int mScreenTimeoutMillis = 0;
    private String mCurrThemeName;
    private KeyHandler mKeyHandler;
    private TouchHandler mTouchHandler;
    /**
     * Timeouts are in milliseconds. WEATHER is also the base that the user's timeout option
     * multiplies.
     */
    public enum ScreenTimeOut {
        WEATHER(5000),
        ALERT(5 * 1000),
        NOTIFICATION(5 * 1000),
        INCOMING_CALL(15 * 1000),
        OUTGOING_CALL(15 * 1000),
        INCALL(15 * 1000),
        CHARGE(5 * 1000),
        ENDCALL(5 * 1000);

        private final int timeout;

        ScreenTimeOut(int time) {
            this.timeout = time;
        }

        public int getValue() {
            return timeout;
        }
    }
    private void setScreenTimeout(int timeoutMillis) {
        // This does nothing until the cover window is attached and mWindowLayoutParams exists.
        // Callers must add the view and set mUIShow first.
        if (mWindowManager != null && mCoverView != null && mUIShow == true && mWindowLayoutParams != null) {
            try {
                Class<?> objClass = WindowManager.LayoutParams.class;
                // userActivityTimeout is reached by reflection. If the field is missing or cannot
                // be set, the exception is only logged and updateViewLayout still runs, so the
                // window keeps whatever timeout it had before.
                Field userActivityTimeout = objClass.getDeclaredField("userActivityTimeout");
                userActivityTimeout.set(mWindowLayoutParams, timeoutMillis);

                Log.d("DotMatrix", "[CoverService] set screen timeout to " + timeoutMillis);
            }
            catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
            catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            mWindowManager.updateViewLayout(mCoverView, mWindowLayoutParams);
            if (mPowerManager != null) {
                // Reports user activity as of now, so the countdown restarts under the new timeout
                // instead of the old one.
                PowerManagerReflection.userActivity(mPowerManager, SystemClock.uptimeMillis(), false);
            }
        }
    }
    private void setScreenTimeoutByType(int type) {
        switch (type) {
            // Types 1 and 2 share the incoming-call timeout.
            case 1:
            case 2:
                setScreenTimeout(ScreenTimeOut.INCOMING_CALL.getValue());
                break;
            case 3:
                setScreenTimeout(ScreenTimeOut.INCALL.getValue());
                break;
            case 4:
                setScreenTimeout(ScreenTimeOut.OUTGOING_CALL.getValue());
                break;
            case 30:
                setScreenTimeout(ScreenTimeOut.CHARGE.getValue());
                break;
            // Default timeout is WEATHER times the user option: 0 gives 5000 ms, 1 gives 10000 ms
            // and 2 gives 15000 ms. Any other stored value keeps 5000 ms. Non-HEP ROMs always use
            // option 1, which is 10000 ms.
            default: {
                int timeout = ScreenTimeOut.WEATHER.getValue();
                SharedPreferences pref = getSharedPreferences("DotViewSettings", MODE_MULTI_PROCESS);
                if (pref != null) {
                    int timeoutOption = 1;
                    if (DotMatrixUtil.getRomType(this) == DotMatrixUtil.RomType.HEP) {
                        timeoutOption = pref.getInt("timeout_value", 0);
                    }

                    Log.d("DotMatrix", "[CoverService] timeout option: " + timeoutOption);
                    switch (timeoutOption) {
                        case 0:
                            timeout = ScreenTimeOut.WEATHER.getValue();
                            break;
                        case 1:
                            timeout = ScreenTimeOut.WEATHER.getValue() * 2;
                            break;
                        case 2:
                            timeout = ScreenTimeOut.WEATHER.getValue() * 3;
                            break;
                    }
                }

                // Only this branch records mScreenTimeoutMillis. Call and charge types leave the
                // previous value, which the touch listener compares against 5000 ms.
                mScreenTimeoutMillis = timeout;
                setScreenTimeout(timeout);
                break;
            }
        }
    }
    /**
     * Shows or hides the cover overlay window. Showing returns early when DotView is off or output
     * goes to a TV. Hiding with bStopService schedules message 1001 on mBGHandler ten seconds
     * later.
     */
    private void setCoverVisibility(boolean isShow,boolean bStopService) {
        if (isShow) {
            if(!ThemeUtil.isTurnOnDotView(getApplicationContext())) {
                Log.w("DotMatrix","[CoverService] setCoverVisibility, isTurnOnDotView is false!");
                return;
            }

            boolean isTV = isOutputToTV();
            if (isTV) {
                Log.d("DotMatrix", "[CoverService] setCoverVisibility, isOutputToTV() is true.");
                return;
            }

            Log.d("DotMatrix", "[CoverService] show cover");
            // The view is inflated once and reused for every show until releaseCoverView drops it.
            if (mCoverView == null) {
                mCoverView = getCoverView(this);
            }

            // Event content is refreshed on every show, even when the window is already attached.
            EventInfo currEvent = reorderCurrEventType();
            if (currEvent != null) {
                eventUpdate(currEvent.mIntent);
                updateWeatherContent();
            }
            else {
                Log.w("DotMatrix", "[CoverService] setCoverVisibility, event is null");
            }

            if (mHandler != null) {
                mHandler.removeMessages(103);
            }

            // The window is added only while it is not shown, because adding the same view twice
            // makes WindowManager throw. An event of type 6 never adds the window, although its
            // content is still updated above.
            if (!mUIShow
                    && mWindowManager != null
                    && currEvent != null && currEvent.mEventType != 6) {
                mWindowLayoutParams = new WindowManager.LayoutParams();

                mWindowLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                mWindowLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                mWindowLayoutParams.type = 2021;
                mWindowLayoutParams.flags = 134743040;
                
                mWindowLayoutParams.format = PixelFormat.TRANSLUCENT;
					// Demo mode adds FLAG_KEEP_SCREEN_ON on top of the fixed flags.
					if (isDemo(this)) {
						mWindowLayoutParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
						enterDemoMode();
					}
                // Full brightness and the portrait lock apply only to this window while it is
                // attached.
                mWindowLayoutParams.screenBrightness = 1.0f;
                mWindowLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                
                Class<?> objClass = mWindowLayoutParams.getClass();
                if (objClass != null) {
                    try {
                        Field inputFeatures = objClass.getDeclaredField("inputFeatures");
                        int inputFeaturesValue = inputFeatures.getInt(mWindowLayoutParams);
                        // The bit is ORed into the existing value, so feature bits that are
                        // already set are kept. If this fails, the exception is logged and the
                        // window is still added without the bit.
                        inputFeaturesValue |= INPUT_FEATURE_DISABLE_USER_ACTIVITY;
                        inputFeatures.setInt(mWindowLayoutParams, inputFeaturesValue);
                    }
                    catch (Exception e) {
                        Log.w("DotMatrix", "[CoverService] mWindowLayoutParams.inputFeatures, Exception: " + e);
                    }
                }
                
                Log.d("DotMatrix", "[CoverService] addView");
                mWindowManager.addView(mCoverView, mWindowLayoutParams);
                mUIShow = true;
                
                // This has to follow addView and mUIShow = true, or setScreenTimeout returns
                // without doing anything. The timeout comes from mCurrentEventType, not
                // currEvent.mEventType.
                setScreenTimeoutByType(mCurrentEventType);

                try {
                    boolean isThemeApplied = ThemeUtil.isThemeApplied(this);
                    // The theme-applied flag is consumed on the first show after it is set, so
                    // later shows skip this block unless in demo mode.
                    if (isThemeApplied || isDemo(this)) {
                        if (mHandler != null) {
                            // Any pending 104 is dropped first, so at most one delayed 104 is
                            // queued.
                            mHandler.removeMessages(104);
                        }

                        // Type 26 is also the initial event type, so a fresh service shows the
                        // weather clock here.
                        if (mCurrentEventType == 26) {
                            setWeatherClockVisibility(View.VISIBLE);
                            if (mHandler != null && isLastCallEnable()) {
                                mHandler.sendMessageDelayed(
                                        mHandler.obtainMessage(104, 2222, 0), 2000);
                            }
                        }

                        if (isThemeApplied) {
                            ThemeUtil.setThemeApplied(this, false);
                        }
                    }
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } 
        else {
            Log.d("DotMatrix", "[CoverService] hide cover, bStopService = " + bStopService 
                    + " show=" + mUIShow + " stop=" + bStopService);
            // mUIShow is cleared only when removeView succeeds. If it throws, the flag stays true
            // and a later show will not add the view again.
            if (mUIShow && mCoverView != null && mWindowManager != null) {
                Log.d("DotMatrix", "[CoverService] removeView");
                try {
                    mWindowManager.removeView(mCoverView);
                    mUIShow = false;
                }
                catch (Exception e) {
                    Log.d("DotMatrix", "[CoverService] problem to hide cover", e);
                }
            }
            if (bStopService && mBGHandler != null) {
                // Removing the pending 1001 first means repeated hides restart the ten-second
                // delay rather than queueing duplicates.
                if (mBGHandler.hasMessages(1001)) {
                    mBGHandler.removeMessages(1001);
                }
                mBGHandler.sendEmptyMessageDelayed(1001, 10*1000);
            }
        }
    }
    /**
     * The fonts are static, so they load once per process. The getters return null until this has
     * run.
     */
    private void initAllFont() {
        if (mTimeFont == null) {
           mTimeFont = Typeface.createFromAsset(getAssets(), "Lynnpixel03.ttf");
        }
        if (mTextFont == null) {
           mTextFont = Typeface.createFromAsset(getAssets(), "ARPixelFont_contact.ttf");
        }
        if (mCJKFont == null) {
           mCJKFont = Typeface.createFromAsset(getAssets(), "DFPixelFontGB-A.ttf");
        }
    }    
    static public Typeface getTimeFont() {
        return mTimeFont;
    }
    static public Typeface getTextFont() {
        return  mTextFont;
    }
    static public Typeface getCJKFont() {
        return  mCJKFont;
    }
    /**
     * Inflates the cover layout and resizes each child in code from dimension resources. It also
     * applies the static fonts and wires key and touch handlers.
     */
    private View getCoverView(Context context) {
        LayoutInflater infl = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = infl.inflate(R.layout.main_cover_view, null); 

        ViewGroup innerFrameLayout = (ViewGroup)v.findViewById(R.id.inner_frame_view);
        DotMatrixUtil.resetViewWidthHeight(context, innerFrameLayout, R.dimen.inner_frame_width, R.dimen.inner_frame_height);   
        
        mBGTheme = (BackgroundImage)v.findViewById(R.id.bg_theme);
        DotMatrixUtil.resetViewWidthHeight(context, mBGTheme, R.dimen.inner_frame_width, R.dimen.inner_frame_height);

        mTvTime = (TextGradientBase)v.findViewById(R.id.text_time);
        mTvTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, DotMatrixUtil.getDimensionPixelSize(this, R.dimen.text_size_time));
        DotMatrixUtil.resetViewWidthHeight(context, mTvTime, R.dimen.inner_frame_width, R.dimen.text_time_height);
        DotMatrixUtil.resetViewPadding(context, mTvTime, R.dimen.width_3_dot, R.dimen.width_2_dot, 0, 0);

        mTempImage = (TemperatureImage) v.findViewById(R.id.text_temp);
        DotMatrixUtil.resetViewWidthHeight(context, mTempImage, R.dimen.inner_frame_width, R.dimen.text_temp_height);

        if (mTvTime != null) {
            mTvTime.setTypeface(getTimeFont()); 
        }   
       
        mTvThreeLine = (ThreeLineTextGradientBase)v.findViewById(R.id.text_three_line);
        DotMatrixUtil.resetViewWidthHeight(context, mTvThreeLine, R.dimen.inner_frame_width, 
                R.dimen.inner_frame_top_layout_height);
        mTvThreeLine.setLineSpacing(DotMatrixUtil.getDimensionPixelSize(this, R.dimen.text_threeline_linespacing_extra), 1.0f);
        DotMatrixUtil.resetViewPadding(context, mTvThreeLine, R.dimen.text_threeline_padding_left, 0, 0, 0);
        mTvThreeLine.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
                DotMatrixUtil.getDimensionPixelSize(this, R.dimen.text_size_threeline_english));
        if (mTvThreeLine != null) {
            mTvThreeLine.setTypeface(getTextFont());
        }
        
        mTvThreeLineLeft = (TextView)v.findViewById(R.id.text_three_line_left);
        DotMatrixUtil.resetViewWidthHeight(context, mTvThreeLineLeft, R.dimen.half_fullscreen_width, 
                R.dimen.inner_frame_top_layout_height);
        mTvThreeLineLeft.setLineSpacing(DotMatrixUtil.getDimensionPixelSize(this, R.dimen.text_threeline_linespacing_extra), 1.0f);
        DotMatrixUtil.resetViewPadding(context, mTvThreeLineLeft, R.dimen.text_threeline_padding_left, 0, 0, 0);
        mTvThreeLineLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
                DotMatrixUtil.getDimensionPixelSize(this, R.dimen.text_size_threeline_english));
        if (mTvThreeLineLeft != null) {
            mTvThreeLineLeft.setTypeface(getTextFont());
        }
        
        mTvThreeLineRight = (TextView)v.findViewById(R.id.text_three_line_right);
        DotMatrixUtil.resetViewWidthHeight(context, mTvThreeLineRight, R.dimen.half_fullscreen_width, 
                R.dimen.inner_frame_top_layout_height);
        mTvThreeLineRight.setLineSpacing(DotMatrixUtil.getDimensionPixelSize(this, R.dimen.text_threeline_linespacing_extra), 1.0f);
        mTvThreeLineRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
                DotMatrixUtil.getDimensionPixelSize(this, R.dimen.text_size_threeline_english));
        DotMatrixUtil.resetViewPadding(context, mTvThreeLineRight, R.dimen.text_right_padding_left, 0, 0, 0);
        if (mTvThreeLineRight != null) {
            mTvThreeLineRight.setTypeface(getTextFont());
        }

        mTvMarquee = (MarqueeText)v.findViewById(R.id.text_marquee);
        DotMatrixUtil.resetViewWidthHeight(context, mTvMarquee, R.dimen.inner_frame_width, R.dimen.inner_frame_top_layout_height);
        DotMatrixUtil.resetViewPadding(context, mTvMarquee, 
                R.dimen.text_threeline_padding_left, R.dimen.marquee_text_padding_top, 0, 0);
        mTvMarquee.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
                DotMatrixUtil.getDimensionPixelSize(this, R.dimen.text_size_threeline_english));
        if (mTvMarquee != null) {
            mTvMarquee.setSelected(true);
        }

        mBtmLayout = (RelativeLayout)v.findViewById(R.id.image_btm);
        // The bottom image is built from the event type current at inflate time.
        updateBtmImage(getEventInfoByType(mCurrentEventType));
       
        mVolImg = (VolumeImage)v.findViewById(R.id.image_volume);
        DotMatrixUtil.resetViewWidthHeight(context, mVolImg, R.dimen.inner_frame_width, R.dimen.inner_frame_height);

        mMergeCallImage = (MergeCallImage)v.findViewById(R.id.image_merge_call);
        DotMatrixUtil.resetViewWidthHeight(context, mMergeCallImage, R.dimen.inner_frame_width, 
                R.dimen.inner_frame_top_layout_height);
        
        mInnerFrameLayout = (GradientView)v.findViewById(R.id.full_screen_layout);
        if (mInnerFrameLayout != null) {
            mInnerFrameLayout.setClickable(true);
            mInnerFrameLayout.setFocusableInTouchMode(true);

            mInnerFrameLayout.setKeyHandler(mKeyHandler);
            // The touch listener and touch handler are installed only when
            // getRemoveArrowAnimFlagByACC is false. Otherwise only the key handler is set.
            if (!DotMatrixUtil.getRemoveArrowAnimFlagByACC()) {
                mInnerFrameLayout.setTouchHandler(mTouchHandler);
                mInnerFrameLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent motionEvent) {
                        // While the home stage is 2222, touch down cancels the pending 104. Touch
                        // up reschedules 104 with 1111 after three seconds, unless the timeout is
                        // exactly 5000 ms.
                        if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                            if (mCurrentHomeStage == 2222 && mHandler != null) {
                                mHandler.removeMessages(104);
                            }
                        }
                        else if(motionEvent.getAction() == MotionEvent.ACTION_UP){
                            if (mCurrentHomeStage == 2222
                                    && mScreenTimeoutMillis != ScreenTimeOut.WEATHER.getValue()
                                    && mHandler != null) {
                                mHandler.removeMessages(104);
                                mHandler.sendMessageDelayed(mHandler.obtainMessage(104, 1111, 0), 3000);
                            }
                            // Every touch up reports user activity, so touching the cover extends
                            // its timeout.
                            if (mPowerManager != null) {
                                PowerManagerReflection.userActivity(mPowerManager, SystemClock.uptimeMillis(), false);
                            }
                        }
                        // Returning true consumes every touch event on this view.
                        return true;
                    }
                });
            }
        }
        mLastCallImage = (LastCallImage) v.findViewById(R.id.lastcall);
        DotMatrixUtil.resetViewWidthHeight(context, mLastCallImage, R.dimen.inner_frame_width, R.dimen.inner_frame_height);
        return v;
    }
    /**
     * The bottom image is removed while mBtmLayout is still set. After that, every view reference
     * is cleared so the next show inflates afresh. This does not detach the window.
     */
    private void releaseCoverView() {
        removeCurrentBtmImage();

        mCoverView = null;
        mInnerFrameLayout = null;
        mBGTheme = null;
        mTvTime = null;
        mTempImage = null;
        mTvThreeLine = null;
        mTvThreeLineLeft = null;
        mTvThreeLineRight = null;
        mBtmLayout = null;
        mTvMarquee = null;
        mVolImg = null;
        mCurrentBtmImage = null;
        mMergeCallImage = null;
        mLastCallImage = null;
    }
    /**
     * A holiday theme overrides the stored theme. Otherwise the stored name's prefix picks the
     * index: No_theme gives 0, livewallpaper_ gives 3, anything else gives 1, and no name gives 0.
     */
    private void setTheme(){
        if (HolidayUtils.getInstance(this, false).isShowHolidayTheme()) {
            DotImage.sCurrentTheme = 2;
        }
        else {
            try {
                mCurrThemeName = ThemeUtil.readThumbMeta2Prf("theme_meta", "current_bg_theme", this);
            }
            catch (IOException e1) {
                e1.printStackTrace();
            }
            // If reading throws, mCurrThemeName keeps the value from an earlier call.
            if (mCurrThemeName != null) {//theme
                if (mCurrThemeName.startsWith("No_theme")){
                    DotImage.sCurrentTheme = 0;
                } else if (mCurrThemeName.startsWith("livewallpaper_")){
                    DotImage.sCurrentTheme = 3;
                } else {
                    DotImage.sCurrentTheme = 1;
                }
            }
            else {//no theme
                DotImage.sCurrentTheme = 0;
            }
        }

      Log.d("DotMatrix", "[CoverService] setTheme, sCurrentTheme = " + DotImage.sCurrentTheme);
      // Only index 0 uses a black background. Every other index draws over a transparent
      // background, and text is white in both cases.
      if (DotImage.sCurrentTheme == 0) {
          DotImage.sBackgroundColor = Color.BLACK;
          DotImage.sTextColor = Color.WHITE;
      }
      else {
          DotImage.sBackgroundColor = Color.TRANSPARENT;
          DotImage.sTextColor = Color.WHITE;
      }
    }
}
