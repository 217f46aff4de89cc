/*
 * Carries one call-list entry (index, direction, state, conference membership, address and address
 * type) across processes as a Parcelable with no setters. writeToParcel and
 * CREATOR.createFromParcel must write and read the fields in the same order, since the parcel
 * holds no field names.
 */
package com.htc.server.telecom.service;

import android.os.Parcel;
import android.os.Parcelable;

public class ClccResponse implements Parcelable {

    private int mIndex;
    private int mDirection;
    private int mState;
    private boolean mIsPartOfConference;
    private String mAddress;
    private int mAddressType;

    /**
     * Stores the values as given, with no range or null checks, so the address may be null.
     */
    public ClccResponse(int mIndex, int mDirection, int mState, boolean mIsPartOfConference, String mAddress, int mAddressType) {
        this.mIndex = mIndex;
        this.mDirection = mDirection;
        this.mState = mState;
        this.mIsPartOfConference = mIsPartOfConference;
        this.mAddress = mAddress;
        this.mAddressType = mAddressType;
    }

    public int getIndex() {
        return mIndex;
    }

    public int getDirection() {
        return mDirection;
    }

    public int getState() {
        return mState;
    }

    public boolean isPartOfConference() {
        return mIsPartOfConference;
    }

    public String getAddress() {
        return mAddress;
    }

    public int getAddressType() {
        return mAddressType;
    }


    /**
     * @return 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }
    /**
     * @param      parcel the Parcel object to write the persistent state of the object into.
     * @param      flags  the additional flags about how the object should be written.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // This field order is the wire format; changing it without changing createFromParcel
        // misaligns every later field.
        parcel.writeInt(mIndex);
        parcel.writeInt(mDirection);
        parcel.writeInt(mState);
        // The boolean travels as an int: 1 for true, 0 for false.
        parcel.writeInt(mIsPartOfConference ? 1 : 0 );
        parcel.writeString(mAddress);
        parcel.writeInt(mAddressType);
    }

    /**
     * A creator of ClccResponse objects.
     */

    public static final Creator<ClccResponse> CREATOR = new Creator<ClccResponse>() {
        @Override
        public ClccResponse createFromParcel(Parcel parcel) {

            int index = parcel.readInt();
            int direction = parcel.readInt();
            int state = parcel.readInt();
            // Only exactly 1 reads back as true; any other int yields false.
            boolean isPartOfConference = parcel.readInt() == 1;
            // A null address written by writeString reads back as null.
            String address = parcel.readString();
            int addressType = parcel.readInt();

            return new ClccResponse(index, direction, state,
                    isPartOfConference, address, addressType);
        }

        /**
         * @param      size the size of the array to create.
         * @return     the array of ClccResponse objects
         */
        @Override
        public ClccResponse[] newArray(int size) {
            // The returned array holds only nulls for the caller to fill.
            return new ClccResponse[size];
        }
    };

}
