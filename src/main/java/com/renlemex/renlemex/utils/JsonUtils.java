package com.renlemex.renlemex.utils;

import c.c.b.l;
import c.c.b.q;

public class JsonUtils {
    /**
     * Each getter returns defaultValue when element.m() is false. Otherwise, it casts element to
     * q. The element itself must be non-null.
     */
    public static long getLong(l element, long defaultValue) {
        if (element.m()) {
            return ((q) element).r();
        }

        return defaultValue;
    }

    public static float getFloat(l element, float defaultValue) {
        if (element.m()) {
            return ((q) element).q();
        }

        return defaultValue;
    }

    public static double getDouble(l element, double defaultValue) {
        if (element.m()) {
            return ((q) element).p();
        }

        return defaultValue;
    }

    public static int getInt(l element, int defaultValue) {
        if (element.m()) {
            return ((q) element).d();
        }

        return defaultValue;
    }

    public static String getString(l element, String defaultValue) {
        if (element.m()) {
            return ((q) element).h();
        }

        return defaultValue;
    }
}
