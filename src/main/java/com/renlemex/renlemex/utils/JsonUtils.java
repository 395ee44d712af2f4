/*
 * Reads Gson elements as long, float, double, int or String. Objects, arrays and JSON null are not
 * primitives, so they give the caller's default.
 */
package com.renlemex.renlemex.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

public class JsonUtils {
    /**
     * Each getter returns defaultValue when element.isJsonPrimitive() is false. Otherwise, it
     * casts element to JsonPrimitive. The element itself must be non-null.
     */
    public static long getLong(JsonElement element, long defaultValue) {
        if (element.isJsonPrimitive()) {
            // A string primitive is parsed from its text, so "12" gives 12. Text that is not a
            // number throws instead of returning the default.
            return ((JsonPrimitive) element).getAsLong();
        }

        return defaultValue;
    }

    public static float getFloat(JsonElement element, float defaultValue) {
        if (element.isJsonPrimitive()) {
            return ((JsonPrimitive) element).getAsFloat();
        }

        return defaultValue;
    }

    public static double getDouble(JsonElement element, double defaultValue) {
        if (element.isJsonPrimitive()) {
            return ((JsonPrimitive) element).getAsDouble();
        }

        return defaultValue;
    }

    public static int getInt(JsonElement element, int defaultValue) {
        if (element.isJsonPrimitive()) {
            return ((JsonPrimitive) element).getAsInt();
        }

        return defaultValue;
    }

    public static String getString(JsonElement element, String defaultValue) {
        if (element.isJsonPrimitive()) {
            // Numbers and booleans become their text form; for example, true gives "true".
            return ((JsonPrimitive) element).getAsString();
        }

        return defaultValue;
    }
}
