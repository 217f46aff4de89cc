/*
 * Shows caller text for call-related events in up to three lines. A display name that differs from
 * the phone number is cut into pages by createDisplayTextArray: each CJK character becomes its own
 * page, and each run of other characters becomes a page wrapped by formatDisplayText. The
 * MyUIHandler queue then cycles through the pages. Visibility and window attach and detach
 * callbacks start and stop that cycle. Every plain-text path switches to normal mode and empties
 * the page list, and an empty list makes the handler stop rescheduling.
 */
package com.htc.dotmatrix.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.htc.dotmatrix.CoverService;
import com.htc.dotmatrix.EventInfo;
import com.htc.dotmatrix.R;
import com.htc.dotmatrix.utils.DotMatrixUtil;

import java.util.ArrayList;

// ==========================================================
// 3 line text viewer :
//
// If display object contain CJK , display multiple string
// Other language string display one string
// ==========================================================
public class ThreeLineTextGradientBase extends TextGradientBase {
	private static final String LOG_PREFIX = "[ThreeLineTextView] ";
	
	private static final int WHAT_UI_REFRESH = 51;
	/**
	 * Each page stays for DELAYED_MILLIS_NEXT_TEXT, except the last one in the list, which stays
	 * for DELAYED_MILLIS_FINAL_TEXT before the cycle wraps back to the first page.
	 */
	private static final int DELAYED_MILLIS_NEXT_TEXT = 1000;
	private static final int DELAYED_MILLIS_FINAL_TEXT = 2000;
	
	private Context mContext;
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the view, so the
	 * page updates run there.
	 */
	private Handler mUIHandler = new MyUIHandler();
	private boolean isCJKMode = false;
	private ArrayList<String> displayArray = new ArrayList<String>();
	/**
	 * A separate paint at the English three-line text size, used only to measure text for wrapping
	 * in formatDisplayText.
	 */
	private TextPaint mMesurePaint;


	public ThreeLineTextGradientBase(Context context) {
		super(context);
		init();
	}

	public ThreeLineTextGradientBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ThreeLineTextGradientBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mContext = getContext();
		mMesurePaint = new TextPaint();
		mMesurePaint.setTextSize(DotMatrixUtil.getDimensionPixelSize(mContext, R.dimen.text_size_threeline_english));
	}

	@Override
	public void setVisibility(int visibility) {
		// Uses a hardware layer while the view is shown and a software layer otherwise.
		if (visibility == View.VISIBLE) {
			setLayerType(LAYER_TYPE_HARDWARE, null);
		} else {
			setLayerType(LAYER_TYPE_SOFTWARE, null);
		}
		super.setVisibility(visibility);
	}

	// ==========================================================
	// Public methods
	// ==========================================================
	public void setText(String info, int index) {
		// in normal mode, clear list
		if (displayArray != null) {
			displayArray.clear();
		}
		isCJKMode = false;
		// Stopping here removes any pending page message, so the cycle cannot overwrite the text
		// set below.
		stop();
		updateTextViewMode(false);
		setText(info);

	}
	
	public void setText(EventInfo eventInfo) {
		if (eventInfo == null) {
			return;
		}
		// Other event types are ignored and leave the current text unchanged.
		if ((eventInfo.mEventType == CoverService.EVENT_INCOMING_CALL_SINGLE)
				|| (eventInfo.mEventType == CoverService.EVENT_INCALL)
				|| (eventInfo.mEventType == CoverService.EVENT_OUTGOING_CALL)
				|| (eventInfo.mEventType == CoverService.EVENT_LASTCALL)) {
			String displayName = eventInfo.mDisplayName;
			String phoneNumber = eventInfo.mPhoneNumber;
			// With no name, or a name equal to the number, the number is shown as plain text. The
			// pages are then emptied, so a running cycle ends at its next message.
			if (TextUtils.isEmpty(displayName)) {
				isCJKMode = false;
				updateTextViewMode(isCJKMode);
				setText(phoneNumber);
				if (displayArray != null) {
					displayArray.clear();
				}
			} else if (displayName.equals(phoneNumber)) {
				isCJKMode = false;
				updateTextViewMode(isCJKMode);
				setText(phoneNumber);
				if (displayArray != null) {
					displayArray.clear();
				}
			} else {
				try {
					// Text size and gravity are not set here. The handler sets them for each page
					// when it shows that page.
					displayArray = createDisplayTextArray(displayName);
					isCJKMode = true;
					play();
				} catch (Exception e) {
					Log.w("DotMatrix", LOG_PREFIX + "exception: " + e);
					isCJKMode = false;
					updateTextViewMode(isCJKMode);
					setText(displayName);
					if (displayArray != null) {
						displayArray.clear();
					}
				}
			}
		}
	}

	/**
	 * Walks the source one char at a time. Each CJK char closes the non-CJK run before it, which
	 * is formatted and added if longer than one char, and is then added as its own page. For
	 * example, "AB中CD" gives "AB\n\n", "中", "CD\n\n". The tail after the last CJK char is always
	 * formatted and added, and an empty source gives an empty list.
	 */
	private ArrayList<String> createDisplayTextArray(String source) {

		Log.d("DotMatrix", LOG_PREFIX + "create array");

		ArrayList<String> display = new ArrayList<String>();
		String temp = "";
		int pos1 = 0;
		int pos2 = 0;
		String unit;
		if (!TextUtils.isEmpty(source)) {
			while (pos1 < source.length()) {
				unit = source.substring(pos1, pos1 + 1);
				if (isCJK(unit)) {
					temp = source.substring(pos2, pos1);
					if (!TextUtils.isEmpty(temp)) {
						if (temp.length() > 1) {
							temp = formatDisplayText(temp);
							display.add(temp);
						}
					}
					display.add(unit);

					pos1++;
					pos2 = pos1;
				} else {
					pos1++;
				}
			}
			if (pos2 < source.length()) {
				temp = source.substring(pos2, source.length());
				temp = formatDisplayText(temp);
				display.add(temp);
			}
		}

		return display;
	}
	
	private String formatDisplayText(String text) {
		if (TextUtils.isEmpty(text) || mMesurePaint == null) {
			return text;
		}
		if (CoverService.LOG_DEBUG) {
			Log.d("DotMatrix", LOG_PREFIX + "format text: " + text);
		}
		final int fullscreenWidth = mContext.getResources().getDimensionPixelSize(R.dimen.fullscreen_width);
		final StringBuilder resultBuilder = new StringBuilder();
		final float wordWidth = mMesurePaint.measureText("_");
		// The limit of 3 gives at most three pieces, and the third keeps any remaining spaces. For
		// example, "John Smith" becomes "John\nSmith\n" and then gets one more newline below.
		final String[] lines = text.split(" ", 3);
		int initWord = 10;
		if (lines != null && lines.length > 0) {
			for (String line : lines) {
				if (mMesurePaint.measureText(line) < fullscreenWidth) {
					resultBuilder.append(line).append("\n");
				} else {
					// A piece at least as wide as the screen is cut to the longest prefix of at
					// most 10 chars that still fits with a trailing "_" added. At i = 0 the result
					// is just "_".
					for (int i = Math.min(initWord, line.length()); i >= 0; i--) {
						if (mMesurePaint.measureText(line, 0, i) + wordWidth < fullscreenWidth) {
							resultBuilder.append(line.substring(0, i)).append("_")
									.append("\n");
							break;
						}
					}
				}
			}
		}
		// fill blank at third line
		resultBuilder.append("\n");
		return resultBuilder.toString();
	}

	// ==========================================================
	// Private methods
	// ==========================================================
	private void updateTextViewMode(boolean isCJKMode) {
		// CJK mode uses the Chinese size centred. Normal mode uses the English size, anchored
		// top-left.
		if (isCJKMode) {
			Log.d("DotMatrix", LOG_PREFIX + "update to CJK mode");
			setTextSize(TypedValue.COMPLEX_UNIT_PX, DotMatrixUtil.getDimensionPixelSize(mContext, R.dimen.text_size_threeline_chinese));
			setGravity(Gravity.CENTER);
		} else {
			Log.d("DotMatrix", LOG_PREFIX + "update to normal mode");
			setTextSize(TypedValue.COMPLEX_UNIT_PX, DotMatrixUtil.getDimensionPixelSize(mContext, R.dimen.text_size_threeline_english));
			setGravity(Gravity.TOP | Gravity.LEFT);
		}
	}

	private void play() {
		Log.d("DotMatrix", LOG_PREFIX + "play CJK animation, " + isCJKMode);
		// Sends page 0 at once. Two overlapping chains cannot both survive, because the handler
		// removes pending refresh messages before it schedules the next one.
		if (isCJKMode && mUIHandler != null) {
			Message msg = mUIHandler.obtainMessage(WHAT_UI_REFRESH);
			msg.arg1 = 0;
			mUIHandler.sendMessage(msg);
		}
	}

	private void stop() {
		Log.d("DotMatrix", LOG_PREFIX + "stop CJK animation, " + isCJKMode);
		if (mUIHandler != null) {
			mUIHandler.removeMessages(WHAT_UI_REFRESH);
		}
	}

	@Override
	protected void onVisibilityChanged(android.view.View changedView,
			int visibility) {
		super.onVisibilityChanged(changedView, visibility);

		// Becoming visible in CJK mode restarts from the first page. Any other change stops the
		// cycle.
		if (isCJKMode && visibility == View.VISIBLE) {
			play();
		} else {
			stop();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		if (isCJKMode && this.getVisibility() == View.VISIBLE) {
			play();

		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stop();
	}

	// ==========================================================
	// Inner class
	// ==========================================================
	private class MyUIHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_UI_REFRESH:
				if (displayArray != null && displayArray.size() > 0) {

					// An index past the end wraps to 0, which makes the pages loop. With 3 pages,
					// after index 2 is shown the next index is 3, which equals the size, so it
					// waits 2000 ms and then shows index 0.
					int arrayIndex = msg.arg1;

					if (arrayIndex >= displayArray.size()
							|| arrayIndex < 0) {
						arrayIndex = 0;
					}

					String content = displayArray
							.get(arrayIndex);
					if (!TextUtils.isEmpty(content)) {
						// check if the char is CJK char. if yes, force it to
						// center horizontal, or set it back
						if (content.length() == 1
								&& isCJK(content)) {
							updateTextViewMode(true);
						} else {
							updateTextViewMode(false);
						}
					}
					ThreeLineTextGradientBase.this.setText(content);

					Message m = this.obtainMessage(WHAT_UI_REFRESH);

					m.arg1 = arrayIndex + 1;
					removeMessages(WHAT_UI_REFRESH);
					this.sendMessageDelayed(m,
							(m.arg1 == displayArray.size()) ? DELAYED_MILLIS_FINAL_TEXT : DELAYED_MILLIS_NEXT_TEXT);
				}
				break;
			}
		}
	}

	// ==========================================================
	// Handle CJK
	// ==========================================================
	ArrayList<Character.UnicodeBlock> mCJKBlockList;

	private ArrayList<Character.UnicodeBlock> getCJKBlockList() {

		// The list is rebuilt when it is missing or empty, so it is filled once with the Chinese,
		// Japanese and Korean blocks.
		if (mCJKBlockList == null || mCJKBlockList.size() == 0) {
			Log.d("DotMatrix", LOG_PREFIX + "block null, generate");
			mCJKBlockList = new ArrayList<Character.UnicodeBlock>();

			addBlockChinese(mCJKBlockList);
			addBlockJapanese(mCJKBlockList);
			addBlockKorean(mCJKBlockList);
		}
		return mCJKBlockList;
	}

	/**
	 * Returns true as soon as any code point is in a listed block or in the extra range. It steps
	 * by code point so that a surrogate pair is tested as one character.
	 */
	private boolean isCJK(String content) {
		boolean result = false;
		if (content == null || content.length() == 0) {
			Log.d("DotMatrix", LOG_PREFIX + "text null");
			return result;
		}
		mCJKBlockList = getCJKBlockList();
		if (mCJKBlockList == null) {
			Log.d("DotMatrix", LOG_PREFIX + "block null");
			return result;
		}
		int next = 1;
		for (int i = 0; i < content.length(); i += next) {
			int codePoint = -1;
			codePoint = Character.codePointAt(content, i);
			if (isInCJKBlock(codePoint) || isInJapaneseUnMappedRange(codePoint)) {
				result = true;
				break;
			}
			// skip the low surrogate of a supplementary code point
			int count = Character.charCount(codePoint);
			if (count > 1) {
				i += (count - 1);
			}

		}

		if (CoverService.LOG_DEBUG) {
			if (!result) {
				Log.d("DotMatrix", LOG_PREFIX + "scanned not in range");
			}
		}

		return result;
	}

	private boolean isInCJKBlock(int codePoint) {
		boolean result = false;
		// Returns false until the list has been built, which isCJK does before calling this.
		if (mCJKBlockList == null || mCJKBlockList.size() == 0) {
			return result;
		}
		Character.UnicodeBlock block = Character.UnicodeBlock.of(codePoint);
		// A code point in no block known to the runtime gives null: it is not CJK.
		if (block == null) {
			return result;
		}
		for (Character.UnicodeBlock uniBlock : mCJKBlockList) {
			if (block.equals(uniBlock)) {
				result = true;
				break;
			}

		}

		return result;
	}

	/**
	 * Checks the extra range that the block list does not cover, with both bounds included.
	 */
	private boolean isInJapaneseUnMappedRange(int codePoint) {
		long start = 65381;
		long end = 65439;

		return (codePoint <= end && codePoint >= start) ? true : false;
	}

	private void addBlockJapanese(ArrayList<Character.UnicodeBlock> blockList) {
		blockList.add(Character.UnicodeBlock.HIRAGANA);
		blockList.add(Character.UnicodeBlock.KATAKANA);
		blockList.add(Character.UnicodeBlock.KATAKANA_PHONETIC_EXTENSIONS);
	}

	private void addBlockKorean(ArrayList<Character.UnicodeBlock> blockList) {
		blockList.add(Character.UnicodeBlock.HANGUL_JAMO);
		blockList.add(Character.UnicodeBlock.HANGUL_COMPATIBILITY_JAMO);
		blockList.add(Character.UnicodeBlock.HANGUL_SYLLABLES);
	}

	private void addBlockChinese(ArrayList<Character.UnicodeBlock> blockList) {
		blockList.add(Character.UnicodeBlock.CJK_RADICALS_SUPPLEMENT);
		blockList.add(Character.UnicodeBlock.KANGXI_RADICALS);
		blockList.add(Character.UnicodeBlock.BOPOMOFO);
		blockList.add(Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A);
		blockList.add(Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS);
		blockList.add(Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS);
	}
}
