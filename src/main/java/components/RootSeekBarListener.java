/*
 * Shares the su stream and lock box of the root dialog with RootKeyListener. A drag opens the file
 * for writing at its start, writes each level as it moves, and locks the file at its end if the
 * box is checked. Changes made in code write the level but get no chmod from here.
 */
package components;

import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.DataOutputStream;

/**
 * Writes the root brightness bar's level to the MY_DIR file while it moves.
 */
public class RootSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	public final RootState state;
	public final SeekBar bar;
	public final DataOutputStream os;
	public final TextView brightnessText;
	public final CheckBox lockCheckBox;

	public RootSeekBarListener(RootState state, SeekBar bar, DataOutputStream os, TextView brightnessText, CheckBox lockCheckBox) {
		this.state = state;
		this.bar = bar;
		this.os = os;
		this.brightnessText = brightnessText;
		this.lockCheckBox = lockCheckBox;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// The level is kept at 1 or above, so the screen never goes fully dark. setProgress(1)
		// calls back into this method with 1.
		if (progress < 1) {
			bar.setProgress(1);
			progress = 1;
		}
		// For progress 120 the command is "echo 120 >", to which su appends the MY_DIR path.
		state.su(os, "echo " + progress + " >");
		brightnessText.setText(Integer.toString(progress));
	}

	// The file is writable while the bar is dragged.
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {state.su(os, "chmod 644");}

	// When the drag ends the file is made read-only again, if locking is on.
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		if (lockCheckBox.isChecked()) {
			state.su(os, "chmod 444");
		}
	}
}
