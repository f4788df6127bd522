/*
 * Holds one color row's two image views so that ColorListAdapter finds them only once.
 */
package com.altanex.screenfilter;

import android.widget.ImageView;

class ColorViewHolder {
    ImageView checkmark;
    ImageView circle;
}
