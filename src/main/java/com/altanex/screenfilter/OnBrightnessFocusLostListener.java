/*
 * Callback for when a BrightnessEditText loses focus; BrightnessFocusLostHandler implements it.
 */
package com.altanex.screenfilter;

public interface OnBrightnessFocusLostListener {
    void onFocusLost(BrightnessEditText view);
}
