/*
 * Handles the volume keys of the root dialog, using the same su stream and lock box as the bar's
 * listeners. Each press makes the MY_DIR file writable and steps the bar, whose change listener
 * then fires as it does for a drag. The release locks the file again only when the lock box is
 * checked. Other keys pass through to the dialog.
 */
package components;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.SeekBar;

import java.io.DataOutputStream;

/**
 * While the root dialog is open the volume keys move its bar one step per press, between 1 and the
 * bar's maximum.
 */
public class RootKeyListener implements DialogInterface.OnKeyListener {
	public final RootState state;
	public final DataOutputStream os;
	public final SeekBar bar;
	public final CheckBox lockCheckBox;

	public RootKeyListener(RootState state, DataOutputStream os, SeekBar bar, CheckBox lockCheckBox) {
		this.state = state;
		this.os = os;
		this.bar = bar;
		this.lockCheckBox = lockCheckBox;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) {
			return false;
		}
		// The file is made writable on key down, and read-only again on key up if locking is on.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			state.su(os, "chmod 644");
			// A held key repeats ACTION_DOWN, one step each time. At progress 1 volume down does
			// nothing, and at the maximum volume up does nothing.
			if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && bar.getProgress() < bar.getMax()) {
				bar.incrementProgressBy(1);
			} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && bar.getProgress() > 1) {
				bar.incrementProgressBy(-1);
			}
		} else if (event.getAction() == KeyEvent.ACTION_UP && lockCheckBox.isChecked()) {
			state.su(os, "chmod 444");
		}
		// Both volume keys are consumed.
		return true;
	}
}
