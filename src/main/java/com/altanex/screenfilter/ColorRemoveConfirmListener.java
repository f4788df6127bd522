/*
 * For pro or trial users, deletes the color at selectedColorIndex and keeps the 1-based selection
 * within the shorter list. It then saves, broadcasts, retints the menu icon and reopens the color
 * list. Anyone else gets the color list back, with the pro dialog on top.
 */
package com.altanex.screenfilter;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;

class ColorRemoveConfirmListener implements DialogInterface.OnClickListener {

    final SettingsActivity settingsActivity;

    ColorRemoveConfirmListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (settingsActivity.filterPrefs.getBoolean("PRO", false) || settingsActivity.filterPrefs.getBoolean("TRY_PRO", false)) {
            settingsActivity.colorList.remove(settingsActivity.selectedColorIndex);
            // For example, with 10 colors and the 10th selected, removing any color leaves 9, so
            // the selection moves to 9 and is stored.
            if (settingsActivity.selectedColor > settingsActivity.colorList.size()) {
                settingsActivity.selectedColor = settingsActivity.colorList.size();
                settingsActivity.prefsEditor.putInt("SELECTED_COLOR", settingsActivity.selectedColor).commit();
            }
            settingsActivity.colorAdapter.notifyDataSetChanged();
            settingsActivity.saveColors();
            settingsActivity.sendBroadcast(settingsActivity.opacityIntent);
            // This reads "SELECTED_COLOR" after the clamp was committed, so the icon uses the
            // adjusted selection.
            settingsActivity.menuIcon.setColorFilter(Color.parseColor(
                    settingsActivity.colorList.get(settingsActivity.filterPrefs.getInt("SELECTED_COLOR", 10) - 1)),
                    PorterDuff.Mode.SRC_IN);
            dialogInterface.dismiss();
            settingsActivity.colorDialog.show();
        } else {
            dialogInterface.dismiss();
            settingsActivity.colorDialog.show();
            if (!settingsActivity.proDialog.isShowing()) {
                settingsActivity.proDialog.show();
            }
        }
    }
}
