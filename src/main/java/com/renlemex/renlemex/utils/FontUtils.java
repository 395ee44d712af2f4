/*
 * Turns a font type and a variant name into a Typeface. The primary type uses the bundled Barlow
 * Condensed fonts. Other types use the system default styles or sans-serif-light, which
 * createTypeface creates and caches. Anything left unresolved falls back to Typeface.DEFAULT.
 */
package com.renlemex.renlemex.utils;

import android.content.Context;
import android.graphics.Typeface;

import androidx.collection.ArrayMap;
import androidx.core.content.res.ResourcesCompat;

import com.renlemex.renlemex.R;

public class FontUtils {
    /**
     * Maps a key of style and font name to a created Typeface, so a font is created only once per
     * key.
     */
    public static ArrayMap<String, Typeface> fontCache = new ArrayMap<String, Typeface>();

    public static final String FONT_TYPE_PRIMARY = "primary";
    public static final String FONT_TYPE_SECONDARY = "secondary";

    public static final String FONT_VARIANT_REGULAR = "regular";
    public static final String FONT_VARIANT_ITALIC = "regularItalic";

    public static final String FONT_VARIANT_LIGHT = "light";
    public static final String FONT_VARIANT_LIGHT_ITALIC = "lightItalic";

    public static final String FONT_VARIANT_SEMIBOLD = "semiBold";
    public static final String FONT_VARIANT_SEMIBOLD_ITALIC = "semiBoldItalic";

    public static final String FONT_VARIANT_BOLD = "bold";
    public static final String FONT_VARIANT_BOLD_ITALIC = "boldItalic";

    public static Typeface createTypeface(String name, int style) {
        // Example: sans-serif-light with Typeface.ITALIC (2) gives the key "2-sans-serif-light".
        String key = style + "-" + name;
        if (fontCache.containsKey(key)) {
            return fontCache.get(key);
        }

        Typeface typeface = Typeface.create(name, style);
        // A null result is not cached, so the next call tries to create it again.
        if (typeface != null) {
            fontCache.put(key, typeface);
        }

        return typeface;
    }

    public static Typeface resolveTypeface(Context context, String fontType, String fontVariant) {
        Typeface typeface = null;

        final boolean isBold = FONT_VARIANT_BOLD.equals(fontVariant);
        final boolean isSemiBold = FONT_VARIANT_SEMIBOLD.equals(fontVariant);
        final boolean isLight = FONT_VARIANT_LIGHT.equals(fontVariant);

        if (FONT_TYPE_PRIMARY.equals(fontType)) {
            int resId;
            // Bold maps to bold and semiBold to semibold. Every other variant, italic and light
            // included, gets the regular face.
            resId = isBold ? R.font.barlowcondensed_bold : isSemiBold ? R.font.barlowcondensed_semibold : R.font.barlowcondensed_regular;
            typeface = ResourcesCompat.getFont(context, resId);
        } else {
            // For non-primary types, regular, semiBold, semiBoldItalic or an unknown variant leave
            // typeface null, and the fallback below gives DEFAULT.
            if (isBold) {
                typeface = Typeface.defaultFromStyle(Typeface.BOLD);
            } else if (FONT_VARIANT_BOLD_ITALIC.equals(fontVariant)) {
                typeface = Typeface.defaultFromStyle(Typeface.BOLD_ITALIC);
            } else if (FONT_VARIANT_ITALIC.equals(fontVariant)) {
                typeface = Typeface.defaultFromStyle(Typeface.ITALIC);
            } else if (isLight) {
                typeface = createTypeface("sans-serif-light", Typeface.NORMAL);
            } else if (FONT_VARIANT_LIGHT_ITALIC.equals(fontVariant)) {
                typeface = createTypeface("sans-serif-light", Typeface.ITALIC);
            }
        }

        if (typeface == null) {
            typeface = Typeface.DEFAULT;
        }

        return typeface;
    }
}
