/*
 * Runs a settings screen for scrolling dot-matrix text, where the user types text and picks a font
 * colour, a background colour, a scroll speed and a blink rate, and a live preview shows each
 * choice. onCreate reads sizes and builds the views and listeners. onResume reloads the four
 * choices from shared preferences and applies them to the selectors and preview, and onPause
 * writes them back. The stored values are indices into SPEED_ARRAY, BLINK_ARRAY and the colour
 * string array, not raw values. One ButtonListener routes the selector clicks by view ID, and the
 * play action passes the preview text to MarqueeNoticeActivity and starts it.
 */
package com.htc.dotmatrix.apps;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.htc.dotmatrix.CoverService;
import com.htc.dotmatrix.R;
import com.htc.dotmatrix.ui.HtcThemeActivity;
import com.htc.dotmatrix.ui.MarqueeText;
import com.htc.dotmatrix.utils.DotMatrixUtil;
import com.htc.dotmatrix.utils.ThemeUtil;
import com.htc.lib1.cc.widget.ActionBarContainer;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.ActionBarText;
import com.htc.lib1.cc.widget.HtcEditText;

import java.util.ArrayList;

public class MarqueeSettingsActivity extends HtcThemeActivity {
    private static final String LOG_TAG = "DotMatrix";
    private static final String LOG_PREFIX = "[MarqueeSettingsFragment] ";

    /**
     * ID of the play action. onPrepareOptionsMenu looks it up so the item is added only once, and
     * onOptionsItemSelected matches on it.
     */
    private static final int MENU_PLAY_MARQUEE = Menu.FIRST;
    /**
     * Number of colour buttons in each row. The portrait width is split into this many equal slots
     * to centre the tick, and setColorBtnChecked ignores positions outside 0..6.
     */
    private static final int MAX_COLOR_CATEGORY = 7;
    /**
     * Line count at which updateEditTextAndPreview switches the edit field to the smaller two-line
     * text size.
     */
    private static final int EDIT_TEXT_MAX_LINES = 2;

    /**
     * All four settings are stored as ints in this preferences file. The two colour values are
     * positions in the marquee_settings_color array.
     */
    public static final String SHARED_PREFERENCES_NAME = "marquee_settings";
    public static final String SHARED_PREFERENCES_KEY_SPEED = "speed"; // Speed setting: 0: none, 1: slow, 2: normal,
    // 3: fast
    public static final String SHARED_PREFERENCES_KEY_BLINK = "blink"; // Blink setting: 0: none, 1: slow, 2: normal,
    // 3: fast
    public static final String SHARED_PREFERENCES_KEY_FONT_COLOR = "font_color";
    public static final String SHARED_PREFERENCES_KEY_BG_COLOR = "bg_color";
    public static final int DEFAULT_VALUE_SPEED = 1; // Default speed setting: slow
    public static final int DEFAULT_VALUE_BLINK = 0; // Default blink setting: none
    public static final int DEFAULT_VALUE_FONT_COLOR = 1; // Default font color setting
    public static final int DEFAULT_VALUE_BG_COLOR = 0; // Default background color setting
    public static final int DEFAULT_VALUE_FONT_SIZE = 0; // Default font size setting

    /**
     * Indexed by the stored speed setting and passed to MarqueeText.setScrollSpeed, where index 0
     * gives 0. updateMarqueeStyle indexes this array directly, so stored values must stay within
     * 0..3.
     */
    public static final int[] SPEED_ARRAY = { 0, 248, 165, 82 }; // 0: none, 1: slow, 2: normal, 3:fast
    /**
     * Fade durations in milliseconds, indexed by the stored blink setting. A value of 0 makes
     * startBlinkAnimation clear the animation instead of starting one. For example, normal (2)
     * gives a 150 ms fade in followed by a 150 ms fade out, repeating.
     */
    public static final int[] BLINK_ARRAY = { 0, 250, 150, 50 }; // 0: none, 1: slow, 2: normal, 3:fast

    /**
     * Cached in onCreate. initUI and setColorBtnChecked do nothing while it is null.
     */
    private Resources mRes = null;
    private MenuItem mPlayMenuItem = null;

    // preview
    /** preview bottom ImageView */
    private ImageView mDotMask = null;
    /** preview RelativeLayout */
    private RelativeLayout mMarqueePreviewRelativeLayout = null;
    /** MarqueeText */
    private MarqueeText mMarqueeText = null;
    /** EditText */
    private HtcEditText mEditText = null;

    /** current selects speed category */
    private int mCurrSpeedIdx = DEFAULT_VALUE_SPEED;
    /** record speed item's TextView */
    private ArrayList<TextView> mSpeedArrayList = new ArrayList<TextView>();

    /** current selects blink category */
    private int mCurrBlinkIdx = DEFAULT_VALUE_BLINK;
    /** record blink item's TextView */
    private ArrayList<TextView> mBlinkArrayList = new ArrayList<TextView>();

    /** current selects font color category */
    private int mCurrFontColorIdx = DEFAULT_VALUE_FONT_COLOR;
    /** record font color item's resource ID */
    private ArrayList<Integer> mFontColorArrayList = new ArrayList<Integer>();
    /** font color tick image */
    private ImageView mFontColorTickImage = null;

    /** current selects back ground color category */
    private int mCurrBGColorIdx = DEFAULT_VALUE_BG_COLOR;
    /** record back ground color item's resource ID */
    private ArrayList<Integer> mBGColorArrayList = new ArrayList<Integer>();
    /** back ground color tick image */
    private ImageView mBGColorTickImage = null;

    /** tick Drawable shown on the selected color button */
    private Drawable mTickDrawable = null;

    /**
     * Colour strings read in initUI and parsed with Color.parseColor. The font and background rows
     * share it, so the same index gives the same colour in both rows.
     */
    private String[] mColorArray = null;

    /**
     * Pixel text sizes for the edit field. updateEditTextAndPreview compares the field's current
     * size against them to tell which style is active.
     */
    private int mOneLineTextSize;
    private int mTwoLinesTextSize;

    /**
     * Text length recorded when the field wraps to two lines while still at the one-line size. It
     * stays 0 until that happens.
     */
    private int mBoundaryTextLength = 0;

    /**
     * Width of one colour slot, used to centre the tick horizontally over a button.
     */
    private float mColorBtnWidth;
    private int mDevicePortraitWidth;
    private int mColorCircleDiameter;

    /**
     * Only onTextChanged acts here. It passes each edit to updateEditTextAndPreview, which updates
     * the preview and resizes the field.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence str, int start, int before, int count) {
            Log.d(LOG_TAG, LOG_PREFIX + "onTextChanged, str = " + str);
            if (null != str) {
                updateEditTextAndPreview(str.toString());
            }
        }
    };

    /**
     * Returns true for Enter, which consumes that key event so it doesn't reach the field. Other
     * keys return false and are handled normally.
     */
    View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                return true;
            }
            return false;
        }
    };

    private ButtonListener mButtonListener = new ButtonListener();

    /**
     * Wraps the activity's action bar in ActionBarExt. When a custom container is available, it
     * enables the up button, routes it to onBackPressed, and centres the title. mActionBarExt is
     * assigned here and onCreate passes it to ThemeUtil right after, so this call must come first.
     */
    void initActionBar() {
        mActionBarExt = new ActionBarExt(MarqueeSettingsActivity.this, getActionBar());
        ActionBarContainer actionbar = null;
        if (null != mActionBarExt) {
            actionbar = mActionBarExt.getCustomContainer();
        }
        // If an ActionbarContainer is acquired.
        if (null != actionbar) {
            // Enable BackUp global icon, add the behavior when you click up
            // button.
            actionbar.setBackUpEnabled(true);
            actionbar.setBackUpOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // BackUp operation
                    onBackPressed();
                }
            });
            // Place an ActionbarText on middle.
            ActionBarText middleTextView = new ActionBarText(this);
            middleTextView.setPrimaryText(R.string.marquee_settings_actionbar_title);
            actionbar.addCenterView(middleTextView);
        }
    }

    /**
     * Reads the text sizes, the colour slot width, the circle diameter and the tick drawable
     * before initUI, because initUI and its layout listeners use them. The action bar is set up
     * after the content view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(LOG_TAG, LOG_PREFIX + "onCreate");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.marquee_settings);

        mRes = getResources();

        mTwoLinesTextSize = mRes.getDimensionPixelSize(R.dimen.list_primary_s);
        mOneLineTextSize = DotMatrixUtil.getDimensionPixelSize(this, R.dimen.marquee_settings_editview_textsize_one_line);

        mDevicePortraitWidth = ThemeUtil.getDevicePortraitWidth(mAppContext);
        // The int division happens before conversion to float. For example, a 1080 px width gives
        // 1080 / 7 = 154, stored as 154.0.
        mColorBtnWidth = mDevicePortraitWidth / MAX_COLOR_CATEGORY;
        mColorCircleDiameter = DotMatrixUtil.getDimensionPixelSize(this, R.dimen.hv01);

        // A single drawable shared by both rows' tick images. Its intrinsic width drives the
        // centring in setColorBtnChecked.
        mTickDrawable = mRes.getDrawable(R.drawable.dot_message_select);

        initUI();

        initActionBar();
        ThemeUtil.enableActionBarThemeWithTexture(this, mActionBarExt);
    }

    /**
     * Looks up and configures all views, and the whole body is skipped while mRes is null. The
     * TargetApi annotation covers getDrawableForDensity with DENSITY_DEVICE_STABLE, which is only
     * called when SDK_INT is above M.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private void initUI() {
        Log.d(LOG_TAG, LOG_PREFIX + "onCreateView");
        if (null != mRes) {
            // Marquee display setting: preview
            mMarqueePreviewRelativeLayout = (RelativeLayout) findViewById(R.id.marquee_preview);
            if (null != mMarqueePreviewRelativeLayout) {
                DotMatrixUtil.resetViewWidthHeight(mAppContext, mMarqueePreviewRelativeLayout, 0,
                        R.dimen.marquee_settings_preview_height);
            }
            mMarqueeText = (MarqueeText) findViewById(R.id.marquee);
            if (null != mMarqueeText) {
                mMarqueeText.setFontTypeFace(MarqueeText.FONT_TYPE_MARQUEE_APP);
                mMarqueeText.setTextSizeCJK(DotMatrixUtil.getDimensionPixelSize(this,
                        R.dimen.marquee_settings_preview_CJK_size));
                mMarqueeText.setTextSizeEN(DotMatrixUtil.getDimensionPixelSize(this, R.dimen.marquee_settings_preview_en_size));
                mMarqueeText.setDotPixelWidth(DotMatrixUtil.getDimensionPixelSize(this,
                        R.dimen.marquee_settings_preview_one_dot));
            }

            mDotMask = (ImageView) findViewById(R.id.dot_mask);
            // Picks the FWVGA or the regular dot mask. On API 24 and later, the bitmap is loaded
            // at the device's stable density instead of the current one, so a changed display-size
            // setting does not rescale the mask.
            if (DotMatrixUtil.isFWVGA(mAppContext)) {
                // FWVGA
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {

                    BitmapDrawable tempBitmap = (BitmapDrawable) mAppContext.getResources().getDrawableForDensity(
                            R.drawable.dot_message_preview_mask_fwvga, DisplayMetrics.DENSITY_DEVICE_STABLE);
                    mDotMask.setBackground(tempBitmap);
                } else {
                    mDotMask.setBackgroundResource(R.drawable.dot_message_preview_mask_fwvga);
                }
            } else {
                // non-FWVGA
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    BitmapDrawable tempBitmap = (BitmapDrawable) mAppContext.getResources().getDrawableForDensity(
                            R.drawable.dot_message_preview_mask, DisplayMetrics.DENSITY_DEVICE_STABLE);
                    mDotMask.setBackground(tempBitmap);
                } else {
                    mDotMask.setBackgroundResource(R.drawable.dot_message_preview_mask);
                }
            }

            // Marquee display setting: text
            int editTextWidth = mDevicePortraitWidth
                    - 2 * (mRes.getDimensionPixelSize(R.dimen.common_dimen_m2));

            mEditText = (HtcEditText) findViewById(R.id.edit_text);
            // The field width is the portrait width minus the m2 margin on each side.
            mEditText.setWidth(editTextWidth);
            // The watcher is registered so later edits reach the preview. The explicit call below
            // covers text already in the field, which fires no change event.
            mEditText.addTextChangedListener(mTextWatcher);
            mEditText.setOnKeyListener(mOnKeyListener);

            // set mMarqueeText to show the default text in mEditText.
            updateEditTextAndPreview(mEditText.getText().toString());

            // Marquee display setting: font color
            int[] font_color_btn_id = new int[] { R.id.font_color_btn_01, R.id.font_color_btn_02,
                    R.id.font_color_btn_03, R.id.font_color_btn_04, R.id.font_color_btn_05, R.id.font_color_btn_06,
                    R.id.font_color_btn_07 };

            // The loop runs over the colour strings, so the array may hold at most seven entries,
            // one per button ID. Color.parseColor throws IllegalArgumentException on an unknown
            // string. Each button's GradientDrawable gets the colour as its fill, and white also
            // gets a 2 px grey stroke so the circle keeps a visible edge. Only buttons that exist
            // are added to mFontColorArrayList, whose positions serve as colour indices.
            mColorArray = mRes.getStringArray(R.array.marquee_settings_color);
            for (int idx = 0; idx < mColorArray.length; idx++) {
                ImageView button = (ImageView) findViewById(font_color_btn_id[idx]);
                if (button != null) {
                    GradientDrawable bg = (GradientDrawable) button.getDrawable();
                    bg.setColor(Color.parseColor(mColorArray[idx]));
                    if (Color.parseColor(mColorArray[idx]) == Color.WHITE) {
                        bg.setStroke(2, 0xFFB4B4B4);
                    }
                    button.setOnClickListener(mButtonListener);
                    mFontColorArrayList.add(Integer.valueOf(font_color_btn_id[idx]));
                }
            }

            mFontColorTickImage = (ImageView) findViewById(R.id.font_color_tick_image);
            mFontColorTickImage.setImageDrawable(mTickDrawable);
            LinearLayout fontColorLayout = (LinearLayout) findViewById(R.id.font_color);
            ViewTreeObserver fontColorVto = fontColorLayout.getViewTreeObserver();
            // The tick position depends on the button's getX, which is only known after layout, so
            // it is set from a global layout callback. The mbIsEntered flag limits this to the
            // first pass. The listener stays registered, but later passes do nothing.
            fontColorVto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                // Position the tick only on the first layout pass.
                boolean mbIsEntered = false;

                @Override
                public void onGlobalLayout() {
                    if (!mbIsEntered) {
                        setColorBtnChecked(mFontColorTickImage, mCurrFontColorIdx);
                        mbIsEntered = true;
                    }
                }
            });

            // Marquee display setting: back ground color
            int[] bg_color_btn_id = new int[] { R.id.bg_color_btn_01, R.id.bg_color_btn_02,
                    R.id.bg_color_btn_03, R.id.bg_color_btn_04, R.id.bg_color_btn_05, R.id.bg_color_btn_06,
                    R.id.bg_color_btn_07 };
            // The background row is built the same way as the font row, and its positions also
            // index mColorArray.
            for (int idx = 0; idx < mColorArray.length; idx++) {
                ImageView button = (ImageView) findViewById(bg_color_btn_id[idx]);
                if (button != null) {
                    GradientDrawable bg = (GradientDrawable) button.getDrawable();
                    bg.setColor(Color.parseColor(mColorArray[idx]));
                    if (Color.parseColor(mColorArray[idx]) == Color.WHITE) {
                        bg.setStroke(2, 0xFFB4B4B4);
                    }
                    button.setOnClickListener(mButtonListener);
                    mBGColorArrayList.add(Integer.valueOf(bg_color_btn_id[idx]));
                }
            }
            mBGColorTickImage = (ImageView) findViewById(R.id.bg_color_tick_image);
            mBGColorTickImage.setImageDrawable(mTickDrawable);

            LinearLayout bgColorLayout = (LinearLayout) findViewById(R.id.bg_color);
            ViewTreeObserver bgColorVto = bgColorLayout.getViewTreeObserver();
            // Same first-layout positioning as the font row, using the background index current at
            // that time.
            bgColorVto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                // Position the tick only on the first layout pass.
                boolean mbIsEntered = false;

                @Override
                public void onGlobalLayout() {
                    if (!mbIsEntered) {
                        setColorBtnChecked(mBGColorTickImage, mCurrBGColorIdx);
                        mbIsEntered = true;
                    }
                }
            });

            // Marquee display setting: speed
            int[] speed_id = new int[] { R.id.speed_none, R.id.speed_slow, R.id.speed_normal, R.id.speed_fast };
            // TextViews are stored in speed_id order, so a list position equals the stored speed
            // index and the SPEED_ARRAY index.
            if (mSpeedArrayList != null) {
                for (int idx = 0; idx < speed_id.length; idx++) {
                    TextView tv = (TextView) findViewById(speed_id[idx]);
                    if (tv != null) {
                        mSpeedArrayList.add(tv);
                        tv.setOnClickListener(mButtonListener);
                    }
                }
            }
            // A resId of 0 makes updateSelection select by position, here the stored speed.
            // loadStateFromSharedPref applies the selection again in onResume.
            updateSelection(mSpeedArrayList, 0, DotMatrixUtil.getPreference(
                    SHARED_PREFERENCES_NAME, SHARED_PREFERENCES_KEY_SPEED, 0, mAppContext));

            // Marquee display setting: blink
            int[] blink_id = new int[] { R.id.blink_none, R.id.blink_slow, R.id.blink_normal,
                    R.id.blink_fast };
            // Blink options are collected in blink_id order, so list positions match BLINK_ARRAY
            // positions.
            if (mBlinkArrayList != null) {
                for (int idx = 0; idx < speed_id.length; idx++) {
                    TextView tv = (TextView) findViewById(blink_id[idx]);
                    if (tv != null) {
                        mBlinkArrayList.add(tv);
                        tv.setOnClickListener(mButtonListener);
                    }
                }
            }
            updateSelection(mBlinkArrayList, 0, DotMatrixUtil.getPreference(
                    SHARED_PREFERENCES_NAME, SHARED_PREFERENCES_KEY_BLINK, DEFAULT_VALUE_BLINK, mAppContext));
        }
    }

    /**
     * Runs after onCreate, and again each time the activity returns to the front. It reapplies the
     * saved selections to the views built in initUI, and hides the soft keyboard when the window
     * is shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadStateFromSharedPref();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Persists the four selection indices. The typed text is not among them.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveStateToSharedPref();
    }

    /**
     * Empties the lists so they stop holding the activity's TextViews.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mSpeedArrayList != null) {
            mSpeedArrayList.clear();
        }
        if (mBlinkArrayList != null) {
            mBlinkArrayList.clear();
        }
    }

    /**
     * Runs before each menu display. The findItem check stops repeated calls from adding the play
     * item twice. The item has an empty title and an icon, and is always shown as an action.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu != null) {
            if (null == menu.findItem(MENU_PLAY_MARQUEE)) {
                mPlayMenuItem = menu.add(Menu.NONE, MENU_PLAY_MARQUEE, 1, "");
                if (mPlayMenuItem != null) {
                    mPlayMenuItem.setIcon(R.drawable.icon_btn_play_dark).setShowAsAction(
                            MenuItem.SHOW_AS_ACTION_ALWAYS);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * After starting the notice screen, the item is still passed to the superclass, whose result
     * is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null) {
            switch (item.getItemId()) {
            case MENU_PLAY_MARQUEE:
                Log.d(LOG_TAG, LOG_PREFIX + "onOptionsItemSelected, MENU_PLAY_MARQUEE");
                startMarqueeNoticeActivity();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Hands the preview's current text to MarqueeNoticeActivity through a static setter instead of
     * an Intent extra, then launches it. A missing activity is only logged. When the field is
     * empty, the preview holds the app name string, so that is the text passed on.
     */
    private void startMarqueeNoticeActivity() {
        if (mMarqueeText != null) {
            // Intent setting
            MarqueeNoticeActivity.setDisplayText(mMarqueeText.getText().toString());
        }

        Intent intent = new Intent(mAppContext, MarqueeNoticeActivity.class);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.d(LOG_TAG, LOG_PREFIX + "Can't launch MarqueeNoticeActivity");
        }
    }

    /**
     * Dispatches clicks by view ID into four groups. Speed and blink clicks go through
     * updateSelection with the clicked ID, and the returned position indexes SPEED_ARRAY or
     * BLINK_ARRAY. Colour clicks look the ID up in the recorded list, and its position indexes
     * mColorArray. Each branch updates the in-memory index and the preview at once, and nothing is
     * saved until onPause.
     */
    class ButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.speed_none || id == R.id.speed_slow || id == R.id.speed_normal
                    || id == R.id.speed_fast) {
                mCurrSpeedIdx = updateSelection(mSpeedArrayList, v.getId(), -1);
                if (mMarqueeText != null) {
                    mMarqueeText.setScrollSpeed(SPEED_ARRAY[mCurrSpeedIdx]);
                }
            } else if (id == R.id.blink_none || id == R.id.blink_slow
                    || id == R.id.blink_normal || id == R.id.blink_fast) {
                mCurrBlinkIdx = updateSelection(mBlinkArrayList, v.getId(), -1);
                startBlinkAnimation(mMarqueeText, BLINK_ARRAY[mCurrBlinkIdx]);
            } else if (id == R.id.font_color_btn_01 || id == R.id.font_color_btn_02
                    || id == R.id.font_color_btn_03 || id == R.id.font_color_btn_04
                    || id == R.id.font_color_btn_05 || id == R.id.font_color_btn_06
                    || id == R.id.font_color_btn_07) {
                // indexOf boxes the int ID and compares with equals, so it finds the Integer
                // stored in initUI. Only buttons added to that list got this listener, so the
                // lookup finds a position.
                mCurrFontColorIdx = mFontColorArrayList.indexOf(v.getId());
                setColorBtnChecked(mFontColorTickImage, mCurrFontColorIdx);
                if (mMarqueeText != null) {
                    mMarqueeText.setTextColor(Color.parseColor(mColorArray[mCurrFontColorIdx]));
                }
            } else if (id == R.id.bg_color_btn_01 || id == R.id.bg_color_btn_02
                    || id == R.id.bg_color_btn_03 || id == R.id.bg_color_btn_04
                    || id == R.id.bg_color_btn_05 || id == R.id.bg_color_btn_06
                    || id == R.id.bg_color_btn_07) {
                mCurrBGColorIdx = mBGColorArrayList.indexOf(v.getId());
                setColorBtnChecked(mBGColorTickImage, mCurrBGColorIdx);
                if (mMarqueePreviewRelativeLayout != null) {
                    mMarqueePreviewRelativeLayout.setBackgroundColor(Color
                            .parseColor(mColorArray[mCurrBGColorIdx]));
                }
            }
        }
    }

    /**
     * Mirrors the field text into the preview and adjusts the field's text size. For empty text,
     * the preview shows the app name instead while the field stays empty, and the two-line size is
     * set. Otherwise the two-line size is applied once the field has two or more lines, or kept if
     * it is already active.
     */
    private void updateEditTextAndPreview(String text) {
        if (mEditText != null && text != null) {
            Log.d(LOG_TAG, LOG_PREFIX + "updateEditTextAndPreview, text = " + text);
            // set mMarqueeText to show the new text in mEditText
            setMarqueeText(text);

            if (text.isEmpty()) {
                if (mRes != null) {
                    setMarqueeText(mRes.getString(R.string.app_name_dot_message));
                }
                setEditTextTwoLineStyle();
            } else {
                if (mBoundaryTextLength == 0) {
                }
                // getTextSize returns pixels as a float, compared here with the int pixel sizes.
                // For example, if the field is at the one-line size and typing the 18th character
                // wraps it onto a second line, 18 is stored.
                if (mEditText.getTextSize() == mOneLineTextSize && mEditText.getLineCount() == EDIT_TEXT_MAX_LINES) {
                    mBoundaryTextLength = text.length();
                }

                if (mEditText.getLineCount() >= EDIT_TEXT_MAX_LINES || mEditText.getTextSize() == mTwoLinesTextSize) {
                    setEditTextTwoLineStyle();
                }

                if (mEditText.getTextSize() == mTwoLinesTextSize && text.length() < mBoundaryTextLength) {
                }
            }
        }
    }

    /**
     * The size is already in pixels, so COMPLEX_UNIT_PX applies it without a second density
     * scaling.
     */
    private void setEditTextTwoLineStyle() {
        if (mEditText != null) {
            mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTwoLinesTextSize);
        }
    }

    /**
     * Marks one TextView in the list as selected and the rest as unselected, and returns the
     * selected position. A positive resId selects by view ID; otherwise category selects by
     * position. If nothing matches, for example category -1 or an out-of-range index, every entry
     * is unselected and 0 is returned. Callers pass either resId 0 with a stored index, or the
     * clicked ID with category -1.
     */
    private int updateSelection(ArrayList<TextView> targetArrayList, int resId, int category) {
        int selectionIndex = 0;
        if (targetArrayList != null) {
            // Update selection state
            if (resId > 0) {
                for (int idx = 0; idx < targetArrayList.size(); idx++) {
                    TextView tv = targetArrayList.get(idx);
                    if (tv != null) {
                        if (tv.getId() == resId) {
                            selectionIndex = idx;
                            setTextViewChecked(tv);
                        } else {
                            setTextViewUnchecked(tv);
                        }
                    }
                }
            } else {
                for (int idx = 0; idx < targetArrayList.size(); idx++) {
                    TextView tv = targetArrayList.get(idx);
                    if (tv != null) {
                        if (idx == category) {
                            selectionIndex = idx;
                            setTextViewChecked(tv);
                        } else {
                            setTextViewUnchecked(tv);
                        }
                    }
                }
            }
        }
        return selectionIndex;
    }



    /**
     * setTextAppearance comes first so that a colour from the style cannot replace the theme
     * selection colour set after it.
     */
    private void setTextViewChecked(TextView textView) {
        textView.setTextAppearance(mAppContext, R.style.list_primary_xs_bold);
        textView.setTextColor(ThemeUtil.getTextSelectionColor(mAppContext));
    }

    /**
     * Reapplies the regular style without setting a colour explicitly.
     */
    private void setTextViewUnchecked(TextView textView) {
        textView.setTextAppearance(mAppContext, R.style.list_primary_xs);
    }

    /**
     * Moves a tick image over the colour button at position by giving it new RelativeLayout
     * margins. Horizontally it centres the tick in a slot of width mColorBtnWidth starting at the
     * button's x. Vertically it adds the m2 margin to half the difference between the circle
     * diameter and the tick's intrinsic width. Example: slot 154, a 40 px tick and button x 308
     * give a left margin of 77 - 20 + 308 = 365. Calls made before layout see getX as 0.
     */
    private void setColorBtnChecked(ImageView tickImage, int position) {
        if (tickImage != null && mAppContext != null && mRes != null && mTickDrawable != null) {
            if (position >= 0 && position < MAX_COLOR_CATEGORY) {
                ImageView colorImageView = (ImageView) findViewById(mFontColorArrayList.get(position));
                if (colorImageView != null) {
                    float tickLeftMargin = mColorBtnWidth / 2 - mTickDrawable.getIntrinsicWidth() / 2.0f
                            + colorImageView.getX();
                    float tickTopMargin = mRes.getDimensionPixelSize(R.dimen.common_dimen_m2)
                            + (mColorCircleDiameter - mTickDrawable.getIntrinsicWidth()) / 2.0f;

                    RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    // The margins are truncated to int. New RelativeLayout params replace the
                    // tick's old ones, so they only take effect inside a RelativeLayout parent.
                    rlp.setMargins((int) tickLeftMargin, (int) tickTopMargin, 0, 0);
                    tickImage.setLayoutParams(rlp);
                }
            }
        }
    }

    /**
     * Writes the in-memory indices under the same keys that loadStateFromSharedPref reads.
     */
    private void saveStateToSharedPref() {
        DotMatrixUtil.setPreference(SHARED_PREFERENCES_NAME, SHARED_PREFERENCES_KEY_FONT_COLOR,
                mCurrFontColorIdx, mAppContext);
        DotMatrixUtil.setPreference(SHARED_PREFERENCES_NAME, SHARED_PREFERENCES_KEY_BG_COLOR,
                mCurrBGColorIdx, mAppContext);
        DotMatrixUtil.setPreference(SHARED_PREFERENCES_NAME, SHARED_PREFERENCES_KEY_SPEED,
                mCurrSpeedIdx, mAppContext);
        DotMatrixUtil.setPreference(SHARED_PREFERENCES_NAME, SHARED_PREFERENCES_KEY_BLINK,
                mCurrBlinkIdx, mAppContext);
    }

    /**
     * Reads the four indices with their defaults, then applies them to the tick images, the speed
     * and blink lists, and the preview. On the first resume the buttons may not be laid out yet,
     * so the first-layout listeners in initUI position the ticks again using the indices loaded
     * here.
     */
    private void loadStateFromSharedPref() {
        mCurrFontColorIdx = DotMatrixUtil.getPreference(SHARED_PREFERENCES_NAME,
                SHARED_PREFERENCES_KEY_FONT_COLOR, DEFAULT_VALUE_FONT_COLOR, mAppContext);
        mCurrBGColorIdx = DotMatrixUtil.getPreference(SHARED_PREFERENCES_NAME,
                SHARED_PREFERENCES_KEY_BG_COLOR, DEFAULT_VALUE_BG_COLOR, mAppContext);
        mCurrSpeedIdx = DotMatrixUtil.getPreference(SHARED_PREFERENCES_NAME,
                SHARED_PREFERENCES_KEY_SPEED, DEFAULT_VALUE_SPEED, mAppContext);
        mCurrBlinkIdx = DotMatrixUtil.getPreference(SHARED_PREFERENCES_NAME,
                SHARED_PREFERENCES_KEY_BLINK, DEFAULT_VALUE_BLINK, mAppContext);
        setColorBtnChecked(mFontColorTickImage, mCurrFontColorIdx);
        setColorBtnChecked(mBGColorTickImage, mCurrBGColorIdx);

        updateSelection(mSpeedArrayList, 0, mCurrSpeedIdx);
        updateSelection(mBlinkArrayList, 0, mCurrBlinkIdx);

        updateMarqueeStyle();
    }

    /**
     * Applies text colour, scroll speed, blink and background from the current indices. Each index
     * is used directly, so it must be in range for its array.
     */
    private void updateMarqueeStyle() {
        Log.d(LOG_TAG, LOG_PREFIX + "updatePreviewState");
        if (mMarqueeText != null) {
            mMarqueeText.setTextColor(Color.parseColor(mColorArray[mCurrFontColorIdx]));
            mMarqueeText.setScrollSpeed(SPEED_ARRAY[mCurrSpeedIdx]);
        }
        startBlinkAnimation(mMarqueeText, BLINK_ARRAY[mCurrBlinkIdx]);
        if (mMarqueePreviewRelativeLayout != null) {
            mMarqueePreviewRelativeLayout.setBackgroundColor(Color
                    .parseColor(mColorArray[mCurrBGColorIdx]));
        }
    }

    /**
     * Static and takes the view as a parameter, so it reads no activity state. A duration of 0
     * clears any running animation. Otherwise an alpha fade from transparent to opaque runs for
     * durationMillis, then reverses, repeating without end, with a 20 ms start offset. For
     * example, slow (250) fades in over 250 ms and out over 250 ms.
     */
    public static void startBlinkAnimation(MarqueeText marqueeText, int durationMillis) {
        if (marqueeText != null) {
            if (0 == durationMillis) {
                marqueeText.clearAnimation();
            } else {
                Animation anim = new AlphaAnimation(0.0f, 1.0f);
                anim.setDuration(durationMillis);
                anim.setStartOffset(20);
                anim.setRepeatMode(Animation.REVERSE);
                anim.setRepeatCount(Animation.INFINITE);
                marqueeText.startAnimation(anim);
            }
        }
    }

    /**
     * Chooses the top margin and start padding for CJK or other text, as judged by
     * MarqueeText.isCJKText. The layout params are reassigned before setText, so the new text is
     * laid out with the matching offsets.
     */
    private void setMarqueeText(String text) {
        if (mMarqueeText != null) {
            // Set top margin by text
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mMarqueeText.getLayoutParams();
            if (mMarqueeText.isCJKText(text)) {
                layoutParams.topMargin = DotMatrixUtil.getDimensionPixelSize(this,
                        R.dimen.marquee_settings_preview_CJK_margin_top);
                // Padding is relative, so the value goes on the start side, which is the right
                // side in right-to-left layouts.
                mMarqueeText.setPaddingRelative(DotMatrixUtil.getDimensionPixelSize(this,
                        R.dimen.marquee_settings_preview_CJK_padding_left), 0, 0, 0);

            } else {
                layoutParams.topMargin = DotMatrixUtil.getDimensionPixelSize(this,
                        R.dimen.marquee_settings_preview_en_margin_top);
                mMarqueeText.setPaddingRelative(DotMatrixUtil.getDimensionPixelSize(this,
                        R.dimen.marquee_settings_preview_en_padding_left), 0, 0, 0);
            }
            mMarqueeText.setLayoutParams(layoutParams);

            // set Text at last
            mMarqueeText.setText(text, CoverService.EVENT_APP_MARQUEE_FULLSCREEN);
        }
    }

}
