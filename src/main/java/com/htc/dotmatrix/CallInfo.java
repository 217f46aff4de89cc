package com.htc.dotmatrix;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One call-log row for the cover's last-call list.
 */
public class CallInfo implements Parcelable {
	/**
	 * @param numberType Phone.TYPE_* label of the number
	 * @param callType Calls.*_TYPE (incoming, outgoing, missed)
	 * @param slot SIM slot of the call (21 for SIP)
	 */
	public CallInfo(String name, String number, int numberType, int callType, int slot) {
		mName = name;
		mNumber = number;
		mNumberType = numberType;
		mCallType = callType;
		mSlot = slot;
	}

	CallInfo(Parcel in) {
		mName = in.readString();
		mNumber = in.readString();
		mNumberType = in.readInt();
		mCallType = in.readInt();
		mSlot = in.readInt();
	}

	private final String mName;
	private final String mNumber;
	private final int mNumberType;
	private final int mCallType;
	private final int mSlot;

	public String getName() {
		return mName;
	}

	public String getNumber() {
		return mNumber;
	}

	public int getNumberType() {
		return mNumberType;
	}

	public int getCallType() {
		return mCallType;
	}

	public int getSlot() {
		return mSlot;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Same order as the Parcel constructor reads.
		dest.writeString(mName);
		dest.writeString(mNumber);
		dest.writeInt(mNumberType);
		dest.writeInt(mCallType);
		dest.writeInt(mSlot);
	}

	public static final Parcelable.Creator<CallInfo> CREATOR = new Parcelable.Creator<CallInfo>() {

		@Override
		public CallInfo createFromParcel(Parcel in) {
			return new CallInfo(in);
		}

		@Override
		public CallInfo[] newArray(int size) {
			return new CallInfo[size];
		}
	};
}
