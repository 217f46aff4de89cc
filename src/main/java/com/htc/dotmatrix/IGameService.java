/*
 * Binder interface that declares no calls of its own, so it only identifies a remote service by
 * its descriptor. Stub.asInterface returns the local object when the binder is in this process and
 * otherwise wraps it in a Proxy. Stub answers the descriptor query itself and passes every other
 * transaction code to Binder.
 */
package com.htc.dotmatrix;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IGameService extends IInterface {
  public static abstract class Stub extends Binder implements IGameService {
    private static final String DESCRIPTOR = "com.htc.dotmatrix.IGameService";
    
    public Stub() {
      attachInterface(this, DESCRIPTOR);
    }
    
    public static IGameService asInterface(IBinder obj) {
      if (obj == null)
        return null; 
      IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
      // queryLocalInterface returns non-null only for a binder in this process that attached this
      // descriptor, so callers in the same process skip the proxy.
      return (iInterface != null && iInterface instanceof IGameService) ? (IGameService)iInterface : new Proxy(obj);
    }
    
    public IBinder asBinder() {
      return this;
    }
    
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      // With no declared calls, the descriptor query is the only code answered here; every other
      // code falls through to Binder's default handling.
      if (code != INTERFACE_TRANSACTION)
        return super.onTransact(code, data, reply, flags); 
      reply.writeString(DESCRIPTOR);
      return true;
    }
    
    private static class Proxy implements IGameService {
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
    }
  }
}
