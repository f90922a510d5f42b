/*
 * An Android Service that hosts the call engine. onCreate starts the SqualeServiceImpl singleton
 * with a fresh notification settings object. onStartCommand fills those settings from the start
 * intent, runs the service in the foreground and holds a partial wake lock. onDestroy undoes these
 * steps. The context and the settings live in static fields so other code can reach them through
 * the static getters, which return null before onCreate and after onDestroy.
 */
package com.cyrero.squale.api;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.cyrero.squale.api.impl.SqualeServiceImpl;

/**
 * Main Squale service 
 */
public class SqualeService extends Service {

    private final static  String TAG = SqualeService.class.getSimpleName();

    private static Context serviceContext = null;

    private static SqualeNotificationSettings squaleNotification = null;

    private PowerManager.WakeLock wakeLock;

    /**
     * Returning null means clients cannot bind; the service is only started.
     */
    @Override
    public IBinder onBind (Intent intent ){
        // used only in case of bound services.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "[SqualeService:onCreate] onCreate service");

        serviceContext = this;
        squaleNotification = new SqualeNotificationSettings();

        // The engine receives the application context rather than the service itself.
        SqualeServiceImpl.getInstance().start(getApplicationContext());

        Log.d(TAG, "SqualeService on create termine");
    }

    @Override
    public void onDestroy()	{
        super.onDestroy();
        Log.i(TAG, "Stopping Squale service");
        wakeLock.release();
        SqualeServiceImpl.getInstance().stop();


        // close foreground notification and service
        stopForeground(true);

        // clear notification
        squaleNotification.clearNotification(serviceContext);

        // The static fields are cleared last because clearNotification above still uses both of
        // them.
        squaleNotification = null;
        serviceContext = null;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.e(TAG,"onLowMemory in SqualeService");
    }

    @Override
    public int onStartCommand (Intent intent, int flags, int startId) {
        Log.i(TAG, "Starting Squale service");

        // The start intent's extras supply the settings, using the keys written by
        // SqualeNotificationSettings.getBundle.
        squaleNotification.extractBundle(intent.getExtras());

        Notification notification = squaleNotification.buildNotification(serviceContext);
        // The foreground notification uses the settings' id, so later register or unregister
        // notifications with that id replace it.
        startForeground(squaleNotification.getNotificationId(),notification);

        // The lock is created and acquired only on the first start command; later starts reuse the
        // lock already held.
        if (wakeLock == null){
            //lazy initialization
            PowerManager pm = (android.os.PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm. newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SqualeService");
            wakeLock.acquire();
        }
        // START_NOT_STICKY tells the system not to recreate the service after killing it unless
        // start intents are still pending.
        return Service.START_NOT_STICKY;
    }


    /**
     * Get Context
     * @return Context
     */
    public static Context getServiceContext() {
        return serviceContext;
    }

    /**
     * Get Notification information
     * @return SqualeNotificationSettings
     */
    public static SqualeNotificationSettings getNotificationInstance() {
        return squaleNotification;
    }
}
