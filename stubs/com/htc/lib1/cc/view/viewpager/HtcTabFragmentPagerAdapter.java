/* Stand-in for the device maker's UI library: HtcTabFragmentPagerAdapter, which pages fragments by tab tag. */
package com.htc.lib1.cc.view.viewpager;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Each tab is a tag and a TabSpec, in the order addTab is called (tabs may be added at any time).
 * A page is the fragment getItem(tag) makes, kept in the host's child fragment manager under its
 * tag: pages out of reach are detached and attached again when back. The current page alone shows
 * its options menu and its tab's background; onTabChanged hears each change of current tab.
 */
public abstract class HtcTabFragmentPagerAdapter extends HtcPagerAdapter {

    public static class TabSpec {
        private final CharSequence mLabel;
        private Drawable mBackground;

        public TabSpec(CharSequence label) {
            mLabel = label;
        }

        public void setBackground(Drawable background) {
            mBackground = background;
        }

        /** There is no tab editor here: no tab is ever removed. */
        public void setRemovable(boolean removable) {
        }
    }

    private final FragmentManager mFragmentManager;
    private final ArrayList<String> mTags = new ArrayList<String>();
    private final ArrayList<TabSpec> mSpecs = new ArrayList<TabSpec>();
    private FragmentTransaction mCurTransaction;
    private Fragment mCurrentPrimaryItem;

    public HtcTabFragmentPagerAdapter(Fragment host) {
        mFragmentManager = host.getChildFragmentManager();
    }

    public abstract Fragment getItem(String tag);

    public void onTabChanged(String previousTag, String currentTag) {
    }

    public void addTab(String tag, TabSpec spec) {
        mTags.add(tag);
        mSpecs.add(spec);
        notifyDataSetChanged();
    }

    public int getPagePosition(String tag) {
        return mTags.indexOf(tag);
    }

    public String getPageTag(int position) {
        return mTags.get(position);
    }

    @Override
    public int getCount() {
        return mTags.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mSpecs.get(position).mLabel;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        String tag = mTags.get(position);
        Fragment fragment = mFragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            mCurTransaction.attach(fragment);
        } else {
            fragment = getItem(tag);
            mCurTransaction.add(container.getId(), fragment, tag);
        }
        if (fragment != mCurrentPrimaryItem) {
            fragment.setMenuVisibility(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        mCurTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment == mCurrentPrimaryItem) {
            return;
        }
        String previousTag = null;
        if (mCurrentPrimaryItem != null) {
            mCurrentPrimaryItem.setMenuVisibility(false);
            previousTag = mCurrentPrimaryItem.getTag();
        }
        fragment.setMenuVisibility(true);
        mCurrentPrimaryItem = fragment;
        container.setBackground(mSpecs.get(position).mBackground);
        onTabChanged(previousTag, mTags.get(position));
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            mCurTransaction.commitNowAllowingStateLoss();
            mCurTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
