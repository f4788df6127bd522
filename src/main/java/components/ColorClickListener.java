/*
 * Handles a tap on a swatch, using the activity reached through options.listener. The stored
 * selection is broadcast with tempBrightnessIntent, and the grid is redrawn so the checkmark moves
 * to the tapped row.
 */
package components;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.AdapterView;

import com.altanex.App;
import com.altanex.activities.SettingsActivity;

/**
 * A tap selects the colour: it is stored, the service is told, the swatches and the menu icon
 * follow.
 */
public class ColorClickListener implements AdapterView.OnItemClickListener {
	public final ColorOptions options;

	public ColorClickListener(ColorOptions options) {this.options = options;}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		SettingsActivity activity = options.listener.activity;
		// The position is 0-based and SELECTED_COLOR 1-based.
		App.appPrefs.edit().putInt("SELECTED_COLOR", position + 1).apply();
		activity.sendBroadcast(activity.tempBrightnessIntent);
		options.adapter.notifyDataSetChanged();
		// The icon takes the tapped colour straight from the list, without reading the preference
		// back.
		activity.colorIcon.setColorFilter(Color.parseColor(options.colors.get(position)), PorterDuff.Mode.SRC_IN);
	}
}
