/*
 * Parcelable record for one notification source: a package name, an enabled flag, an event type,
 * an icon id and an optional Bundle of extras. writeToParcel and readFromParcel must handle the
 * fields in the same order, and CREATOR rebuilds instances through the Parcel constructor.
 */
package com.htc.dotmatrix;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class ThirdPartyNotifyInfo implements Parcelable {
	/**
	 * Sets the same defaults as the field initializers, so both give an enabled entry with an
	 * empty package.
	 */
	ThirdPartyNotifyInfo() {
		mPackageName = "";
		mbEnable = true;
		mEventType = 0;
		mIcon = 0;
		mExtra = null;
	}

	ThirdPartyNotifyInfo(Parcel in) {
		readFromParcel(in);
	}

	public String mPackageName = "";	
	public boolean mbEnable = true;
	public int mEventType = 0;
	public int mIcon = 0;
	public Bundle mExtra = null;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mPackageName);
		// Written as the byte 1 or 0; readFromParcel treats only 1 as true.
		dest.writeByte((byte) (mbEnable ? 1 : 0));
		dest.writeInt(mEventType);
		dest.writeInt(mIcon);
		dest.writeBundle(mExtra);
	}

	/**
	 * Must mirror writeToParcel: string, byte, int, int, Bundle. If the order changes on one side
	 * only, every field after the change is read wrong.
	 */
	public void readFromParcel(Parcel in) {
		mPackageName = in.readString();
		mbEnable = in.readByte() == 1;
		mEventType = in.readInt();
		mIcon = in.readInt();		
		mExtra = in.readBundle();
	}

	public static final Parcelable.Creator<ThirdPartyNotifyInfo> CREATOR = new Parcelable.Creator<ThirdPartyNotifyInfo>() {

		@Override
		public ThirdPartyNotifyInfo createFromParcel(Parcel in) {
			return new ThirdPartyNotifyInfo(in);
		}

		@Override
		public ThirdPartyNotifyInfo[] newArray(int size) {
			return new ThirdPartyNotifyInfo[size];
		}
	};
}
