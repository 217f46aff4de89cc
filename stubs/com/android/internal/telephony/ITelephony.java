/*
 * Stand-in for the platform's hidden com.android.internal.telephony.ITelephony, for the compile
 * only: it declares the older ringer and call methods CoverService calls on it. The build deletes
 * target/classes/com/android/internal after compiling, so the platform's own class runs.
 */
package com.android.internal.telephony;

import android.os.IInterface;
import android.os.RemoteException;

public interface ITelephony extends IInterface {
    void silenceRinger() throws RemoteException;

    void answerRingingCall() throws RemoteException;

    boolean endCall() throws RemoteException;
}
