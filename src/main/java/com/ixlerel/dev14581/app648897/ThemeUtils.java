/*
 * Static helpers that resolve colours and resource ids from the current theme and give the grid
 * width as the screen width.
 */
package com.ixlerel.dev14581.app648897;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

/** Colours and resources read from the theme. */
final class ThemeUtils {
    private ThemeUtils() {
    }

    /** The resource a theme attribute points at, 0 when unset. */
    static int getThemeResourceId(Context context, int attr) {
        TypedValue value = new TypedValue();
        // With resolveRefs set to true, a reference chain is followed to its end; an attribute the
        // theme lacks yields 0.
        return context.getTheme().resolveAttribute(attr, value, true) ? value.resourceId : 0;
    }

    static Context getThemedContext(Context context, int themeResId) {
        return new ContextThemeWrapper(context, themeResId);
    }

    /** The theme's primary text colour. */
    static int getTextColor(Context themed) {
        // The TypedArray is recycled in finally because it is pooled; white is returned when the
        // theme has no primary text colour.
        TypedArray a = themed.obtainStyledAttributes(new int[] {android.R.attr.textColorPrimary});
        try {
            return a.getColor(0, Color.WHITE);
        } finally {
            a.recycle();
        }
    }

    /** The colour for a control that is off: the active colour at half strength. */
    static int getInactiveColor(Context themed, int activeColor) {
        // Keeps the RGB and halves only the alpha, using integer division: 0xFFFF0000 becomes
        // 0x7FFF0000, and a fully transparent colour stays transparent.
        return (activeColor & 0x00FFFFFF) | ((Color.alpha(activeColor) / 2) << 24);
    }

    /** The colour a theme attribute holds, 0 when unset. */
    static int getThemeColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return 0;
        }
        // A colour given as a resource reference is looked up through the resources; an inline
        // colour value is returned as its raw data.
        return value.resourceId != 0 ? context.getResources().getColor(value.resourceId) : value.data;
    }

    /** Grids take their column count from the width of their items. */
    static boolean isAutoColumnsEnabled(Context context) {
        return true;
    }

    /** The width in pixels that grid items are laid out to fill: the screen's width. */
    static int getGridWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
