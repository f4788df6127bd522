/*
 * Loads the colour list from COLORS when constructed and keeps what the colour dialog's parts
 * share: the list, the dialog, the adapter and the ImeBackListener whose activity the listeners
 * use. colors is the working copy, and ColorDialogButtonListener saves it back after each change.
 */
package components;

import android.app.AlertDialog;
import android.content.Context;

import com.altanex.App;

import java.util.ArrayList;

import listeners.ImeBackListener;

/**
 * The filter colours, for the overlay service and for the main screen's colour dialog. COLORS
 * holds them as "#aarrggbb" strings split by ';'. The defaults are written once, and again after
 * COLORS_LOADED is removed.
 */
public class ColorOptions {
	// Alpha prefixes for OPACITY_VALUE 0 to 9, from 5% to 50%.
	public static final String[] OPACITY_PREFIXES = {"#0D", "#1A", "#26", "#33", "#40", "#4D", "#59", "#66", "#73", "#80"};
	public final Context context;
	/**
	 * The capacity 32 is only a starting size; the list grows past it.
	 */
	public final ArrayList<String> colors = new ArrayList<>(32);
	public ImeBackListener listener;
	public AlertDialog dialog;
	public ColorAdapter adapter;

	public ColorOptions(Context context) {
		this.context = context;
		if (!App.appPrefs.getBoolean("COLORS_LOADED", false)) {
			App.appPrefs.edit().putString("COLORS", "#ff807425;#ffba9c0e;#ffe4d00a;#ffbbe535;#ffb5c5c5;#ff66ccdd;#ff77ddbb;#ffb15222;#ffff4400;#ffff5e00;#ffff7900;#ffff890e;#ffff9b3d;#ffffa757;#ffffb475;#ffffbe87").putBoolean("COLORS_LOADED", true).commit();
		}
		// Order is kept, so list position plus one is the SELECTED_COLOR number.
		for (String color : App.appPrefs.getString("COLORS", "").split(";")) colors.add(color);
	}
}
