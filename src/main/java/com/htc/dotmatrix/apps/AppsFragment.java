/*
 * Shows a grid of dot-view apps and opens the chosen one. The grid holds fixed entries for the
 * design and breaker packages and a fixed message entry, followed by every other activity that
 * answers the game-launch action, sorted by label. Each onResume shows a progress indicator and
 * posts a load request to a background HandlerThread. Its handler calls prepareItems, which
 * queries the PackageManager for a fresh list and posts it to the main-thread ProcessHandler; that
 * handler copies the list into mAppInfoVector, notifies the ViewAdapter and hides the indicator.
 * onDestroy drops queued messages, quits the background looper and empties the list.
 */
package com.htc.dotmatrix.apps;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.htc.dotmatrix.CoverService;
import com.htc.dotmatrix.MainActivity;
import com.htc.dotmatrix.R;
import com.htc.dotmatrix.utils.DotMatrixUtil;
import com.htc.lib1.cc.widget.HtcGridView;
import com.htc.lib1.upm.HtcUPManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

public class AppsFragment extends Fragment {

    private static final String TAG = "DotMatrix";
    private static final String LOG_PREFIX = "[AppsFragment] ";

    /**
     * Set in onCreate by casting the host activity. It serves as context for strings, the action
     * bar and package checks; prepareItems, getApplicationIcon and isPackageExisted return an
     * empty list, null or false while it is null.
     */
    private MainActivity mAppContext = null;
    /**
     * Set only when the activity is present, and read from the background thread by prepareItems
     * and the package helpers.
     */
    private PackageManager mPackageManager = null;

    private View mMainView = null;
    private HtcGridView mGridView = null;
    /**
     * Created once in onCreate and set to null in onDestroy, so ProcessHandler checks it before
     * notifying.
     */
    private BaseAdapter mAdapter = null;

    /**
     * Read by the adapter and replaced with a newly loaded list, both on the UI thread.
     */
    private Vector<AppInfoItem> mAppInfoVector = null;

    // background thread
    private Handler mBGHandler = null;
    /**
     * The thread and looper live from initBGHandler until onDestroy quits the looper.
     */
    private HandlerThread mBGThread = null;
    private Looper mBGLooper = null;

    /**
     * Bound to the main looper, so list copies and adapter notices happen on the UI thread.
     */
    private Handler mUIHandler = null;

    private static final String PACKAGE_NAME_DOT_BREAKER = "com.htc.dotbreaker";
    private static final String PACKAGE_NAME_DOT_DESIGN = "com.htc.dotdesign";
    private static final String INTENT_ACTION_GAME_LAUNCH = "com.htc.intent.action.dotviewgame_launch";

    /**
     * Each send first removes any queued copy, so repeated resumes collapse into one pending load.
     */
    private static final int BG_EVENT_LOADING_APPS = 1000;

    private static final int UI_EVENT_REFRESH_GRIDVIEW = 100;

    /**
     * Called from onCreate. The thread must be started before getLooper, which waits for the
     * looper to be prepared; on a thread that was never started, it returns null.
     */
    private void initBGHandler() {
        // background priority
        mBGThread = new HandlerThread(LOG_PREFIX, Process.THREAD_PRIORITY_BACKGROUND);
        mBGThread.start();
        mBGLooper = mBGThread.getLooper();
        mBGHandler = new Handler(mBGLooper) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (null == msg) {
                    if (CoverService.LOG_DEBUG) {
                        Log.d(TAG, LOG_PREFIX
                                + "BGHandler, handleMessage() message should not be null!");
                    }
                    return;
                }
                if (CoverService.LOG_DEBUG) {
                    Log.d(TAG, LOG_PREFIX + "BGHandler, handleMessage() message: " + msg.what);
                }
                switch (msg.what) {
                    case BG_EVENT_LOADING_APPS:
                        // Returns null only when mAppInfoVector is null. ProcessHandler then skips
                        // the copy but still notifies and hides the progress indicator.
                        Vector<AppInfoItem> items = prepareItems();
                        // Read once: onDestroy may null the field on the UI thread meanwhile.
                        Handler uiHandler = mUIHandler;
                        if (null != uiHandler) {
                            // Drops a refresh that is still queued, so only the newest list
                            // reaches the grid.
                            uiHandler.removeMessages(UI_EVENT_REFRESH_GRIDVIEW);
                            uiHandler.obtainMessage(UI_EVENT_REFRESH_GRIDVIEW, items).sendToTarget();
                        }
                        break;
                    default:
                        break;
                }
            }

        };
    }

    /**
     * Handles the refresh message on the looper passed in. onCreate passes the main looper.
     */
    private class ProcessHandler extends Handler {
        public ProcessHandler(Context context, Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (null == msg) {
                if (CoverService.LOG_DEBUG) {
                    Log.d(TAG, LOG_PREFIX
                            + "UIHandler, handleMessage() message should not be null!");
                }
                return;
            }
            if (CoverService.LOG_DEBUG) {
                Log.d(TAG, LOG_PREFIX + "UIHandler, handleMessage() message: " + msg.what);
            }
            switch (msg.what) {
                case UI_EVENT_REFRESH_GRIDVIEW:
                    // The loaded list replaces the adapter's contents here, on the UI thread, just
                    // before the change notice.
                    if (msg.obj != null && mAppInfoVector != null) {
                        mAppInfoVector.clear();
                        // The unchecked cast holds because only the background handler sends this
                        // code, always with the Vector from prepareItems. Copying into the
                        // existing Vector keeps the object that the adapter and click listener
                        // read.
                        mAppInfoVector.addAll((Vector<AppInfoItem>) msg.obj);
                    }
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    // Hides the progress indicator that onResume made visible.
                    if (mAppContext.getActionBarContainer() != null) {
                        mAppContext.getActionBarContainer().setProgressVisibility(View.INVISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppContext = (MainActivity) getActivity();
        if (mAppContext != null) {
            mPackageManager = mAppContext.getPackageManager();
            TextView title = mAppContext.getActionBarText();
            if (title != null) {
                title.setText(R.string.sliding_menu_item_apps);
            }
            if (mAppContext.getSlidingMenu() != null) {
                mAppContext.getSlidingMenu().setTouchModeAbove(0);
            }
        }
        // These null checks keep handlers, list and adapter that already exist if onCreate runs
        // again on the same instance.
        if (null == mUIHandler) {
            mUIHandler = new ProcessHandler(mAppContext, Looper.getMainLooper());
        }
        initBGHandler();
        setHasOptionsMenu(true);
        // Must exist before the adapter is used, because ViewAdapter.getCount reads it without a
        // null check.
        if (null == mAppInfoVector) {
            mAppInfoVector = new Vector<AppInfoItem>();
        }
        if (null == mAdapter) {
            mAdapter = new ViewAdapter(mAppContext);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        mMainView = inflater.inflate(R.layout.all_apps_main, container, false);
        mGridView = (HtcGridView) mMainView.findViewById(R.id.all_apps_gridview);
        if (mGridView != null) {
            int spaceHorizontal = DotMatrixUtil.getDimensionPixelSize(mAppContext, R.dimen.margin_m_2);
            mGridView.setHorizontalSpacing(spaceHorizontal);

            int spaceVertical = DotMatrixUtil
                    .getDimensionPixelSize(mAppContext, R.dimen.all_apps_vertical_space);
            mGridView.setVerticalSpacing(spaceVertical);
            // Set padding of GridView
            DotMatrixUtil.resetViewPadding(mAppContext, mGridView, R.dimen.margin_m_2,
                    R.dimen.all_apps_margin_top, R.dimen.margin_m_2, R.dimen.all_apps_margin_bottom);
            // The list may still be empty here; the grid fills when the first refresh arrives.
            mGridView.setAdapter(mAdapter);
            mGridView.setOnItemClickListener(mOnClickListener);
            registerForContextMenu(mGridView);
        }

        return mMainView;
    }

    @Override
    public void onResume() {
        // Every resume reloads, so apps installed or removed while away appear or vanish.
        Log.d(TAG, LOG_PREFIX + "onResume()...");
        super.onResume();
        if (null != mUIHandler) {
            // Drops a refresh from an earlier load so it cannot land after this newer request.
            mUIHandler.removeMessages(UI_EVENT_REFRESH_GRIDVIEW);
        }
        if (null != mBGHandler) {
            if (mAppContext.getActionBarContainer() != null) {
                mAppContext.getActionBarContainer().setProgressVisibility(View.VISIBLE);
            }
            mBGHandler.removeMessages(BG_EVENT_LOADING_APPS);
            mBGHandler.sendEmptyMessage(BG_EVENT_LOADING_APPS);
        }
    }

    @Override
    public void onDestroy() {
        // Handler messages are removed before the looper quits. A load already running finishes,
        // reads mUIHandler as null and discards its list.
        super.onDestroy();
        Log.d(TAG, LOG_PREFIX + "onDestroy()");
        if (null != mUIHandler) {
            mUIHandler.removeMessages(UI_EVENT_REFRESH_GRIDVIEW);
            mUIHandler.removeCallbacksAndMessages(null);
            mUIHandler = null;
        }
        if (null != mBGHandler) {
            mBGHandler.removeMessages(BG_EVENT_LOADING_APPS);
            mBGHandler.removeCallbacksAndMessages(null);
            mBGHandler = null;
        }
        if (null != mBGThread) {
            // quitSafely still lets messages that are already due finish before the looper stops.
            mBGThread.getLooper().quitSafely();
            mBGThread = null;
        }
        if (null != mAdapter) {
            mAdapter = null;
        }
        if (null != mAppInfoVector) {
            // The Vector is emptied rather than set to null, so prepareItems' null check still
            // passes if a late load runs.
            mAppInfoVector.clear();
        }
    }

    /**
     * Runs on the background thread and builds a new list, which the refresh message sent after
     * this returns hands to the grid.
     */
    private Vector<AppInfoItem> prepareItems() {
        // Null only before onCreate has created the list.
        if (null == mAppInfoVector) {
            return null;
        }
        // The new list starts empty, so a missing context or package manager leaves the grid
        // empty rather than stale.
        Vector<AppInfoItem> items = new Vector<AppInfoItem>();

        if (mAppContext == null || mPackageManager == null) {
            return items;
        }

        // ----------------------------------------------------------------------------------------------
        // Step 1. Check dotBreaker, dotDesigner is installed or not:
        // When not installed:
        // showing download button(dot_breaker_download.png &
        // dot_design_download.png)
        // When installed: use original app name, app package name, & app icon
        // ----------------------------------------------------------------------------------------------
        if (isPackageExisted(PACKAGE_NAME_DOT_DESIGN)) {
            // getApplicationIcon returns null if the package cannot be found by the time of the
            // lookup.
            Drawable appDrawableDesigner = getApplicationIcon(PACKAGE_NAME_DOT_DESIGN);
            items.add(new AppInfoItem(mAppContext
                                                       .getString(R.string.app_name_dot_design),
                                               PACKAGE_NAME_DOT_DESIGN, appDrawableDesigner));
        } else {
            // Uses the resource-id constructor; the adapter shows this resource when the item has
            // no drawable.
            items.add(new AppInfoItem(mAppContext
                                                       .getString(R.string.app_name_dot_design),
                                               PACKAGE_NAME_DOT_DESIGN,
                                               R.drawable.dot_design_download));
        }

        if (isPackageExisted(PACKAGE_NAME_DOT_BREAKER)) {
            Drawable appDrawableBreaker = getApplicationIcon(PACKAGE_NAME_DOT_BREAKER);
            items.add(new AppInfoItem(mAppContext
                                                       .getString(R.string.app_name_dot_breaker),
                                               PACKAGE_NAME_DOT_BREAKER, appDrawableBreaker));
        } else {
            items.add(new AppInfoItem(mAppContext
                                                       .getString(R.string.app_name_dot_breaker),
                                               PACKAGE_NAME_DOT_BREAKER,
                                               R.drawable.dot_breaker_download));
        }

        // -------------------------------------------------------------------
        // Step 2. App 3. is always Dot Message App,
        // when user clicked, launch MarqueeSettingsActivity
        // -------------------------------------------------------------------
        items.add(new AppInfoItem(mAppContext.getString(R.string.app_name_dot_message),
                                           "", R.drawable.dot_message_launcher));

        // Holds only the third-party games so that only they are sorted, keeping the three fixed
        // entries first.
        ArrayList<AppInfoItem> tmpVectorHolder = new ArrayList<AppInfoItem>();
        // -------------------------------------------------------------------
        // Step 3. show other game-apps by querying the customized
        // launch intent
        // -------------------------------------------------------------------
        Intent mainIntent = new Intent(INTENT_ACTION_GAME_LAUNCH);
        // Returns one ResolveInfo per matching activity, so a package with two activities for this
        // action gives two entries.
        List<ResolveInfo> dotviewGameApps = mPackageManager.queryIntentActivities(mainIntent,
                                                                                  PackageManager.GET_ACTIVITIES);
        if (dotviewGameApps != null) {
            for (int i = 0; i < dotviewGameApps.size(); i++) {
                ResolveInfo resolveInfo = dotviewGameApps.get(i);
                if (resolveInfo == null || resolveInfo.activityInfo == null) {
                    continue;
                }
                // -------------------------------------------------------------------------------------------------
                // Note 1:
                // skip apps which we handled already, ex:
                // skip DotBreaker, DotDesigner.
                // -------------------------------------------------------------------------------------------------
                if (TextUtils.equals(resolveInfo.activityInfo.packageName, PACKAGE_NAME_DOT_BREAKER)) {
                    continue;
                }
                if (TextUtils.equals(resolveInfo.activityInfo.packageName, PACKAGE_NAME_DOT_DESIGN)) {
                    continue;
                }

                // Label and icon come from the resolved activity, falling back to its
                // application's label and icon when the activity sets none.
                String appName = resolveInfo.loadLabel(mPackageManager).toString();
                String packageName = resolveInfo.activityInfo.packageName;
                Drawable appDrawable = resolveInfo.loadIcon(mPackageManager);
                tmpVectorHolder.add(new AppInfoItem(appName, packageName, appDrawable));
            }
        }

        // Case-insensitive by label: "alpha" sorts before "Beta". The loop never adds null items,
        // so the null branch is not reached from here.
        Collections.sort(tmpVectorHolder, (new Comparator<AppInfoItem>() {
            @Override
            public int compare(AppInfoItem lhs, AppInfoItem rhs) {
                if (lhs == null || rhs == null) {
                    return 0;
                }
                return lhs.getAppName().compareToIgnoreCase(rhs.getAppName());
            }
        }));

        // Final order, for example: Design, Breaker, Message, then games A to Z.
        items.addAll(tmpVectorHolder);
        tmpVectorHolder.clear();
        return items;
    }

    /**
     * Records a usage count, then opens the message settings screen inside this app.
     */
    private void launchMarqueeSettingsActivity() {
        Intent settingIntent = new Intent(mAppContext, MarqueeSettingsActivity.class);
        if (settingIntent != null) {
            HtcUPManager
                    .getInstance(mAppContext)
                    .write("com.htc.dotmatrix", "user_action", "launch_dotmessage", "count", 1);
            try {
                startActivity(settingIntent);
            } catch (ActivityNotFoundException e) {
                Log.d(TAG, LOG_PREFIX + "can't launchMarqueeSettingsActivity");
            }
        }
    }

    /**
     * For an installed package, counts launches of the two fixed apps, then starts that package's
     * game-launch activity. For a missing package, it opens a store page.
     */
    private void launchApp(String packageName) {
        try {
            // Uses a full scan of installed applications, so the check sees the current state even
            // if the grid list is older.
            if (isPackageExisted(packageName)) {
                if (TextUtils.equals(packageName, PACKAGE_NAME_DOT_BREAKER)) {
                    HtcUPManager.getInstance(mAppContext)
                            .write("com.htc.dotmatrix", "user_action", "launch_dotbreaker", "count", 1);
                }
                else if (TextUtils.equals(packageName, PACKAGE_NAME_DOT_DESIGN)) {
                    HtcUPManager.getInstance(mAppContext)
                            .write("com.htc.dotmatrix", "user_action", "launch_dotdesign", "count", 1);
                }
                // Restricting the game-launch action to the package means the target must declare
                // an activity for that action. Otherwise ActivityNotFoundException is only logged.
                Intent launchIntent = new Intent(INTENT_ACTION_GAME_LAUNCH);
                launchIntent.setPackage(packageName);
                try {
                    startActivity(launchIntent);
                } catch (ActivityNotFoundException e) {
                    Log.d(TAG, LOG_PREFIX + "can't launchApp");
                }
            }
            else {
                Intent in = null;
                // Store choice runs in order: the package checked by isMMExisted first, then a
                // market: link when the other store package exists, else the web page. In the
                // first branch, only the two fixed packages have links; any other package leaves
                // in null, so nothing starts.
                if (isMMExisted()) {
                    if (TextUtils.equals(packageName, PACKAGE_NAME_DOT_BREAKER)) {
                        in = new Intent("android.intent.action.VIEW",
                                        Uri.parse("mm://appdetail?requestid=app_info_forward&contentid=300008957803"));
                    }
                    else if (TextUtils.equals(packageName, PACKAGE_NAME_DOT_DESIGN)) {
                        in = new Intent("android.intent.action.VIEW",
                                        Uri.parse("mm://appdetail?requestid=app_info_forward&contentid=300008957854"));
                    }

                } else if (isHtcStoreExisted()) {
                    in = new Intent("android.intent.action.VIEW",
                            Uri.parse("market://details?id=" + packageName));
                } else {
                    in = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                }
                if (in != null) {
                    try {
                        startActivity(in);
                    } catch (ActivityNotFoundException e) {
                        Log.d(TAG, LOG_PREFIX + "can't launch market");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the context or package manager is missing, or the name is not found.
     */
    private Drawable getApplicationIcon(String packageName) {
        if (mAppContext == null) {
            return null;
        }
        Drawable icon = null;
        try {
            if (mPackageManager != null) {
                icon = mPackageManager.getApplicationIcon(packageName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return icon;
    }

    /**
     * Does a linear scan of getInstalledApplications(0); a null or empty name gives false without
     * scanning.
     */
    private boolean isPackageExisted(String target) {
        if (mAppContext == null || TextUtils.isEmpty(target)) {
            return false;
        }

        boolean isPackInstalled = false;
        if (mPackageManager == null) {
            return isPackInstalled;
        }

        List<ApplicationInfo> packages = mPackageManager.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if (TextUtils.equals(packageInfo.packageName, target)) {
                isPackInstalled = true;
                break;
            }
        }

        return isPackInstalled;
    }

    /**
     * True only when getPackageInfo succeeds and returns non-null info; a not-found error gives
     * false.
     */
    private boolean isMMExisted() {
        String MM_PackageName = "com.aspire.mm";
        PackageInfo info = null;
        boolean isExisted = true;
        try {
            info = getActivity().getPackageManager().getPackageInfo(MM_PackageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, LOG_PREFIX + "isMMExisted Exception:" + e);
            isExisted = false;
        }
        if (info == null) {
            isExisted = false;
        }

        if (CoverService.LOG_DEBUG) {
            Log.d(TAG, LOG_PREFIX + "isMMExisted:" + isExisted);
        }

        return isExisted;
    }

    /**
     * Delegates to isPackageExisted. With debug logging on, the log line runs that scan a second
     * time.
     */
    private boolean isHtcStoreExisted() {
        String HtcStore_PackageName = "com.htcmarket";
        boolean isExisted = false;
        if (CoverService.LOG_DEBUG) {
            Log.d(TAG, LOG_PREFIX + "isHtcStoreExisted:" + isPackageExisted(HtcStore_PackageName));
        }
        isExisted = isPackageExisted(HtcStore_PackageName);
        return isExisted;
    }

    private AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Rejects positions past the current list, for example a tap on a view that is still
            // drawn after the list shrank.
            if (null == mAppInfoVector || position >= mAppInfoVector.size()) {
                Log.w(TAG, LOG_PREFIX + "invalid position value: " + position);
                return;
            }
            AppInfoItem cItem = mAppInfoVector.get(position);
            if (cItem != null) {
                // The message entry has an empty package name, so it is recognised by its icon
                // resource id instead.
                if (cItem.getIconResId() == R.drawable.dot_message_launcher) { // App 3. is always Dot Message App
                    launchMarqueeSettingsActivity();
                } else {
                    launchApp(cItem.getPackageName());
                }
            }

        }
    };

    /**
     * Reads mAppInfoVector directly, so the list must be non-null whenever the grid asks for
     * counts or views. Item ids are the positions.
     */
    private class ViewAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public ViewAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mAppInfoVector.size();
        }

        @Override
        public Object getItem(int position) {
            return mAppInfoVector.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            AppInfoItem cItem;
            try {
                // The list changes only on the UI thread, with a change notice. On failure, the
                // recycled view is returned unchanged.
                cItem = mAppInfoVector.get(position);
            } catch (Exception e) {
                e.printStackTrace();
                return convertView;
            }

            // A new view gets a fixed height from resources and a ViewHolder in its tag; recycled
            // views reuse that holder and skip the lookups.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.all_apps_item, parent, false);
                ViewGroup.LayoutParams params = convertView.getLayoutParams();
                if (null != params) {
                    params.height = DotMatrixUtil.getDimensionPixelSize(mAppContext,
                                                                        R.dimen.all_apps_grid_item_height);
                    convertView.setLayoutParams(params);
                }
                viewHolder = new ViewHolder();
                viewHolder.tv = (TextView) convertView.findViewById(R.id.all_apps_item_title);
                viewHolder.iv = (AppIconImageView) convertView.findViewById(R.id.all_apps_item_icon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            if (cItem != null) {
                viewHolder.tv.setText(cItem.getAppName());
                // An item's drawable wins over its resource id; the resource is shown only for
                // items built without a drawable.
                if (cItem.getIconDrawable() == null) {
                    viewHolder.iv.setImageResource(cItem.getIconResId());
                } else {
                    viewHolder.iv.setImageDrawable(cItem.getIconDrawable());
                }
            }

            return convertView;
        }

        private class ViewHolder {
            TextView tv;
            AppIconImageView iv;
        }
    }

}
