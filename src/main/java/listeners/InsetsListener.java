/*
 * Pads one view by the current system-bar and display-cutout insets whenever insets are
 * dispatched. The owner is cast by mode: the preferences activity for 0, a view for anything else.
 */
package listeners;

import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;

import com.altanex.activities.PreferencesActivity;

/**
 * From SDK 35 windows draw behind the system bars. This pads the content by the bars' insets:
 * mode 0 the list of the preferences screen (owner the activity), mode 1 the given view.
 */
public class InsetsListener implements View.OnApplyWindowInsetsListener {
	public final Object owner;
	public final int mode;

	public InsetsListener(Object owner, int mode) {
		this.owner = owner;
		this.mode = mode;
	}

	@Override
	public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
		// Cutout insets are combined with the bar insets, so content also clears a display cutout
		// on any edge.
		Insets bars = windowInsets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
		View padded = mode == 0 ? ((PreferencesActivity) owner).getListView() : (View) owner;
		padded.setPadding(bars.left, bars.top, bars.right, bars.bottom);
		// Returning CONSUMED stops the insets from reaching child views, so only the padded view
		// reacts to them.
		return WindowInsets.CONSUMED;
	}
}
