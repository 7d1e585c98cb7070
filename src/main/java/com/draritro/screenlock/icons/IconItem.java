/*
 * An immutable pair of an id and a drawable resource id, of which only the resource id is read
 * back, by IconAdapter.
 */
package com.draritro.screenlock.icons;

/**
 * One icon of the shortcut icon picker.
 */
public class IconItem {

    private final int id;
    private final int iconResId;

    public IconItem(int id, int iconResId) {
        this.id = id;
        this.iconResId = iconResId;
    }

    public int getIconResId() {
        return iconResId;
    }
}
