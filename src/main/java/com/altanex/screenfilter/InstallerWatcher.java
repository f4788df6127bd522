/*
 * Polls the running tasks and hides the overlay while the package installer activity is on top,
 * then shows it again once that activity leaves. appCheckActive, shared with OverlayService,
 * records that this watcher did the hiding, so it restores only an overlay it hid itself.
 */
package com.altanex.screenfilter;

import android.app.ActivityManager;
import android.view.View;

import java.util.List;

class InstallerWatcher implements Runnable {

    final OverlayService service;

    InstallerWatcher(OverlayService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // Hide the overlay while the package installer is in the foreground
        List<ActivityManager.RunningTaskInfo> topTask = service.activityManager
                .getRunningTasks(512);
        // Only the first entry of the list, the top task, is inspected.
        if (service.overlayView.getVisibility() == View.VISIBLE
                && topTask.get(0).topActivity.getClassName()
                .equals("com.android.packageinstaller.PackageInstallerActivity")) {
            service.hideOverlay(true, false);
            service.appCheckActive = true;
        } else if (service.appCheckActive && !topTask.get(0).topActivity.getClassName()
                .equals("com.android.packageinstaller.PackageInstallerActivity")) {
            service.showOverlay(true, false);
            service.appCheckActive = false;
        }
        // The next check is scheduled 1000 ms later on the service handler.
        service.handler.postDelayed(service.appChecker, 1000);
    }

}
