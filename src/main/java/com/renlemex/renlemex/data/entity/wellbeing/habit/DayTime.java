/*
 * Holds integer codes 1 to 5 for times of day and turns them into localized labels, plus a helper
 * that shifts a day number by one with wraparound.
 */
package com.renlemex.renlemex.data.entity.wellbeing.habit;

import android.content.Context;
import android.util.Log;

import com.renlemex.renlemex.R;

public class DayTime {

    public static final int AFTERNOON = 2;

    public static final int ANYTIME = 4;

    public static final int EVENING = 3;

    public static final int MORNING = 1;

    public static final int UNKNOWN = 5;

    /**
     * Adds one and wraps anything above 7 to 1: 3 gives 4, 6 gives 7, 7 gives 1. Smaller inputs
     * are only shifted, so 0 gives 1 and -2 gives -1.
     */
    public static int convertJavaDayToWBDay(int calendarDay) {

        calendarDay += 1;

        if (calendarDay > 7) {

            return 1;
        }

        return calendarDay;
    }

    /**
     * Maps a time-of-day code to its string resource, logging the id and the result under the
     * DAY_TIME_STRING tag.
     */
    public static String getDayTimeString(Context context, int dayTimeId) {

        Log.d("DAY_TIME_STRING", "dayTimeId: " + dayTimeId);

        String res = null;

        if (context != null) {

            switch (dayTimeId) {

                case MORNING:
                    res = context.getString(R.string.wellbeing_habit_daytime_morning);

                    break;

                case AFTERNOON:
                    res = context.getString(R.string.wellbeing_habit_daytime_afternoon);

                    break;

                case EVENING:
                    res = context.getString(R.string.wellbeing_habit_daytime_evening);

                    break;

                case ANYTIME:
                    res = context.getString(R.string.wellbeing_habit_daytime_anytime);

                    break;

                case UNKNOWN:
                    res = context.getString(R.string.wellbeing_habit_daytime_additional);

                    break;

                // Codes outside 1 to 5 fall back to the generic error string.
                default:
                    res = context.getString(R.string.generic_error);

                    break;
            }

            if (res == null) {

                res = context.getString(R.string.generic_error);
            }

            Log.d("DAY_TIME_STRING", "res: " + res);

            return res;
        }

        // Without a context no resources can be read, so a literal "Error" is returned instead of
        // a localized string.
        Log.d("DAY_TIME_STRING", "context was null");

        return "Error";
    }
}
