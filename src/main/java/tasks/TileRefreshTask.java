/*
 * Runnable that, when run, calls onStartListening on the held tile service so the tile's shown
 * state is set again. Its mode is fixed at construction.
 */
package tasks;

import android.service.quicksettings.TileService;

/**
 * Posted by the tile after a click: it shows the tile active or inactive again, as when the tile
 * starts listening. The tile passes mode 2, its only use.
 */
public class TileRefreshTask implements Runnable {
	public final int mode;
	public final TileService tileService;

	public TileRefreshTask(int mode, TileService tileService) {
		this.mode = mode;
		this.tileService = tileService;
	}

	@Override
	public final void run() {tileService.onStartListening();}
}
