/*
 * Shows a yes/no alert dialog and saves the answer as the bypass-security preference through
 * ThemeUtil. It also watches for theme changes of types 0 and 1. On the next resume after such a
 * change, it recreates itself so the dialog picks up the new theme.
 */
package com.htc.dotmatrix.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.htc.dotmatrix.R;
import com.htc.dotmatrix.utils.ThemeUtil;
import com.htc.lib1.cc.app.HtcAlertActivity;
import com.htc.lib1.cc.util.HtcCommonUtil;

public class BypassActivity  extends HtcAlertActivity implements DialogInterface.OnClickListener   {
    private static final String LOG_PREFIX = "BypassActivity";
    
    private boolean notShowAgain = false;
    private boolean mIsThemeChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("DotMatrix", LOG_PREFIX + "onCreate()...");

        ThemeUtil.initHtcFontScale(this);      
        HtcCommonUtil.initTheme(this, 0);
        // Observers for types 0 and 1 are registered here and must be removed with the same types
        // in onDestroy.
        HtcCommonUtil.registerThemeChangeObserver(this, 0, mThemeChangeObserver);
        HtcCommonUtil.registerThemeChangeObserver(this, 1, mThemeChangeObserver);
        
        super.onCreate(savedInstanceState); 
        
        // Touching outside finishes the activity without calling onClick, so the preference is
        // left unchanged.
        setFinishOnTouchOutside(true);          
        mAlertParams.mPositiveButtonListener = this;
        mAlertParams.mPositiveButtonText=  this.getString(R.string.yes);
        
         mAlertParams.mNegativeButtonListener = this;
         mAlertParams.mNegativeButtonText=  this.getString(R.string.no);
        
        mAlertParams.mTitle= this.getString(R.string.bypass_dialog_title);
        mAlertParams.mMessage= this.getString(R.string.bypass_dialog_body);
         
        setupAlert();

    }
    
    @Override
    public void onClick(DialogInterface dlg, int which) {      
        boolean bBypass = false;
        // Only the two buttons write the preference. Any other which value leaves it alone and
        // logs false.
        if(which == DialogInterface.BUTTON_NEGATIVE) {
            bBypass = false;
            ThemeUtil.setFlagBypassSecurity2Prf(this, false);
        }
        else if (which == DialogInterface.BUTTON_POSITIVE) {
           bBypass = true;           
           ThemeUtil.setFlagBypassSecurity2Prf(this, true);
        }  
        
        Log.d("DotMatrix", LOG_PREFIX + " Bypass=" + bBypass + " nevershow=" + notShowAgain);
    }
    
    HtcCommonUtil.ThemeChangeObserver mThemeChangeObserver = new HtcCommonUtil.ThemeChangeObserver() {
        @Override
        public void onThemeChange(int type) {
            // Other change types are ignored, and the flag is only acted on in onResume.
            if(type == 0 || type == 1)
                mIsThemeChanged = true;
        }
    };
    
    @Override
    protected void onResume() {
        super.onResume();        
        // The recreate is posted to the next animation frame rather than run inside onResume. The
        // flag is cleared right away, so one theme change triggers exactly one recreate.
        if(mIsThemeChanged) {
            // Runs this callback on the next animation frame
            getWindow().getDecorView().postOnAnimation(new Runnable() {

                @Override
                public void run() {
                    Log.v("DotMatrix", LOG_PREFIX + "postOnAnimation()> ");
                    HtcCommonUtil.notifyChange(BypassActivity.this, 4); 
                    BypassActivity.this.recreate();
                }
                
            });
            mIsThemeChanged = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy(); 
        HtcCommonUtil.unregisterThemeChangeObserver(0, mThemeChangeObserver);
        HtcCommonUtil.unregisterThemeChangeObserver(1, mThemeChangeObserver);
    }    
}
