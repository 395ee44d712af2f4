/*
 * Converts an HTML string to styled text, using the mode-taking Html.fromHtml on Android N and
 * later and the older single-argument form below that.
 */
package com.renlemex.renlemex.utils;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

public class TextUtils {

    public static Spanned fromHtml(String html){
        Spanned result = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }
}
