/*
 * Backs the colour grid with one row per entry of options.colors, read by position on every
 * getView. getItem returns null, so callers map positions to colours through options.colors
 * themselves, as the click listeners do.
 */
package components;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.altanex.App;
import com.altanex.screenfilter.R;

/**
 * Shows the colour list as swatches, the selected one checked. Rows are addressed by position.
 */
public class ColorAdapter extends BaseAdapter {
	public final ColorOptions options;

	public ColorAdapter(ColorOptions options) {this.options = options;}

	@Override
	public final int getCount() {return options.colors.size();}

	@Override
	public final Object getItem(int position) {return null;}

	@Override
	public final long getItemId(int position) {return position;}

	@Override
	public final View getView(int position, View view, ViewGroup parent) {
		// A recycled view is reused as is. Both the tint and the checkmark are set on every call,
		// so none of the previous row's state remains. With SELECTED_COLOR unset (10), position 9
		// gets the checkmark.
		if (view == null) {
			view = LayoutInflater.from(options.context).inflate(R.layout.color_template, null);
		}
		((ImageView) view.findViewById(R.id.color_circle)).setColorFilter(Color.parseColor(options.colors.get(position)));
		// SELECTED_COLOR is 1-based.
		view.findViewById(R.id.color_checkmark).setVisibility(position == App.appPrefs.getInt("SELECTED_COLOR", 10) - 1 ? View.VISIBLE : View.GONE);
		return view;
	}
}
