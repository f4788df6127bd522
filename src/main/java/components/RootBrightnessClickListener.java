/*
 * Lets the maximum of the root brightness bar be changed. A tap on the maximum label builds or
 * reuses the number dialog. OK stores the clamped value and pushes it to the "/max" label and to
 * the bar, and either button clears the field. One object handles both the tap and the dialog
 * buttons, so input and dialog are shared between them.
 */
package components;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.altanex.App;
import com.altanex.screenfilter.R;

/**
 * The maximum label of the root dialog asks for a new MAX_BRIGHTNESS in a number dialog, built
 * once and reused. This object is also that dialog's button listener.
 */
public class RootBrightnessClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
	public final RootState state;
	public final TextView brightnessText, maxBrightnessText;
	public final SeekBar bar;
	public AlertDialog dialog;
	public EditText input;

	public RootBrightnessClickListener(RootState state, TextView brightnessText, TextView maxBrightnessText, SeekBar bar) {
		this.state = state;
		this.brightnessText = brightnessText;
		this.maxBrightnessText = maxBrightnessText;
		this.bar = bar;
	}

	@Override
	public final void onClick(View view) {
		// dialog and input are set together here, so input is never null once the dialog has been
		// shown.
		if (dialog == null) {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(state.activity);
			dialogBuilder.setTitle(R.string.number_input_title);
			View numberInputView = LayoutInflater.from(state.activity).inflate(R.layout.brightness_input, null);
			dialogBuilder.setView(numberInputView);
			input = numberInputView.findViewById(R.id.brightness_input_edittext);
			dialogBuilder.setPositiveButton(R.string.ok, this);
			dialogBuilder.setNegativeButton(R.string.cancel, this);
			dialog = dialogBuilder.create();
		}
		// The hint shows the accepted range.
		input.setHint(brightnessText.getText() + " - 255");
		dialog.show();
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			// The maximum is kept between the current level and 255: with the level at 80, 50
			// stores 80 and 300 stores 255. Input that does not parse changes nothing.
			try {
				int value = Integer.parseInt(input.getText().toString());
				App.appPrefs.edit().putInt("MAX_BRIGHTNESS", value > 255 ? 255 : Math.max(value, Integer.parseInt(brightnessText.getText().toString()))).apply();
				// The label and the bar read back the stored value, so both show the clamped
				// number. A level label that does not parse also drops the input through the
				// catch.
				maxBrightnessText.setText("/" + App.appPrefs.getInt("MAX_BRIGHTNESS", 255));
				bar.setMax(App.appPrefs.getInt("MAX_BRIGHTNESS", 255));
			} catch (Exception e) {}
		}
		// Cleared so the reused dialog opens empty.
		input.setText("");
	}
}
