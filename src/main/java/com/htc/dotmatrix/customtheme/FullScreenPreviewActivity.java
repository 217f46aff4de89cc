/*
 * Shows a full-screen preview of a dot-matrix theme and, when the user confirms, saves it as the
 * active background theme. doCreate reads the intent extras (theme file base name, preload flag,
 * preview mode, holiday name) and loads the matching XML script into a CustomizedImage inside the
 * theme content layout. It also picks a dot mask for the preview. Tapping the content toggles
 * system UI through SystemUiController, whose callback shows or hides the footer. The Done button
 * branches on the preview mode: "mode_new" snapshots the content into a thumbnail and copies
 * tempTheme.xml, while "mode_exist" copies the chosen theme; both write bgTheme.xml, record the
 * current theme and return RESULT_OK.
 */
package com.htc.dotmatrix.customtheme;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.htc.dotmatrix.R;
import com.htc.dotmatrix.ui.CustomizedImage;
import com.htc.dotmatrix.ui.DotImage;
import com.htc.dotmatrix.ui.HtcThemeActivity;
import com.htc.dotmatrix.utils.DotMatrixUtil;
import com.htc.dotmatrix.utils.ThemeUtil;
import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.lib1.cc.widget.HtcFooter;
import com.htc.lib1.cc.widget.HtcFooterButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FullScreenPreviewActivity extends HtcThemeActivity 
{
    /**
     * Prepended to the warning logs written when the preview script fails to load.
     */
    private static final String LOG_PREFIX = "[FullScreenPreviewActivity]" + " ";
    ContentResolver mContentResolver;
    /**
     * Created in doCreate over the window's decor view and shared with the content click listener
     * that toggles it.
     */
    private SystemUiController mSystemUiController;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {  
    	
        // All setup, including the super.onCreate call, happens in doCreate.
        doCreate( savedInstanceState );
    }
    
    private void doCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        mContentResolver = this.getContentResolver();
        
        // requestWindowFeature must run before setContentView, which comes later in this method;
        // Android rejects feature requests once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mSystemUiController = new SystemUiController(getWindow().getDecorView());
        mSystemUiController.enableSystemGestureChecking(true);
        // Keeps the footer in step with the system bars. INVISIBLE hides it but keeps its layout
        // space, and the null check covers callbacks that arrive before mFooter is assigned near
        // the end of doCreate.
        mSystemUiController.setOnVisibilityChangeListener(new SystemUiController.OnVisibilityChangeListener() {
            @Override
            public void onVisibilityChange(boolean visible) {
                if(mFooter!=null)
                mFooter.setVisibility(visible?View.VISIBLE:View.INVISIBLE);
            }
        });
        
        // init the preview image.
        setContentView(R.layout.themes_fullpreview);
        
        RelativeLayout root = (RelativeLayout) findViewById(R.id.fullpreview);
        DotMatrixUtil.resetViewWidthHeight(mAppContext, root, R.dimen.inner_frame_width, R.dimen.inner_frame_height);
        
        String xmlName=null;
        Bundle extras = getIntent().getExtras();
        if(extras == null)
        {
        	xmlName = null;
        }    else {
					// The extra is a base name, so ".xml" is appended; for example "No_theme"
					// becomes "No_theme.xml" and sets mIsNoTheme, which later picks the plain dot
					// mask instead of the themed preview mask.
					String xml_name = extras.getString("thumb_filename_no_ext");
					if (xml_name != null)
					{
						xmlName = xml_name + ".xml";

						if(TextUtils.equals(xml_name,"No_theme")){
							mIsNoTheme = true;
						}else{
							mIsNoTheme = false;
						}
					}

					// Decides what the Done button does in initButtons; if the extra is absent,
					// Done saves nothing.
					mFullPreviewMode = extras.getString("fullpreview_mode.xml");
					mCurrentHolidayName = extras.getString("holiday_name");
				}
        
        //Modify the preview image size according display width and height.
    	int width = DotMatrixUtil.getDimensionPixelSize(this, R.dimen.inner_frame_width);
		int height = DotMatrixUtil.getDimensionPixelSize(this, R.dimen.inner_frame_height);


        Log.d("fullScreen","width"+width+"height"+height);
        DotImage dotImage = null;
        // There are three load paths. With no theme name, the edited tempTheme.xml is loaded. A
        // preload theme reads xmlName with the flag set to true, and any other theme reads it with
        // the flag set to false. Only that third argument differs between the last two paths.
        if(xmlName == null )
        {
        	dotImage = new CustomizedImage(this);
        	if( dotImage != null )
    		{
    			try
    			{
    				dotImage.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
					((CustomizedImage) dotImage).setDotMatrixList(DotMatrixUtil.readXMLScript(this, "tempTheme.xml", false), true);
    			}
    			catch( IOException exceptionObj )
    			{
    				Log.w( "DotMatrix", LOG_PREFIX + "new CustomizeImage 1, exception object: " + exceptionObj );
    				exceptionObj.printStackTrace();
    			}
    		}
        	
        }else
        {
        	// Also returned to the caller in both result intents; on the tempTheme.xml path it
        	// keeps its default of false.
        	mbIsPreloadtheme = extras.getBoolean("is_preload_theme");
        	if( mbIsPreloadtheme )
    		{
        		dotImage = new CustomizedImage(this);
            	if( dotImage != null )
        		{
        			try
        			{
        				dotImage.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        				((CustomizedImage) dotImage).setDotMatrixList(DotMatrixUtil.readXMLScript(this, xmlName, true), true);
        			}
        			catch( IOException exceptionObj )
        			{
        				Log.w( "DotMatrix", LOG_PREFIX + "new CustomizeImage 2, exception object: " + exceptionObj );
        				exceptionObj.printStackTrace();
        			}
        		}
    		}
    		else
    		{
    			dotImage = new CustomizedImage(this);
            	if( dotImage != null )
        		{
        			try
        			{
        				dotImage.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        				((CustomizedImage) dotImage).setDotMatrixList(DotMatrixUtil.readXMLScript( this, xmlName, false), true);
        			}
        			catch( IOException exceptionObj )
        			{
        				Log.w( "DotMatrix", LOG_PREFIX + "new CustomizeImage 3, exception object: " + exceptionObj );
        				exceptionObj.printStackTrace();
        			}	    			
        		}
    		}
        }
		mThemeContent = (RelativeLayout)findViewById(R.id.theme_content);	
		
		if (dotImage != null) 
		{
			// Index 0 places the dot image beneath any children that theme_content already holds
			// from the layout.
			mThemeContent.addView(dotImage, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		}
		
		mDotMask = (ImageView) findViewById(R.id.dot_mask);
		if ( mDotMask != null)
		{
			// There are four mask cases. A no-theme preview on API levels above M (that is, N and
			// later) gets a drawable built by getDotViewBg; on M or lower it gets a repeating
			// alpha resource. Themed previews always use the preview theme mask. Each case has an
			// FWVGA variant.
			if (mIsNoTheme) {
				if (DotMatrixUtil.isFWVGA(this)) {
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
						mDotMask.setBackground(DotMatrixUtil.getDotViewBg(this,R.drawable.dot_matrix_dot_mask_fwvga));
					} else {
						mDotMask.setBackgroundResource(R.drawable.mask_bitmap_repeat_alpha_fwvga);
					}
				} else {
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
						mDotMask.setBackground(DotMatrixUtil.getDotViewBg(this,R.drawable.dot_matrix_dot_mask));
					} else {
						mDotMask.setBackgroundResource(R.drawable.mask_bitmap_repeat_alpha);
					}
				}

			} else {
				if (DotMatrixUtil.isFWVGA(this)) {
					mDotMask.setBackgroundResource(R.drawable.dot_view_preview_theme_fwvga);
				} else {
					mDotMask.setBackgroundResource(R.drawable.dot_view_preview_theme);
				}
			}
		}
		
		mFooter = (HtcFooter) findViewById(R.id.footer_theme);
		mFooter.ReverseLandScapeSequence(true);
		mFooter.setBackgroundStyleMode(8);
        initButtons();
        // A tap on the preview toggles the system bars, and through the listener above, the
        // footer.
        mThemeContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSystemUiController.toggle();
            }
        });
		getWindow().setBackgroundDrawableResource(R.drawable.common_app_bkg);
    }
    
    /**
     * A failed write is only logged, so callers still go on to return RESULT_OK.
     */
    private void markCurrentTheme(String CurrentTheme)
    {
    	try {

    		ThemeUtil.appendThumbMeta2Prf("theme_meta", "current_bg_theme", CurrentTheme ,this);
		} 
    	catch (IOException e) 
    	{
			e.printStackTrace();
		}

    }
    
    /**
     * Handles Done for an existing theme: it shows a saving spinner, flags the change in the
     * default preferences, makes the theme the new bgTheme.xml and returns its base name.
     */
    private void onOkforExistingPreview()
                                {
    	final String THEME_CHANGED = "ThemeChaged";
        final String IS_DEFAULT = "isDefault";
		// Any dialog left from an earlier tap is dismissed before a new one is made; onDestroy
		// dismisses the last one.
		if( mProgressDialog != null)
		{
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		
		mProgressDialog = new HtcProgressDialog(this);
		String message = getResources().getString(R.string.saving);
		mProgressDialog.setMessage(message);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.show();

		SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        prefsEditor.putBoolean(THEME_CHANGED, true);
        prefsEditor.putBoolean(IS_DEFAULT, false);
        // apply writes asynchronously, so these flags may not be on disk yet when finish runs
        // below.
        prefsEditor.apply();

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();			
		String xmlName = extras.getString("thumb_filename_no_ext");

		String currentxmlName = xmlName + ".xml";
		boolean isPreloadTheme = extras.getBoolean("is_preload_theme");

		// A preload "No_theme" deletes bgTheme.xml instead of copying anything, which leaves no
		// background script. Other preload themes are streamed from the app assets into
		// files/bgTheme.xml.
		if(isPreloadTheme){
			if("No_theme".equals(xmlName)){
				File bgFile = getFileStreamPath("bgTheme.xml");
				if(bgFile!=null){
					bgFile.delete();
				}

			}else {
				InputStream  inputStream= getPreloadThemeXml(currentxmlName);
				String bgfile = getFilesDir() + File.separator + "bgTheme.xml";
				ThemeUtil.copyfileFromInputStream(inputStream,bgfile);

			}

		}else {
			// The target is built from the theme file's parent directory; for example
			// ".../files/thumb_5.xml" gives ".../files/bgTheme.xml".
			File tempfile = getFileStreamPath(currentxmlName);
			String srcLocation = tempfile.getAbsolutePath();
			String strFilelocation = srcLocation.substring(0, srcLocation.lastIndexOf(File.separator));
			String strRelTargetLocation = strFilelocation + File.separator + "bgTheme.xml";

		{
			// Copy the selected theme file to bgTheme.xml
			ThemeUtil.copyfile(srcLocation, strRelTargetLocation);
		}

		}
		markCurrentTheme(xmlName);
		Intent returnintent = new Intent();
		returnintent.putExtra("thumb_filename_no_ext", xmlName);
		// The preload flag and holiday name come from doCreate, and the base name is returned
		// exactly as it was received.
		returnintent.putExtra("is_preload_theme", mbIsPreloadtheme);
		returnintent.putExtra("holiday_name", mCurrentHolidayName);

		setResult(Activity.RESULT_OK, returnintent);
		finish();
    }
	
	
    /**
     * Handles Done for a newly edited theme. It captures the preview as a thumbnail PNG, persists
     * tempTheme.xml under the same timestamped name and as bgTheme.xml, and registers the custom
     * name.
     */
    private void onOk()
    {
		if( mProgressDialog != null)
		{
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		
		mProgressDialog = new HtcProgressDialog(this);
		String message = getResources().getString(R.string.saving);
		mProgressDialog.setMessage(message);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.show();

		// Reset the dot mask before taking the screen shot.
		if( mDotMask != null)
		{
			// The mask is switched to the repeating alpha drawable before capture, so the
			// thumbnail shows that mask rather than the preview mask.
			if (DotMatrixUtil.isFWVGA(this)) {
				mDotMask.setBackgroundResource(R.drawable.mask_bitmap_repeat_alpha_fwvga);
			} else {
				mDotMask.setBackgroundResource(R.drawable.mask_bitmap_repeat_alpha);
			}
		}
		
		// get screen shot of preview lattice.
		View v  = mThemeContent;
		v.refreshDrawableState();

		// getDrawingCache can return null when the view cannot be drawn. In that case
		// createScaledBitmap throws, and the catch below logs the error without writing a
		// thumbnail.
		v.setDrawingCacheEnabled(true);
		Bitmap bmp = v.getDrawingCache();
		
		// The timestamp names both saved files and the returned result; for example a cTime of
		// 1234 gives thumb_1234.png and thumb_1234.xml, and the caller receives "thumb_1234".
		long cTime = System.currentTimeMillis();
		String thumbPrefix = "thumb_" + cTime;

		// Save the preview image to internal storage.
		final String filename = thumbPrefix + ".png";
		{
			FileOutputStream fOut = null;
			try {
				// MODE_PRIVATE writes into the app's internal files directory and replaces any
				// file with the same name.
				fOut = this.openFileOutput(filename, MODE_PRIVATE);
	
				// The bitmap is scaled to the fixed thumbnail size without filtering. PNG is
				// lossless, so the quality value of 90 has no effect.
				Bitmap thumb_bitmap = Bitmap.createScaledBitmap(bmp, ThemeUtil.THUMBNAIL_PIXEL_WIDTH, ThemeUtil.THUMBNAIL_PIXEL_HEIGHT, false);
				
				// Compress and save image
				thumb_bitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut);
				
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Close resources
				if( fOut != null)
				{
					try{
						fOut.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}			
		}
		
        // Save temp data.
    	File tempfile = getFileStreamPath("tempTheme.xml");

        // tempTheme.xml is the same script the preview loaded when no theme name was passed. It is
        // copied twice, so the edit persists both as its own thumb entry and as the active
        // background.
        if( tempfile != null )
        {
			//target filename is thumb_xxx.xml
	    	String srcLocation = tempfile.getAbsolutePath();
	    	String strFilelocation =srcLocation.substring(0, srcLocation.lastIndexOf(File.separator));
	    	String strRelTargetLocation = strFilelocation + File.separator + "thumb_" + cTime + ".xml";
	    	String strRelbgTargetLocation = strFilelocation + File.separator + "bgTheme.xml";
	    	//1. Copy the temp file to thumb_xxx.xml
    		ThemeUtil.copyfile(srcLocation, strRelTargetLocation);
    		//2. Copy the temp file to bgTheme.xml
    		ThemeUtil.copyfile(srcLocation, strRelbgTargetLocation);
        }
        
		// First the new entry is marked as current; then the PNG file name is stored against the
		// user-chosen custom name in theme_meta.
		markCurrentTheme("thumb_" + cTime );

		Intent it = getIntent();
		Bundle extra = it.getExtras();			
		String CustomName = extra.getString("custom_theme_name");

		try
		{
			ThemeUtil.appendThumbMeta2Prf("theme_meta", filename, CustomName, this);
		} 
		catch (IOException e)
		{
			e.printStackTrace();
		}

		Intent intent = new Intent();
		intent.putExtra("thumb_filename_no_ext", thumbPrefix);
		intent.putExtra("is_preload_theme", mbIsPreloadtheme);

		setResult(Activity.RESULT_OK, intent);
		finish();
    }
    		

    /**
     * Wires the footer buttons; each lookup is null-checked, so a layout without one of the
     * buttons simply leaves it out.
     */
    private void initButtons()
    {
        mDoneBtn = (HtcFooterButton) findViewById(R.id.crop_done_btn);
        if( mDoneBtn != null)
        {
            mDoneBtn.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                	// Both save paths call finish, but finish only schedules the close, so the
                	// preference writes below still run. An unknown mode saves nothing yet still
                	// records ThemeTimeStamp. TextUtils.isEmpty skips the holiday write both when
                	// the name is "" and when the extra was missing (null).
                	if( mFullPreviewMode != null)
                	{
						if (mFullPreviewMode.equalsIgnoreCase("mode_new")) {
							onOk();
						} else if (mFullPreviewMode.equalsIgnoreCase("mode_exist")) {
							onOkforExistingPreview();
						}

						DotMatrixUtil.setPreference("ThemeTimeStamp", System.currentTimeMillis(), FullScreenPreviewActivity.this);

						if (!TextUtils.isEmpty(mCurrentHolidayName)) {
							DotMatrixUtil.setPreference("HolidayThemeName", mCurrentHolidayName, FullScreenPreviewActivity.this);
						}
					}
                }
            });
            mDoneBtn.setEnabled(true);
        }
        mCancelBtn = (HtcFooterButton) findViewById(R.id.crop_cancel_btn);
        if( mCancelBtn != null)
        {
            mCancelBtn.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                	// No setResult is called, so the caller receives RESULT_CANCELED.
                	finish();
                }
            });
        }        
    }
	
    @Override
    protected void onResume()
    {
        super.onResume();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
		// Dismissing here keeps a dialog still showing from outliving its window when the activity
		// is destroyed after Done.
		if( mProgressDialog != null)
		{
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}        
    }

	/**
	 * Opens the named file from the app assets. On failure it logs the error and returns null,
	 * which onOkforExistingPreview passes straight to copyfileFromInputStream.
	 */
	private InputStream getPreloadThemeXml(String name){
		InputStream result=null;
		AssetManager assetManager = getResources().getAssets();
		try {
			result = assetManager.open(name);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	private HtcFooter mFooter = null;
	private HtcFooterButton mDoneBtn = null;
	private HtcFooterButton mCancelBtn = null;
	HtcProgressDialog mProgressDialog = null; 
    private RelativeLayout mThemeContent = null;
    private String mFullPreviewMode = null; //mode_new or mode_exist
    private ImageView mDotMask = null;
    /**
     * Set only in doCreate, and true only when the extra equals "No_theme".
     */
    private boolean mIsNoTheme = false;
	private boolean mbIsPreloadtheme = false;
	/**
	 * Starts as "" but becomes null when the intent has extras but no holiday_name.
	 */
	private String mCurrentHolidayName= "";
    
    /**
     * Closes the activity without a result, like the cancel button.
     */
    View.OnClickListener actionBarBackUpListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            finish();
        }
    };
}
