/*
 * Lists launcher apps whose notification type is NOTIFICATION_MORE and lets the user turn each
 * app's notifications on or off through ThemeUtil. Every onResume posts a load request to a
 * background HandlerThread, which queries launcher activities, collapses them to unique package
 * names, and builds a sorted list. That list is passed to a main-looper handler, which swaps it
 * into mInformationItems, refreshes the adapter and hides the action bar progress indicator. A tap
 * toggles the row's checkbox and stores the new state. onCreate must create both handlers before
 * onResume posts to them, and onDestroy removes pending messages and stops the background looper.
 */
package com.htc.dotmatrix.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.htc.dotmatrix.CoverService;
import com.htc.dotmatrix.R;
import com.htc.dotmatrix.utils.DotMatrixUtil;
import com.htc.dotmatrix.utils.ThemeUtil;
import com.htc.lib1.cc.widget.ActionBarContainer;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.ActionBarText;
import com.htc.lib1.cc.widget.HtcCheckBox;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcListItem1LineCenteredText;
import com.htc.lib1.cc.widget.HtcListItemColorIcon;
import com.htc.lib1.cc.widget.HtcListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class MoreNotificationSettingsActivity extends HtcThemeActivity {

    private static final String LOG_PREFIX = "[MoreNotificationSettingsActivity] ";

    /**
     * Message id for the background handler; each one triggers a full rebuild of the app list.
     */
    private static final int BG_EVENT_LOADING_LAUNCHER_APPS = 1000;
    /**
     * Message id for the UI handler; its obj carries the Vector built by updateListItem.
     */
    private static final int UI_EVENT_REFRESH_LISTVIEW = 1001;
    
    private PackageManager mPackageManager;
    private ListAdapter mAdapter;
    /**
     * The adapter reads this field on every getCount, getItem and getView call, so replacing the
     * reference is enough to change what is shown.
     */
    private Vector<InformationItem> mInformationItems = null;
    private HtcListView mList;

    /**
     * Runs on mBGThread's looper, so package queries stay off the main thread.
     */
    private Handler mBGHandler = null;
    private HandlerThread mBGThread = null;
    private Looper mBGLooper = null;
    private ActionBarContainer mActionBarContainer = null;

    /**
     * Bound to the main looper; set to null in onDestroy, and the background handler checks for
     * null before posting a result.
     */
    private Handler mUIHandler = null;

    /**
     * HandlerThread.getLooper blocks until the started thread has prepared its looper, so the
     * handler can be built right after start().
     */
    private void initBGHandler() {
        mBGThread = new HandlerThread(LOG_PREFIX, Process.THREAD_PRIORITY_BACKGROUND);
        mBGThread.start();

        mBGLooper = mBGThread.getLooper();
        mBGHandler = new Handler(mBGLooper) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg == null) {
                    if (CoverService.LOG_DEBUG) {
                        Log.d("DotMatrix", LOG_PREFIX + "BGHandler, handleMessage() "
                                + "message should not be null!");
                    }
                } else {
                    if (CoverService.LOG_DEBUG) {
                        Log.d("DotMatrix", LOG_PREFIX + "BGHandler, handleMessage() "
                            + "message: " + msg.what);
                    }
                    switch (msg.what) {
                    case BG_EVENT_LOADING_LAUNCHER_APPS:
                        Vector<InformationItem> items = updateListItem();
                        if (mUIHandler != null) {
                            // Drops a refresh that has not run yet, so only the newest list gets
                            // applied.
                            mUIHandler.removeMessages(UI_EVENT_REFRESH_LISTVIEW);
                            mUIHandler.sendMessage(mUIHandler.obtainMessage(UI_EVENT_REFRESH_LISTVIEW, items));
                        }
                        break;
                    }
                }
            }
        };
    }

    /**
     * Row model. mCheckbox decides whether getView adds a checkbox to the row.
     */
    class InformationItem {
        public String mItemName = "";
        public String mItemPackageName = "";
        public boolean mCheckbox = false;

        public InformationItem(String itemName, String packageName, boolean checkbox) {
            mItemName = itemName;
            mItemPackageName = packageName;
            mCheckbox = checkbox;
        }
    }

    void initActionBar() {
        // mActionBarExt comes from the superclass. If no custom container is returned, the screen
        // gets neither a back button nor a title.
        this.mActionBarExt = new ActionBarExt(this, getActionBar());
        mActionBarContainer = null;

        if (mActionBarExt != null) {
            mActionBarContainer = mActionBarExt.getCustomContainer();
        }
        if (mActionBarContainer != null) {
            mActionBarContainer.setBackUpEnabled(true);
            mActionBarContainer.setBackUpOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    MoreNotificationSettingsActivity.this.onBackPressed();
                }
            });

            ActionBarText primaryText = new ActionBarText(this);
            primaryText.setPrimaryText(R.string.title_notification);

            mActionBarContainer.addCenterView(primaryText);
        }
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("DotMatrix", LOG_PREFIX + "onCreate()...");
        super.onCreate(savedInstanceState);

        // mAppContext comes from the superclass. If it is null, mPackageManager stays null,
        // updateListItem returns the current list unchanged, and getView skips the icons.
        if (this.mAppContext != null) {
            this.mPackageManager = this.mAppContext.getPackageManager();
        }
        if (this.mUIHandler == null) {
            // Created only once; ProcessHandler does not keep the context it is given.
            this.mUIHandler = new ProcessHandler(this, Looper.getMainLooper());
        }
        // Must run before onResume, which sends BG_EVENT_LOADING_LAUNCHER_APPS to mBGHandler.
        this.initBGHandler();

        if (this.getWindow() != null) {
        }

        this.initActionBar();
        ThemeUtil.enableActionBarThemeWithTexture(this, this.mActionBarExt);
        setContentView(R.layout.settings_notification_listview);

        // Starts with an empty Vector so the adapter can report zero rows before the first load
        // finishes.
        if (this.mInformationItems == null) {
            this.mInformationItems = new Vector<InformationItem>();
        }
        if (this.mAdapter == null) {
            this.mAdapter = new ViewAdapter();
        }
        this.mList = (HtcListView) this.findViewById(R.id.notification_listview);
        if (this.mList != null) {
            this.mList.setAdapter(this.mAdapter);
            this.mList.setOnItemClickListener(this.mOnClickListener);
        } else {
            Log.d("DotMatrix", LOG_PREFIX + "mList is null");
        }
    }

    @Override
    protected void onResume() {
        Log.d("DotMatrix", LOG_PREFIX + "onResume()...");
        // The list is reloaded on every resume, so apps installed or removed while the screen was
        // hidden show up when it returns.
        super.onResume();

        if (this.mUIHandler != null) {
            this.mUIHandler.removeMessages(UI_EVENT_REFRESH_LISTVIEW);
        }
        if (this.mBGHandler != null) {
            if (this.mActionBarContainer != null) {
                // The progress indicator stays visible until the UI handler receives the refresh
                // message.
                this.mActionBarContainer.setProgressVisibility(View.VISIBLE);
            }
            // Removing before sending folds repeated resumes into a single pending load.
            this.mBGHandler.removeMessages(BG_EVENT_LOADING_LAUNCHER_APPS);
            this.mBGHandler.sendEmptyMessage(BG_EVENT_LOADING_LAUNCHER_APPS);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (this.mUIHandler != null) {
            this.mUIHandler.removeMessages(UI_EVENT_REFRESH_LISTVIEW);
            // A null token removes every callback and message, not just the refresh id cleared on
            // the line above.
            this.mUIHandler.removeCallbacksAndMessages(null);
            this.mUIHandler = null;
        }
        if (this.mBGHandler != null) {
            this.mBGHandler.removeMessages(BG_EVENT_LOADING_LAUNCHER_APPS);
            this.mBGHandler.removeCallbacksAndMessages(null);
            this.mBGHandler = null;
        }
        if (this.mBGThread != null) {
            // quitSafely handles messages that are already due, then quits the looper, which ends
            // the background thread.
            this.mBGThread.getLooper().quitSafely();
            this.mBGThread = null;
        }
        if (this.mAdapter != null) {
            this.mAdapter = null;
        }
        if (this.mInformationItems != null) {
            this.mInformationItems.clear();
        }
    }

    /**
     * Runs on the main looper and applies the background result there, so the adapter's list only
     * changes on the UI thread.
     */
    private class ProcessHandler extends Handler {

        public ProcessHandler(Context context, Looper looper) {
            super(looper);
        }


        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                if (CoverService.LOG_DEBUG) {
                    Log.d("DotMatrix", LOG_PREFIX + "UIHandler, handleMessage() "
                            + "message should not be null!");
                }
            } else {
                if (CoverService.LOG_DEBUG) {
                    Log.d("DotMatrix", LOG_PREFIX + "UIHandler, handleMessage() "
                            + "message: " + msg.what);
                }
                switch (msg.what) {
                case UI_EVENT_REFRESH_LISTVIEW:
                    if (MoreNotificationSettingsActivity.this.mAdapter != null) {
                        // The loaded list replaces the shown one here, on the UI thread.
                        MoreNotificationSettingsActivity.this.mInformationItems = (Vector<InformationItem>) msg.obj;
                        ((ViewAdapter) MoreNotificationSettingsActivity.this.mAdapter).notifyDataSetChanged();
                    }
                    // The progress indicator is hidden even if the adapter is already gone.
                    if (MoreNotificationSettingsActivity.this.mActionBarContainer != null) {
                        MoreNotificationSettingsActivity.this.mActionBarContainer.setProgressVisibility(View.INVISIBLE);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Reads the saved setting every time a row is built, so the checkbox shows the stored value
     * rather than the item's mCheckbox flag.
     */
    private void setDefaultCheckBox(InformationItem item, HtcCheckBox cbox) {
        if (item == null || cbox == null) {
            return;
        }
        boolean isChecked = ThemeUtil.getNotifications(this.mAppContext, item.mItemPackageName);
        cbox.setChecked(isChecked);
    }

    /**
     * Reads the outer mInformationItems directly instead of holding a copy, so it always follows
     * the latest swapped-in list.
     */
    protected final class ViewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return MoreNotificationSettingsActivity.this.mInformationItems.size();
        }

        @Override
        public Object getItem(int position) {
            return MoreNotificationSettingsActivity.this.mInformationItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, as the list has no stable ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            InformationItem item = MoreNotificationSettingsActivity.this.mInformationItems.get(position);
            HtcListItem list_item = new HtcListItem(MoreNotificationSettingsActivity.this.mAppContext);
            list_item.setFirstComponentAlign(true);
            HtcListItemColorIcon colorIcon = new HtcListItemColorIcon(MoreNotificationSettingsActivity.this.mAppContext);

            // If the package can no longer be found, the stack trace is printed and the row keeps
            // an empty icon.
            if (MoreNotificationSettingsActivity.this.mPackageManager != null) {
                try {
                    Drawable drawable = MoreNotificationSettingsActivity.this.mPackageManager.getApplicationIcon(item.mItemPackageName);
                    colorIcon.setColorIconImageDrawable(drawable);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            list_item.addView(colorIcon);

            HtcListItem1LineCenteredText one_line_text = new HtcListItem1LineCenteredText(MoreNotificationSettingsActivity.this.mAppContext);
            // If the name is empty, the text view is still added, so the checkbox stays at child
            // index 2.
            if (!TextUtils.isEmpty(item.mItemName)) {
                one_line_text.setText(item.mItemName);
            }
            list_item.addView(one_line_text);

            if (item.mCheckbox) {
                HtcCheckBox cbox = new HtcCheckBox(MoreNotificationSettingsActivity.this.mAppContext);
                // With the checkbox neither focusable nor clickable, a tap on it reaches the
                // list's OnItemClickListener instead.
                cbox.setFocusable(false);
                cbox.setClickable(false);
                setDefaultCheckBox(item, cbox);
                list_item.addView(cbox);
                list_item.setLastComponentAlign(true);
            }
            return list_item;
        }
    }

    /**
     * Toggles the row's checkbox and saves the result. For example, tapping row 3 while it is
     * checked unchecks it and calls setNotifications with that package and false.
     */
    private AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View rowView, int position, long id) {
            if (mInformationItems == null) {
                Log.w("DotMatrix", LOG_PREFIX + "onItemClick, "
                        + "mInformationItems is null!!");
            } else {
                boolean isChecked = false;
                // Guards against a position beyond a list that a refresh has just replaced.
                if (position < mInformationItems.size()) {
                    InformationItem item = mInformationItems.get(position);
                    if (rowView != null) {
                        if (rowView instanceof HtcListItem) {
                            // the checkbox is the third component of the list item
                            View view = ((HtcListItem) rowView).getChildAt(2);
                            if (view != null) {
                                if (view instanceof HtcCheckBox) {
                                    HtcCheckBox cb = (HtcCheckBox) view;
                                    cb.toggle();
                                    isChecked = cb.isChecked();
                                }
                            }
                        }
                    }
                    // If no checkbox was found at index 2, isChecked stays false and notifications
                    // are saved as off. Rows built from addNotificationsToList always have a
                    // checkbox.
                    ThemeUtil.setNotifications(mAppContext, item.mItemPackageName, isChecked);
                } else {
                    Log.d("DotMatrix", LOG_PREFIX + "invalid position value: " + position);
                }
            }
        }
    };

    /**
     * Runs on the background thread. If mPackageManager or mInformationItems is null, it returns
     * the current list, and the UI handler swaps in that same reference.
     */
    private Vector<InformationItem> updateListItem() {
        if (mPackageManager == null || mInformationItems == null) {
            Log.w("DotMatrix", LOG_PREFIX + "updateListItem, "
                    + "null object!!");
            return mInformationItems;
        } else {
            // A new list is filled on the background thread. The adapter shows it when the
            // refresh message posted after this call arrives.
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Flags are 0, so every activity matching ACTION_MAIN with CATEGORY_LAUNCHER is
            // returned.
            List<ResolveInfo> launcherAppsList = this.mPackageManager.queryIntentActivities (mainIntent, 0);
            // One package with two launcher activities yields two ResolveInfos but only one entry
            // in the set. The set's iteration order is not defined, which is why the result is
            // sorted afterwards.
            HashSet<String> packageNameAppsList = new HashSet<String>();
            ArrayList<InformationItem> moreNotificationList = new ArrayList<InformationItem>();
            for (ResolveInfo resolveInfo : launcherAppsList) {
                // Two package names are always left out. The phone package is left out only when
                // the ROM type is HEP or ODM and is kept on any other ROM type.
                if (resolveInfo != null
                        && resolveInfo.activityInfo != null
                        && resolveInfo.activityInfo.packageName != null
                        && !resolveInfo.activityInfo.packageName.equals("com.htc.sense.mms")
                        && !resolveInfo.activityInfo.packageName.equals("com.htc.android.mail")
                        && ((!resolveInfo.activityInfo.packageName.equals("com.android.phone"))
                                || ((DotMatrixUtil.getRomType(this) != DotMatrixUtil.RomType.HEP)
                                        && (DotMatrixUtil.getRomType(this) != DotMatrixUtil.RomType.ODM)))) {
                    packageNameAppsList.add(resolveInfo.activityInfo.packageName);
                }
            }
            Iterator<String> iter = packageNameAppsList.iterator();
            while (iter.hasNext()) {
                // Each unique package is checked individually; only some of them become list
                // items.
                this.addNotificationsToList(iter.next(), moreNotificationList);
            }
            Collections.sort(moreNotificationList, new Comparator<InformationItem>() {
                @Override
                public int compare(InformationItem lhs, InformationItem rhs) {
                    // Null items are treated as equal. addNotificationsToList never adds a null
                    // item.
                    if (lhs == null || rhs == null) {
                        return 0;
                    }
                    // Case-insensitive order, so "alarm" sorts before "Browser" even though a
                    // plain compareTo would put the capital letter first.
                    return lhs.mItemName.compareToIgnoreCase(rhs.mItemName);
                }
            });
            // Items are sorted in a local list first, so the new list only receives them in
            // final order.
            return new Vector<InformationItem>(moreNotificationList);
        }
    }

    /**
     * Only packages whose type is NOTIFICATION_MORE are added, and always with a checkbox. Any
     * other type leaves the list unchanged.
     */
    private void addNotificationsToList(String packageName,
            ArrayList<InformationItem> moreNotificationList) {
        if (TextUtils.isEmpty(packageName) || moreNotificationList == null) {
            return;
        }
        int supportType = DotMatrixUtil.getNotificationType(this, packageName);
        switch (supportType) {
        case DotMatrixUtil.NOTIFICATION_MORE:
            String appName = getApplicationName(packageName);
            // getApplicationName returns "Unknown" when the lookup fails, so this branch is
            // reached only when the stored label itself is empty.
            if (!TextUtils.isEmpty(appName)) {
                moreNotificationList.add(new InformationItem(appName, packageName, true));
            } else {
                Log.w("DotMatrix", LOG_PREFIX + "addNotificationsToList, "
                        + "appName is null or empty, packageName = " + packageName);
            }
            break;
        }
    }

    /**
     * Returns "" for an empty package name, "Unknown" when PackageManager cannot find the package,
     * and the application label otherwise.
     */
    private String getApplicationName(String packageName) {
        String appName = "";
        if (TextUtils.isEmpty(packageName)) {
            return appName;
        }
        appName = "Unknown";
        try {
            ApplicationInfo appInfo = mPackageManager.getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
            appName = mPackageManager.getApplicationLabel(appInfo).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appName;
    }


}
