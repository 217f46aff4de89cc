/*
 * Full-screen activity shown over the lock screen at full brightness. It first shows a portrait
 * tip with a dot-matrix animation. When a cover broadcast reports the dot-view cover closed, it
 * switches to a landscape scrolling marquee of the static display text, styled from saved
 * preferences. When the cover later opens, it finishes. Alongside this, the nested
 * DotViewCommunity binds a messenger service in this package, registers when connected, sends
 * resume and pause from onResume and onPause (retrying resume until connected), and unregisters
 * and unbinds in onDestroy.
 */
package com.htc.dotmatrix.apps;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.htc.dotmatrix.CoverService;
import com.htc.dotmatrix.R;
import com.htc.dotmatrix.ui.CustomizedImage;
import com.htc.dotmatrix.ui.MarqueeText;
import com.htc.dotmatrix.utils.DotMatrixUtil;

import java.io.IOException;

public class MarqueeNoticeActivity extends Activity
{
	private static final String LOG_PREFIX = "[MarqueeNoticeActivity] ";	

	/**
	 * What code for mUIHandler; posted 500 ms after each marquee styling and cleared in onDestroy.
	 */
	static final int MSG_START_BLINK_ANIMATION		= 1;

	private Resources 			mRes 						= null;
	private RelativeLayout		mMarqueeBackgroundLayout	= null;
	private MarqueeText			mMarqueeText				= null;
	/**
	 * Colour strings parsed with Color.parseColor and indexed by both the font and the background
	 * colour index.
	 */
	private String[]			mColorArray					= null;

	/**
	 * Indices into SPEED_ARRAY, BLINK_ARRAY and mColorArray, read from the "marquee_settings"
	 * preferences with 0 as the default for each.
	 */
	private int 				mCurrSpeedIdx				= 0, mCurrBlinkIdx = 0, mCurrFontColorIdx = 0, mCurrBGColorIdx = 0;
	
	/**
	 * Static, so a caller can set it before this activity exists; it is read on each
	 * updateMarqueeStyle call.
	 */
	private static String		msDisplayText				= "";
	private static final String ANIMATION_CLOSE 			= "close_animation";

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the activity, so
	 * blink messages run on the main thread.
	 */
	private Handler 			mUIHandler 					= new MyUIHandler();
	
	/**
	 * Created lazily in onResume and reused afterwards, so its mFirstCoverNear flag survives pause
	 * and resume.
	 */
	private CoverStateChangeReceiver mCoverStateChangeReceiver = null;
	
	/*dot view service*/
	private static final String GAME_ID = "activityName";
	/**
	 * Client-to-service codes carried in Message.what.
	 */
	private static final int MSG_DOTVIEW_CLIENT_REGISTER = 1;
	private static final int MSG_DOTVIEW_CLIENT_UNREGISTER = 2;
	private static final int MSG_DOTVIEW_CLIENT_RESUME = 3;
	private static final int MSG_DOTVIEW_CLIENT_PAUSE = 4;
	
	/**
	 * Service reply codes; the reply handler acts only on the three fail codes, resume success and
	 * the version code.
	 */
	static final int MSG_DOTVIEW_SERVCER_REGISTER_SUCCESS = 101;
	static final int MSG_DOTVIEW_SERVER_REGISTER_FAIL = 102;
	static final int MSG_DOTVIEW_SERVER_REMOVECURRENTGAME = 105;
	static final int MSG_DOTVIEW_SERVER_RESUME_SUCCESSS = 106;
	static final int MSG_DOTVIEW_SERVER_RESUME_FAIL = 107;
	static final int MSG_DOTVIEW_SERVER_PAUSE_SUCCESSS = 108;
	static final int MSG_DOTVIEW_SERVER_PAUSE_FAIL = 109;
	static final int MSG_DOTVIEW_SERVER_DOTVIEW_LEAVE_GAME_MODE = 110;
	static final int MSG_DOTVIEW_SERVER_DOTVIEWVERSION = 111;
	
	/**
	 * Filled from arg1 of the version reply; only logged.
	 */
	int mDotViewVersion;
	DotViewCommunity mDotViewCommunity = new DotViewCommunity();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The flag is set on the window's attribute object; setMaxBright later writes that object
        // back with setAttributes.
        lp.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
		if (mDotViewCommunity != null) {
			// Binding is asynchronous; the register message is sent from onServiceConnected, which
			// runs on the main thread after onCreate returns.
			mDotViewCommunity.bindDotViewService();
			}	
		mRes = getResources();

		mColorArray = mRes.getStringArray(R.array.marquee_settings_color);
		
		loadStateFromSharedPref();
		
		// Must come before setContentView, which showMarqueeNotice calls.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    
	    // Brightness stays forced to full until the cover receiver sees anything other than a
	    // closed dot-view cover.
	    setMaxBright();
	    
   		showMarqueeNotice();
	}
	
	// Hide the navigation bar and status bar whenever the window gains focus.
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && hasFocus) {
			this.getWindow().getDecorView().setSystemUiVisibility(
				this.getWindow().getDecorView().getSystemUiVisibility()
	            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
	            | View.SYSTEM_UI_FLAG_FULLSCREEN
	            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		if(mCoverStateChangeReceiver == null) mCoverStateChangeReceiver = new CoverStateChangeReceiver();
		IntentFilter intentFilter = new IntentFilter("com.htc.cover.closed");
    	// Registered here and unregistered in onPause, so cover broadcasts are handled only while
    	// the activity is in the foreground.
    	registerReceiver(mCoverStateChangeReceiver, intentFilter, null, null);
    	if (mDotViewCommunity != null) {
			// If the service is not connected yet, this starts the retry chain in mInnerHandler.
			mDotViewCommunity.resume();
		}
	}
	
	@Override
    protected void onPause() {
        super.onPause();
        
        if(mCoverStateChangeReceiver != null) unregisterReceiver(mCoverStateChangeReceiver);
        if (mDotViewCommunity != null) {
			mDotViewCommunity.pause();
		}
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mDotViewCommunity != null) {
			// Unregisters and unbinds first, then drops any pending blink so it cannot fire after
			// destruction.
			mDotViewCommunity.doUnbindDotViewService();
		}
		if(mUIHandler.hasMessages(MSG_START_BLINK_ANIMATION))
			mUIHandler.removeMessages(MSG_START_BLINK_ANIMATION);
	}
	
	private void loadStateFromSharedPref()
	{
		mCurrFontColorIdx 	= DotMatrixUtil.getPreference("marquee_settings", "font_color", 0, this);
		mCurrBGColorIdx 	= DotMatrixUtil.getPreference("marquee_settings", "bg_color", 0, this);
		mCurrSpeedIdx		= DotMatrixUtil.getPreference("marquee_settings", "speed", 0, this);
		mCurrBlinkIdx		= DotMatrixUtil.getPreference("marquee_settings", "blink", 0, this);
	}
	
	/**
	 * Changing the text does not restyle a marquee already on screen; only the next
	 * showMarqueeDisplay applies it.
	 */
	public static void setDisplayText(String text)
	{
		msDisplayText = text;
	}
	
	private void showMarqueeNotice()
	{
		setContentView(R.layout.marquee_close_tips);
		
		CustomizedImage animationClose = (CustomizedImage) findViewById(R.id.animation);
		if (animationClose != null) {
			try 
			{
				// An IOException while reading the 18 frames is only printed, which leaves the tip
				// without its animation.
				animationClose.setDotMatrixList(
						DotMatrixUtil.readPNGtoAnimation(this,
								ANIMATION_CLOSE, "", 18,
								DotMatrixUtil.ROW_NUMBER, DotMatrixUtil.COL_NUMBER), 
						true, 900, true, 3000);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		ImageView mask = (ImageView) findViewById(R.id.dot_mask);
		if (mask != null)
		{
			// Four cases: FWVGA or not, and on API levels above M a drawable from getDotViewBg,
			// otherwise the repeating alpha mask resource.
			if (DotMatrixUtil.isFWVGA(this)) {
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
					mask.setBackground(DotMatrixUtil.getDotViewBg(this, R.drawable.dot_matrix_dot_mask_fwvga));
				} else {
					mask.setBackgroundResource(R.drawable.mask_bitmap_repeat_alpha_fwvga);
				}
			} else {
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
					mask.setBackground(DotMatrixUtil.getDotViewBg(this, R.drawable.dot_matrix_dot_mask));
				} else {
					mask.setBackgroundResource(R.drawable.mask_bitmap_repeat_alpha);
				}
			}
		}
		
		// The tip is portrait; showMarqueeDisplay switches to sensor landscape.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	/**
	 * Runs on each cover-closed event and replaces the content view, so the marquee views are
	 * rebuilt and restyled every time.
	 */
	private void showMarqueeDisplay()
	{
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		
		setContentView(R.layout.marquee_fullscreen_landscape);
		
		mMarqueeText = (MarqueeText) findViewById(R.id.marquee);
		mMarqueeText.setFontTypeFace(MarqueeText.FONT_TYPE_MARQUEE_APP);
		
		mMarqueeBackgroundLayout = (RelativeLayout) findViewById(R.id.marquee_fullscreen_view);
		
		DotMatrixUtil.resetViewWidthHeight(this, mMarqueeBackgroundLayout, R.dimen.fullscreen_height, R.dimen.fullscreen_width);
		
		updateMarqueeStyle();
	}
	
	private void stopSelf()
	{	
		finish();
	}
	
	private void setMaxBright()
	{
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		
		// 1.0f is full brightness for this window only.
		lp.screenBrightness = 1.0f;
		
		getWindow().setAttributes(lp);
	}
	
	private void restoreBright()
	{
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		
		// Hands brightness back to the system setting.
		lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
		
		getWindow().setAttributes(lp);
	}
	
	private class CoverStateChangeReceiver extends BroadcastReceiver
    {
		/**
		 * Remembers that the cover has been closed at least once, so an open event that arrives
		 * before any close does not finish the activity.
		 */
		private boolean mFirstCoverNear = false;
		@Override
		public void onReceive(Context context, Intent intent) {
			
				if (intent != null) {
					// A missing "north" extra reads as false, so the event counts as a dot-view
					// cover; a missing "state" extra counts as cover away.
					boolean isDotViewCover = !intent.getBooleanExtra("north", 
							false);
					boolean isCoverNear = intent.getBooleanExtra("state", false);
					// Example: north=true and state=true give isDotViewCover false, so brightness
					// is restored and the content is left unchanged.
					if (isDotViewCover && isCoverNear) {
						setMaxBright();
					} else {
						restoreBright();
					}	
					Log.d("DotMatrix",LOG_PREFIX + "onReceive: isDotViewCover = " + isDotViewCover 
							+ ", isCoverNear = " + isCoverNear);
					// Only dot-view cover events change content: closed shows the marquee in
					// immersive mode, and open after an earlier close finishes the activity.
					if (isDotViewCover) {
						if (isCoverNear) {
							mFirstCoverNear = true;
							MarqueeNoticeActivity.this.getWindow().getDecorView()
								.setSystemUiVisibility(MarqueeNoticeActivity.this.getWindow().getDecorView().getSystemUiVisibility()
							            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							            | View.SYSTEM_UI_FLAG_FULLSCREEN
							            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
							showMarqueeDisplay();
						} else if(!isCoverNear && mFirstCoverNear) {
							Log.d("DotMatrix", LOG_PREFIX + "stopSelf");
							stopSelf();
						}
					}
				}	
			}
	}
	
	private class MyUIHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case MSG_START_BLINK_ANIMATION:
				// Uses the current mMarqueeText and the saved blink index at the time the delayed
				// message runs.
				MarqueeSettingsActivity.startBlinkAnimation(mMarqueeText, MarqueeSettingsActivity.BLINK_ARRAY[mCurrBlinkIdx]);
				break;
				
				default:
				break;
			}
		}
	}
	
	private void updateMarqueeStyle()
	{
		Log.d("DotMatrix", LOG_PREFIX + "updateMarqueeStyle");
		
		// Before showMarqueeDisplay has run, mMarqueeText is null and nothing is styled.
		if(mColorArray != null && mRes != null && mMarqueeText != null)
		{
			RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams)mMarqueeText.getLayoutParams();
			// Both branches set the same top margin; only the start-padding dimension differs
			// between CJK and other text.
			if(mMarqueeText.isCJKText(msDisplayText))
			{
				rp.topMargin = DotMatrixUtil.getDimensionPixelSize(this, R.dimen.marquee_fullscreen_en_margin_top);
				mMarqueeText.setPaddingRelative(DotMatrixUtil.getDimensionPixelSize(this, R.dimen.marquee_fullscreen_CJK_padding_left),
					DotMatrixUtil.getDimensionPixelSize(this, R.dimen.marquee_fullscreen_padding_top),
					0, //paddingEnd
					0); //paddingBottom
			}
			else
			{
				rp.topMargin = DotMatrixUtil.getDimensionPixelSize(this, R.dimen.marquee_fullscreen_en_margin_top);
				mMarqueeText.setPaddingRelative(DotMatrixUtil.getDimensionPixelSize(this, R.dimen.marquee_fullscreen_en_padding_left), 
					DotMatrixUtil.getDimensionPixelSize(this, R.dimen.marquee_fullscreen_padding_top),
					0, //paddingEnd
					0); //paddingBottom	
			}
			
			// Writing the params back is what applies the new top margin.
			mMarqueeText.setLayoutParams(rp);
			
				// One small text size is used for all text.
				int textSize = DotMatrixUtil.getDimensionPixelSize(this, R.dimen.marquee_fullscreen_en_text_size_small);
				
					mMarqueeText.setText(msDisplayText, CoverService.EVENT_APP_MARQUEE_FULLSCREEN);
					mMarqueeText.setTextSizeEN(textSize);
					// Color.parseColor throws IllegalArgumentException on a colour string it does
					// not recognise.
					mMarqueeText.setTextColor(Color.parseColor(mColorArray[mCurrFontColorIdx]));
					mMarqueeText.setScrollSpeed(MarqueeSettingsActivity.SPEED_ARRAY[mCurrSpeedIdx]);
					
					// Clearing before rescheduling leaves at most one pending blink start, even
					// after repeated cover-closed events.
					if(mUIHandler.hasMessages(MSG_START_BLINK_ANIMATION))
						mUIHandler.removeMessages(MSG_START_BLINK_ANIMATION);
					mUIHandler.sendMessageDelayed(mUIHandler.obtainMessage(MSG_START_BLINK_ANIMATION), 500);					
					
					if(mMarqueeBackgroundLayout != null)
					{
						mMarqueeBackgroundLayout.setBackgroundColor(Color.parseColor(mColorArray[mCurrBGColorIdx]));
					}
			}
	}
	
	/**
	 * Messenger client of the dot-view service: mService is non-null only between
	 * onServiceConnected and onServiceDisconnected, and mIsBound guards against double bind and
	 * unbind.
	 */
	public class DotViewCommunity {
		private static final int MSG_INNER_RETRY_RESUME = 1;
		private static final int MSG_SET_VALUE = 3;

		Messenger mService = null;
		boolean mIsBound = false;

		/**
		 * Passed as replyTo in the register message, so service replies arrive here on the main
		 * looper.
		 */
		Messenger mMessenger = new Messenger(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Log.i("DotMatrix", LOG_PREFIX + "handleMessage: " + msg.what);
				switch (msg.what) {
				case MSG_DOTVIEW_SERVER_REGISTER_FAIL:
				case MSG_DOTVIEW_SERVER_RESUME_FAIL:
				case MSG_DOTVIEW_SERVER_PAUSE_FAIL: {
					String szText = "DotView error:";

					Bundle data = msg.getData();
					if (data != null) {
						// If the "reason" key is absent, getString returns null and the text ends
						// in "null".
						szText += data.getString("reason");
					}
					Log.i("DotMatrix", LOG_PREFIX + "DotView Game Fail:" + szText);
					break;
				}
				case MSG_DOTVIEW_SERVER_RESUME_SUCCESSS:
					Log.i("DotMatrix", LOG_PREFIX + " resume succeed");

					break;
				case MSG_DOTVIEW_SERVER_DOTVIEWVERSION: {
					mDotViewVersion = msg.arg1;
					Log.i("DotMatrix", LOG_PREFIX + "DotView ver:" + mDotViewVersion);
					break;
				}
				default:
					super.handleMessage(msg);
				}
			}
		});

		/**
		 * Retry trace: resume sends (0,100) after 100 ms, then (1,200) at 300 ms, (2,300) at 600,
		 * (3,400) at 1000, (4,500) at 1500, (5,600) at 2100 ms. That last check stops, so resume
		 * is retried for about 2.1 s before giving up.
		 */
		Handler mInnerHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Log.i("DotMatrix", LOG_PREFIX + "mInnerMessenger, msg.what: " + msg.what);
				switch (msg.what) {
				case MSG_INNER_RETRY_RESUME:
					if (mService != null) {
						resume();
					} else {
						// Service not connected yet: retry up to 5 times with a growing delay
						int tryCount = msg.arg1;
						int delayMS = msg.arg2;

						if (tryCount < 5) {
							tryCount++;
							delayMS += 100;

							if (mInnerHandler.hasMessages(MSG_INNER_RETRY_RESUME)) {
								mInnerHandler.removeMessages(MSG_INNER_RETRY_RESUME);
							}
							mInnerHandler.sendMessageDelayed(
									Message.obtain(null, MSG_INNER_RETRY_RESUME,
											tryCount, delayMS), delayMS);
						}
					}
					break;
				default:
					super.handleMessage(msg);
				}
			}
		};

		/**
		 * The same connection instance must be passed to unbindService.
		 */
		DotViewSericeConnection mServiceConnect = new DotViewSericeConnection();

		class DotViewSericeConnection implements ServiceConnection {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				Log.i("DotMatrix", LOG_PREFIX + "onServiceConnected: " + name);
				// The register message carries the class name under GAME_ID, plus a replyTo so
				// replies come to mMessenger.
				mService = new Messenger(service);
				try {
					Message msg = Message.obtain(null,
							MSG_DOTVIEW_CLIENT_REGISTER);
					msg.replyTo = mMessenger;
					Bundle data = new Bundle();
					data.putString(GAME_ID, MarqueeNoticeActivity.class.getName());
					// pass the current window flags to the service
					Window win = MarqueeNoticeActivity.this.getWindow();
					WindowManager.LayoutParams lp = win.getAttributes();
					// Read at connect time, so the flags include show-when-locked, fullscreen and
					// keep-screen-on added in onCreate.
					msg.arg1 = lp.flags;

					msg.setData(data);
					mService.send(msg);
				} catch (RemoteException e) {
					Log.i("DotMatrix", LOG_PREFIX + "send server fail:" + e, e);
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				Log.i("DotMatrix", LOG_PREFIX + "onServiceDisconnected:" + name);

				// Once mService is null, resume and pause take their not-connected paths.
				mService = null;
			}
		}

		@SuppressWarnings("deprecation")
		public boolean resume() {
			boolean bRes = false;

			Log.i("DotMatrix", LOG_PREFIX + "resume");
			if (mService != null) {
				try {
					Message msg = Message.obtain(null, MSG_DOTVIEW_CLIENT_RESUME);

					Bundle data = new Bundle();
					data.putString(GAME_ID, MarqueeNoticeActivity.class.getName());
					msg.setData(data);
					mService.send(msg);
					bRes = true;
				} catch (RemoteException e) {
					Log.i("DotMatrix", LOG_PREFIX + "send server fail:" + e, e);
				}
			} else {
				if (mInnerHandler.hasMessages(MSG_INNER_RETRY_RESUME)) {
					mInnerHandler.removeMessages(MSG_INNER_RETRY_RESUME);
				}

				int tryCount = 0;
				int delayMS = 100;

				mInnerHandler.sendMessageDelayed(
						Message.obtain(null, MSG_INNER_RETRY_RESUME, tryCount, delayMS),
						delayMS);
			}
			return bRes;
		}

		/**
		 * Returns true only when sent; a successful pause also cancels any pending resume retry.
		 */
		public boolean pause() {
			boolean bRes = false;

			Log.i("DotMatrix", LOG_PREFIX + "pause");
			if (mService != null) {
				try {
					Message msg = Message.obtain(null, MSG_DOTVIEW_CLIENT_PAUSE);

					Bundle data = new Bundle();
					data.putString(GAME_ID, MarqueeNoticeActivity.class.getName());
					msg.setData(data);
					mService.send(msg);
					bRes = true;
					if (mInnerHandler.hasMessages(MSG_INNER_RETRY_RESUME)) {
						mInnerHandler.removeMessages(MSG_INNER_RETRY_RESUME);
					}
				} catch (RemoteException e) {
					Log.i("DotMatrix", LOG_PREFIX + "send server fail:" + e, e);
				}
			} else {
				// Not connected yet: the retry chain resume() started ends here too.
				mInnerHandler.removeMessages(MSG_INNER_RETRY_RESUME);
			}
			return bRes;
		}

		public boolean bindDotViewService() {
			boolean bRes = false;

			Log.i("DotMatrix",LOG_PREFIX + "bindDotService: " + (!mIsBound));

			if (!mIsBound) {
				// Set before bindService and kept whatever it returns, so later calls do nothing
				// until doUnbindDotViewService resets it.
				mIsBound = true;

				Intent intent = new Intent(
						"com.htc.intent.action.dotviewgameservice");
				// Restricting the intent to this package resolves the action only to a service in
				// this app.
				intent.setPackage(getPackageName());

				bRes = bindService(intent, mServiceConnect,
						Context.BIND_AUTO_CREATE);
			}
			return bRes;
		}

		/**
		 * Sends unregister only while connected, then always unbinds; a RemoteException is only
		 * logged.
		 */
		public void doUnbindDotViewService() {
			Log.i("DotMatrix", LOG_PREFIX + "doUnbindDotViewService:" + mIsBound);
			if (mIsBound) {
				if (mService != null) {
					try {
						Message msg = Message.obtain(null,
								MSG_DOTVIEW_CLIENT_UNREGISTER);

						Bundle data = new Bundle();
						data.putString(GAME_ID, MarqueeNoticeActivity.class.getName());
						msg.setData(data);
						mService.send(msg);
					} catch (RemoteException e) {
						Log.i("DotMatrix", LOG_PREFIX + "send server2 fail:" + e, e);
					}
				}
				unbindService(mServiceConnect);
				mIsBound = false;
			}
		}
	}
}
