/*
 * Darkens a color by cutting each of its red, green and blue channels by the same fraction,
 * keeping alpha unchanged.
 */
package com.solsara.krtapp.utils;

import android.graphics.Color;

public class ColorUtil {
    public static int darken(int color, double fraction) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        r = darkenColor(r, fraction);
        g = darkenColor(g, fraction);
        b = darkenColor(b, fraction);
        int alpha = Color.alpha(color);
        return Color.argb(alpha, r, g, b);
    }

    /**
     * Subtracts color*fraction and truncates, so 200 at 0.25 gives 150. Results below 0 are
     * clamped to 0.
     */
    private static int darkenColor(int color, double fraction) {
        return (int) Math.max(color - (color * fraction), 0);
    }
}
