/*
 * Applies a color picked from the color list: it stores the choice, broadcasts
 * tempBrightnessIntent, redraws the list and tints the menu icon.
 */
package com.altanex.screenfilter;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.AdapterView;

class ColorItemClickListener implements AdapterView.OnItemClickListener {

    final SettingsActivity activity;

    ColorItemClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> a, View v, int position, long id) {
        // Positions are 0-based but SELECTED_COLOR is 1-based, so tapping the first item stores 1;
        // the icon tint subtracts 1 again to index colorList.
        activity.selectedColor = position + 1;
        activity.prefsEditor.putInt("SELECTED_COLOR", activity.selectedColor).commit();
        activity.sendBroadcast(activity.tempBrightnessIntent);
        activity.colorAdapter.notifyDataSetChanged();
        activity.menuIcon.setColorFilter(Color.parseColor(activity.colorList.get(activity.filterPrefs.getInt("SELECTED_COLOR", 10) - 1)), PorterDuff.Mode.SRC_IN);
    }

}
