/*
 * Confirm handler for the custom color editor. For pro or trial users it appends a new color or
 * replaces the one at selectedColorIndex, then saves, broadcasts and reopens the color list
 * dialog. Anyone else gets the color list back, with the pro dialog on top.
 */
package com.altanex.screenfilter;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;

class ColorAddConfirmListener implements DialogInterface.OnClickListener {

    final SettingsActivity settingsActivity;

    ColorAddConfirmListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (settingsActivity.filterPrefs.getBoolean("PRO", false) || settingsActivity.filterPrefs.getBoolean("TRY_PRO", false)) {
            if (settingsActivity.addingNewColor) {
                // Colors are kept as "#" plus the picker's color in hex; for example, opaque red
                // 0xFFFF0000 becomes "#ffff0000".
                settingsActivity.colorList.add("#" + Integer.toHexString(settingsActivity.customColorPicker.getColor()));
                settingsActivity.colorAdapter.notifyDataSetChanged();
                settingsActivity.saveColors();
                settingsActivity.sendBroadcast(settingsActivity.opacityIntent);
            } else {
                settingsActivity.colorList.set(settingsActivity.selectedColorIndex, "#" + Integer.toHexString(settingsActivity.customColorPicker.getColor()));
                settingsActivity.colorAdapter.notifyDataSetChanged();
                settingsActivity.saveColors();
                settingsActivity.sendBroadcast(settingsActivity.opacityIntent);
                // An edit may change the selected color, so the menu icon is retinted;
                // "SELECTED_COLOR" is 1-based, so the default 10 reads index 9.
                settingsActivity.menuIcon.setColorFilter(Color.parseColor(
                        settingsActivity.colorList.get(settingsActivity.filterPrefs.getInt("SELECTED_COLOR", 10) - 1)),
                        PorterDuff.Mode.SRC_IN);
            }
            dialogInterface.dismiss();
            settingsActivity.colorDialog.show();
        } else {
            dialogInterface.dismiss();
            settingsActivity.colorDialog.show();
            // The check keeps a second pro dialog from opening over one already shown.
            if (!settingsActivity.proDialog.isShowing()) {
                settingsActivity.proDialog.show();
            }
        }
    }
}
