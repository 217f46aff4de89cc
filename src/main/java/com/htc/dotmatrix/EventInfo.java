package com.htc.dotmatrix;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One queued cover event as EventService ranks it and CoverService draws it.
 */
public class EventInfo implements Parcelable {
	public EventInfo() {
	}

	EventInfo(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * One of CoverService's EVENT_* types; 1000 and above are third-party notifications.
	 */
	public int mEventType = 0;
	/**
	 * A smaller value ranks higher (CoverService.getPriorityByType).
	 */
	public int mPriority = 0;
	/**
	 * The Intent the event came with; its extras carry the event's details. May be null.
	 */
	public Intent mIntent = null;
	/**
	 * Identifies the event in the notification rotation.
	 */
	public long mTimestamp = 0;
	public String mDisplayName = null;
	public String mPhoneNumber = null;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Field order must match readFromParcel exactly.
		dest.writeInt(mEventType);
		dest.writeInt(mPriority);
		dest.writeTypedObject(mIntent, flags);
		dest.writeLong(mTimestamp);
		dest.writeString(mDisplayName);
		dest.writeString(mPhoneNumber);
	}

	public void readFromParcel(Parcel in) {
		mEventType = in.readInt();
		mPriority = in.readInt();
		mIntent = in.readTypedObject(Intent.CREATOR);
		mTimestamp = in.readLong();
		mDisplayName = in.readString();
		mPhoneNumber = in.readString();
	}

	public static final Parcelable.Creator<EventInfo> CREATOR = new Parcelable.Creator<EventInfo>() {

		@Override
		public EventInfo createFromParcel(Parcel in) {
			return new EventInfo(in);
		}

		@Override
		public EventInfo[] newArray(int size) {
			return new EventInfo[size];
		}
	};
}
