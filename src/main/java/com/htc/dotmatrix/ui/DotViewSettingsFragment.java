/*
 * Builds the DotView settings screen as a list whose rows come from InformationItem entries
 * assembled in onCreate, drawn by ViewAdapter and handled by one item-click listener. Each row
 * reads its state from ThemeUtil preferences when it is built; a click toggles the row's checkbox,
 * writes the new value back and often sends a broadcast so other components react. Rows depend on
 * one another: the turn-on switch enables or disables the other built rows, and the
 * bypass-security row is enabled only while call history is on. The timeout choice is stored in
 * the shared preferences file named by SP_DOTVIEW_SETTING and edited through a single-choice
 * dialog.
 */
package com.htc.dotmatrix.ui;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.htc.dotmatrix.CoverService;
import com.htc.dotmatrix.MainActivity;
import com.htc.dotmatrix.R;
import com.htc.dotmatrix.utils.DotMatrixUtil;
import com.htc.dotmatrix.utils.HolidayUtils;
import com.htc.dotmatrix.utils.ThemeUtil;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcCheckBox;
import com.htc.lib1.cc.widget.HtcEmptyView;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcListItem1LineCenteredText;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cc.widget.HtcListView;
import com.htc.lib1.upm.HtcUPManager;

import java.util.ArrayList;

public class DotViewSettingsFragment extends Fragment {
    private static final String LOG_PREFIX = "[DotViewSettingsFragment] ";
    /**
     * Name of the shared preferences file holding the timeout; it is opened with
     * MODE_MULTI_PROCESS so a reload sees values written by other processes.
     */
    public static final String SP_DOTVIEW_SETTING = "DotViewSettings";
    /**
     * Key of the stored timeout index; 0 is the default when nothing is stored, and the dialog on
     * non-HEP ROMs only ever writes 1 or 2.
     */
    public static final String SP_TIMEOUT = "timeout_value";
    private ListAdapter mAdapter;
    private HtcListView mList;
    private View mMainView;
    /**
     * One row of the settings list: a name resource, an optional description given as a resource
     * or a string, a flag for a checkbox and an intent used when no special handler matches the
     * row.
     */
    class InformationItem {
        /**
         * Single-line row without a checkbox; mHasCheckbox keeps its false default.
         */
        public InformationItem(int itemNameRes, Intent intent) {
            mItemNameRes = itemNameRes;
            mSingleline = true;
            mIntent = intent;
        }

        /**
         * Single-line row that may carry a checkbox, as used for the turn-on switch.
         */
        public InformationItem(int itemNameRes, Intent intent, boolean hasCheckBox) {
            mItemNameRes = itemNameRes;
            mSingleline = true;
            mIntent = intent;
            mHasCheckbox = hasCheckBox;
        }

        /**
         * Two-line row whose description comes from a string resource.
         */
        public InformationItem(int itemNameRes, int itemDescriptionRes, Intent intnet,
                boolean hasCheckBox) {
            mItemNameRes = itemNameRes;
            mItemDescriptionRes = itemDescriptionRes;
            mSingleline = false;
            mIntent = intnet;
            mHasCheckbox = hasCheckBox;
        }

        /**
         * Two-line row with a literal description, used for the timeout so the text can be
         * replaced after a new choice; no checkbox.
         */
        public InformationItem(int itemNameRes, String itemDescriptionStr, Intent intnet) {
            mItemNameRes = itemNameRes;
            mItemDescriptionString = itemDescriptionStr;
            mSingleline = false;
            mIntent = intnet;
        }
        public int mItemNameRes;
        public int mItemDescriptionRes;
        /**
         * When non-null this takes precedence over mItemDescriptionRes in getView.
         */
        public String mItemDescriptionString = null;
        public boolean mSingleline = false;
        public boolean mHasCheckbox = false;
        public Intent mIntent;

    }

    /**
     * Built once in onCreate and grown by onResume; stays null if no activity was attached, in
     * which case the click listener returns early.
     */
    private ArrayList<InformationItem> mInformationItems = null;
    /**
     * Secondary text of the timeout row, kept so the dialog can update the shown value without
     * rebuilding the list.
     */
    private HtcListItem2LineText mTimeoutViewText = null;

    /**
     * These row and checkbox fields point at the views most recently built by getView, because
     * each getView call creates new views and reassigns them.
     */
    private HtcListItem mBypassSecurityListItem = null;
    private HtcCheckBox mBypassSecurityCheckBox = null;
    private HtcCheckBox mShowCallHistoryCheckBox = null;
    private HtcCheckBox mEnableHolidayCheckBox = null;
    private HtcAlertDialog mTimeOutSettingDlg = null;
    private HtcAlertDialog mRemindGetCallHistoryDlg = null;
    /**
     * True once the holiday row has been appended, so onCreate and onResume never add it twice.
     */
    private boolean doesHolidayStart = false;
    private boolean mIsCallHistoryChecked = true;
    private boolean mIsTurnOnDotView = true;
    /**
     * Rows that follow the turn-on switch, keyed by name resource so rebuilding a row replaces its
     * old entry; the turn-on row itself is never stored here.
     */
    private SparseArray<HtcListItem> mDisableDotViewListItem = new SparseArray<HtcListItem>();
    private MainActivity mAppContext = null;
    /**
     * Region flag read from ACC in onCreate, 0 when unset; region 3 gets a confirmation dialog for
     * call history and holiday broadcasts.
     */
    private int mRegion = 0;

    /**
     * Counts taps on the holiday row since the last onResume; every tenth tap flips the dial debug
     * mode.
     */
    private int mDialDebugModeCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching because the framework adds the returned view to the container
        // itself.
        mMainView = inflater.inflate(R.layout.settings_listview, container, false);
        // The adapter survives view recreation, so only the first onCreateView creates it;
        // onDestroy drops it.
        if(mAdapter == null) {
            mAdapter = new ViewAdapter();
        }
        mList = (HtcListView)mMainView.findViewById(R.id.listview);
        if(mList != null) {
            HtcEmptyView emptyView = (HtcEmptyView)mMainView.findViewById(R.id.setting_empty_view);
            if(emptyView != null) {
                // The empty view appears when the adapter has no rows, for example on a flip case
                // cover, where onCreate adds no items.
                mList.setEmptyView(emptyView);
            }
            mList.setAdapter(mAdapter);
            mList.setOnItemClickListener(mOnClickListener);
        } else {
            Log.d("DotMatrix", "[DotViewSettingsFragment] mList is null");
        }

        return mMainView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("DotMatrix", "[DotViewSettingsFragment] onCreate()");
        super.onCreate(savedInstanceState);
        // The cast assumes the host is MainActivity; every preference call below uses this as its
        // context.
        mAppContext = (MainActivity)getActivity();
        mRegion = DotMatrixUtil.getIntegerACCFlag("System", "region", 0);

        if(mAppContext != null){
            TextView actionBarText = mAppContext.getActionBarText();
            if(actionBarText != null) {
                actionBarText.setText(R.string.sliding_menu_item_settings);
            }
            if(mAppContext.getSlidingMenu() != null) {
                // Setting touch mode 0 on the sliding menu's above view; the value is passed
                // through unchanged.
                mAppContext.getSlidingMenu().setTouchModeAbove(0);
            }
        }

        // Reports an options menu to the host activity.
        setHasOptionsMenu(true);

        // Items are built only once per fragment instance; a retained list is not rebuilt when
        // onCreate runs again.
        if(mInformationItems == null && mAppContext != null) {
            mInformationItems = new ArrayList<InformationItem>();

            // For a flip case cover no rows are added at all and the list stays empty.
            if(DotMatrixUtil.getCoverTypeFlagByACC() != DotMatrixUtil.COVER_TYPE_FLIPCASE) {
                Intent intent = null;
                // Converts the stored value into an index of timeout_values on non-HEP ROMs:
                // stored 0 or 1 gives 1, anything else gives 2; for example a stored 2 selects
                // timeout_values[2].
                int index = mAppContext.getSharedPreferences(SP_DOTVIEW_SETTING,
                        Context.MODE_MULTI_PROCESS).getInt(SP_TIMEOUT,0);
                if (DotMatrixUtil.getRomType(mAppContext) != DotMatrixUtil.RomType.HEP) {
                    if(index == 0) {
                        index = 1;
                    } else if(1 == index) {
                        index = 1;
                    } else {
                        index = 2;
                    }
                }
                String[] sa = getResources().getStringArray(R.array.timeout_values);
                String desc = sa[index];
                if (DotMatrixUtil.getRomType(mAppContext) == DotMatrixUtil.RomType.HEP) {
                    // The timeout row is shown only on HEP ROMs, where the stored value is used
                    // directly as the array index.
                    mInformationItems.add(new InformationItem(R.string.setting_timeout, desc, null));
                }
                mInformationItems.add(new InformationItem(R.string.turn_on_dotview, intent, true));
                intent = new Intent("com.htc.dotmatrix.NOTIFICATION");
                mInformationItems.add(new InformationItem(R.string.notification_settings, R.string.description_notification_settings, intent, false));

                // Call history and bypass-security rows are added together, so the bypass row
                // never exists without the call history row it depends on.
                if (DotMatrixUtil.isSupportLastCallUI()) {
                    intent = new Intent("com.htc.dotmatrix.CALLHISTORY");
                    mInformationItems.add(new InformationItem(R.string.show_call_history_settings, R.string.description_show_call_history_settings, intent, true));
                    intent = new Intent("com.htc.dotmatrix.SECURITY");
                    mInformationItems.add(new InformationItem(R.string.bypass_phone_security, R.string.description_bypass_phone_security, intent, true));
                }
                // Added here only when the holiday tab is already available; otherwise onResume
                // can append it later.
                if(HolidayUtils.isShowHolidayThemeTab()){
                    mInformationItems.add(new InformationItem(R.string.show_holiday_theme_auto_setting, R.string.description_show_holiday_theme_auto_setting, intent, true));
                    doesHolidayStart = true;
                }
            }
        }

        if(mAppContext != null) {
            // On the first launch the theme id is marked current and preselected, and the launched
            // flag is then set so this block runs only once.
            if(ThemeUtil.is1stTimeLaunchDotView(mAppContext)) {
                Log.d("DotMatrix", "is1stTimeLaunchDotView=true");
                ThemeUtil.markCurrentTheme(mAppContext, "livewallpaper_006");
                ThemeUtil.setPreSelectedThemeData(mAppContext, "livewallpaper_006");
                ThemeUtil.setDotViewHasLaunched(mAppContext);
            }
        }
    }
    @Override
    public void onResume() {
        // Restarts the ten-tap count each time the screen comes back.
        mDialDebugModeCount = 0;
        Log.d("DotMatrix", "[DotViewSettingsFragment] onResume()");
        super.onResume();
        // Re-syncs the checkboxes from preferences, since the values may have changed while the
        // screen was hidden.
        boolean checked = ThemeUtil.isBypassSecurityChecked(mAppContext);
        if (mBypassSecurityCheckBox != null) {
            mBypassSecurityCheckBox.setChecked(checked);
        }
        if (mEnableHolidayCheckBox != null) {
            mEnableHolidayCheckBox.setChecked(ThemeUtil.isShowHolidayThemeAuto(mAppContext));
        }
        if (DotMatrixUtil.getCoverTypeFlagByACC() != DotMatrixUtil.COVER_TYPE_FLIPCASE) {
            // Appends the holiday row if the holiday tab became available after onCreate, then
            // refreshes the list so the new row appears.
            if (!doesHolidayStart && HolidayUtils.isShowHolidayThemeTab() && mInformationItems != null && mAdapter != null) {
                mInformationItems.add(new InformationItem(R.string.show_holiday_theme_auto_setting, R.string.description_show_holiday_theme_auto_setting, null, true));
                ((ViewAdapter)mAdapter).notifyDataSetChanged();
                doesHolidayStart = true;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dropping the adapter and clearing the items means a later onCreateView or onCreate on
        // this instance starts from fresh state.
        if(mAdapter != null) {
            mAdapter = null;
        }

        if(mInformationItems != null) {
            mInformationItems.clear();
        }

        // Dialogs are dismissed and released only while showing.
        if (mTimeOutSettingDlg != null && mTimeOutSettingDlg.isShowing()) {
            mTimeOutSettingDlg.dismiss();
            mTimeOutSettingDlg = null;
        }
        if (mRemindGetCallHistoryDlg != null && mRemindGetCallHistoryDlg.isShowing()) {
            mRemindGetCallHistoryDlg.dismiss();
            mRemindGetCallHistoryDlg = null;
        }
    }

	/**
	 * Adapter over mInformationItems; each row is built fresh on every getView call and
	 * convertView is not reused.
	 */
	protected final class ViewAdapter  extends BaseAdapter{
        @Override
        public int getCount() {
            return mInformationItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mInformationItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids; the click listener relies on position indexing
            // mInformationItems.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reads the turn-on and call-history flags from preferences on every call, so each
            // rebuilt row reflects the stored state rather than stale fields.
            InformationItem item = mInformationItems.get(position);
            HtcListItem list_item = new HtcListItem(mAppContext);
            mIsCallHistoryChecked = ThemeUtil.isShowCallLogChecked(mAppContext);
            mIsTurnOnDotView = ThemeUtil.isTurnOnDotView(mAppContext);
            if (item.mSingleline) {
                HtcListItem1LineCenteredText one_line_text = new HtcListItem1LineCenteredText(mAppContext);
                one_line_text.setText(item.mItemNameRes);
                // The text view is added first so the checkbox becomes child 1, which the click
                // listener fetches with getChildAt(1).
                list_item.addView(one_line_text);
                if(item.mHasCheckbox) {
                    HtcCheckBox checkBox = new HtcCheckBox(mAppContext);
                    // The checkbox is neither focusable nor clickable so taps reach the list row;
                    // the click listener toggles it instead.
                    checkBox.setFocusable(false);
                    checkBox.setClickable(false);
                    if(item.mItemNameRes == R.string.turn_on_dotview) {
                        checkBox.setChecked(mIsTurnOnDotView);
                    }
                    list_item.addView(checkBox);
                    list_item.setLastComponentAlign(true);
                }
            } else {
                HtcListItem2LineText two_line_text = new HtcListItem2LineText(mAppContext);
                two_line_text.setPrimaryText(item.mItemNameRes);
                // A literal description, as set for the timeout row, wins over the resource id.
                if(item.mItemDescriptionString != null){
                    two_line_text.setSecondaryText(item.mItemDescriptionString);
                    two_line_text.setSecondaryTextSingleLine(false);
                } else {
                    two_line_text.setSecondaryText(item.mItemDescriptionRes);
                    two_line_text.setSecondaryTextSingleLine(false);
                }
                list_item.addView(two_line_text);

                if(item.mHasCheckbox) {
                    HtcCheckBox cbox = new HtcCheckBox(mAppContext);
                    cbox.setFocusable(false);
                    cbox.setClickable(false);
                    if(item.mItemNameRes == R.string.show_call_history_settings) {
                        cbox.setChecked(mIsCallHistoryChecked);
                        mShowCallHistoryCheckBox = cbox;
                    } else if(item.mItemNameRes == R.string.bypass_phone_security) {
                        mBypassSecurityListItem = list_item;
                        mBypassSecurityCheckBox = cbox;
                        boolean bypassChecked = ThemeUtil.isBypassSecurityChecked(mAppContext);
                        cbox.setChecked(bypassChecked);
                        // The bypass row and its checkbox are enabled only while call history is
                        // shown.
                        setViewEnabled(mBypassSecurityListItem, mIsCallHistoryChecked);
                        setViewEnabled(mBypassSecurityCheckBox, mIsCallHistoryChecked);
                    } else if(item.mItemNameRes == R.string.show_holiday_theme_auto_setting) {
                        boolean check = ThemeUtil.isShowHolidayThemeAuto(mAppContext);
                        mEnableHolidayCheckBox = cbox;
                        cbox.setChecked(check);
                    }
                    list_item.addView(cbox);
                    list_item.setLastComponentAlign(true);
                }
                if(item.mItemNameRes == R.string.setting_timeout) {
                    mTimeoutViewText = two_line_text;
                }
            }
            // Every row except the turn-on switch follows that switch; the bypass row also needs
            // call history, so with the switch on and call history off it stays disabled.
            if(item.mItemNameRes != R.string.turn_on_dotview) {
                if(item.mItemNameRes == R.string.bypass_phone_security) {
                    setViewEnabled(list_item, mIsTurnOnDotView & mIsCallHistoryChecked);
                } else {
                    setViewEnabled(list_item, mIsTurnOnDotView);
                }
                mDisableDotViewListItem.put(item.mItemNameRes, list_item);
            }

            return list_item;
        }
    }

    /**
     * Applies one enabled state to a view; a null view, such as a bypass row not yet built, is
     * ignored.
     */
    public void setViewEnabled(View v, boolean enabled){
        if(v != null) {
            v.setClickable(!enabled);
            v.setEnabled(enabled);
        }
    }

    /**
     * Dispatches a row click on the row's name resource; checkbox rows read child 1 of the clicked
     * row, toggle it and save the result.
     */
    private AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(mInformationItems == null){
                Log.w("DotMatrix", "[DotViewSettingsFragment] onItemClick, mInformationItems is null!!");
                return;
            }

            // Guards against positions past the end of the list, which are only logged.
            if(position < mInformationItems.size()){
                InformationItem item = mInformationItems.get(position);
                if (item.mItemNameRes == R.string.setting_timeout) {
                    showTimeOutSettingDialog();
                } else if (item.mItemNameRes == R.string.turn_on_dotview) {
                    if(view != null && view instanceof HtcListItem){
                        HtcListItem clickedItem = (HtcListItem) view;
                        View checkbox = clickedItem.getChildAt(1);
                        if(checkbox != null && checkbox instanceof HtcCheckBox){
                            HtcCheckBox htcCheckBox = (HtcCheckBox)checkbox;
                            htcCheckBox.toggle();
                            // The new switch state is saved and then pushed to every stored row,
                            // so rows built later read it from preferences in getView.
                            mIsTurnOnDotView = htcCheckBox.isChecked();
                            ThemeUtil.setFlagTurnOnDotViewToPref(mAppContext, mIsTurnOnDotView);
                            for(int idx = 0; idx < mDisableDotViewListItem.size(); idx++) {
                                HtcListItem li = mDisableDotViewListItem.valueAt(idx);
                                if(li == mBypassSecurityListItem) {
                                    setViewEnabled(li, mIsTurnOnDotView & mIsCallHistoryChecked);
                                } else {
                                    setViewEnabled(li, mIsTurnOnDotView);
                                }
                            }
                            // Turning the switch off also stops the cover service; turning it on
                            // does not start it here.
                            if(!mIsTurnOnDotView) {
                                mAppContext.stopService(new Intent(mAppContext, CoverService.class));
                            }
                        }
                    }
                } else if(item.mItemNameRes == R.string.notification_settings) {
                    launchNotificationSettingActivity();
                } else if(item.mItemNameRes == R.string.show_call_history_settings) {
                    if(view != null && view instanceof HtcListItem){
                        HtcListItem clickedItem = (HtcListItem) view;
                        View checkbox = clickedItem.getChildAt(1);
                        if(checkbox != null && checkbox instanceof HtcCheckBox){
                            HtcCheckBox htcCheckBox = (HtcCheckBox)checkbox;
                            htcCheckBox.toggle();
                            // Checking sets mIsCallHistoryChecked and enables the bypass row at
                            // once; in region 3 the dialog's No or Cancel later reverts both.
                            if(htcCheckBox.isChecked()) {
                                // Region 3 asks for confirmation before turning call history on
                                if (mRegion == 3) {
                                    showRemindGetCallHistoryDlg();
                                } else {
                                    ThemeUtil.setFlagShowCallLog2Prf(mAppContext, true);
                                    getActivity().sendBroadcast(new Intent("com.htc.action.notifyturnoncalllog"));
                                    enableToListenCallLogChange();
                                }
                                setViewEnabled(mBypassSecurityListItem, true);
                                mIsCallHistoryChecked = true;
                            } else {
                                // Unchecking records one usage count for this action before saving
                                // the flag and notifying listeners.
                                HtcUPManager upManager = HtcUPManager.getInstance(mAppContext);
                                upManager.enableDebugLog(true);
                                upManager.write("com.htc.dotmatrix", "user_action",
                                        "uncheck_show_call_history", "count",1);
                                ThemeUtil.setFlagShowCallLog2Prf(mAppContext, false);
                                setViewEnabled(mBypassSecurityListItem, false);
                                mIsCallHistoryChecked = false;
                                getActivity().sendBroadcast(new Intent("com.htc.action.notifyturnoffcalllog"));
                                disableToListenCallLogChange();
                            }
                        }
                    }
                } else if(item.mItemNameRes == R.string.bypass_phone_security) {
                    // Clicks are ignored while call history is off, so the bypass flag can only
                    // change when the row is meant to be active.
                    if (mIsCallHistoryChecked && view != null && view instanceof HtcListItem) {
                        HtcListItem htcListItem = (HtcListItem)view;
                        setViewEnabled(htcListItem, true);
                        View checkbox = htcListItem.getChildAt(1);
                        if(checkbox != null && checkbox instanceof HtcCheckBox) {
                            HtcCheckBox htcCheckBox = (HtcCheckBox)checkbox;
                            htcCheckBox.toggle();
                            if(htcCheckBox.isChecked()) {
                                ThemeUtil.setFlagBypassSecurity2Prf(mAppContext, true);
                            } else {
                                ThemeUtil.setFlagBypassSecurity2Prf (mAppContext, false);
                            }
                        }
                    }

                } else if(item.mItemNameRes == R.string.show_holiday_theme_auto_setting) {
                    if(view != null && view instanceof HtcListItem) {
                        // Example: the 10th, 20th and 30th taps flip sDialDebugMode and show its
                        // new value in a toast; the holiday setting still toggles on every tap.
                        mDialDebugModeCount++;
                        if (mDialDebugModeCount % 10 == 0) {
                            DotMatrixUtil.sDialDebugMode = !DotMatrixUtil.sDialDebugMode;
                            Toast.makeText(mAppContext, "DialDebugMode:" + DotMatrixUtil.sDialDebugMode, Toast.LENGTH_SHORT).show();
                        }
                        HtcListItem clickedItem = (HtcListItem)view;
                        View checkbox = clickedItem.getChildAt(1);
                        if(checkbox != null && checkbox instanceof HtcCheckBox) {
                            HtcCheckBox htcCheckBox = (HtcCheckBox)checkbox;
                            htcCheckBox.toggle();
                            if(htcCheckBox.isChecked()) {
                                ThemeUtil.setFlagShowHolidayThemeAutoToPref(mAppContext, true);
                                // Holiday on or off broadcasts are sent only in region 3;
                                // elsewhere only the preference changes.
                                if(mRegion == 3) {
                                    Intent intent = new Intent("com.htc.action.notifyturnonholiday");
                                    if(mAppContext != null) {
                                        mAppContext.sendBroadcast(intent);
                                    }
                                }
                            } else {
                                ThemeUtil.setFlagShowHolidayThemeAutoToPref(mAppContext, false);
                                if(mRegion == 3) {
                                    Intent intent = new Intent("com.htc.action.notifyturnoffholiday");
                                    if(mAppContext != null) {
                                        mAppContext.sendBroadcast(intent);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Fallback for rows without a dedicated branch: starts the row's intent
                    // directly.
                    startActivity(item.mIntent);
                }
            } else {
                Log.d("DotMatrix", "[DotViewSettingsFragment] invalid position value: " + position);
            }
        }
    };

    /**
     * Shows the timeout choices with the stored value preselected, replacing any dialog already
     * showing.
     */
    void showTimeOutSettingDialog() {
        final SharedPreferences sp = mAppContext.getSharedPreferences(SP_DOTVIEW_SETTING, Context.MODE_MULTI_PROCESS);
        int index = sp.getInt(SP_TIMEOUT, 0);
        // Maps the stored value to a position in the two-entry stock list on non-HEP ROMs: stored
        // 0 or 1 gives 0, anything else gives 1.
        if (DotMatrixUtil.getRomType(mAppContext) != DotMatrixUtil.RomType.HEP) {
            if(index == 0) {
                index = 0;
            } else if(1 == index) {
                index = 0;
            } else {
                index = 1;
            }
        }

        int nArraryID = R.array.timeout_values;
        // Non-HEP ROMs show timeout_values_stockui, while the description is still taken from
        // timeout_values.
        if (DotMatrixUtil.getRomType(mAppContext) != DotMatrixUtil.RomType.HEP) {
            nArraryID = R.array.timeout_values_stockui;
        }

        if (mTimeOutSettingDlg != null && mTimeOutSettingDlg.isShowing()) {
            mTimeOutSettingDlg.dismiss();
            mTimeOutSettingDlg = null;
        }
        mTimeOutSettingDlg = new HtcAlertDialog.Builder(mAppContext)
            .setTitle(R.string.setting_timeout).setCancelable(true)
            .setSingleChoiceItems(nArraryID, index,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Maps the stock list position back to the stored form: position 0 saves
                        // 1, position 1 saves 2; on HEP the position is saved unchanged.
                        if (DotMatrixUtil.getRomType(mAppContext) != DotMatrixUtil.RomType.HEP) {
                            if (which == 0) {
                                which = 1;
                            } else {
                                which = 2;
                            }
                        }
                        SharedPreferences.Editor spEditor = sp.edit();
                        spEditor.putInt(SP_TIMEOUT, which);
                        // apply writes asynchronously; the description below is updated
                        // immediately without waiting for the write.
                        spEditor.apply();
                        String[] sa = mAppContext.getResources().getStringArray(R.array.timeout_values);
                        String desc = sa[which];
                        if (mTimeoutViewText != null) {
                            mTimeoutViewText.setSecondaryText(desc);
                        }
                        // Also updates the item's description so a rebuilt row shows the new value
                        // instead of the one from onCreate.
                        if (mInformationItems != null) {
                            for (InformationItem item : mInformationItems) {
                                if (item != null){
                                    if (item.mItemNameRes == R.string.setting_timeout) {
                                        item.mItemDescriptionString = desc;
                                    }
                                }
                            }
                        }
                    }
                }).create();

        mTimeOutSettingDlg.show();
    }

    /**
     * Asks before turning call history on; only Yes saves the flag and notifies, while No or
     * Cancel unchecks the box and disables the bypass row again.
     */
    private void showRemindGetCallHistoryDlg() {
        if (mRemindGetCallHistoryDlg != null && mRemindGetCallHistoryDlg.isShowing()) {
            mRemindGetCallHistoryDlg.dismiss();
            mRemindGetCallHistoryDlg = null;
        }
        mRemindGetCallHistoryDlg = new HtcAlertDialog.Builder(getActivity())
            .setTitle(R.string.app_name)
            .setMessage(R.string.remind_get_call_history_content).setCancelable(true)
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (mShowCallHistoryCheckBox != null) {
                        mShowCallHistoryCheckBox.setChecked(false);
                    }
                    setViewEnabled(mBypassSecurityListItem, false);
                    mIsCallHistoryChecked = false;
                }
            })
            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // Yes re-checks the box, enables the bypass row, saves the flag and starts
                    // call log listening, as the non-confirming path does.
                    if (mShowCallHistoryCheckBox != null) {
                        mShowCallHistoryCheckBox.setChecked(true);
                    }
                    setViewEnabled(mBypassSecurityListItem, true);
                    ThemeUtil.setFlagShowCallLog2Prf(mAppContext, true);
                    getActivity().sendBroadcast(new Intent("com.htc.action.notifyturnoncalllog"));
                    enableToListenCallLogChange();
                }
            })
            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                // No leaves the stored flag untouched; only the view state and
                // mIsCallHistoryChecked are reset.
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mShowCallHistoryCheckBox != null) {
                        mShowCallHistoryCheckBox.setChecked(false);
                    }
                    setViewEnabled(mBypassSecurityListItem, false);
                    mIsCallHistoryChecked = false;
                }
            }).create();
        mRemindGetCallHistoryDlg.show();
    }

    /**
     * Opens the notification settings screen; a missing activity is logged rather than crashing
     * the settings screen.
     */
    void launchNotificationSettingActivity() {
        final Intent intent = new Intent(mAppContext , NotificationSettingsActivity.class);
        try {
            startActivity(intent);
        }  catch (ActivityNotFoundException e) {
            Log.d("DotMatrix", "[DotViewSettingsFragment] can't launch NotificationSettingActivity");
        }
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this process hear it.
     */
    private void enableToListenCallLogChange() {
        Intent intent = new Intent("com.htc.intent.action.enable_listen_calllog_change");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    /**
     * Counterpart of enableToListenCallLogChange, sent when call history is unchecked.
     */
    private void disableToListenCallLogChange() {
        Intent intent = new Intent("com.htc.intent.action.disable_listen_calllog_change");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }
}
