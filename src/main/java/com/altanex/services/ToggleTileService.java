/*
 * Quick-settings tile that opens ToggleActivity on tap and shows the state held in
 * OverlayAccessibilityService.active.
 */
package com.altanex.services;

import android.content.Intent;
import android.os.Handler;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import tasks.TileRefreshTask;

import com.altanex.activities.ToggleActivity;

public class ToggleTileService extends TileService {
	public static final int DEFAULT_STATE = 0;

	@Override
	public final void onClick() {
		startActivity(new Intent(this, ToggleActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		// Posts TileRefreshTask to run 100 ms later on this thread's Handler.
		new Handler().postDelayed(new TileRefreshTask(2, this), 100);
	}

	@Override
	public final void onStartListening() {
		try {
			Tile tile = getQsTile();
			// Any nonzero active value, such as the 2 set by startOverlay, shows as active; a null
			// tile throws and is ignored.
			tile.setState(OverlayAccessibilityService.active != 0 ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
			tile.updateTile();
		} catch (Exception ignored) {}
	}
}
