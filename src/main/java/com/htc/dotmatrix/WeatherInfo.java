/*
 * Holds one immutable weather reading and passes it through a Parcel. writeToParcel writes four
 * ints, and the Parcel constructor, reached through CREATOR, reads them back in that same order;
 * adding a field means changing both places.
 */
package com.htc.dotmatrix;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A snapshot of the current weather: validity, temperature in both units and the condition id
 * that WeatherImage.getWeatherCondMapping turns into an icon.
 */
public class WeatherInfo implements Parcelable {
	public WeatherInfo(boolean dataValid, int currTempC, int currTempF, int currCondID) {
		mDataValid = dataValid;
		mCurrTempC = currTempC;
		mCurrTempF = currTempF;
		mCurrCondID = currCondID;
	}

	WeatherInfo(Parcel in) {
		// Validity travels as an int: 1 means true and any other value reads as false.
		mDataValid = in.readInt() == 1;
		mCurrTempC = in.readInt();
		mCurrTempF = in.readInt();
		mCurrCondID = in.readInt();
	}

	private final boolean mDataValid;
	private final int mCurrTempC;
	private final int mCurrTempF;
	private final int mCurrCondID;

	public boolean IsDataValid() {
		return mDataValid;
	}

	public int getCurrTempC() {
		return mCurrTempC;
	}

	public int getCurrTempF() {
		return mCurrTempF;
	}

	public int getCurrCondID() {
		return mCurrCondID;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Same order as the Parcel constructor reads.
		dest.writeInt(mDataValid ? 1 : 0);
		dest.writeInt(mCurrTempC);
		dest.writeInt(mCurrTempF);
		dest.writeInt(mCurrCondID);
	}

	/**
	 * Android's Parcelable unmarshalling looks up this public static field by the name CREATOR, so
	 * it must keep that name.
	 */
	public static final Parcelable.Creator<WeatherInfo> CREATOR = new Parcelable.Creator<WeatherInfo>() {

		@Override
		public WeatherInfo createFromParcel(Parcel in) {
			return new WeatherInfo(in);
		}

		@Override
		public WeatherInfo[] newArray(int size) {
			return new WeatherInfo[size];
		}
	};
}
