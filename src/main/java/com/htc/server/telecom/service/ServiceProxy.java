package com.htc.server.telecom.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

/**
 * Runs remote calls on a service that is bound only for each call: setTask binds the intent's
 * service; once it connects, onConnected gets the binder, the task runs and the service is unbound.
 */
public abstract class ServiceProxy {

    public interface ProxyTask {
        void run() throws RemoteException;
    }

    private final Context mContext;
    private final Intent mIntent;

    public ServiceProxy(Context context, Intent intent) {
        mContext = context;
        mIntent = intent;
    }

    public void setTask(final ProxyTask task, final String name) {
        // Each task gets its own connection, so tasks set before the service connects all run.
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                onConnected(service);
                try {
                    task.run();
                } catch (RemoteException e) {
                    Log.w("DotMatrix", "[ServiceProxy] " + name + ", RemoteException: " + e);
                } finally {
                    mContext.unbindService(this);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
            }
        };
        if (!mContext.bindService(mIntent, connection, Context.BIND_AUTO_CREATE)) {
            Log.w("DotMatrix", "[ServiceProxy] " + name + ", cannot bind " + mIntent.getComponent());
            // A failed bind still holds the connection until it is unbound.
            mContext.unbindService(connection);
        }
    }

    public abstract void onConnected(IBinder binder);
}
