/*
 * Opening the activity flips OverlayService on or off and then closes, with no UI shown.
 * isServiceRunning scans the services ActivityManager reports as running and matches
 * OverlayService's full class name. toggleService uses that answer to call stopService if it
 * matched and startService otherwise.
 */
package com.altanex.screenfilter;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class MainActivity extends Activity
{
	public void toggleService() {
	    if (isServiceRunning()) {
	        stopService(new Intent(this, OverlayService.class));
	    } else {
	        startService(new Intent(this, OverlayService.class));
	    }
	}
	
	public boolean isServiceRunning() {
	    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (OverlayService.class.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        toggleService();
        finish();
    }
}
