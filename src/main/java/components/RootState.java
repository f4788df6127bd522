/*
 * Holds what the root dialog's listeners share: the activity, the level read on opening, and su,
 * which they all call for echo and chmod. Setting brightness to -1 therefore stops every write
 * from every listener at once.
 */
package components;

import com.altanex.App;
import com.altanex.activities.SettingsActivity;

import java.io.DataOutputStream;

/**
 * State of one root brightness dialog, shared by its listeners.
 */
public class RootState {
	/**
	 * Backlight files known on common devices, tried in this order when ROOT is switched on.
	 */
	public static final String[] paths = {"/sys/class/backlight/panel/brightness", "/sys/class/backlight/pwm-backlight/brightness", "/sys/class/leds/lcd-backlight/brightness"};

	/**
	 * The level read from MY_DIR when the dialog opened, -1 if unknown.
	 */
	public int brightness;

	public SettingsActivity activity;

	/**
	 * Writes the command with the MY_DIR file as its last word to the su shell. Nothing is written
	 * while the level is unknown. A failed write, or no shell (os null), is ignored.
	 */
	public final void su(DataOutputStream os, String command) {
		if (brightness != -1) {
			try {
				// For example "chmod 444" becomes "chmod 444 " plus the path and a newline, and
				// flush sends it straight to the shell.
				os.writeBytes(command + " " + App.defaultPrefs.getString("MY_DIR", "") + "\n");
				os.flush();
			} catch (Exception e) {}
		}
	}
}
