/*
 * Keeps the CPU awake while this started service runs: the first start command acquires a partial
 * wake lock, onDestroy releases it, and START_STICKY asks the system to recreate the service after
 * it is killed.
 */
package com.torvitec.proserv.guest;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

public class SqualeService extends Service {
	int ONGOING_NOTIFICATION_ID = 2;
	/**
	 * Created on the first onStartCommand and held until onDestroy; the null check there means
	 * repeated start commands reuse this one lock instead of acquiring more.
	 */
	private PowerManager.WakeLock wakeLock;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported, so clients can only start the service.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("ByodSqualeService", "onCreate service");
	}

	public String getVersionName() {
		PackageManager pm = getPackageManager();
		// Stays "-1" when the package manager cannot find this package.
		String versionName = "-1";
		try {
			PackageInfo pInfo = pm.getPackageInfo(getPackageName(), 0);
			versionName = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("ByodSqualeService", "Stopping Squale service");
		// Releases the single acquire made in onStartCommand.
		wakeLock.release();
	}

	@Override
	public void onLowMemory() {
		Log.i("ByodSqualeService", "onLowMemory");
		super.onLowMemory();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("ByodSqualeService", "Starting Squale service");

		if (wakeLock == null) {
			PowerManager powerManager = ((PowerManager) getSystemService(POWER_SERVICE));
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					"SqualeService");

			wakeLock.acquire();
		}

		return START_STICKY;
	}
}
