package com.belravel.gameday.gimbal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.belravel.common.android.util.DLog;

/**
 * Started by GimbalManager once the Gimbal connector is enabled. It keeps the app running in the
 * background, where the connectors' place and content listeners can still be told of beacons and
 * geofences; it is restarted if the system stops it.
 */
public class GimbalService extends Service
{
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		DLog.v("GIMBAL", "GimbalService started");
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
