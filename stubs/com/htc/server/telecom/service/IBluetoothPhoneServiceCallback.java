/*
 * Stand-in for the device telecom service's Bluetooth phone-service callback interface
 * (AIDL shape). The app only passes it through to IHtcTelecomService, so it declares no methods.
 */
package com.htc.server.telecom.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IBluetoothPhoneServiceCallback extends IInterface {
  public static abstract class Stub extends Binder implements IBluetoothPhoneServiceCallback {
    private static final String DESCRIPTOR = "com.htc.server.telecom.service.IBluetoothPhoneServiceCallback";

    public Stub() {
      attachInterface(this, DESCRIPTOR);
    }

    public static IBluetoothPhoneServiceCallback asInterface(IBinder obj) {
      if (obj == null)
        return null;
      IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
      return (iInterface instanceof IBluetoothPhoneServiceCallback) ? (IBluetoothPhoneServiceCallback)iInterface : new Proxy(obj);
    }

    public IBinder asBinder() {
      return this;
    }

    private static class Proxy implements IBluetoothPhoneServiceCallback {
      private final IBinder mRemote;

      Proxy(IBinder remote) {
        mRemote = remote;
      }

      public IBinder asBinder() {
        return mRemote;
      }
    }
  }
}
