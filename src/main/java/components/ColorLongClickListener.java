/*
 * Long-pressing a swatch closes the palette and opens showPicker on that position. OK in the
 * picker then replaces that colour and delete removes it, before the palette returns.
 */
package components;

import android.view.View;
import android.widget.AdapterView;

/**
 * A long press opens the colour for editing in place of the palette.
 */
public class ColorLongClickListener implements AdapterView.OnItemLongClickListener {
	public final ColorOptions options;

	public ColorLongClickListener(ColorOptions options) {this.options = options;}

	// True consumes the press, so no tap follows it.
	@Override
	public final boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		options.dialog.dismiss();
		ColorDialogButtonListener.showPicker(options, position);
		return true;
	}
}
