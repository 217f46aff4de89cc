/*
 * Shows one line of text in a TextView and, when the text is wider than the inner frame (or always
 * for the fullscreen marquee event), scrolls it horizontally with a linear Scroller whose
 * positions computeScroll rounds to whole dots. Text arrives through the two setText overloads,
 * which pick the string by event type. updateMarquee then resets the position, picks
 * right-to-left, CJK or plain styling from the Bidi base direction and the characters, records the
 * measured width and asks startScroll to begin. Non-last-call scrolling starts from a delayed
 * handler message and restarts each time the scroller finishes, while last-call scrolling runs
 * once per change of swipe direction. Fonts, the RTL size, the baseline shift and the CJK block
 * list are static and loaded by the first instance created.
 */
package com.htc.dotmatrix.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;
import android.widget.TextView;

import com.htc.dotmatrix.CoverService;
import com.htc.dotmatrix.EventInfo;
import com.htc.dotmatrix.R;
import com.htc.dotmatrix.utils.DotMatrixUtil;

import java.lang.Character.UnicodeBlock;
import java.text.Bidi;
import java.util.ArrayList;
import java.util.Iterator;

public class MarqueeText extends TextView {

    private static final String LOG_PREFIX = "[MarqueeText] ";

    /**
     * Set by the first init that has a context, so later instances reuse the static fonts and
     * sizes instead of loading them again.
     */
    private static boolean msIsInit = false;
    private static ArrayList<UnicodeBlock> msCJKBlockList = null;

    public static final int FONT_TYPE_CONTACT = 1; // Contact
    public static final int FONT_TYPE_MARQUEE_APP = 2; // Marquee App

    private static int msTextSizeRTL;
    private static int msBaselineShift;
    private static final int WHAT_MARQUEE_START_SCROLL = 1001;
    /**
     * mVelocity is the dot width divided by this value, in pixels per millisecond: with a 6 px dot
     * that is about 0.036 px/ms, so each one-dot step takes 165 ms.
     */
    private static final int DEFAULT_SCROLL_FRAME_RATE = 165; // ~6 fps
    /**
     * Wait before a non-fullscreen scroll begins; the fullscreen marquee event waits 500 ms
     * instead.
     */
    private static final int MARQUEE_DELAY_MILLIS = 2500;

    private Resources mRes = null;
    private Context mContext = null;
    private Scroller mScroller = null;
    private TextPaint mTextPaint = null;

    /**
     * True until the first last-call scroll after a reset; that scroll starts from a fixed home
     * position, later ones from wherever the text stands.
     */
    private boolean mIsFirstScroll = true;
    /**
     * Cleared by startScroll when the text fits and the scroll is not forced; computeScroll does
     * nothing while it is false, and only resetPosition sets it back.
     */
    private boolean mbIsMarquee = true;
    private boolean mbScrolling = false;
    private boolean mbIsRTLText = false;
    /**
     * Cached scroll X of right-to-left text, filled by getRTLStartX while it is zero and cleared
     * again by resetPosition.
     */
    private int mRTLTextStartX = 0;

    private String mDisplayText = "";
    private int mTextSizeEN, mTextSizeCJK;
    /**
     * Measured text width in pixels from mTextPaint; it is compared with the frame width to decide
     * whether to scroll and drives every scroll distance.
     */
    private int mTextWidth;
    /**
     * Pixels per millisecond; zero stops computeScroll. It is always derived from mDotPixelWidth,
     * so it is zero whenever that width is zero.
     */
    private float mVelocity;
    private int mStartX;
    /**
     * Milliseconds for the current scroll, written as a side effect of calculateMoveDistance.
     */
    private int mDuration;
    private int mDistance;
    /**
     * Pixel width of one dot: window width divided by the column count, using integer division.
     */
    private int mDotPixelWidth;

    private int mCurrentEvent = -1;
    /**
     * Last swipe direction used by a last-call scroll; startScroll only moves last-call text when
     * the requested direction differs from this.
     */
    private int mDirection = CoverService.swipe_right;

    private static Typeface msNewDFFont = null;
    private static Typeface msDFFont = null;
    private static Typeface msCJKFont = null;
    private int mFontType = FONT_TYPE_CONTACT;

    /**
     * Built with the view, so the default Handler constructor ties it to the looper of the thread
     * that constructs the view.
     */
    private Handler mUIHandler = new MyUIHandler();

    public MarqueeText(Context context) {
        super(context);
        init();
    }

    public MarqueeText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MarqueeText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Reads the sizes and dot width for this instance and, for the first instance only, the static
     * fonts and sizes. With a null context nothing is set up, and mTextPaint and mScroller stay
     * null.
     */
    private void init() {
        mContext = this.getContext();
        if (null == mContext) {
            Log.e("DotMatrix", LOG_PREFIX + "init, mContext is null!!");
            return;
        } else {
            mRes = mContext.getResources();
            mTextSizeEN = DotMatrixUtil.getDimensionPixelSize(mContext, R.dimen.text_size_threeline_english);
            mTextSizeCJK = DotMatrixUtil.getDimensionPixelSize(mContext, R.dimen.text_size_CJK);
            Point windowSize;
            windowSize = DotMatrixUtil.getWindowSize(mContext);
            if (windowSize != null) {
                // If getWindowSize returns null, mDotPixelWidth stays 0 and so does mVelocity; the
                // text then stays still until setDotPixelWidth sets a width and setScrollSpeed is
                // called with a non-zero rate.
                mDotPixelWidth = windowSize.x / DotMatrixUtil.COL_NUMBER;
            }
            mVelocity = mDotPixelWidth / (float) DEFAULT_SCROLL_FRAME_RATE;

            if (!msIsInit) {
                msCJKBlockList = getCJKBlockList();
                msTextSizeRTL =
                        DotMatrixUtil.getDimensionPixelSize(mContext, R.dimen.text_size_RTL);
                msBaselineShift =
                        DotMatrixUtil.getDimensionPixelSize(mContext,
                                R.dimen.marquee_text_en_baseline_shift);

                // Set typeface
                msDFFont = CoverService.getTextFont(); // Contact Font
                msCJKFont = CoverService.getCJKFont(); // CJK Font
                // Fall back to the bundled fonts when the service fonts are not available.
                if (null == msDFFont || null == msCJKFont) {
                    // Both fonts are replaced together even when only one was missing, so the
                    // contact and CJK fonts come from the same source.
                    msDFFont =
                            Typeface.createFromAsset(getResources().getAssets(),
                                    "ARPixelFont_contact.ttf");
                    msCJKFont =
                            Typeface.createFromAsset(getResources().getAssets(),
                                    "DFPixelFontGB-A.ttf");
                }
                // The marquee-app font is only ever loaded from the assets.
                if (null == msNewDFFont) {
                    msNewDFFont =
                            Typeface.createFromAsset(getResources().getAssets(),
                                    "ARPixelFont.ttf");
                }

                if (null == msDFFont || null == msCJKFont || null == msNewDFFont) {
                    Log.e("DotMatrix", LOG_PREFIX + "init, msDFFont or msCJKFont or msNewDFFont is null!!");
                }
                msIsInit = true;
            }

            // Used only to measure widths; the view draws with its own paint, styled through
            // setTypeface, setTextSize or spans.
            mTextPaint = new TextPaint();

            mStartX = 0;

            setSingleLine();

            // The linear interpolator keeps the speed constant, so duration = distance / velocity
            // holds for the whole run.
            mScroller = new Scroller(mContext, new LinearInterpolator());
            this.setScroller(mScroller);
        }
    }

    /**
     * Set text and event to the marquee view
     */
    public void setText(String displayName, int event) {

        // Only the music and fullscreen marquee events take the given string; any other event
        // keeps the previous mDisplayText but still becomes mCurrentEvent, which later decides
        // whether and how scrolling starts.
        mCurrentEvent = event;

        switch (mCurrentEvent) {
            case CoverService.EVENT_APP_MUSIC:
            case CoverService.EVENT_APP_MARQUEE_FULLSCREEN:
                mDisplayText = displayName;
                break;
            default:
                break;
        }

        // TextUtils.equals compares characters, so spans added in CJK mode do not count as a
        // change, and an unchanged string leaves the running scroll alone.
        if (!TextUtils.equals(mDisplayText, this.getText())) { // text changed, refresh the
            // marquee view
            updateMarquee();
        }
    }

    /**
     * Set text to the marquee view
     */
    public void setText(EventInfo event) {

        // A null event skips the selection and only repeats the change check with the current
        // text.
        if (event != null) {

            mCurrentEvent = event.mEventType;

            switch (mCurrentEvent) {
                case CoverService.EVENT_INCOMING_CALL_SINGLE:
                case CoverService.EVENT_INCALL:
                case CoverService.EVENT_OUTGOING_CALL:
                case CoverService.EVENT_LASTCALL:
                case CoverService.EVENT_LASTCALL_EMPTY:
                    String displayName = event.mDisplayName;
                    String phoneNumber = event.mPhoneNumber;
                    // An empty name falls back to the phone number; if that is null as well,
                    // updateMarquee logs and returns without touching the view.
                    if (TextUtils.isEmpty(displayName)) {
                        mDisplayText = phoneNumber;
                    } else {
                        mDisplayText = displayName;
                    }
                    break;
                default:
                    break;
            }
        }

        if (!TextUtils.equals(mDisplayText, this.getText())) { // text changed, refresh the
            // marquee view
            updateMarquee();
        }
    }

    /**
     * Rebuilds the shown text and restarts scrolling in a fixed order: reset first, then style and
     * measure, which sets mTextWidth, then startScroll, which needs the new width.
     */
    private void updateMarquee() {

        if (null == mDisplayText) {
            Log.d("DotMatrix", LOG_PREFIX + "mDisplayText is null");
            return;
        }

        // This reset runs before the direction is recomputed, so it goes by the previous text's
        // mbIsRTLText.
        resetPosition();
        // The base direction comes from the first strong character and is left-to-right when there
        // is none, so a phone number of digits only takes the left-to-right branch.
        final Bidi bidi = new Bidi(mDisplayText, Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT);
        if (bidi != null) {
            if (bidi.baseIsLeftToRight()) {
                mbIsRTLText = false; // Text Direction of Lang-Left to Right
                if (isCJKText(mDisplayText)) {
                    setTextCJKMode();
                } else {
                    setTextNormalMode();
                }
            } else { // Text Direction of Lang-Right to Left
                // Right-to-left text starts with swipe_left as its last-call direction.
                setTextRTLMode();
                mDirection = CoverService.swipe_left;
                mbIsRTLText = true;
            }
        }

        // Last-call text waits for startScroll calls carrying a swipe direction, and music text is
        // not started here.
        if (mCurrentEvent != CoverService.EVENT_LASTCALL) {
            if (mCurrentEvent != CoverService.EVENT_APP_MUSIC) {
                startScroll(CoverService.swipe_left);
            }
        }
    }

    /**
     * Styles each UTF-16 unit on its own: CJK characters and both kinds of space get the CJK font
     * at the CJK size, everything else gets the pixel font chosen by mFontType at the English
     * size, and the width is summed unit by unit.
     */
    private void setTextCJKMode() {

        Log.d("DotMatrix", LOG_PREFIX + "setTextCJKMode");
        if (mDisplayText != null) {
            mTextWidth = 0;

            SpannableStringBuilder SS = new SpannableStringBuilder(mDisplayText);
            for (int idx = 0; idx < mDisplayText.length(); idx++) {
                String c = mDisplayText.substring(idx, idx + 1);
                if (!isCJKText(c) && !c.equals(" ") && !c.equals("\u3000")) { // space & CJK space
                    // size
                    if (mFontType == FONT_TYPE_CONTACT) {
                        mTextPaint.setTypeface(msDFFont);
                    } else if (mFontType == FONT_TYPE_MARQUEE_APP) {
                        mTextPaint.setTypeface(msNewDFFont);
                    }
                    mTextPaint.setTextSize(mTextSizeEN);
                    // The compound assignment truncates the running int total after each
                    // character: three characters of 5.6 px add up to 5, 10 and then 15 rather
                    // than 16.8.
                    mTextWidth += mTextPaint.measureText(c);
                    if (mFontType == FONT_TYPE_CONTACT) {
                        SS.setSpan(new CustomTypefaceSpan("", msDFFont),
                                idx, idx + 1,
                                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        // Only the contact font gets the baseline shift; the marquee-app font sits
                        // on the normal baseline.
                        SS.setSpan(new BaselineAdjusterSpan(msBaselineShift),
                                idx,
                                idx + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    } else if (mFontType == FONT_TYPE_MARQUEE_APP) {
                        SS.setSpan(new CustomTypefaceSpan("", msNewDFFont),
                                idx, idx + 1,
                                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                    SS.setSpan(new AbsoluteSizeSpan(mTextSizeEN),
                            idx, idx + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                } else {
                    mTextPaint.setTypeface(msCJKFont);
                    mTextPaint.setTextSize(mTextSizeCJK);
                    mTextWidth += mTextPaint.measureText(c);
                    SS.setSpan(new CustomTypefaceSpan("", msCJKFont),
                            idx, idx + 1,
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    SS.setSpan(new AbsoluteSizeSpan(mTextSizeCJK), idx,
                            idx + 1,
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }

            }
            // This resolves to TextView.setText(CharSequence), not to either overload above, so it
            // does not re-enter updateMarquee.
            setText(SS);
        }
    }

    // setText for right-to-left text
    private void setTextRTLMode() {

        Log.d("DotMatrix", LOG_PREFIX + "setTextNormalMode");
        if (mDisplayText != null) {
            mTextWidth = 0;
            // Right-to-left text uses the platform default typeface at the RTL size, and the view
            // is set to the same font and size so the measured width matches what is drawn.
            mTextPaint.setTypeface(Typeface.DEFAULT);
            mTextPaint.setTextSize(msTextSizeRTL);
            mTextWidth = (int) mTextPaint.measureText(mDisplayText);
            this.setTypeface(Typeface.DEFAULT);
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, msTextSizeRTL);
            this.setText(mDisplayText);
        }
    }

    // setText for a to z (English Mode)
    private void setTextNormalMode() {

        Log.d("DotMatrix", LOG_PREFIX + "setTextNormalMode");
        if (mDisplayText != null) {
            mTextWidth = 0;
            if (mFontType == FONT_TYPE_CONTACT) {
                mTextPaint.setTypeface(msDFFont);
            } else if (mFontType == FONT_TYPE_MARQUEE_APP) {
                mTextPaint.setTypeface(msNewDFFont);
            }
            mTextPaint.setTextSize(mTextSizeEN);
            // The whole string is measured at once and truncated to int a single time.
            mTextWidth = (int) mTextPaint.measureText(mDisplayText);
            if (mFontType == FONT_TYPE_CONTACT) {
                this.setTypeface(msDFFont);
            } else if (mFontType == FONT_TYPE_MARQUEE_APP) {
                this.setTypeface(msNewDFFont);
            }
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSizeEN);
            this.setText(mDisplayText);
        }
    }

    /**
     * Called by the framework while drawing. Each frame rounds the scroller's current X to the
     * nearest multiple of the dot width and scrolls there, so the text moves in whole dots. When a
     * run ends, last-call scrolling stops and any other event starts the next full pass.
     */
    @Override
    public void computeScroll() {
        if (mbIsMarquee) {
            // Because mVelocity is zero whenever mDotPixelWidth is zero, this check also keeps the
            // modulo below from dividing by zero.
            if (mbScrolling && 0 != mVelocity) {
                if (null != mScroller) {
                    if (mScroller.computeScrollOffset()) {
                        final int DotPixelWidth = mDotPixelWidth;
                        // Remainders below half a dot round toward zero, the rest away from it.
                        // With a 6 px dot, 13 goes to 12, 16 to 18 and -16 to -18, and a remainder
                        // of exactly 3 rounds away.
                        int AdjustValueX = Math.abs(mScroller.getCurrX()) % DotPixelWidth;
                        int AdjustValueY = mScroller.getCurrY();
                        int newX = 0;

                        // Snap the scroll position to whole dots
                        if (AdjustValueX >= 0
                                && AdjustValueX <= (Math.ceil(DotPixelWidth / 2.0) - 1)) {
                            if (mScroller.getCurrX() < 0) {
                                newX = mScroller.getCurrX() + (1 * AdjustValueX);
                            } else {
                                newX = mScroller.getCurrX() + (-1 * AdjustValueX);
                            }
                        } else if (AdjustValueX >= Math.ceil(DotPixelWidth / 2.0)
                                && AdjustValueX <= (DotPixelWidth - 1)) {
                            if (mScroller.getCurrX() < 0) {
                                newX = mScroller.getCurrX()
                                        + (-1 * (DotPixelWidth - AdjustValueX));
                            } else {
                                newX = mScroller.getCurrX()
                                        + (1 * (DotPixelWidth - AdjustValueX));
                            }
                        }
                        // Y is passed through without rounding.
                        this.scrollTo(newX, AdjustValueY);
                    } else {
                        if (mScroller.isFinished()) {
                            if (mCurrentEvent == CoverService.EVENT_LASTCALL) {
                                mbScrolling = false;
                            } else {
                                if (mbIsRTLText) {
                                    // Right-to-left passes restart one view width beyond the
                                    // cached start X and move by a negative distance.
                                    mScroller.startScroll(getRTLStartX() + getWidth(), 0,
                                            calculateMoveDistance(false, mVelocity), 0,
                                            mDuration);
                                } else {
                                    // Left-to-right passes start with the text one view width to
                                    // the right of its home position and move mTextWidth plus that
                                    // width, so each pass enters from the right edge and leaves
                                    // fully off the left.
                                    mScroller.startScroll(-getWidth(), 0,
                                            calculateMoveDistance(false, mVelocity), 0,
                                            mDuration);
                                }
                            }
                        }
                    }

                    // Asking for another draw keeps computeScroll being called; the loop ends only
                    // once mbScrolling, mbIsMarquee or mVelocity blocks the checks above.
                    this.invalidate();
                }
            }
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Showing the view schedules a scroll again for the same events as updateMarquee does;
        // hiding it cancels any pending start and moves the text back to its home position.
        if (visibility == VISIBLE) { // marquee view in outerview
            if (mCurrentEvent != CoverService.EVENT_LASTCALL) {
                if (mCurrentEvent != CoverService.EVENT_APP_MUSIC) {
                    startScroll(CoverService.swipe_left);
                }
            }
        } else { // marquee view not in outerview
            resetPosition();
        }
    }

    /**
     * Reset variables.
     */
    public void resetPosition() {
        // Cancelling the pending start message first keeps a delayed handler message from
        // restarting a scroll after this reset.
        if (null != mUIHandler) {
            if (mUIHandler.hasMessages(WHAT_MARQUEE_START_SCROLL)) {
                mUIHandler.removeMessages(WHAT_MARQUEE_START_SCROLL);
            }
        }

        mStartX = 0;
        // Right-to-left text returns to its cached start X, and the cache is then cleared so the
        // next getRTLStartX reads the scroll X afresh.
        if (mbIsRTLText == true) {
            scrollTo(getRTLStartX(), 0);
            mRTLTextStartX = 0;
            mDirection = CoverService.swipe_left;
        } else {
            scrollTo(0, 0);
            mDirection = CoverService.swipe_right;
        }
        // mbIsMarquee is set back to true here so the next startScroll tests again whether the
        // text fits.
        mIsFirstScroll = true;
        mbIsMarquee = true;
        mbScrolling = false;
    }

    /**
     * Trigger scroll to enter or exit
     */
    public void startScroll(int direction) {
        boolean bForceScroll = false;
        // The fullscreen marquee event scrolls even text that fits the frame.
        if (mCurrentEvent == CoverService.EVENT_APP_MARQUEE_FULLSCREEN) {
            bForceScroll = true;
        }
        int textViewWidth;
        if (mCurrentEvent == CoverService.EVENT_LASTCALL) {
            textViewWidth = DotMatrixUtil.getDimensionPixelSize(this.getContext(),
                    R.dimen.inner_frame_lastcall_width);
        } else {
            textViewWidth = DotMatrixUtil.getDimensionPixelSize(this.getContext(),
                    R.dimen.inner_frame_width);
        }
        // Text narrower than the frame is not scrolled: 80 px of text in a 100 px frame clears
        // mbIsMarquee. Last-call text is measured against its own frame width.
        if (!bForceScroll && mTextWidth < textViewWidth) {
            mbIsMarquee = false;
        } else {
            if (mCurrentEvent == CoverService.EVENT_LASTCALL) {
                // A last-call scroll only moves when the swipe direction changes; repeating the
                // same direction does nothing.
                if (mDirection != direction) {
                    mDirection = direction;
                    if (mIsFirstScroll) {
                        if (mbIsRTLText == true) { // Make sure textPath's start X is >=
                                                   // TextComponent's left X.
                            mStartX = getRTLStartX();
                        } else {
                            mStartX = 0;
                        }
                        mIsFirstScroll = false;
                    } else {
                        if (mbIsRTLText == true) {
                            // Later last-call scrolls begin where the previous one stands: the
                            // view's scroll X for right-to-left text, the scroller's current X
                            // otherwise.
                            mStartX = getScrollX();
                        } else {
                            mStartX = mScroller.getCurrX();
                        }
                    }
                    mbScrolling = true;
                    scrollText();
                    this.invalidate();
                }
            } else {
                if (null != mUIHandler) {
                    // Removing before sending keeps at most one start message queued, so repeated
                    // calls push the start back instead of stacking up.
                    mUIHandler.removeMessages(WHAT_MARQUEE_START_SCROLL);
                    if (mCurrentEvent == CoverService.EVENT_APP_MARQUEE_FULLSCREEN) {
                        mUIHandler.sendEmptyMessageDelayed(WHAT_MARQUEE_START_SCROLL, 500);
                    } else {
                        mUIHandler.sendEmptyMessageDelayed(WHAT_MARQUEE_START_SCROLL,
                                MARQUEE_DELAY_MILLIS);
                    }
                }
            }
        }
    }

    public void scrollText() {
        if (null != mScroller) {
            // calculateMoveDistance sets mDuration as a side effect, and Java evaluates arguments
            // left to right, so the mDuration passed last is already the new value.
            mScroller.startScroll(mStartX, 0, calculateMoveDistance(true, mVelocity), 0, mDuration);
        }
    }

    /**
     * Calculate distance of passing textPath
     */
    private int calculateMoveDistance(boolean isFirstRun, float velocity) {
        // Last-call distances head for a target: swipe_left scrolls until the text's right end
        // meets the view's right edge (scroll X mTextWidth - getWidth()), swipe_right scrolls back
        // to 0. For example, 300 px of text in a 100 px view, starting at 0 and going left, moves
        // 200 px.
        if (mCurrentEvent == CoverService.EVENT_LASTCALL) {
            if (mDirection == CoverService.swipe_right) {
                if (mbIsRTLText == true) {
                    int backStartX = getRTLStartX(); // Back Position of RTL TextView
                    mDistance = -(mTextWidth - getWidth() - (backStartX - mStartX));
                } else {
                    // Default Mode
                    mDistance = mStartX * -1;
                }
            } else if (mDirection == CoverService.swipe_left) {
                if (mbIsRTLText == true) {
                    mDistance = getRTLStartX() - mStartX;
                } else {
                    mDistance = mTextWidth - getWidth() - mStartX;
                }
            }
        } else {
            // For other events, the first pass starts with the text at home and moves its own
            // width; later passes start one view width outside and move that much further.
            // Right-to-left text moves the same distance negated.
            mDistance = isFirstRun ? mTextWidth : mTextWidth + getWidth();
            if (mbIsRTLText) {
                mDistance *= -1;
            }
        }

        // The duration is truncated to whole milliseconds: 300 px with a 6 px dot at 165 ms per
        // dot gives 300 / (6 / 165) = 8250 ms.
        mDuration = (int) (Math.abs(mDistance) / velocity);

        return mDistance;
    }

    /**
     * Caches the current scroll X lazily; a true start X of 0 is never cached, so in that case it
     * is read again on every call.
     */
    private int getRTLStartX() {
        if (mRTLTextStartX == 0) {
            mRTLTextStartX = this.getScrollX();
        }
        return mRTLTextStartX;
    }

    public boolean isScrolling() {
        return mbScrolling;
    }

    /**
     * Walks the string by code point and returns true at the first one in a listed CJK block or in
     * U+FF65..U+FF9F; null or empty text counts as not CJK.
     */
    public boolean isCJKText(String text) {
        if (text == null || text.length() == 0) {
            Log.d("DotMatrix", LOG_PREFIX + "isCJKText, text is null!!");
            return false;
        }
        // Fetching again rebuilds the static list if it is null or has been emptied, so the lookup
        // always has blocks to check.
        msCJKBlockList = getCJKBlockList();
        if (msCJKBlockList == null) {
            Log.d("DotMatrix", LOG_PREFIX + "isCJKText, msCJKBlockList is null!!");
            return false;
        }

        int i = 0;
        int codePoint;
        int codePointCount;
        for (; i < text.length(); i += codePointCount) {
            codePoint = Character.codePointAt(text, i);
            if (isInBlockList(msCJKBlockList, codePoint)) {
                return true;
            }
            if (isInJapaneseUnMappedRange(codePoint)) {
                return true;
            }
            // codePointCount is assigned before the loop increment uses it, so a supplementary
            // character moves i forward by two.
            codePointCount = Character.charCount(codePoint);
        }
        return false;
    }

    /**
     * The add helpers are only called on a new empty list, so no block is listed twice.
     */
    private static ArrayList<UnicodeBlock> getCJKBlockList() {
        if (msCJKBlockList == null || msCJKBlockList.size() == 0) {
            Log.d("DotMatrix", LOG_PREFIX + "block null, generate");
            msCJKBlockList = new ArrayList<UnicodeBlock>();
            addBlockChinese(msCJKBlockList);
            addBlockJapanese(msCJKBlockList);
        }
        return msCJKBlockList;
    }

    /**
     * Linear search over the list; the do-while only falls through to true when an element equals
     * the code point's block.
     */
    private boolean isInBlockList(ArrayList<UnicodeBlock> blockList, int codePoint) {
        if (blockList == null || blockList.size() == 0) {
            return false;
        } else {
            UnicodeBlock block = UnicodeBlock.of(codePoint);
            // A code point in no block known to the runtime gives null: it is not CJK.
            if (block == null) {
                return false;
            }
            Iterator<UnicodeBlock> iterator = blockList.iterator();
            UnicodeBlock next;
            do {
                if (!iterator.hasNext()) {
                    return false;
                }
                next = iterator.next();
            } while (!block.equals(next));

            return true;
        }
    }

    /**
     * Inclusive range check; the bounds are parsed from hex on every call.
     */
    private boolean isInJapaneseUnMappedRange(int codePoint) {
        long s = Long.parseLong("FF65", 16);
        long e = Long.parseLong("FF9F", 16);
        if (codePoint <= e && codePoint >= s) {
            return true;
        }
        return false;
    }

    private static void addBlockJapanese(ArrayList<UnicodeBlock> blockList) {
        blockList.add(UnicodeBlock.HIRAGANA);
        blockList.add(UnicodeBlock.KATAKANA);
        blockList.add(UnicodeBlock.KATAKANA_PHONETIC_EXTENSIONS);
    }

    private static void addBlockChinese(ArrayList<UnicodeBlock> blockList) {

        blockList.add(UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS);
        blockList.add(UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION);
        blockList.add(UnicodeBlock.CJK_COMPATIBILITY_FORMS);
        blockList.add(UnicodeBlock.CJK_RADICALS_SUPPLEMENT);
        blockList.add(UnicodeBlock.KANGXI_RADICALS);

        blockList.add(UnicodeBlock.BOPOMOFO);

        blockList.add(UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A);
        blockList.add(UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS);

        blockList.add(UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS);
    }

    /**
     * frameRate is milliseconds per dot: velocity = dot width / frameRate, so a 6 px dot at 100
     * gives 0.06 px/ms, one dot each 100 ms. Zero resets and then zeroes the velocity, which stops
     * scrolling; any other value resets and restarts.
     */
    public void setScrollSpeed(int frameRate) {

        Log.i("DotMatrix", LOG_PREFIX + "setScrollSpeed, frameRate = " + frameRate);
        if (0 == frameRate) {
            resetPosition();
            mVelocity = 0;
        } else {
            mVelocity = (float) mDotPixelWidth / frameRate;
            resetPosition();
            startScroll(CoverService.swipe_left);
        }
    }

    public void setDotPixelWidth(int sizeWidth) {
        mDotPixelWidth = sizeWidth;
        // A stopped marquee stays stopped, and a running one goes back to the default rate,
        // replacing any rate set through setScrollSpeed.
        if (0 != mVelocity) {
            mVelocity = mDotPixelWidth / (float) DEFAULT_SCROLL_FRAME_RATE;
        }
    }

    /**
     * Each size setter re-runs updateMarquee, which resets the scroll and starts it again.
     */
    public void setTextSizeEN(int textSize) {
        mTextSizeEN = textSize;
        updateMarquee();
    }

    public void setTextSizeCJK(int textSize) {
        mTextSizeCJK = textSize;
        updateMarquee();
    }

    /**
     * Only stored; it takes effect at the next updateMarquee, for example through setText with new
     * text or a size setter.
     */
    public void setFontTypeFace(int fontType) {
        mFontType = fontType;
    }

    /**
     * Runs the delayed start posted by startScroll: right-to-left text starts from its cached
     * start X, other text from mStartX (0 after a reset), and the scroll begins as a first pass.
     */
    private class MyUIHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_MARQUEE_START_SCROLL:
                    if (mbIsRTLText == true) {
                        mStartX = getRTLStartX();
                    }
                    mbScrolling = true;
                    scrollText();

                    MarqueeText.this.invalidate();
                    break;
            }
        }
    }
}
