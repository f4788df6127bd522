/*
 * Corrects the percent field inside onTextChanged by writing back through setText.
 * beforeTextChanged saves the previous text to fall back on. Each correction re-enters the watcher
 * and is checked again. After any correction the cursor moves to the end, and an accepted edit
 * returns early without touching it.
 */
package listeners;

import android.text.Editable;
import android.text.TextWatcher;

import com.altanex.activities.SettingsActivity;

/**
 * Keeps the percent field a valid number while typing: never empty, no leading zero, and three
 * digits only for "100".
 */
public class FilterTextWatcher implements TextWatcher {
	public final SettingsActivity activity;
	/**
	 * Updated before every edit, including the corrective setText calls, so a refused edit returns
	 * to the text just before it.
	 */
	public String lastText;

	public FilterTextWatcher(SettingsActivity activity) {this.activity = activity;}

	// The text before every edit, restored when an edit is refused.
	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {lastText = s.toString();}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		// setText re-enters this watcher, so the corrected text is checked again: "05" becomes "5",
		// and "25" typed to "250" goes back to "25".
		if (s.length() == 0) {
			// Clearing the field gives "0" rather than empty text, so the Done parse always has a
			// number to read.
			activity.filterPercent.setText("0");
		} else if (s.length() > 1 && s.toString().startsWith("0")) {
			activity.filterPercent.setText(s.toString().substring(1));
		} else if (s.length() == 3 && !s.toString().equals("100")) {
			// At three characters only "100" is accepted, so typing "101" or "999" reverts to the
			// previous text.
			activity.filterPercent.setText(lastText);
		} else {
			return;
		}
		activity.filterPercent.setSelection(activity.filterPercent.getText().length());
	}

	@Override
	public final void afterTextChanged(Editable s) {}
}
