/*
 * Hosts the themes tab pager: a theme tab, a holiday tab when HolidayUtils allows it, and a
 * live-wallpaper tab, each built on demand by TabAdapter from its tag. onActivityCreated adds the
 * tabs, reads the last tab from the stickyTab preference and opens it; onPause writes the current
 * tab back through setLastTab. onResume adds the holiday tab later if it was skipped at start and
 * has since become allowed. Tab changes switch the sliding menu's touch mode, and in portrait the
 * tab bar gets the common theme texture. The host activity is cast to MainActivity.
 */
package com.htc.dotmatrix.customtheme;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.htc.dotmatrix.CoverService;
import com.htc.dotmatrix.MainActivity;
import com.htc.dotmatrix.R;
import com.htc.dotmatrix.utils.DotMatrixUtil;
import com.htc.dotmatrix.utils.HolidayUtils;
import com.htc.dotmatrix.utils.ThemeUtil;
import com.htc.lib1.cc.util.HtcCommonUtil;
import com.htc.lib1.cc.view.viewpager.HtcPagerAdapter;
import com.htc.lib1.cc.view.viewpager.HtcPagerFragment;
import com.htc.lib1.cc.view.viewpager.HtcTabFragmentPagerAdapter;
import com.htc.lib1.cc.view.viewpager.HtcViewPager;
import com.htc.lib1.cc.widget.SlidingMenu;

public class ThemeCarousel extends HtcPagerFragment {
    private static final String LOG_PREFIX = "[ThemeCarousel] ";

    public static final String TAB_THEME = "TAB_THEME";
    public static final String TAB_HOLIDAY_THEME = "TAB_HOLIDAY_THEME";
    public static final String TAB_LIVE_WALLPAPER = "TAB_LIVE_WALLPAPER";
    public static final String DELETE_THEME_FROM = "delete_from";
    private static final String PREFERENCE_STICKY_TAB = "stickyTab";

    private TabAdapter mAdapter;
    private Activity mActivity;
    private HtcViewPager mPager;
    private HtcTabFragmentPagerAdapter.TabSpec mTabHolidayTheme;
    private HtcTabFragmentPagerAdapter.TabSpec mTabSpecLiveWallpaper;
    private Drawable mTextureDrawable;
    /**
     * Set once the holiday tab is in the adapter, so onActivityCreated and onResume never add it
     * twice.
     */
    private boolean isAddHolidayTheme = false;
    TextView mActionbarText = null;
    SlidingMenu mSlidingMenu = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();

        // The cast relies on onCreateAdapter below supplying a TabAdapter.
        mAdapter = (TabAdapter) getAdapter();
        mPager = getPager();

        // Tabs are added and a page chosen only when the activity, pager and adapter all exist.
        if ((mActivity != null) && (mPager != null) && (mAdapter != null)) {
            addThemeTabs();
            // Falls back to TAB_THEME when no tab has been stored yet.
            String lastTab = DotMatrixUtil.getPreference(PREFERENCE_STICKY_TAB,
                    TAB_THEME, mActivity);
            mActionbarText = ((MainActivity)mActivity).getActionBarText();
            if(mActionbarText != null)
                mActionbarText.setText(R.string.sliding_menu_item_themes);

            mSlidingMenu = ((MainActivity)mActivity).getSlidingMenu();

            // Without the holiday tab, the pager opens on the theme tab whatever was stored,
            // though the stored tag is still recorded below.
            if (isAddHolidayTheme)
                mPager.setCurrentItem(mAdapter.getPagePosition(lastTab));
            else
                mPager.setCurrentItem(mAdapter.getPagePosition(TAB_THEME));

            mAdapter.setCurrentTabTag(lastTab);
        }

        // Fetched even when mActivity is null; switchTabBarBkg skips a null texture.
        mTextureDrawable = HtcCommonUtil.getCommonThemeTexture(mActivity, 1);
        if (mActivity != null)
            switchTabBarBkg(mActivity.getResources().getConfiguration().orientation);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Covers a holiday tab that becomes allowed after onActivityCreated. mTabHolidayTheme
        // stays null until addThemeTabs has run, which blocks the add before then.
        if (!isAddHolidayTheme
            && mAdapter != null
            && mTabHolidayTheme != null
            && HolidayUtils.isShowHolidayThemeTab()) {
            mAdapter.addTab(TAB_HOLIDAY_THEME, mTabHolidayTheme);
            isAddHolidayTheme = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // record the current tab
        FragmentManager fm = getFragmentManager();
        // Saves the current tab through the fragment registered under the tag themes, only when
        // that fragment is a ThemeCarousel.
        if (null != fm) {
            Fragment pagerFragment = fm.findFragmentByTag("themes");
            if (null != pagerFragment && pagerFragment instanceof ThemeCarousel) {
                ThemeCarousel themeCarousel = (ThemeCarousel) pagerFragment;
                themeCarousel.setLastTab();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switchTabBarBkg(newConfig.orientation);
    }

    public void switchTabBarBkg(int orientation) {
        // Only a portrait orientation on a normal display with a texture gets the background;
        // every other case leaves the tab bar as it is.
        if (Configuration.ORIENTATION_PORTRAIT == orientation) {
            if (ThemeUtil.isDisplayNormal(mActivity)) {
                if (mTextureDrawable != null) {
                    getTabBar().setBackground(mTextureDrawable);
                }
            }
        }
    }

    private void addThemeTabs() {
        Resources r = mActivity.getResources();

        // All three tabs share the common app background and are marked not removable.
        HtcTabFragmentPagerAdapter.TabSpec TabSpecTheme = new HtcTabFragmentPagerAdapter.TabSpec(r.getString(R.string.tab_theme));
        TabSpecTheme.setBackground(r.getDrawable(R.drawable.common_app_bkg));
        TabSpecTheme.setRemovable(false);

        mTabHolidayTheme = new HtcTabFragmentPagerAdapter.TabSpec(r.getString(R.string.tab_holiday_theme));
        mTabHolidayTheme.setBackground(r.getDrawable(R.drawable.common_app_bkg));
        mTabHolidayTheme.setRemovable(false);

        mTabSpecLiveWallpaper = new HtcTabFragmentPagerAdapter.TabSpec(r.getString(R.string.tab_live_wallpaper));
        mTabSpecLiveWallpaper.setBackground(r.getDrawable(R.drawable.common_app_bkg));
        mTabSpecLiveWallpaper.setRemovable(false);

        if (mAdapter != null) {
            // Tabs are added in order: theme, then holiday if allowed, then live wallpaper.
            mAdapter.addTab(TAB_THEME, TabSpecTheme);
            if (HolidayUtils.isShowHolidayThemeTab()) {
                mAdapter.addTab(TAB_HOLIDAY_THEME, mTabHolidayTheme);
                isAddHolidayTheme = true;
            }
            mAdapter.addTab(TAB_LIVE_WALLPAPER, mTabSpecLiveWallpaper);
        }
    }

    public void setLastTab() {
        if (null != mAdapter && null != mPager) {
            // Stores the tag of the page the pager shows; onActivityCreated reads it back as
            // lastTab.
            String tab = mAdapter.getPageTag(mPager.getCurrentItem());
            if (CoverService.LOG_DEBUG)
                Log.i("DotMatrix", LOG_PREFIX + "setLastTab : " + tab);
            DotMatrixUtil.setPreference(PREFERENCE_STICKY_TAB, tab, mActivity);
        }
    }

    public TabAdapter getTabAdapter() {
        return mAdapter;
    }

    public class TabAdapter extends HtcTabFragmentPagerAdapter {
        /**
         * Set from the stored preference in onActivityCreated; onTabChanged does not update it.
         */
        private String currentTab;

        public TabAdapter(Fragment host) {
            super(host);
        }

        public String getCurrentTabTag() {
            return currentTab;
        }

        public void setCurrentTabTag(String tag) {
            currentTab = tag;
        }

        @Override
        public Fragment getItem(String tag) {
            // A null or unknown tag yields null.
            Fragment fragment = null;
            if (tag != null) {
                if (tag.equals(TAB_THEME)) {
                    fragment = new TabTheme();
                } else if (tag.equals(TAB_HOLIDAY_THEME)) {
                    fragment = new TabHolidayTheme();
                } else if (TextUtils.equals(tag, TAB_LIVE_WALLPAPER)) {
                    fragment = new TabLiveWallpaper();
                }
            }
            return fragment;
        }

        @Override
        public void onTabChanged(String previousTag, String currentTag) {
            if (CoverService.LOG_DEBUG) {
                Log.v("DotMatrix" + LOG_PREFIX, "onTabChanged");
            }
            // Uses touch mode 0 on the theme tab and 2 on every other tab. It is skipped when the
            // activity supplied no sliding menu.
            if (mSlidingMenu != null) {
                if (currentTag.equals(TAB_THEME)) {
                    mSlidingMenu.setTouchModeAbove(0);
                } else {
                    mSlidingMenu.setTouchModeAbove(2);
                }
            }
        }
    }

    /**
     * Supplies the TabAdapter that onActivityCreated casts getAdapter to.
     */
    @Override
    protected HtcPagerAdapter onCreateAdapter(Context context) {
        return new TabAdapter(this);
    }
}
