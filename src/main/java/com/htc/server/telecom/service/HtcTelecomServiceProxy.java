/*
 * Forwards telecom service calls to a remote service reached through the ServiceProxy base class.
 * Each interface method wraps the matching remote call in a ProxyTask and hands it to setTask with
 * a name, so the remote call happens only when that task's run method is invoked. onConnected
 * turns the bound IBinder into the interface stored in mService, which every task dereferences
 * when it runs, so the tasks rely on a connection having been made. newInstance targets one
 * explicit service class inside the telecom server package.
 */
package com.htc.server.telecom.service;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

public class HtcTelecomServiceProxy extends ServiceProxy implements IHtcTelecomService {

    public static HtcTelecomServiceProxy newInstance(Context context) {
        Intent intent = new Intent();
        // An explicit component (package, then fully qualified class), so no resolution by action
        // takes place.
        intent.setClassName("com.android.server.telecom", "com.htc.server.telecom.service.HtcTelecomService");
        return new HtcTelecomServiceProxy(context, intent);
    }

    public HtcTelecomServiceProxy(Context context, Intent intent) {
        super(context, intent);
    }

    /**
     * Assigned only in onConnected and null until then.
     */
    private IHtcTelecomService mService;

    @Override
    public IBinder asBinder() {
        return null;
    }

    @Override
    public void makeCall(final Intent intent)  {
        // The intent parameter is final so the anonymous task can capture it for use at run time.
        setTask(new ProxyTask() {
            @Override
            public void run() throws RemoteException {
                // A RemoteException from the remote side propagates out of run to whatever invokes
                // the task.
                mService.makeCall(intent);
            }
        }, "makeCall");

    }

    @Override
    public void addNewIncomingCall(final Intent intent)   {
        setTask(new ProxyTask() {
            @Override
            public void run() throws RemoteException {
                mService.addNewIncomingCall(intent);
            }
        }, "addNewIncomingCall");
    }

    @Override
    public void unbindInCallService() {
        setTask(new ProxyTask() {
            @Override
            public void run() throws RemoteException {
                mService.unbindInCallService();
            }
        }, "addNewIncomingCall");
    }

    @Override
    public void registerBluetoothPhoneServiceCallback(final IBluetoothPhoneServiceCallback callback)  {
        setTask(new ProxyTask() {
            @Override
            public void run() throws RemoteException {
                mService.registerBluetoothPhoneServiceCallback(callback);
            }
        }, "registerBluetoothPhoneStateCallback");
    }

    @Override
    public void unregisterBluetoothPhoneServiceCallback(final IBluetoothPhoneServiceCallback callback) {
        setTask(new ProxyTask() {
            @Override
            public void run() throws RemoteException {
                mService.unregisterBluetoothPhoneServiceCallback(callback);
            }
        }, "unregisterBluetoothPhoneStateCallback");
    }

    @Override
    public void listCurrentCalls() {
        setTask(new ProxyTask() {
            @Override
            public void run() throws RemoteException {
                mService.listCurrentCalls();
            }
        }, "listCurrentCalls");
    }

    @Override
    public void hangupViaBluetoothPhoneService(final int index) {
        setTask(new ProxyTask() {
            @Override
            public void run() throws RemoteException {
                mService.hangupViaBluetoothPhoneService(index);
            }
        }, "hangupViaBluetoothPhoneService");
    }

    @Override
    public void onConnected(IBinder iBinder) {
        // asInterface yields either the local object or a Binder proxy, depending on where the
        // service lives.
        mService = IHtcTelecomService.Stub.asInterface(iBinder);
    }
}
