/*
 * Adapts a list of IconItem to a grid, with each position's id equal to the position itself. Each
 * cell is an ImageView that is built once and reused through convertView, so only its image is set
 * again when it is shown for another position.
 */
package com.draritro.screenlock.icons;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Shows each icon of the list as a square cell of the picker's grid.
 */
public class IconAdapter extends BaseAdapter {

    private final Context context;
    /**
     * The caller's list is held directly, not copied.
     */
    private final ArrayList<IconItem> icons;

    public IconAdapter(Context context, ArrayList<IconItem> icons) {
        this.context = context;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        return icons.size();
    }

    @Override
    public Object getItem(int position) {
        return icons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast relies on every recycled view being one that this adapter created.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            // 64 dp cells with an 8 dp margin inside each.
            float density = context.getResources().getDisplayMetrics().density;
            imageView = new ImageView(context);
            // Example: at density 2.0 a cell is 128 by 128 pixels with 16 pixels of padding on
            // each side, which leaves 96 for the icon.
            imageView.setLayoutParams(new AbsListView.LayoutParams((int) (64 * density), (int) (64 * density)));
            imageView.setPadding((int) (8 * density), (int) (8 * density), (int) (8 * density), (int) (8 * density));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        imageView.setImageResource(icons.get(position).getIconResId());
        return imageView;
    }
}
