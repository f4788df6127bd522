/*
 * Text field for the filter percentage; when Back closes the keyboard, it restores any unsaved
 * typed value from the seek bar's progress and says so in a toast.
 */
package com.altanex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Toast;

import com.altanex.activities.SettingsActivity;
import com.altanex.screenfilter.R;

import listeners.ImeBackListener;

import callbacks.OnImeBackListener;

public class BrightnessEditText extends com.altanex.screenfilter.BrightnessEditText {
	public OnImeBackListener imeBackListener;
	public BrightnessEditText(Context context, AttributeSet attrs) {super(context, attrs);}

	@Override
	public final boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && imeBackListener != null) {
			// The listener must be an ImeBackListener, since it is cast to reach its
			// SettingsActivity.
			SettingsActivity activity = ((ImeBackListener) imeBackListener).activity;
			// Compared as strings: "45" typed while progress is 40 is reset to "40" with the
			// cursor at its end. The key event still goes on to the superclass.
			if (activity.filterPercent.getText().toString().compareTo(Integer.toString(activity.filterSeekBar.getProgress())) != 0) {
				activity.filterPercent.setText(String.valueOf(activity.filterSeekBar.getProgress()));
				activity.filterPercent.setSelection(activity.filterPercent.getText().length());

				Toast.makeText(activity, activity.getString(R.string.brightness_change_discarded), Toast.LENGTH_SHORT).show();
			}
		}

		return super.onKeyPreIme(keyCode, event);
	}

	public void setOnEditTextImeBackListener(OnImeBackListener listener) {imeBackListener = listener;}
}
