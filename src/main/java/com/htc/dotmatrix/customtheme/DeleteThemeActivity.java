/*
 * Shows the saved theme thumbnails as a grid, lets the user mark custom themes, and deletes the
 * marked themes' files and stored metadata when the footer's delete button is pressed. onCreate
 * first builds mInformationItems in prepareItems; the grid adapter, the click listener, the
 * select-all and deselect-all menu actions and the delete-button label all read or change the
 * mDelete flags in that one shared list. Tapping a cell updates that cell's views directly, while
 * the menu actions refresh the whole grid through the adapter. Deleting runs doDeleteTheme2, then
 * returns RESULT_OK and closes the screen.
 */
package com.htc.dotmatrix.customtheme;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.htc.dotmatrix.R;
import com.htc.dotmatrix.ui.HtcThemeActivity;
import com.htc.dotmatrix.utils.DotMatrixUtil;
import com.htc.dotmatrix.utils.ThemeUtil;
import com.htc.lib1.cc.widget.ActionBarContainer;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.ActionBarText;
import com.htc.lib1.cc.widget.HtcFooter;
import com.htc.lib1.cc.widget.HtcFooterButton;
import com.htc.lib1.cc.widget.HtcGridView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/*
 * Show grid view for user to pick a theme for deletion
 */
public class DeleteThemeActivity extends HtcThemeActivity {

    private final static String LOG_PREFIX = "[DeleteThemeActivity] ";

    /**
     * Used both when adding the menu entry and when looking it up again in onPrepareOptionsMenu,
     * so the two must stay equal.
     */
    private static final int MENU_SELECT_ALL = 1;

    private static final int MENU_DESELECT_ALL = 2;

    ActionBarText mActionBarText = null;

    HtcGridView mGrid = null;

    HtcFooter mFooter = null;

    BaseAdapter mAdapter = null;

    /**
     * One entry per thumbnail in grid order; position in this list is the grid position, and each
     * entry's mDelete flag is the only record of what the user has marked.
     */
    ArrayList<ThemeInformationItem> mInformationItems = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // prepareItems runs before the views are looked up, because setAdapter and
        // updateDeleteButton both read mInformationItems.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.themes_gridview);

        prepareItems();
        if (null == mAdapter) {
            mAdapter = new ViewAdapter();
        }
        findViewById();
        // initActionBar assigns mActionBarExt, which the theming call on the next line uses, so
        // these two steps must stay in this order.
        initActionBar();
        ThemeUtil.enableActionBarThemeWithTexture(this, mActionBarExt);
    }

    private void findViewById() {
        mGrid = (HtcGridView) findViewById(R.id.panel_picker_grid);
        if (null != mGrid) {
            mGrid.setOnItemClickListener(mOnClickListener);
            mGrid.setSelector(R.drawable.grid_selector_light);
            mGrid.setAdapter(mAdapter);
        }

        mFooter = (HtcFooter) findViewById(R.id.footer_delete);
        if (null != mFooter) {
            mFooter.setVisibility(View.VISIBLE);
            HtcFooterButton btn_cancel = (HtcFooterButton) mFooter.findViewById(R.id.cancel_btn);
            if (null != btn_cancel) {
                // Closing without setResult leaves the caller with the default canceled result.
                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }

            HtcFooterButton btn_delete = (HtcFooterButton) mFooter.findViewById(R.id.delete_btn);
            if (null != btn_delete) {
                btn_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // RESULT_OK is sent once the deletion pass has run, whether or not each
                        // file delete succeeded.
                        doDeleteTheme2();
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                });
            }

            // Sets the button's starting label and enabled state from the flags prepareItems
            // loaded.
            updateDeleteButton();
        }
    }

    private void initActionBar() {
        mActionBarExt = new ActionBarExt(this, getActionBar());
        ActionBarContainer container = mActionBarExt.getCustomContainer();
        mActionBarText = new ActionBarText(this);
        mActionBarText.setPrimaryText(R.string.title_delete_theme);
        if (container != null) {
            container.addCenterView(mActionBarText);
            container.setBackUpEnabled(true);
            // The back arrow goes through onBackPressed, so it ends the screen just as the system
            // back key does.
            container.setBackUpOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
    }

    private AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (null == mInformationItems) {
                Log.w("DotMatrix", LOG_PREFIX + "onItemClick, mInformationItems is null!!");
                return;
            }

            // Positions past the end of the list are ignored rather than read.
            if (position < mInformationItems.size()) {
                ThemeInformationItem item = mInformationItems
                        .get(position);

                int type = item.mType;
                // only custom themes can be marked for deletion
                if (type == ThemeUtil.TYPE_CUSTOM_THEME) {
                    // The flag is flipped and only this cell's views are changed, without
                    // notifyDataSetChanged, so the rest of the grid is not rebuilt.
                    item.mDelete = (!item.mDelete);
                    ImageView iv_mask = (ImageView) view.findViewById(R.id.panel_picker_mask);
                    ImageView iv = (ImageView) view.findViewById(R.id.panel_picker_delete);
                    ImageView ivSelect = (ImageView) view.findViewById(R.id.panel_picker_select);
                    if (iv != null && iv_mask != null) {
                        if (item.mDelete) {
                            iv_mask.setVisibility(View.VISIBLE);
                            iv.setVisibility(View.VISIBLE);
                            // While a theme is marked, its active marker is hidden so it does not
                            // show above the delete mask; unmarking shows it again.
                            if (item.mActive) {
                                ivSelect.setVisibility(View.GONE);
                            }
                        } else {
                            iv_mask.setVisibility(View.GONE);
                            iv.setVisibility(View.GONE);
                            if (item.mActive) {
                                ivSelect.setVisibility(View.VISIBLE);
                            }

                        }
                    }

                    // Recount after each toggle so the delete button's label and enabled state
                    // match the flags.
                    updateDeleteButton();
                }
            }
        }
    };

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (null == mInformationItems) {
            Log.w("DotMatrix", LOG_PREFIX
                    + "onPrepareOptionsMenu, mInformationItems is null!!");
            return super.onPrepareOptionsMenu(menu);
        }

        // Counts marked items to decide which menu actions make sense. With 4 items: 0 marked
        // enables only select-all, 4 marked enables only deselect-all, and 2 marked enables both.
        // An empty list gives 0 == 0 and falls into the first branch.
        int delete_cnt = 0;
        for (int i = 0; i < mInformationItems.size(); i++) {
            if (mInformationItems.get(i).mDelete) {
                delete_cnt++;
            }
        }

        if (null != menu) {
            if (delete_cnt == 0) {
                menu.findItem(MENU_SELECT_ALL).setEnabled(true);
                menu.findItem(MENU_DESELECT_ALL).setEnabled(false);
            } else if (delete_cnt == mInformationItems.size()) {
                menu.findItem(MENU_SELECT_ALL).setEnabled(false);
                menu.findItem(MENU_DESELECT_ALL).setEnabled(true);
            } else {
                menu.findItem(MENU_SELECT_ALL).setEnabled(true);
                menu.findItem(MENU_DESELECT_ALL).setEnabled(true);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The order values 11 and 12 place select-all above deselect-all.
        menu.add(Menu.NONE, MENU_SELECT_ALL, 11, R.string.theme_menu_select_all);
        menu.add(Menu.NONE, MENU_DESELECT_ALL, 12, R.string.theme_menu_deselect_all);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_SELECT_ALL:
                doSelectAll();
                break;
            case MENU_DESELECT_ALL:
                doDeSelectAll();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void doSelectAll() {
        if (null == mInformationItems) {
            Log.w("DotMatrix", LOG_PREFIX + "doSelectAll, mInformationItems is null!!");
            return;
        }

        // Unlike a tap, this marks every item whatever its mType is.
        for (int i = 0; i < mInformationItems.size(); i++) {
            mInformationItems.get(i).mDelete = true;
        }
        if (null != mAdapter) {
            // Unlike a tap, the flags change for all cells at once, so the adapter redraws every
            // visible cell.
            mAdapter.notifyDataSetChanged();
        }
        updateDeleteButton();
    }

    private void doDeSelectAll() {
        if (null == mInformationItems) {
            Log.w("DotMatrix", LOG_PREFIX + "doDeSelectAll, mInformationItems is null!!");
            return;
        }

        for (int i = 0; i < mInformationItems.size(); i++) {
            mInformationItems.get(i).mDelete = false;
        }
        if (null != mAdapter) {
            mAdapter.notifyDataSetChanged();
        }
        updateDeleteButton();
    }

    /**
     * Counts the marked items and shows the count after the delete label, for example the
     * btn_delete string followed by "(3)" for three items; with none marked, the plain label is
     * shown and the button is disabled.
     */
    void updateDeleteButton() {
        if (null == mFooter) {
            return;
        }

        if (null == mInformationItems) {
            return;
        }

        HtcFooterButton btn_delete = (HtcFooterButton) mFooter.findViewById(R.id.delete_btn);
        int cnt = 0;
        for (int i = 0; i < mInformationItems.size(); i++) {
            if (mInformationItems.get(i).mDelete) {
                cnt++;
            }
        }

        if (cnt > 0) {
            String text = getResources().getString(R.string.btn_delete);
            text += ("(" + cnt + ")");
            btn_delete.setText(text);
            btn_delete.setEnabled(true);
        } else {
            btn_delete.setText(R.string.btn_delete);
            btn_delete.setEnabled(false);
        }
    }

    /**
     * Rebuilds the list from the files that ThemeUtil.getListFiles returns for the app's files
     * directory, the "delete_from" extra and the ".png" suffix. Each thumbnail is decoded in
     * ARGB_8888 and paired with a preview Intent.
     */
    private void prepareItems() {
        if (mInformationItems == null) {
            mInformationItems = new ArrayList<ThemeInformationItem>();
        } else {
            mInformationItems.clear();
        }

        String deleteFrom = getIntent().getStringExtra("delete_from");
        ArrayList<File> fileList = ThemeUtil
                .getListFiles(getFilesDir(), deleteFrom, ".png");

        ArrayList<ThemeInformationItem> tempItemList = new ArrayList<ThemeInformationItem>();

        for (File themeFile : fileList) {
            String thumbPngName = themeFile.getName();
            String photoPath = themeFile.getAbsolutePath();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeFile(photoPath, options);

            // The Intent is not started here; it is stored in the item together with the file name
            // without its extension and the mode extras.
            Intent it = new Intent(this, FullScreenPreviewActivity.class);
            int index = thumbPngName.lastIndexOf('.');
            // A file name without a dot ends the whole method at once: items already gathered in
            // tempItemList are never copied into mInformationItems.
            if (index == -1) {
                return;
            }

            String trimedFilename = thumbPngName.substring(0, index);
            it.putExtra("thumb_filename_no_ext", trimedFilename);

            it.putExtra("fullpreview_mode.xml", "mode_exist");
            it.putExtra("is_preload_theme", false);

            try {
                String customName = "";
                // The current background theme is read again for every file. It is compared,
                // ignoring case, with the name without the extension, so "theme_3.png" is marked
                // active when the stored value is "THEME_3".
                String curTheme = ThemeUtil.readThumbMeta2Prf("theme_meta",
                        "current_bg_theme", this);
                if (null == curTheme) {
                    if (customName != null) {
                        tempItemList.add(new ThemeInformationItem(bitmap, thumbPngName, customName,
                                it, false));
                    }
                } else {
                    if (curTheme.equalsIgnoreCase(trimedFilename)) {
                        if (customName != null) {
                            tempItemList.add(new ThemeInformationItem(bitmap, thumbPngName,
                                    customName, it, true));
                        }
                    } else {
                        if (customName != null) {
                            tempItemList.add(new ThemeInformationItem(bitmap, thumbPngName,
                                    customName, it, false));
                        }
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The items end up in the reverse of the order getListFiles returned them.
        Collections.reverse(tempItemList);
        for (ThemeInformationItem items : tempItemList) {
            mInformationItems.add(items);
        }
    }

    /**
     * For each marked item, removes the thumbnail, its matching .xml, any livewallpaper_ animation
     * folder, the background-theme record when it matches, and the item's metadata entry. The item
     * is dropped from the list only when deleteFilesOk is true.
     */
    private void doDeleteTheme2() {
        if (null == mInformationItems) {
            Log.w("DotMatrix", LOG_PREFIX + "doDeleteTheme2, mInformationItems is null!!");
            return;
        }

        String thumbPngFilename, xmlName;
        boolean deleteFilesOk;
        File file, xmlFile;

        Iterator<ThemeInformationItem> iter = mInformationItems.iterator();
        while (iter.hasNext()) {
            // Reset per item; because the xml result overwrites the png result, the flag reflects
            // the xml delete when an xml exists, and the png delete otherwise. For example, a
            // deleted png with no xml gives true, but a deleted png whose xml fails to delete
            // gives false and the item stays.
            deleteFilesOk = false;
            ThemeInformationItem infoItem = iter.next();
            if (infoItem.mDelete) {
                thumbPngFilename = infoItem.mThumbPngFilename;
                if (null != (file = getFileStreamPath(thumbPngFilename))) {
                    if (file.exists()) {
                        deleteFilesOk = file.delete();
                    }
                    // replace changes every ".png" in the name, so "a.png" becomes "a.xml";
                    // nameNoExt below is derived the same way.
                    xmlName = thumbPngFilename.replace(".png", ".xml");
                    if (null != (xmlFile = getFileStreamPath(xmlName))) {
                        if (xmlFile.exists()) {
                            deleteFilesOk = xmlFile.delete();
                        }
                    }

                    String nameNoExt = thumbPngFilename.replace(".png", "");
                    if ((!TextUtils.isEmpty(nameNoExt))
                            && nameNoExt.startsWith("livewallpaper_")) {
                        Log.d("DotMatrix", LOG_PREFIX
                                + "doDeleteTheme, delete the animation folder");
                        File dir = new File(getFilesDir().getPath() + File.separator
                                + nameNoExt);
                        if (null != dir && dir.isDirectory()) {
                            // Only the folder's direct children are deleted; File.delete fails on
                            // a directory that still has content, so any nested subfolder keeps
                            // the folder in place.
                            String[] child = dir.list();
                            if (null != child) {
                                for (int idx = 0; idx < child.length; idx++) {
                                    File tmp = new File(dir, child[idx]);
                                    if (null != tmp && tmp.exists()) {
                                        tmp.delete();
                                    }
                                }
                            }
                            dir.delete();
                        }
                    }
                    try {
                        String bgNameNoExt = ThemeUtil.readThumbMeta2Prf(
                                "theme_meta",
                                "current_bg_theme", this);
                        // If the theme being deleted is the current background (matched ignoring
                        // case, as the active mark is), bgTheme.xml and the current_bg_theme entry
                        // are removed as well.
                        if (null != bgNameNoExt && bgNameNoExt.equalsIgnoreCase(nameNoExt)) {
                            File bgfile = getFileStreamPath("bgTheme.xml");
                            if (null != bgfile) {
                                bgfile.delete();
                            }
                            ThemeUtil.deleteThumbMeta2Prf("theme_meta",
                                    "current_bg_theme", this);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // The metadata entry for the thumbnail is removed whether or not its files were
                // deleted.
                ThemeUtil.deleteThumbMeta2Prf("theme_meta",
                        thumbPngFilename, this);

                if (deleteFilesOk) {
                    iter.remove();
                }
            }
        }
    }

    /**
     * Builds every cell straight from mInformationItems, so that list must not change without
     * notifyDataSetChanged being called.
     */
    protected final class ViewAdapter extends BaseAdapter {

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
            // Positions double as ids, so ids shift when items are removed from the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ThemeInformationItem item = mInformationItems.get(position);
            RelativeLayout rtn;

            LayoutInflater inflater = LayoutInflater.from(DeleteThemeActivity.this);

            // A new cell is inflated without a parent and only its delete mask is resized. A
            // recycled cell is resized as a whole and its title is found through the R.id.frame
            // child. Both branches then apply the title, thumbnail, delete state and active state,
            // so a reused view never keeps another item's marks.
            if (convertView == null) {
                rtn = (RelativeLayout) inflater.inflate(R.layout.themes_gridview_item, null);
                TextView tv = (TextView) rtn.findViewById(R.id.panel_item_title);
                tv.setText(item.mThemeCustomName);

                ImageView iv = (ImageView) rtn.findViewById(R.id.panel_item_preview);
                iv.setImageBitmap(item.mThumbnailBmp);

                ImageView ivDelete = (ImageView) rtn.findViewById(R.id.panel_picker_delete);
                ImageView ivDeleteMask = (ImageView) rtn.findViewById(R.id.panel_picker_mask);

                DotMatrixUtil.resetViewWidthHeight(mAppContext, ivDeleteMask,
                        R.dimen.grid_picker_item_width, R.dimen.grid_picker_item_height);

                if (item.mDelete) {
                    ivDeleteMask.setVisibility(View.VISIBLE);
                    ivDelete.setVisibility(View.VISIBLE);
                } else {
                    ivDeleteMask.setVisibility(View.GONE);
                    ivDelete.setVisibility(View.GONE);
                }
                ImageView ivSelect = (ImageView) rtn.findViewById(R.id.panel_picker_select);
                if (item.mActive) {
                    ivSelect.setVisibility(View.VISIBLE);
                } else {
                    ivSelect.setVisibility(View.GONE);
                }

            } else {
                rtn = (RelativeLayout) convertView;
                View v = rtn.findViewById(R.id.frame);
                DotMatrixUtil.resetViewWidthHeight(mAppContext, rtn,
                        R.dimen.grid_picker_item_width, R.dimen.grid_picker_item_height);

                TextView tv = (TextView) v.findViewById(R.id.panel_item_title);
                tv.setText(item.mThemeCustomName);

                ImageView iv = (ImageView) rtn.findViewById(R.id.panel_item_preview);
                iv.setImageBitmap(item.mThumbnailBmp);

                ImageView ivDelete = (ImageView) rtn.findViewById(R.id.panel_picker_delete);
                ImageView ivDeleteMask = (ImageView) rtn.findViewById(R.id.panel_picker_mask);

                if (item.mDelete) {
                    ivDeleteMask.setVisibility(View.VISIBLE);
                    ivDelete.setVisibility(View.VISIBLE);
                } else {
                    ivDeleteMask.setVisibility(View.GONE);
                    ivDelete.setVisibility(View.GONE);
                }
                ImageView ivSelect = (ImageView) rtn.findViewById(R.id.panel_picker_select);
                if (item.mActive) {
                    ivSelect.setVisibility(View.VISIBLE);
                } else {
                    ivSelect.setVisibility(View.GONE);
                }
            }
            return rtn;
        }

    }
}
