/*
 * Shows a grid of live-wallpaper thumbnails and applies the one the user picks. Saved PNGs named
 * livewallpaper_*.png in the app's files directory come first, in reverse of the listing order.
 * After them come bundled asset thumbnails, decoded once in onCreate. prepareItems rebuilds that
 * shared list on create, on resume, on a theme-applied broadcast and on a delete result, and the
 * inner adapter reads the list directly. Tapping a cell opens FullScreenPreviewActivity for a
 * result. On success, onActivityResult decodes the chosen image from assets or private files and
 * hands it to ThemeWallpaper on a new thread.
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
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.htc.dotmatrix.R;
import com.htc.dotmatrix.utils.DotMatrixUtil;
import com.htc.dotmatrix.utils.ThemeUtil;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcGridView;
import com.htc.lib1.theme.ThemeWallpaper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class TabLiveWallpaper extends Fragment {
    private static final String LOG_PREFIX = "[TabLiveWallpaper] ";
    private Context mContext;
    private View mMainView;
    private HtcGridView mGrid;
    private BaseAdapter mAdapter;
    private AssetManager mAssetManager = null;

    /**
     * Backing list for the grid. prepareItems clears and refills it in place, so the adapter keeps
     * reading the same object until onDestroy sets it to null.
     */
    private ArrayList<ThemeInformationItem> mInformationItems = null;
    /**
     * Bundled thumbnails in order 001 to 007, so entry i-1 belongs to livewallpaper_00i.
     * preloadTheme fills it once and onDestroy recycles it.
     */
    ArrayList<Bitmap> mPreloadThemeBmpArray = null;
    private AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions outside the current list are logged and ignored rather than indexed.
            if (null == mInformationItems) {
                Log.w("DotMatrix", LOG_PREFIX + "onItemClick, mInformationItems is null!!");
            } else if (position < mInformationItems.size()) {
                ThemeInformationItem item = mInformationItems.get(position);
                try {
                    // The result comes back to onActivityResult under REQUEST_SET_WALLPAPER, which
                    // reads the thumbnail name and is_preload_theme extras from the returned data.
                    startActivityForResult(item.mIntent, TabTheme.REQUEST_SET_WALLPAPER);
                } catch (ActivityNotFoundException e) {
                    Log.d("DotMatrix", LOG_PREFIX + "Can't start full theme preview");
                }
            } else {
                Log.d("DotMatrix", LOG_PREFIX + "invalid position value: " + position);
            }
        }
    };
    private HtcAlertDialog mAlertDialog = null;
    private ThemeChangeReceiver mThemeChangeReceiver = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DotMatrix", LOG_PREFIX + "onCreate()");
        // getActivity can be null here. Then no receiver is registered, no asset manager is
        // fetched, and prepareItems adds no items.
        mContext = getActivity();
        if (null != mContext) {
            mThemeChangeReceiver = new ThemeChangeReceiver();
            // Only broadcasts sent by holders of the given permission reach the receiver. It is
            // unregistered in onDestroy.
            mContext.registerReceiver(mThemeChangeReceiver,
                    new IntentFilter("com.htc.dotmatrix.apply_extreme_theme_complete"),
                    "com.htc.sense.permission.APP_HSP", null);
            mAssetManager = getResources().getAssets();
        }
        // Order matters: preloadTheme needs mAssetManager set above, and prepareItems indexes into
        // the bitmaps that preloadTheme fills.
        preloadTheme();
        prepareItems();
        if (null == mAdapter) {
            // Created after the items exist, so getCount has a list to size.
            mAdapter = new ViewAdapter(mContext);
        }
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMainView = inflater.inflate(R.layout.themes_gridview, container, false);
        mGrid = (HtcGridView) mMainView.findViewById(R.id.panel_picker_grid);
        if (mGrid != null) {
            mGrid.setAdapter(mAdapter);
            mGrid.setOnItemClickListener(mOnClickListener);
            mGrid.setSelector(R.drawable.grid_selector_light);

            registerForContextMenu(mGrid);
        } else {
            Log.d("DotMatrix", LOG_PREFIX + "mList is null");
        }
        return mMainView;
    }

    @Override
    public void onResume() {
        Log.d("DotMatrix", LOG_PREFIX + "onResume()");
        super.onResume();
        // Rebuilds the list on every resume, decoding each saved file again, so thumbnails added
        // or removed since the last rebuild are reflected.
        prepareItems();
        if (null != mAdapter) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("DotMatrix", LOG_PREFIX + "onDestroy()");
        if (mContext != null && mThemeChangeReceiver != null) {
            mContext.unregisterReceiver(mThemeChangeReceiver);
            mThemeChangeReceiver = null;
        }

        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }

        if (mAdapter != null) {
            mAdapter = null;
        }

        // Recycling frees the bundled bitmaps' pixel memory. The list is then dropped, and the
        // items that referenced these bitmaps are cleared below.
        if (mPreloadThemeBmpArray != null) {
            for (Bitmap bitmap_iter : mPreloadThemeBmpArray) {
                if (bitmap_iter != null && !bitmap_iter.isRecycled()) {
                    bitmap_iter.recycle();
                }
            }
            mPreloadThemeBmpArray.clear();
            mPreloadThemeBmpArray = null;
        }

        if (mInformationItems != null) {
            mInformationItems.clear();
            mInformationItems = null;
        }
    }

    private void preloadTheme() {
        // preload livewallpaper theme
        final int PRE_THEME_CNT = 7;
        // With i = 3 the format yields livewallpaper_003.png.
        final String FORMAT_THEME_NAME = "%s%03d%s";

        mPreloadThemeBmpArray = new ArrayList<Bitmap>(PRE_THEME_CNT);
        for (int i = 1; i <= PRE_THEME_CNT; i++) {
            String fileName = String.format(Locale.US, FORMAT_THEME_NAME, "livewallpaper_",
                                                i, ".png");
            // Each asset is decoded once and kept in order, so index i-1 matches number i.
            mPreloadThemeBmpArray.add(DotMatrixUtil.getBitmapFromAsset(mAssetManager, fileName));
        }
    }

    /**
     * Rebuilds mInformationItems in place: saved thumbnails from the files directory first, then
     * one entry per bundled theme up to ThemeUtil.LIVE_THEME_PRELOAD_NUM. An item is active when
     * its name without extension equals the current_bg_theme value read from preferences. If that
     * read throws, curTheme stays null and no item is active.
     */
    private void prepareItems() {
        if (mInformationItems == null) {
            mInformationItems = new ArrayList<ThemeInformationItem>();
        } else {
            mInformationItems.clear();
        }

        if (mContext != null) {
            // Lists saved thumbnails using the same livewallpaper_ prefix and .png suffix that the
            // bundled assets use.
            ArrayList<File> fileList = ThemeUtil.getListFiles(mContext.getFilesDir(),
                    "livewallpaper_", ".png");
            ArrayList<ThemeInformationItem> tempItemList = new ArrayList<ThemeInformationItem>();
            String curTheme = null;

            try {
                curTheme = ThemeUtil.readThumbMeta2Prf("theme_meta",
                                                       "current_bg_theme", mContext);
            } catch (IOException e) {
                e.printStackTrace();
            }

            for (File file : fileList) {
                String thumbPngName = file.getName();
                String photoPath = file.getAbsolutePath();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // Decoded in full at ARGB_8888. A file that fails to decode gives a null bitmap,
                // so its cell shows no image.
                Bitmap bitmap = BitmapFactory.decodeFile(photoPath, options);
                Intent it = new Intent(mContext, FullScreenPreviewActivity.class);
                // For livewallpaper_012.png the dot is at index 17. That gives livewallpaper_012
                // as the name compared with curTheme and passed to the preview.
                int index = thumbPngName.lastIndexOf('.');

                if (index != -1) {
                    String trimedFilename = thumbPngName.substring(0, index);

                    it.putExtra("thumb_filename_no_ext", trimedFilename);
                    it.putExtra("fullpreview_mode.xml", "mode_exist");
                    it.putExtra("is_preload_theme", false);
                    String customName = "";

                    if (TextUtils.equals(curTheme, trimedFilename)) {
                        tempItemList.add(new ThemeInformationItem(bitmap, thumbPngName, customName, it, true));
                    } else {
                        tempItemList.add(new ThemeInformationItem(bitmap, thumbPngName, customName, it, false));
                    }
                } else {
                    // A name without a dot stops the rebuild here, leaving mInformationItems empty
                    // because it was cleared above.
                    return;
                }
            }
            // Saved items appear in reverse of the listing order, ahead of every bundled item.
            Collections.reverse(tempItemList);
            for (ThemeInformationItem items : tempItemList) {
                mInformationItems.add(items);
            }

            // Bundled entries take their bitmap from mPreloadThemeBmpArray by i-1, so this loop
            // relies on that list holding at least LIVE_THEME_PRELOAD_NUM entries.
            for (int i = 1; i <= ThemeUtil.LIVE_THEME_PRELOAD_NUM; i++) {
                String num = String.format(Locale.ENGLISH, "%03d", i);
                Intent intentPreload = new Intent(mContext, FullScreenPreviewActivity.class);

                intentPreload.putExtra("thumb_filename_no_ext", "livewallpaper_" + num);
                intentPreload.putExtra("fullpreview_mode.xml", "mode_exist");
                // Returned in the result so onActivityResult reloads the image from assets instead
                // of the files directory.
                intentPreload.putExtra("is_preload_theme", true);
                String themeName = "";
                boolean active = TextUtils.equals(curTheme, "livewallpaper_" + num);

                mInformationItems.add(new ThemeInformationItem(mPreloadThemeBmpArray.get(i - 1), "livewallpaper_" + num + ".png", themeName, intentPreload, active, ThemeUtil.TYPE_PRELOAD_THEME));
            }
        }
    }

    /**
     * Rebuilds the list after the theme-applied broadcast, so the active marks are recomputed from
     * the stored current theme.
     */
    private class ThemeChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                Log.d("DotMatrix", LOG_PREFIX + "onReceive, action = " + action);
                if (TextUtils.equals(action, "com.htc.dotmatrix.apply_extreme_theme_complete")) {
                    prepareItems();
                    if (null != mAdapter) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Dismisses and drops any dialog held in mAlertDialog. It does nothing when none is held.
     */
    void selectPhotoSourceDialog() {
        if (null != mAlertDialog) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK change nothing.
        if (resultCode != Activity.RESULT_OK)
            return;

        switch (requestCode) {
            // A delete changed the saved files, so the list is rebuilt and the grid redrawn.
            case TabTheme.REQUEST_DELETE_IMAGE: {
                prepareItems();
                if (null != mAdapter) {
                    mAdapter.notifyDataSetChanged();
                }
                break;
            }
            case TabTheme.REQUEST_SET_WALLPAPER: {
                if (data != null) {
                    boolean isPreloadtheme = data.getBooleanExtra("is_preload_theme", false);
                    String thumbname = data.getStringExtra("thumb_filename_no_ext");
                    // For example, livewallpaper_002 becomes livewallpaper_002.png, used as the
                    // asset name for bundled themes and the private file name otherwise.
                    final String thumbFileName = thumbname + ".png";
                    FileInputStream fin = null;

                    if (isPreloadtheme) {
                        final AssetManager assetManager = getResources().getAssets();
                        // Decoded on the calling thread; only the write to the theme picker runs
                        // on the new thread.
                        final Bitmap bitmap = DotMatrixUtil.getBitmapFromAsset(assetManager, thumbFileName);

                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    ThemeWallpaper.writeDotViewWallpaperToThemePicker(mContext, bitmap);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                        // Leaves the switch, so the private-file branch below never runs for
                        // bundled themes.
                        break;
                    }
                    try {
                        //set the background image
                        fin = getActivity().openFileInput(thumbFileName);
                        // available() > 0 skips an empty file. A missing file throws, and the
                        // catch below only logs it.
                        if (fin != null && fin.available() > 0) {
                            // The stream is fully decoded before the thread starts, so closing it
                            // in finally does not affect the write.
                            final Bitmap bitmap = BitmapFactory.decodeStream(fin);
                            new Thread(new Runnable() {
                                public void run() {
                                    try {
                                        ThemeWallpaper.writeDotViewWallpaperToThemePicker(mContext, bitmap);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (fin != null) {
                            try {
                                fin.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Reads mInformationItems directly, with no copy of its own, so each rebuild is followed by
     * notifyDataSetChanged, as every refresh here does.
     */
    private class ViewAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public ViewAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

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
            // Positions serve as ids, so an id names a slot, not a theme, across rebuilds.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            ThemeInformationItem item = mInformationItems.get(position);

            // A new cell is inflated and sized from dimension resources once. Recycled cells reuse
            // the holder stored in their tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.themes_gridview_item, parent, false);
                DotMatrixUtil.resetViewWidthHeight(mContext, convertView, R.dimen.grid_picker_item_width, R.dimen.grid_picker_item_height);

                holder = new ViewHolder();
                holder.tv = (TextView) convertView.findViewById(R.id.panel_item_title);
                DotMatrixUtil.resetViewMargin(mContext, holder.tv, R.dimen.margin_m, 0, R.dimen.margin_m, R.dimen.margin_m);

                holder.iv = (ImageView) convertView.findViewById(R.id.panel_item_preview);
                holder.ivDelete = (ImageView) convertView.findViewById(R.id.panel_picker_delete);
                holder.ivDeleteMask = (ImageView) convertView.findViewById(R.id.panel_picker_mask);
                holder.ivSelect = (ImageView) convertView.findViewById(R.id.panel_picker_select);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Each bind sets every overlay's visibility both ways, because a recycled cell keeps
            // whatever state its previous item left.
            holder.tv.setText(item.mThemeCustomName);
            holder.iv.setImageBitmap(item.mThumbnailBmp);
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

        private class ViewHolder {
            TextView tv;
            ImageView iv;
            ImageView ivDelete;
            ImageView ivDeleteMask;
            ImageView ivSelect;
        }
    }
}
