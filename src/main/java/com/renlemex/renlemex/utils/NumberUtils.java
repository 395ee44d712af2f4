/*
 * Formats an integer with an ordinal suffix whose strings come from resources.
 */
package com.renlemex.renlemex.utils;

import android.content.Context;

import com.renlemex.renlemex.R;

public class NumberUtils {

    public static String formatOrdinalNumber(Context context, int number) {
        String numberTh = context.getString(R.string.number_th);
        String[] suffixes = new String[] {
                numberTh,
                context.getString(R.string.number_st),
                context.getString(R.string.number_nd),
                context.getString(R.string.number_rd),
                numberTh,
                numberTh,
                numberTh,
                numberTh,
                numberTh,
                numberTh,
        };

        // Eleven to thirteen in the last two digits always take the th form; otherwise the last
        // digit indexes suffixes. Examples: 112 gives 112th, 23 gives 23rd, 101 gives 101st.
        switch (number % 100) {
            case 11:
            case 12:
            case 13:
                return number + numberTh;
            default:
                return number + suffixes[number % 10];
        }
    }


}
