package com.renlemex.renlemex.utils;

/**
 * Shared accessibility text constants. The class keeps no state.
 */
public class AccessibilityUtils {

    /**
     * Non-breaking space, used as text that should not be read out.
     */
    public static final String DO_NOT_READ = "\u00a0";
}
