/*
 * Plain holder for one app entry: its display name, its package name, and an icon given either as
 * a resource id or as a Drawable.
 */
package com.htc.dotmatrix.apps;

import android.graphics.drawable.Drawable;

public class AppInfoItem {
	private String mAppName = null;
	private String mPackageName = null;
	private int mIconResId = 0;
	private Drawable mDrawable = null;

	/**
	 * The Drawable stays null with this constructor.
	 */
	public AppInfoItem(String appName, String packageName, int iconResId) {
		mAppName = appName;
		mPackageName = packageName;
		mIconResId = iconResId;
	}

	/**
	 * The resource id stays 0 with this constructor, so getIconResId returning 0 shows that a
	 * Drawable was supplied.
	 */
	public AppInfoItem(String appName, String packageName, Drawable drawable) {
		mAppName = appName;
		mPackageName = packageName;
		mDrawable = drawable;
	}

	public String getAppName() {
		return mAppName;
	}

	public String getPackageName() {
		return mPackageName;
	}

	public int getIconResId() {
		return mIconResId;
	}

	public Drawable getIconDrawable() {
		return mDrawable;
	}
}
