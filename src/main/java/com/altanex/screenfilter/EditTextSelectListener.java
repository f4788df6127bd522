/*
 * Moves the cursor to the end of filterPercentEdit on each tap, so typed digits go after the
 * existing text rather than at the tap point.
 */
package com.altanex.screenfilter;

import android.view.View;

class EditTextSelectListener implements View.OnClickListener {

    final SettingsActivity activity;

    EditTextSelectListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.filterPercentEdit.setSelection(activity.filterPercentEdit.getText().length());
    }

}
