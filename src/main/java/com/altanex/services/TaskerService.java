/*
 * On every start command it broadcasts darker.START_INTERNAL and stops itself at once; binding
 * returns null.
 */
package com.altanex.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class TaskerService extends Service {
	@Override
	public final IBinder onBind(Intent intent) {return null;}

	@Override
	public final int onStartCommand(Intent intent, int flags, int startId) {
		sendBroadcast(new Intent("darker.START_INTERNAL"));
		stopSelf();

		return super.onStartCommand(intent, flags, startId);
	}
}
