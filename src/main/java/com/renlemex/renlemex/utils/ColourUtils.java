/*
 * Static helpers for packed ARGB int colours: blending two colours, scaling the alpha or the RGB
 * channels, replacing the alpha, and parsing hex strings.
 */
package com.renlemex.renlemex.utils;

import android.graphics.Color;

public class ColourUtils {

    /**
     * Blends each channel linearly, with ratio clamped to 0..1 (0 gives color1, 1 gives color2);
     * results are truncated, so black and white at 0.5 give 127 per channel, 0xFF7F7F7F.
     */
    public static int blendColour(int color1, int color2, float ratio) {

        if (ratio > 1f) ratio = 1f;
        else if (ratio < 0f) ratio = 0f;
        float iRatio = 1.0f - ratio;

        int i1 = color1;
        int i2 = color2;

        // The >> binds tighter than &, so the shift runs first and the mask drops the sign bits
        // that an arithmetic shift copies in.
        int a1 = (i1 >> 24 & 0xff);
        int r1 = ((i1 & 0xff0000) >> 16);
        int g1 = ((i1 & 0xff00) >> 8);
        int b1 = (i1 & 0xff);

        int a2 = (i2 >> 24 & 0xff);
        int r2 = ((i2 & 0xff0000) >> 16);
        int g2 = ((i2 & 0xff00) >> 8);
        int b2 = (i2 & 0xff);

        int a = (int) ((a1 * iRatio) + (a2 * ratio));
        int r = (int) ((r1 * iRatio) + (r2 * ratio));
        int g = (int) ((g1 * iRatio) + (g2 * ratio));
        int b = (int) ((b1 * iRatio) + (b2 * ratio));

        return a << 24 | r << 16 | g << 8 | b;

    }

    public static int getColorWithAlpha(int color, float ratio) {
        int newColor;
        // Scales the existing alpha and rounds it: 255 at a ratio of 0.5 gives 128.
        int alpha = Math.round(Color.alpha(color) * ratio);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        newColor = Color.argb(alpha, r, g, b);
        return newColor;
    }

    public static int getColourFromHex(String hexColour) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        return Color.parseColor(hexColour);
    }

    /**
     * Scales the RGB channels and keeps the alpha; a factor below 1 darkens, above 1 brightens,
     * and each channel is capped at 255, so 200 at 1.5 gives 255.
     */
    public static int manipulateColor(int color, float factor) {
        int a = Color.alpha(color);
        int r = Math.round(Color.red(color) * factor);
        int g = Math.round(Color.green(color) * factor);
        int b = Math.round(Color.blue(color) * factor);
        return Color.argb(a,
                Math.min(r, 255),
                Math.min(g, 255),
                Math.min(b, 255));
    }

    public static int modifyColourAlpha(int color, float percent) {
        int r1 = ((color & 0xff0000) >> 16);
        int g1 = ((color & 0xff00) >> 8);
        int b1 = (color & 0xff);

        // The clamped percent is truncated into the new alpha, so 0.5 gives 127; the colour's old
        // alpha is dropped.
        if (percent > 1f) percent = 1f;
        if (percent < 0f) percent = 0f;

        // Only the alpha is replaced
        int startAlpha = (int) (percent * 255);

        return (r1 << 16) | (g1 << 8) | b1 | (startAlpha << 24);
    }
}
