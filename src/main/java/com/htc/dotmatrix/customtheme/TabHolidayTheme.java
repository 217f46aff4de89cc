/*
 * Shows a grid of holiday wallpaper themes and opens a full-screen preview for the one tapped.
 * onCreate loads the localized holiday names and, if the birthday preference changed,
 * re-initialises the birthday in HolidayUtils. It then calls preloadTheme, which keeps each
 * holiday whose show date has passed, and prepareItems, which turns each kept holiday into a
 * ThemeInformationItem with a preview Intent and a flag from the current theme. ViewAdapter reads
 * mInformationItems directly, so onResume and the theme-applied broadcast rebuild that list and
 * refresh the grid. A RESULT_OK from the preview writes the holiday's asset bitmap to the theme
 * picker on a background thread.
 */
package com.htc.dotmatrix.customtheme;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.htc.dotmatrix.CoverService;
import com.htc.dotmatrix.R;
import com.htc.dotmatrix.utils.DotMatrixUtil;
import com.htc.dotmatrix.utils.HolidayUtils;
import com.htc.dotmatrix.utils.ThemeUtil;
import com.htc.lib1.cc.widget.HtcGridView;
import com.htc.lib1.theme.ThemeWallpaper;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TabHolidayTheme extends Fragment {

    private static final String LOG_PREFIX = "[TabHolidayTheme]";

    private HtcGridView mGrid;
    private View mMainView;

    /**
     * Static, so every instance of this fragment shares it. onCreate fills it from
     * R.array.holidayname, and preloadTheme maps its entries by index onto the internal holiday
     * keys.
     */
    private static String[] mHolidaysName = null;

    /**
     * Pairs an internal holiday key with its thumbnail. The key is also used as the asset file
     * name (key + ".png") and as the key into mHolidayNameMap.
     */
    private static class HolidayItem {
        private String name;
        private Bitmap thumb;

        /**
         * The bitmap is stored exactly as DotMatrixUtil.getBitmapFromAsset returned it. onDestroy
         * recycles it.
         */
        HolidayItem(String holidayname, Bitmap bitmap) {
            name = holidayname;
            thumb = bitmap;
        }

        public String getHolidayName() {
            return name;
        }

        public Bitmap getThumb() {
            return thumb;
        }
    }

    /**
     * Created once in onCreate and shared by every view created in onCreateView. It reads
     * mInformationItems on each call, so that list must stay non-null while a grid is attached.
     */
    private BaseAdapter mAdapter;

    /**
     * Rebuilt by preloadTheme in its insertion order, starting with BirthDay and ending with
     * Halloween. This order becomes the grid order because prepareItems walks it by index.
     */
    private ArrayList<HolidayItem> mHolidayThemeBmpArray = null;
    /**
     * Maps each internal holiday key, such as "Christmas", to the localized display name shown
     * under its thumbnail.
     */
    private Map<String, String> mHolidayNameMap = null;
    /**
     * Built in step with mHolidayThemeBmpArray, so grid position p shows the holiday at index p of
     * that list. Cleared and refilled on every prepareItems call.
     */
    private ArrayList<ThemeInformationItem> mInformationItems = null;

    private AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // onDestroy sets the list to null, so a click that arrives after teardown is only
            // logged.
            if (mInformationItems == null) {
                Log.w("DotMatrix", "[TabHolidayTheme]onItemClick, mInformationItems is null!!");
                return;
            }

            // Protects against a position from a grid that still shows more cells than the rebuilt
            // list holds.
            if (position < mInformationItems.size()) {
                ThemeInformationItem item = mInformationItems.get(position);
                try {
                    // The preview answers through onActivityResult with this request code. That is
                    // where a preloaded theme's bitmap is written out.
                    startActivityForResult(item.mIntent, TabTheme.REQUEST_SET_WALLPAPER);
                } catch (ActivityNotFoundException e) {
                    Log.d("DotMatrix", "[TabHolidayTheme]Can't start full theme preview");
                }
            } else {
                Log.d("DotMatrix", "[TabHolidayTheme]invalid position value: " + position);
            }
        }
    };

    private Context mAppContext;

    private ThemeChangeReceiver mThemeChangeReceiver = null;

    /**
     * Rebuilds the items when a theme has been applied, so the active marker follows the newly
     * applied theme without waiting for onResume.
     */
    private class ThemeChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                Log.d("DotMatrix", "[TabHolidayTheme]onReceive, action = " + action);
                // The intent filter already limits delivery to this action; the check also skips
                // broadcasts that arrive without it.
                if (TextUtils.equals(action,
                        "com.htc.dotmatrix.apply_extreme_theme_complete")) {
                    prepareItems();
                    if (null != mAdapter) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before preloadTheme, which returns early without building the name map when
        // this array is null.
        mHolidaysName = getActivity().getResources().getStringArray(R.array.holidayname);

        mAppContext = getActivity();
        // The birthday is re-initialised only when the birthday_change flag is set and a nonzero
        // birthday is stored; 0 is the "not set" default. This runs before preloadTheme so the
        // BirthDay show date it reads reflects the new birthday.
        if (DotMatrixUtil.getMultiProcessPreference("birthday_change", false,
                mAppContext)) {
            long birthday = DotMatrixUtil.getMultiProcessPreference("birthday", 0L,
                    mAppContext);
            if (birthday != 0) {
                HolidayUtils.getInstance(mAppContext, true).initBirthday(birthday);
            }
        }

        if (mAppContext != null) {
            mThemeChangeReceiver = new ThemeChangeReceiver();
            // Only senders holding the APP_HSP permission can reach this receiver. onDestroy
            // unregisters it through the same context.
            mAppContext.registerReceiver(mThemeChangeReceiver, new IntentFilter(
                    "com.htc.dotmatrix.apply_extreme_theme_complete"),
                    "com.htc.sense.permission.APP_HSP", null);
        }

        // The map must exist before preloadTheme runs, otherwise preloadTheme skips filling the
        // names and every theme title comes out null.
        mHolidayNameMap = new HashMap<String, String>();
        // prepareItems iterates the list that preloadTheme builds, so the two must run in this
        // order.
        preloadTheme();
        prepareItems();

        if (mAdapter == null) {
            mAdapter = new ViewAdapter(mAppContext);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The view is inflated without attaching it; the framework adds the returned view to the
        // container itself.
        mMainView = inflater.inflate(R.layout.themes_gridview, container, false);

        mGrid = (HtcGridView) mMainView.findViewById(R.id.panel_picker_grid);
        if (null != mGrid) {
            mGrid.setAdapter(mAdapter);
            mGrid.setOnItemClickListener(mOnClickListener);
            mGrid.setSelector(R.drawable.grid_selector_light);
            registerForContextMenu(mGrid);
        } else {
            Log.d("DotMatrix", "[TabHolidayTheme]mList is null");
        }

        return mMainView;
    }

    @Override
    public void onResume() {
        Log.d("DotMatrix", "[TabHolidayTheme]onResume()...");
        super.onResume();

        // Rebuilds the items on every return to this fragment, for example after the preview
        // activity, so the active flag matches the theme currently stored.
        prepareItems();
        if (null != mAdapter) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("DotMatrix", "[TabHolidayTheme]onDestroy()...");

        // Unregisters through the same context that registered the receiver, then nulls the field
        // so a second call does nothing.
        if (mAppContext != null && mThemeChangeReceiver != null) {
            mAppContext.unregisterReceiver(mThemeChangeReceiver);
            mThemeChangeReceiver = null;
        }

        // The adapter is dropped before the thumbnails are recycled. A recycled bitmap can no
        // longer be drawn.
        if (null != mAdapter) {
            mAdapter = null;
        }

        if (mHolidayThemeBmpArray != null) {
            for (int i = 0; i < mHolidayThemeBmpArray.size(); i++) {
                HolidayItem item = mHolidayThemeBmpArray.get(i);
                if (item != null) {
                    Bitmap bitmap = item.getThumb();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }
            mHolidayThemeBmpArray.clear();
            mHolidayThemeBmpArray = null;
        }

        if (mHolidayNameMap != null) {
            mHolidayNameMap.clear();
            mHolidayNameMap = null;
        }

        if (mInformationItems != null) {
            mInformationItems.clear();
            mInformationItems = null;
        }
    }

    /**
     * Rebuilds the holiday list from scratch. Each holiday is added only when its show date from
     * HolidayUtils has already been reached; see isNeedToAdd.
     */
    private void preloadTheme() {
        if (mHolidayNameMap != null) {
            mHolidayNameMap.clear();
        }

        mHolidayThemeBmpArray = new ArrayList<HolidayItem>();
        AssetManager assetManager = getResources().getAssets();

        // BirthDay is also added in demo mode, whatever its show date.
        if (isNeedToAdd(HolidayUtils.getInstance(mAppContext, false).getShowDate("BirthDay"))
                || CoverService.isDemo(mAppContext)) {
            mHolidayThemeBmpArray.add(new HolidayItem("BirthDay", DotMatrixUtil.getBitmapFromAsset(
                    assetManager, "BirthDay.png")));
        }

        if (isNeedToAdd(HolidayUtils.getInstance(mAppContext, false).getShowDate("Fathers_Day"))) {
            mHolidayThemeBmpArray.add(new HolidayItem("Fathers_Day",
                    DotMatrixUtil.getBitmapFromAsset(assetManager, "Fathers_Day.png")));
        }
        if (isNeedToAdd(HolidayUtils.getInstance(mAppContext, false).getShowDate("Mothers_Day"))) {
            mHolidayThemeBmpArray.add(new HolidayItem("Mothers_Day",
                    DotMatrixUtil.getBitmapFromAsset(assetManager, "Mothers_Day.png")));
        }
        if (isNeedToAdd(HolidayUtils.getInstance(mAppContext, false).getShowDate("April_Fools_Day"))) {
            mHolidayThemeBmpArray.add(new HolidayItem("April_Fools_Day",
                    DotMatrixUtil.getBitmapFromAsset(assetManager, "April_Fools_Day.png")));
        }
        if (isNeedToAdd(HolidayUtils.getInstance(mAppContext, false).getShowDate("Chinese_New_Year"))) {
            mHolidayThemeBmpArray.add(new HolidayItem("Chinese_New_Year",
                    DotMatrixUtil.getBitmapFromAsset(assetManager, "Chinese_New_Year.png")));
        }
        if (isNeedToAdd(HolidayUtils.getInstance(mAppContext, false).getShowDate("Valentine"))) {
            mHolidayThemeBmpArray.add(new HolidayItem("Valentine", DotMatrixUtil.getBitmapFromAsset(
                    assetManager, "Valentine.png")));
        }
        if (isNeedToAdd(HolidayUtils.getInstance(mAppContext, false).getShowDate("New Year"))) {
            mHolidayThemeBmpArray.add(new HolidayItem("New Year", DotMatrixUtil.getBitmapFromAsset(
                    assetManager, "New Year.png")));
        }
        if (isNeedToAdd(HolidayUtils.getInstance(mAppContext, false).getShowDate("Christmas"))) {
            mHolidayThemeBmpArray.add(new HolidayItem("Christmas",
                    DotMatrixUtil.getBitmapFromAsset(assetManager, "Christmas.png")));
        }
        if (isNeedToAdd(HolidayUtils.getInstance(mAppContext, false).getShowDate("Halloween"))) {
            mHolidayThemeBmpArray.add(new HolidayItem("Halloween",
                    DotMatrixUtil.getBitmapFromAsset(assetManager, "Halloween.png")));
        }

        // Without the map or the names array, the bitmap list is kept but no display names are
        // filled in.
        if (mHolidayNameMap == null || mHolidaysName == null) {
            return;
        }

        // The resource array must list its names in this order: New Year, Halloween, Christmas,
        // Valentine, Chinese_New_Year, April_Fools_Day, Mothers_Day, Fathers_Day, BirthDay.
        // Entries past index 8 are ignored, and a shorter array leaves the remaining keys
        // unmapped, so their titles are null.
        for (int i = 0; i < mHolidaysName.length; i++) {
            if (i == 0) {
                mHolidayNameMap.put("New Year", mHolidaysName[i]);
            } else if (i == 1) {
                mHolidayNameMap.put("Halloween", mHolidaysName[i]);
            } else if (i == 2) {
                mHolidayNameMap.put("Christmas", mHolidaysName[i]);
            } else if (i == 3) {
                mHolidayNameMap.put("Valentine", mHolidaysName[i]);
            } else if (i == 4) {
                mHolidayNameMap.put("Chinese_New_Year", mHolidaysName[i]);
            } else if (i == 5) {
                mHolidayNameMap.put("April_Fools_Day", mHolidaysName[i]);
            } else if (i == 6) {
                mHolidayNameMap.put("Mothers_Day", mHolidaysName[i]);
            } else if (i == 7) {
                mHolidayNameMap.put("Fathers_Day", mHolidaysName[i]);
            } else if (i == 8) {
                mHolidayNameMap.put("BirthDay", mHolidaysName[i]);
            }
        }
    }

    /**
     * Turns each kept holiday into a grid item. Each item carries the thumbnail, the localized
     * name, a FullScreenPreviewActivity intent and a flag for whether this holiday is the current
     * background theme.
     */
    private void prepareItems() {
        if (mInformationItems == null) {
            mInformationItems = new ArrayList<ThemeInformationItem>();
        } else {
            mInformationItems.clear();
        }
        // If the preference read throws, curTheme stays null and no item gets the true flag.
        String curTheme = null;
        try {
            curTheme = ThemeUtil.readThumbMeta2Prf("theme_meta",
                    "current_bg_theme", mAppContext);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The index runs from 1 to size and every access uses i - 1, so all kept holidays are
        // visited. If either collection is null, nothing is added and the list stays empty.
        for (int i = 1; mHolidayThemeBmpArray != null
                && i <= mHolidayThemeBmpArray.size() && mHolidayNameMap != null; i++) {
            Intent intentPreload = new Intent(getActivity(), FullScreenPreviewActivity.class);
            // These extras tell the preview that it is opening an existing, preloaded theme rather
            // than a user-made one.
            intentPreload.putExtra("fullpreview_mode.xml", "mode_exist");
            intentPreload.putExtra("is_preload_theme", true);

            // Keeps this default only when the holiday key matches none of the branches below. A
            // matched key whose name was never mapped gives null instead.
            String themeName = "";
            if (mHolidayThemeBmpArray.get(i - 1).getHolidayName().equalsIgnoreCase("New Year")) {
                themeName = mHolidayNameMap.get("New Year");

                // The thumbnail base name is "theme_holiday_preload_" followed by the holiday key;
                // holiday_name returns later in onActivityResult to pick the asset.
                intentPreload.putExtra("thumb_filename_no_ext",
                        "theme_holiday_preload_New Year");
                intentPreload.putExtra("holiday_name", "New Year");
            }

            if (mHolidayThemeBmpArray.get(i - 1).getHolidayName().equalsIgnoreCase("Christmas")) {
                themeName = mHolidayNameMap.get("Christmas");

                intentPreload.putExtra("thumb_filename_no_ext",
                        "theme_holiday_preload_Christmas");
                intentPreload.putExtra("holiday_name", "Christmas");
            }
            if (mHolidayThemeBmpArray.get(i - 1).getHolidayName().equalsIgnoreCase("Halloween")) {
                themeName = mHolidayNameMap.get("Halloween");

                intentPreload.putExtra("thumb_filename_no_ext",
                        "theme_holiday_preload_Halloween");
                intentPreload.putExtra("holiday_name", "Halloween");
            }
            if (mHolidayThemeBmpArray.get(i - 1).getHolidayName().equalsIgnoreCase("Valentine")) {
                themeName = mHolidayNameMap.get("Valentine");

                intentPreload.putExtra("thumb_filename_no_ext",
                        "theme_holiday_preload_Valentine");
                intentPreload.putExtra("holiday_name", "Valentine");
            }
            if (mHolidayThemeBmpArray.get(i - 1).getHolidayName()
                    .equalsIgnoreCase("Chinese_New_Year")) {
                themeName = mHolidayNameMap.get("Chinese_New_Year");

                intentPreload.putExtra("thumb_filename_no_ext",
                        "theme_holiday_preload_Chinese_New_Year");
                intentPreload.putExtra("holiday_name", "Chinese_New_Year");
            }
            if (mHolidayThemeBmpArray.get(i - 1).getHolidayName()
                    .equalsIgnoreCase("April_Fools_Day")) {
                themeName = mHolidayNameMap.get("April_Fools_Day");

                intentPreload.putExtra("thumb_filename_no_ext",
                        "theme_holiday_preload_April_Fools_Day");
                intentPreload.putExtra("holiday_name", "April_Fools_Day");
            }
            if (mHolidayThemeBmpArray.get(i - 1).getHolidayName().equalsIgnoreCase("Mothers_Day")) {
                themeName = mHolidayNameMap.get("Mothers_Day");

                intentPreload.putExtra("thumb_filename_no_ext",
                        "theme_holiday_preload_Mothers_Day");
                intentPreload.putExtra("holiday_name", "Mothers_Day");
            }
            if (mHolidayThemeBmpArray.get(i - 1).getHolidayName().equalsIgnoreCase("Fathers_Day")) {
                themeName = mHolidayNameMap.get("Fathers_Day");

                intentPreload.putExtra("thumb_filename_no_ext",
                        "theme_holiday_preload_Fathers_Day");
                intentPreload.putExtra("holiday_name", "Fathers_Day");
            }
            if (mHolidayThemeBmpArray.get(i - 1).getHolidayName().equalsIgnoreCase("BirthDay")) {
                themeName = mHolidayNameMap.get("BirthDay");

                intentPreload.putExtra("thumb_filename_no_ext",
                        "theme_holiday_preload_BirthDay");
                intentPreload.putExtra("holiday_name", "BirthDay");
            }
            final String holidayName = mHolidayThemeBmpArray.get(i - 1).getHolidayName();
            // This is a substring match on the stored theme value. A stored value that contains
            // "Christmas" flags only the Christmas item; "Chinese_New_Year" does not contain "New
            // Year" because it uses underscores.
            if (curTheme != null && curTheme.contains(holidayName)) {
                mInformationItems.add(new ThemeInformationItem(mHolidayThemeBmpArray.get(i - 1)
                        .getThumb(), "", themeName, intentPreload, true));
            } else {
                mInformationItems.add(new ThemeInformationItem(mHolidayThemeBmpArray.get(i - 1)
                        .getThumb(), "", themeName, intentPreload, false));

            }
        }
    }

    /**
     * Returns true only when the date string parses in the "dd/MM/yyyy HH:mm" pattern and the
     * current time is at or after it. An empty or null string gives false, and so does an
     * unparseable one after its stack trace is printed. Parsing uses the device's default time
     * zone.
     */
    private boolean isNeedToAdd(String date) {
        boolean result = false;

        if (!TextUtils.isEmpty(date)) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US);
            Date strDate = null;

            try {
                strDate = sdf.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (strDate != null && (System.currentTimeMillis() >= strDate.getTime())) {
                result = true;
            }
        }

        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful preview result is handled. Other result codes and request codes are
        // ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case TabTheme.REQUEST_SET_WALLPAPER:
                    if (data != null) {
                        final boolean isPreloadtheme = data.getBooleanExtra(
                                "is_preload_theme", false);
                        String thumbname = data.getStringExtra("holiday_name");
                        // Rebuilds the asset name from the returned holiday key; it matches the
                        // names preloadTheme decoded, such as "Christmas.png".
                        String thumbFileName = thumbname + ".png";
                        if (isPreloadtheme) {
                            AssetManager assetManager = getResources().getAssets();
                            // The bitmap is decoded on the calling thread, and only the write runs
                            // on the new thread so the file I/O stays off the UI thread.
                            final Bitmap bitmap = DotMatrixUtil.getBitmapFromAsset(assetManager,
                                    thumbFileName);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        ThemeWallpaper.writeDotViewWallpaperToThemePicker(
                                                mAppContext, bitmap);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }).start();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Binds each ThemeInformationItem to a grid cell using a ViewHolder. The count and items come
     * straight from mInformationItems, so notifyDataSetChanged after prepareItems is enough to
     * refresh the grid.
     */
    private class ViewAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public ViewAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return mInformationItems.size();
        }

        public Object getItem(int position) {
            return mInformationItems.get(position);
        }

        public long getItemId(int position) {
            // The position doubles as the id because the list is rebuilt in place and has no
            // stable ids.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ThemeInformationItem item = mInformationItems.get(position);

            ViewHolder holder;

            // Inflation, resizing and the findViewById lookups happen only for new cells. Recycled
            // cells reuse the holder stored in their tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.themes_gridview_item,
                        parent, false);
                DotMatrixUtil.resetViewWidthHeight(mAppContext,
                        convertView, R.dimen.grid_picker_item_width,
                        R.dimen.grid_picker_item_height);
                holder = new ViewHolder();
                RelativeLayout nameCovered = (RelativeLayout) convertView
                        .findViewById(R.id.name_covered);
                ViewGroup.LayoutParams nameCoveredLayoutParams = nameCovered
                        .getLayoutParams();
                // Sets the height of the name overlay from R.dimen.name_covered_height when the
                // view has layout params; the overlay is made visible either way.
                if (nameCoveredLayoutParams != null) {
                    nameCoveredLayoutParams.height = DotMatrixUtil
                            .getDimensionPixelSize(mAppContext,
                                    R.dimen.name_covered_height);
                    nameCovered.setLayoutParams(nameCoveredLayoutParams);
                }
                nameCovered.setVisibility(View.VISIBLE);

                holder.tv = (TextView) convertView
                        .findViewById(R.id.panel_item_title);
                DotMatrixUtil.resetViewMargin(mAppContext, holder.tv,
                        R.dimen.margin_m, 0, R.dimen.margin_m, 0);

                holder.iv = (ImageView) convertView
                        .findViewById(R.id.panel_item_preview);
                holder.ivDelete = (ImageView) convertView
                        .findViewById(R.id.panel_picker_delete);
                holder.ivDeleteMask = (ImageView) convertView
                        .findViewById(R.id.panel_picker_mask);
                holder.ivSelect = (ImageView) convertView
                        .findViewById(R.id.panel_picker_select);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tv.setText(item.mThemeCustomName);
            holder.iv.setImageBitmap(item.mThumbnailBmp);

            // Both branches set visibility because a recycled cell keeps the state of whatever
            // item it showed before.
            if (item.mDelete) {
                holder.ivDeleteMask.setVisibility(View.VISIBLE);
                holder.ivDelete.setVisibility(View.VISIBLE);
            } else {
                holder.ivDeleteMask.setVisibility(View.GONE);
                holder.ivDelete.setVisibility(View.GONE);
            }
            if (item.mActive) {
                holder.ivSelect.setVisibility(View.VISIBLE);
            } else {
                holder.ivSelect.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Caches the child views of one cell so getView does not look them up again on each bind.
         */
        private class ViewHolder {
            ImageView iv;
            ImageView ivDelete;
            ImageView ivDeleteMask;
            ImageView ivSelect;
            TextView tv;
        }
    }
}
