/*
 * Runs on each change of the lock box. The choice is stored as LOCK_STATE even when RootState.su
 * writes nothing because the level is unknown.
 */
package components;

import android.widget.CompoundButton;

import com.altanex.App;

import java.io.DataOutputStream;

/**
 * Stores LOCK_STATE and applies it to the MY_DIR file at once: read-only (444) when checked, so
 * the system cannot change the level, writable (644) when not.
 */
public class RootLockListener implements CompoundButton.OnCheckedChangeListener {
	public final RootState state;
	public final DataOutputStream os;

	public RootLockListener(RootState state, DataOutputStream os) {
		this.state = state;
		this.os = os;
	}

	@Override
	public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
		App.appPrefs.edit().putBoolean("LOCK_STATE", isChecked).apply();
		state.su(os, isChecked ? "chmod 444" : "chmod 644");
	}
}
