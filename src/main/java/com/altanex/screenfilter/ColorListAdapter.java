/*
 * Feeds the color list dialog one circle per hex string in the activity's colorList and puts a
 * checkmark on the selected entry. Row views are inflated once and reused through a
 * ColorViewHolder stored as the view's tag.
 */
package com.altanex.screenfilter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

class ColorListAdapter extends BaseAdapter {

    final SettingsActivity settingsActivity;

    ColorListAdapter(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public int getCount() {
        return settingsActivity.colorList.size();
    }

    @Override
    public Object getItem(int i) {
        // No item object is returned; callers index colorList by position instead.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ColorViewHolder holder;
        // Only a new view is inflated and given a holder; a recycled view reads its holder back
        // from the tag.
        if (view == null) {
            view = settingsActivity.getLayoutInflater().inflate(R.layout.color_template, null);
            holder = new ColorViewHolder();
            holder.circle = (ImageView) view.findViewById(R.id.color_circle);
            holder.checkmark = (ImageView) view.findViewById(R.id.color_checkmark);
            view.setTag(holder);
        } else {
            holder = (ColorViewHolder) view.getTag();
        }
        holder.circle.setColorFilter(Color.parseColor(
                settingsActivity.colorList.get(i)));
        // selectedColor is 1-based, so position 0 matches selectedColor 1.
        if (i == settingsActivity.selectedColor - 1) {
            holder.checkmark.setVisibility(View.VISIBLE);
        } else {
            holder.checkmark.setVisibility(View.GONE);
        }
        return view;
    }
}
