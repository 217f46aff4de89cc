/*
 * Parcelable snapshot of voice recorder status: a state code, a progress value and a start time,
 * each read and written through its own getter and setter. It is parceled as one int followed by
 * two longs, and CREATOR rebuilds it from that layout.
 */
package com.htc.dotmatrix;

import android.os.Parcel;
import android.os.Parcelable;

public class VoiceRecorderInfo implements Parcelable {
	public VoiceRecorderInfo() {

	}

	/**
	 * Called only by CREATOR; it fills the fields straight from the parcel.
	 */
	VoiceRecorderInfo(Parcel in) {
		readFromParcel(in);
	}

	public void setCurrState(int state) {
		mCurrState = state;
	}

	public void setProgress(long progress) {
		mProgress = progress;
	}

	public void setStartTime(long time) {
		mStartTime = time;
	}

	public int getCurrState() {
		return mCurrState;
	}

	public long getProgress() {
		return mProgress;
	}

	public long getStartTime() {
		return mStartTime;
	}

	/**
	 * All three default to zero, so a new instance parcels as zeros.
	 */
	private int mCurrState = 0;
	private long mProgress = 0;
	private long mStartTime = 0;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mCurrState);
		dest.writeLong(mProgress);
		dest.writeLong(mStartTime);
	}

	/**
	 * Reads in write order: the int state, then progress, then start time.
	 */
	public void readFromParcel(Parcel in) {
		mCurrState = in.readInt();
		mProgress = in.readLong();
		mStartTime = in.readLong();
	}

	public static final Parcelable.Creator<VoiceRecorderInfo> CREATOR = new Parcelable.Creator<VoiceRecorderInfo>() {

		@Override
		public VoiceRecorderInfo createFromParcel(Parcel in) {
			return new VoiceRecorderInfo(in);
		}

		@Override
		public VoiceRecorderInfo[] newArray(int size) {
			return new VoiceRecorderInfo[size];
		}
	};
}
