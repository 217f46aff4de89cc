/*
 * Binder callback interface with three notifications: bytes ready to read (id, start, size), a
 * service event (type, value), and service start complete. On the receiving side, Stub decodes
 * each incoming transaction by its code and calls the matching abstract method. On the calling
 * side, Proxy writes the same arguments in the same order. Every proxy call is sent with
 * FLAG_ONEWAY and no reply parcel, so the caller does not wait and the receiver cannot send
 * anything back.
 */
package com.melmelio.dtcpmiddlelayer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDTCPServiceCB extends IInterface {
  void onReadByteNotify(long id, long start, int size) throws RemoteException;
  
  void onServiceEventNotify(int type, int value) throws RemoteException;
  
  void onServiceStartComplete() throws RemoteException;
  
  public static abstract class Stub extends Binder implements IDTCPServiceCB {
    private static final String DESCRIPTOR = "com.melmelio.dtcpmiddlelayer.IDTCPServiceCB";
    
    /**
     * Stub and Proxy must agree on these codes. Start complete is 2 and the event is 3, so the
     * numbers do not follow the order of the method declarations.
     */
    static final int TRANSACTION_onReadByteNotify = 1;
    
    static final int TRANSACTION_onServiceEventNotify = 3;
    
    static final int TRANSACTION_onServiceStartComplete = 2;
    
    public Stub() {
      attachInterface(this, DESCRIPTOR);
    }
    
    public static IDTCPServiceCB asInterface(IBinder obj) {
      if (obj == null)
        return null; 
      IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
      // A binder in the same process returns its local implementation directly; any other binder
      // is wrapped in a Proxy.
      return (iInterface != null && iInterface instanceof IDTCPServiceCB) ? (IDTCPServiceCB)iInterface : new Proxy(obj);
    }
    
    public IBinder asBinder() {
      return this;
    }
    
    /**
     * Codes are checked in turn: 1 reads two longs and an int, 2 reads nothing, 3 reads two ints,
     * the descriptor query writes the descriptor, and anything else goes to Binder. Each read
     * follows the proxy's write order exactly; changing either side alone would mix up the
     * arguments.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      if (code != TRANSACTION_onReadByteNotify) {
        if (code != TRANSACTION_onServiceStartComplete) {
          if (code != TRANSACTION_onServiceEventNotify) {
            // The caller uses this code to ask for the descriptor string.
            if (code != INTERFACE_TRANSACTION) {
              return super.onTransact(code, data, reply, flags);
            }
            reply.writeString(DESCRIPTOR);
            return true;
          } 
          // enforceInterface compares the token written by writeInterfaceToken with this
          // descriptor and throws SecurityException if they differ.
          data.enforceInterface(DESCRIPTOR);
          int type = data.readInt();
          int value = data.readInt();
          onServiceEventNotify(type, value);
          return true;
        } 
        data.enforceInterface(DESCRIPTOR);
        onServiceStartComplete();
        return true;
      } 
      data.enforceInterface(DESCRIPTOR);
      long id = data.readLong();
      long start = data.readLong();
      int size = data.readInt();
      onReadByteNotify(id, start, size);
      return true;
    }
    
    private static class Proxy implements IDTCPServiceCB {
      private IBinder mRemote;
      
      Proxy(IBinder remote) {
        this.mRemote = remote;
      }
      
      public IBinder asBinder() {
        return this.mRemote;
      }
      
      public String getInterfaceDescriptor() {
        return DESCRIPTOR;
      }
      
      public void onReadByteNotify(long id, long start, int size) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        try {
          parcel.writeInterfaceToken(DESCRIPTOR);
          parcel.writeLong(id);
          parcel.writeLong(start);
          parcel.writeInt(size);
          // With FLAG_ONEWAY and a null reply, transact returns without waiting for the receiver,
          // and the stub writes nothing back.
          this.mRemote.transact(TRANSACTION_onReadByteNotify, parcel, null, IBinder.FLAG_ONEWAY);
          return;
        } finally {
          // The parcel is recycled in finally, so it goes back to the pool even when transact
          // throws RemoteException.
          parcel.recycle();
        } 
      }
      
      public void onServiceStartComplete() throws RemoteException {
        Parcel parcel = Parcel.obtain();
        try {
          parcel.writeInterfaceToken(DESCRIPTOR);
          this.mRemote.transact(TRANSACTION_onServiceStartComplete, parcel, null, IBinder.FLAG_ONEWAY);
          return;
        } finally {
          parcel.recycle();
        } 
      }
      
      public void onServiceEventNotify(int type, int value) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        try {
          parcel.writeInterfaceToken(DESCRIPTOR);
          parcel.writeInt(type);
          parcel.writeInt(value);
          this.mRemote.transact(TRANSACTION_onServiceEventNotify, parcel, null, IBinder.FLAG_ONEWAY);
          return;
        } finally {
          parcel.recycle();
        } 
      }
    }
  }
}
