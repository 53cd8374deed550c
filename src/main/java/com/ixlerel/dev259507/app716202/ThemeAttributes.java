/*
 * Turns theme attributes into resource ids and colours. getThemeResId finds the style an attribute
 * points to, and getThemedContext wraps a context in that style. The colour readers then read text
 * colours from the wrapped context, and return a given fallback when the theme leaves the
 * attribute unset.
 */
package com.ixlerel.dev259507.app716202;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

/**
 * Reads colours from the theme, e.g. from the toolbar's theme overlay (R.attr.toolbar_theme).
 */
public class ThemeAttributes {

    /** The resource id a theme attribute points to, or 0 when the theme does not set it. */
    public static int getThemeResId(Context context, int attr) {
        TypedValue value = new TypedValue();
        // With resolveReferences true, a chain of references is followed to its final resource, so
        // resourceId is that resource's id; an attribute the theme does not resolve returns false
        // and falls through to 0.
        if (context.getTheme().resolveAttribute(attr, value, true)) {
            return value.resourceId;
        }
        return 0;
    }

    public static Context getThemedContext(Context context, int themeResId) {
        return new ContextThemeWrapper(context, themeResId);
    }

    /** The theme's primary text colour. */
    public static int getTextColor(Context themed) {
        return getColor(themed, android.R.attr.textColorPrimary, Color.BLACK);
    }

    /** The theme's secondary text colour, or fallback when it has none. */
    public static int getSecondaryColor(Context themed, int fallback) {
        return getColor(themed, android.R.attr.textColorSecondary, fallback);
    }

    /** A colour (or the default colour of a colour list) the theme sets for attr, else fallback. */
    static int getColor(Context context, int attr, int fallback) {
        TypedArray values = context.obtainStyledAttributes(new int[] {attr});
        try {
            ColorStateList colors = values.getColorStateList(0);
            // getColorStateList accepts both a plain colour and a colour list, so both forms reach
            // getDefaultColor; it gives null when the attribute is unset, which selects the
            // fallback.
            return colors != null ? colors.getDefaultColor() : fallback;
        } finally {
            // The TypedArray is recycled in finally so it is given back even when reading throws.
            values.recycle();
        }
    }
}
