/*
 * A long press records the item's 0-based position in selectedColorIndex, closes the color dialog
 * and opens the custom color dialog with false; returning true consumes the press.
 */
package com.altanex.screenfilter;

import android.view.View;
import android.widget.AdapterView;

class ColorItemLongClickListener implements AdapterView.OnItemLongClickListener {

    final SettingsActivity activity;

    ColorItemLongClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        activity.selectedColorIndex = position;
        activity.colorDialog.dismiss();
        activity.showCustomColorDialog(false);
        return true;
    }

}
