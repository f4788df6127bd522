/*
 * Checks the three root listeners together. They share one RootState and write shell commands
 * through a DataOutputStream into a byte buffer, so the final string records every write in order:
 * the bar drag, the volume keys, then the lock box.
 */
package components;

import static org.junit.Assert.*;

import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.altanex.App;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RootListenersTest {
	@Test
	public void barKeysAndLockWriteThroughSuOnlyWhileTheLevelIsKnown() {
		App.defaultPrefs.edit().putString("MY_DIR", "/sys/x").apply();
		ByteArrayOutputStream su = new ByteArrayOutputStream();
		DataOutputStream os = new DataOutputStream(su);
		RootState state = new RootState();
		// While brightness is -1, a bar change only updates the label, and nothing is written
		// until a level is known.
		state.brightness = -1;
		SeekBar bar = new SeekBar(RuntimeEnvironment.getApplication());
		TextView level = new TextView(RuntimeEnvironment.getApplication());
		CheckBox lock = new CheckBox(RuntimeEnvironment.getApplication());
		lock.setChecked(true);
		// The bar ranges from 0 to 3 and starts at 2, so the move to 3 passes through the
		// listener.
		bar.setMax(3);
		bar.setProgress(2);
		RootSeekBarListener barListener = new RootSeekBarListener(state, bar, os, level, lock);
		bar.setOnSeekBarChangeListener(barListener);
		bar.setProgress(3);
		assertEquals("3", level.getText().toString());
		assertEquals(0, su.size());

		state.brightness = 3;
		barListener.onStartTrackingTouch(bar);
		bar.setProgress(0);
		barListener.onStopTrackingTouch(bar);
		RootKeyListener keys = new RootKeyListener(state, os, bar, lock);
		// Volume keys are consumed (true) and other keys such as back are passed on (false). The
		// three volume-up presses leave the bar at its maximum of 3.
		assertTrue(keys.onKey(null, KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
		for (int i = 0; i < 3; i++) keys.onKey(null, KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		keys.onKey(null, KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(keys.onKey(null, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		new RootLockListener(state, os).onCheckedChanged(lock, false);
		assertEquals("chmod 644 /sys/x\necho 1 > /sys/x\necho 1 > /sys/x\nchmod 444 /sys/x\n"
				+ "chmod 644 /sys/x\n"
				+ "chmod 644 /sys/x\necho 2 > /sys/x\nchmod 644 /sys/x\necho 3 > /sys/x\nchmod 644 /sys/x\n"
				+ "chmod 444 /sys/x\nchmod 644 /sys/x\n", su.toString());
		assertEquals(3, bar.getProgress());
	}
}
