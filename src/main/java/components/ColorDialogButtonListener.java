/*
 * Drives both colour dialogs, chosen by mode. In mode 0, any button it is attached to opens
 * showPicker with index -1. In mode 1 it is the picker's button handler, built only by showPicker,
 * which sets picker and index. After a change the list is saved to COLORS, the grid is refreshed,
 * opacityIntent is broadcast and the colour icon is re-tinted.
 */
package components;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;

import com.altanex.App;
import com.altanex.activities.SettingsActivity;
import com.altanex.screenfilter.R;
import com.altanex.views.ColorPicker;

/**
 * Mode 0: the palette's add button, which opens the picker for a new colour. Mode 1: the buttons
 * of the picker dialog, which add, change or delete a custom colour with PRO or a trial, and
 * otherwise show the pro dialog. Either way the palette returns.
 */
public class ColorDialogButtonListener implements DialogInterface.OnClickListener {
	public final ColorOptions options;
	public final int mode;
	public ColorPicker picker;
	/**
	 * The colour being edited, -1 for a new one.
	 */
	public int index;

	public ColorDialogButtonListener(ColorOptions options, int mode) {
		this.options = options;
		this.mode = mode;
	}

	public static void showPicker(ColorOptions options, int index) {
		// TRY_PRO counts like a purchase. Without either, the picker still opens and only the
		// title carries the pro tag; the check itself comes on OK or delete.
		boolean pro = App.appPrefs.getBoolean("PRO", false) || App.appPrefs.getBoolean("TRY_PRO", false);
		ColorDialogButtonListener pickerListener = new ColorDialogButtonListener(options, 1);
		pickerListener.index = index;
		pickerListener.picker = new ColorPicker(options.context, null);
		// A new colour starts at white, an edited one at its own colour.
		if (index >= 0) {
			pickerListener.picker.setColor(Color.parseColor(options.colors.get(index)));
		}
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(options.context);
		dialogBuilder.setTitle(options.context.getString(R.string.custom_color_title) + (pro ? "" : options.context.getString(R.string.pro_tag)));
		dialogBuilder.setView(pickerListener.picker);
		dialogBuilder.setPositiveButton(R.string.ok, pickerListener);
		dialogBuilder.setNeutralButton(R.string.delete, pickerListener);
		dialogBuilder.setNegativeButton(R.string.cancel, pickerListener);
		// Only an existing colour can be deleted, and never the last one.
		dialogBuilder.show().getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(index >= 0 && options.colors.size() != 1);
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (mode == 0) {
			// -1 makes OK append a new colour instead of replacing one.
			showPicker(options, -1);
			return;
		}
		SettingsActivity activity = options.listener.activity;
		// The palette reopens for every picker button, cancel and the pro refusal included.
		options.dialog.show();
		if (which == DialogInterface.BUTTON_NEGATIVE) {
			return;
		}
		if (!App.appPrefs.getBoolean("PRO", false) && !App.appPrefs.getBoolean("TRY_PRO", false)) {
			activity.showProDialog();
			return;
		}
		if (which == DialogInterface.BUTTON_NEUTRAL) {
			// index is the 0-based list position passed to showPicker, and remove(int) drops that
			// entry.
			options.colors.remove(index);
			// The 1-based selection stays within the shorter list: with five colours and the fifth
			// selected, it becomes the fourth.
			if (App.appPrefs.getInt("SELECTED_COLOR", 10) > options.colors.size()) {
				App.appPrefs.edit().putInt("SELECTED_COLOR", options.colors.size()).apply();
			}
		} else {
			// Stored as "#" and the ARGB hex, e.g. "#ffff0000".
			String color = "#" + Integer.toHexString(picker.getColor());
			if (index < 0) {
				options.colors.add(color);
			} else {
				options.colors.set(index, color);
			}
		}
		// The whole list is saved joined by ';', e.g. two colours give "#ffff0000;#ff00ff00".
		App.appPrefs.edit().putString("COLORS", TextUtils.join(";", options.colors)).apply();
		options.adapter.notifyDataSetChanged();
		// The service reloads the colours on UPDATE_OPACITY.
		activity.sendBroadcast(activity.opacityIntent);
		// SELECTED_COLOR is read after the clamp above, so the icon shows the colour that is still
		// selected.
		activity.colorIcon.setColorFilter(Color.parseColor(options.colors.get(App.appPrefs.getInt("SELECTED_COLOR", 10) - 1)), PorterDuff.Mode.SRC_IN);
	}
}
