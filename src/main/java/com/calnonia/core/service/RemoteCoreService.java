package com.calnonia.core.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.calnonia.core.protocol.pushserver.PushMonitorImpl;

/**
 * The push service: it keeps the long connection to the push server (PushMonitorImpl) and hands
 * the app process its IPushService binder.
 */
public class RemoteCoreService extends Service {

    private PushMonitorImpl pushMonitor;

    @Override
    public void onCreate() {
        super.onCreate();
        pushMonitor = new PushMonitorImpl(this);
        // Started for a logged-in account, it opens the long connection at once; the connection
        // waits until the app has registered its callback (see connectPushServer).
        try {
            pushMonitor.connectPushServer();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return pushMonitor;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
