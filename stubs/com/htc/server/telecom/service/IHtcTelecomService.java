/*
 * Stand-in for the device telecom service's binder interface (AIDL shape), bound by
 * HtcTelecomServiceProxy: the calls the app makes, marshalled as AIDL does (descriptor token,
 * typed arguments, one transaction code per method, exception in the reply).
 */
package com.htc.server.telecom.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import java.util.function.Consumer;

public interface IHtcTelecomService extends IInterface {
  void makeCall(Intent intent) throws RemoteException;

  void addNewIncomingCall(Intent intent) throws RemoteException;

  void unbindInCallService() throws RemoteException;

  void registerBluetoothPhoneServiceCallback(IBluetoothPhoneServiceCallback callback) throws RemoteException;

  void unregisterBluetoothPhoneServiceCallback(IBluetoothPhoneServiceCallback callback) throws RemoteException;

  void listCurrentCalls() throws RemoteException;

  void hangupViaBluetoothPhoneService(int index) throws RemoteException;

  /**
   * Unlike a Stub that AIDL generates, this one has no constructor calling attachInterface and no
   * onTransact, so a service built on it answers none of the transaction codes below, and
   * asInterface given its own binder wraps it in a Proxy instead of returning the object itself.
   */
  public static abstract class Stub extends Binder implements IHtcTelecomService {
    private static final String DESCRIPTOR = "com.htc.server.telecom.service.IHtcTelecomService";

    static final int TRANSACTION_makeCall = IBinder.FIRST_CALL_TRANSACTION + 0;
    static final int TRANSACTION_addNewIncomingCall = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_unbindInCallService = IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_registerBluetoothPhoneServiceCallback = IBinder.FIRST_CALL_TRANSACTION + 3;
    static final int TRANSACTION_unregisterBluetoothPhoneServiceCallback = IBinder.FIRST_CALL_TRANSACTION + 4;
    static final int TRANSACTION_listCurrentCalls = IBinder.FIRST_CALL_TRANSACTION + 5;
    static final int TRANSACTION_hangupViaBluetoothPhoneService = IBinder.FIRST_CALL_TRANSACTION + 6;

    public static IHtcTelecomService asInterface(IBinder obj) {
      if (obj == null)
        return null;
      IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
      return (iInterface instanceof IHtcTelecomService) ? (IHtcTelecomService)iInterface : new Proxy(obj);
    }

    private static class Proxy implements IHtcTelecomService {
      private final IBinder mRemote;

      Proxy(IBinder remote) {
        mRemote = remote;
      }

      public IBinder asBinder() {
        return mRemote;
      }

      private void call(int code, Consumer<Parcel> args) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          if (args != null)
            args.accept(data);
          mRemote.transact(code, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      public void makeCall(Intent intent) throws RemoteException {
        call(TRANSACTION_makeCall, d -> d.writeTypedObject(intent, 0));
      }

      public void addNewIncomingCall(Intent intent) throws RemoteException {
        call(TRANSACTION_addNewIncomingCall, d -> d.writeTypedObject(intent, 0));
      }

      public void unbindInCallService() throws RemoteException {
        call(TRANSACTION_unbindInCallService, null);
      }

      public void registerBluetoothPhoneServiceCallback(IBluetoothPhoneServiceCallback callback) throws RemoteException {
        call(TRANSACTION_registerBluetoothPhoneServiceCallback, d -> d.writeStrongBinder(callback != null ? callback.asBinder() : null));
      }

      public void unregisterBluetoothPhoneServiceCallback(IBluetoothPhoneServiceCallback callback) throws RemoteException {
        call(TRANSACTION_unregisterBluetoothPhoneServiceCallback, d -> d.writeStrongBinder(callback != null ? callback.asBinder() : null));
      }

      public void listCurrentCalls() throws RemoteException {
        call(TRANSACTION_listCurrentCalls, null);
      }

      public void hangupViaBluetoothPhoneService(int index) throws RemoteException {
        call(TRANSACTION_hangupViaBluetoothPhoneService, d -> d.writeInt(index));
      }
    }
  }
}
