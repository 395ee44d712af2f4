/*
 * Static date helpers. Three weekday numberings are converted: Calendar's Sunday 1 to Saturday 7,
 * a zero-based position running Monday 0 to Sunday 6, and a server day running Monday 1 to Sunday
 * 7, with Sunday wrapping at the ends. Other methods shift epoch millis between time zones and
 * format a date with an ordinal day or a today label, using options held in FancyFormatBundle and
 * its Builder. formatAsTimeFrom renders elapsed time as a localised "ago" string.
 */
package com.renlemex.renlemex.utils;

import android.content.Context;
import android.util.Log;

import com.renlemex.renlemex.R;
import com.renlemex.renlemex.fragment.wellbeing.habit.WellbeingHabitScheduleEditorFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DateUtil {

    /*********************************************************************
     *
     *                               Public Constants
     *
     ********************************************************************/

    // Orders schedule data by day of week
    public static final Comparator<WellbeingHabitScheduleEditorFragment.ScheduleData> scheduleDataComparator = new Comparator<WellbeingHabitScheduleEditorFragment.ScheduleData>() {
        @Override
        public int compare(WellbeingHabitScheduleEditorFragment.ScheduleData o1, WellbeingHabitScheduleEditorFragment.ScheduleData o2) {
            // Integer.compare gives ascending order without the overflow risk of subtracting the
            // values.
            return Integer.compare(o1.getDayOfWeek(), o2.getDayOfWeek());
        }
    };

    /*********************************************************************
     *
     *                              Main Methods
     *
     ********************************************************************/

    public static int convertJavaDayToPosition(int day) {
        // Calendar Monday (2) to Saturday (7) map to positions 0 to 5; Sunday (1) gives -1 and
        // wraps to 6. Values outside 1..7 are not checked, so 0 also lands on 6.
        int tempDay = day - 2;
        if (tempDay < 0) tempDay = 6;
        return tempDay;
    }

    public static int convertJavaDayToServerDay(int day) {
        // Sunday (1) gives 0 and wraps to 7; Monday (2) becomes 1.
        int tempDay = day - 1;
        if (tempDay < 1) tempDay = 7;
        return tempDay;
    }

    /**
     * TimeZone.getTimeZone falls back to GMT for an unknown id, so a misspelt zone raises no
     * error.
     */
    public static long convertMillisToTimeZone(long millis, String fromZone, String toZone) {
        // Get tz
        TimeZone fz = TimeZone.getTimeZone(fromZone);
        TimeZone tz = TimeZone.getTimeZone(toZone);
        return convertMillisToTimeZone(millis, fz, tz);
    }

    public static long convertMillisToTimeZone(long millis, TimeZone fromZone, String toZone) {
        return convertMillisToTimeZone(millis, fromZone, TimeZone.getTimeZone(toZone));
    }

    /**
     * Shifts the wall-clock reading by removing fromZone's offset and adding toZone's; from UTC+2
     * to UTC subtracts 7,200,000 ms. Both offsets are taken at the input instant, so a
     * daylight-saving change between that instant and the result is not reflected.
     */
    public static long convertMillisToTimeZone(long millis, TimeZone fromZone, TimeZone toZone) {
        // Offset to UTC
        int offsetFrom = fromZone.getOffset(millis) * -1;
        // Offset from UTC
        int offsetTo = toZone.getOffset(millis);

        return millis + offsetFrom + offsetTo;
    }

    public static int convertPositionToJavaDay(int day) {
        // Position 0 (Monday) to 5 give Calendar 2 to 7; 6 gives 8 and wraps to 1, Sunday.
        int tempDay = day + 2;
        if (tempDay > 7) tempDay = 1;
        return tempDay;
    }

    public static int convertPositionToServerDay(int day) {
        // Both schemes start on Monday, so positions 0..6 map to 1..7 without any wrap.
        return day + 1;
    }

    public static int convertServerDayToJavaDay(int day) {
        // Server day 7 (Sunday) gives 8 and wraps to Calendar 1; server day 1 (Monday) gives 2.
        int tempDay = day + 1;
        if (tempDay > 7) tempDay = 1;
        return tempDay;
    }

    public static int convertServerDayToPosition(int day) {
        return day - 1;
    }

    public static long convertToUTC(long date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(date);
        return calendar.getTimeInMillis();
    }

    /**
     * A date counts as today when it lies from local midnight today up to, but not including,
     * local midnight tomorrow, in the default zone. The chosen pattern has its "dd" swapped for a
     * quoted literal, so SimpleDateFormat prints BB as is. BB is then replaced by the today string
     * or by the day number with its ordinal suffix.
     */
    public static String fancyFormatDate(Context context, FancyFormatBundle formatBundle) {
        String prettyDate;

        Calendar formatDate = Calendar.getInstance();
        formatDate.setTimeInMillis(formatBundle.getDate());

        Calendar today = Calendar.getInstance();
        stripTimeFromCalendar(today);
        long dayStart = today.getTimeInMillis();

        // Adding a day to midnight gives the next midnight, rolling into the next month or year
        // where needed.
        today.add(Calendar.DAY_OF_MONTH, 1);
        long dayBeforeTomorrow = today.getTimeInMillis();

        boolean showAsToday = false;
        if (formatBundle.getDate() >= dayStart && formatBundle.getDate() < dayBeforeTomorrow) {
            showAsToday = true;
        }

        // Pick format
        String format;
        if (showAsToday && formatBundle.isShowToday()) {
            format = formatBundle.getTodayFormat();
        } else {
            format = formatBundle.getBaseFormat();
        }

        // Quoted placeholder for the day, replaced after formatting
        format = format.replace("dd", "'BB'");

        // With the default base pattern this formats "'BB' MMMM yy - hh:mma"; only a two-letter
        // "dd" is swapped, so a pattern with a single d or no day gets neither a suffix nor the
        // today text.
        prettyDate = new SimpleDateFormat(format, formatBundle.getLocale()).format(formatDate.getTime());

        if (showAsToday && formatBundle.isShowToday()) {
            // Only the day token becomes the today string; the rest of the today pattern, by
            // default " - hh:mma", still formats the time.
            prettyDate = prettyDate.replace("BB", context.getString(R.string.generic_today));
        } else {

            // 1, 21 and 31 take st, 2 and 22 take nd, 3 and 23 take rd, and every other day takes
            // th, including 11 to 13; the day number is passed as the resource's format argument.
            switch (formatDate.get(Calendar.DAY_OF_MONTH)) {
                case 1:
                    prettyDate = prettyDate.replace("BB", context.getString(R.string.date_suffix_st, formatDate.get(Calendar.DAY_OF_MONTH)));
                    break;
                case 2:
                    prettyDate = prettyDate.replace("BB", context.getString(R.string.date_suffix_nd, formatDate.get(Calendar.DAY_OF_MONTH)));
                    break;
                case 3:
                    prettyDate = prettyDate.replace("BB", context.getString(R.string.date_suffix_rd, formatDate.get(Calendar.DAY_OF_MONTH)));
                    break;
                case 21:
                    prettyDate = prettyDate.replace("BB", context.getString(R.string.date_suffix_st, formatDate.get(Calendar.DAY_OF_MONTH)));
                    break;
                case 22:
                    prettyDate = prettyDate.replace("BB", context.getString(R.string.date_suffix_nd, formatDate.get(Calendar.DAY_OF_MONTH)));
                    break;
                case 23:
                    prettyDate = prettyDate.replace("BB", context.getString(R.string.date_suffix_rd, formatDate.get(Calendar.DAY_OF_MONTH)));
                    break;
                case 31:
                    prettyDate = prettyDate.replace("BB", context.getString(R.string.date_suffix_st, formatDate.get(Calendar.DAY_OF_MONTH)));
                    break;
                default:
                    prettyDate = prettyDate.replace("BB", context.getString(R.string.date_suffix_th, formatDate.get(Calendar.DAY_OF_MONTH)));
                    break;
            }
        }

        return prettyDate;
    }

    /**
     * Picks the unit by elapsed time first, then by calendar field differences taken in UTC. Under
     * an hour gives minutes and under 24 hours gives hours; after that the month and year
     * differences choose between days, months and years. All counts are truncated, so 90 minutes
     * shows as 1 hour.
     */
    public static String formatAsTimeFrom(Context context, long creationTime) {
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));

        Calendar creationCalendar = Calendar.getInstance();
        creationCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        creationCalendar.setTimeInMillis(creationTime);

        int yearDifference = currentCalendar.get(Calendar.YEAR) - creationCalendar.get(Calendar.YEAR);
        int monthDifference = currentCalendar.get(Calendar.MONTH) - creationCalendar.get(Calendar.MONTH);
        int dayDifference = currentCalendar.get(Calendar.DAY_OF_MONTH) - creationCalendar.get(Calendar.DAY_OF_MONTH);

        long differenceInMillis = currentCalendar.getTimeInMillis() - creationTime;

        long hours = TimeUnit.MILLISECONDS.toHours(differenceInMillis);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(differenceInMillis);
        long days = TimeUnit.MILLISECONDS.toDays(differenceInMillis);

        Log.d("TIME", "days in millis: " + days);

        Log.d("TIME", "days: " + dayDifference);
        Log.d("TIME", "months: " + monthDifference);

        // < 1 hr -> Show minutes
        // < 1 day -> Show hours
        // < 1 month -> Show days
        // > 1 month -> Show months
        // > 1 year -> Show years

        if (hours < 1) { // Minutes
            // Zero minutes, or a creation time in the future with a negative difference, gives the
            // fixed one-minute string.
            if (minutes <= 0) {
                return context.getString(R.string.feed_post_duration_minute_ago);
            } else {
                String timeStr = context.getResources().getQuantityString(R.plurals.time_min, (int) minutes, (int) minutes);
                return context.getString(R.string.feed_post_duration_ago, timeStr);
            }

        } else if (days < 1) { // Hours
            String timeStr = context.getResources().getQuantityString(R.plurals.time_hour, (int) hours, (int) hours);
            return context.getString(R.string.feed_post_duration_ago, timeStr);

        } else if (monthDifference == 0 && yearDifference == 0) { // Days in the same month only

            // days is at least 1 here, since shorter spans returned above.
            String timeStr = context.getResources().getQuantityString(R.plurals.time_day, (int) days, (int) days);
            return context.getString(R.string.feed_post_duration_ago, timeStr);

        } else if ((monthDifference == 1) && (dayDifference < 0) && yearDifference == 0) {
            // This is a day difference over two months

            String timeStr = context.getResources().getQuantityString(R.plurals.time_day, (int) days, (int) days);
            // Previous month with an earlier day of the month, for example from the 28th to the
            // 5th, is under one calendar month, so elapsed days are shown.
            return context.getString(R.string.feed_post_duration_ago, timeStr);

        } else if ((monthDifference == -11) && (dayDifference < 0) && yearDifference == 1) {
            // This is a day difference over two months,
            // the month difference is -11 due to December -> January for example

            String timeStr = context.getResources().getQuantityString(R.plurals.time_day, (int) days, (int) days);
            // A month difference of -11 with a year difference of 1 is the same case across a year
            // end; when dayDifference is 0 or more it falls through to the year-boundary month
            // branch and shows 1 month.
            return context.getString(R.string.feed_post_duration_ago, timeStr);


        } else if (yearDifference < 1) { // Months

            // With the year difference 0 and the shorter cases gone, monthDifference is at least 1
            // for a past time; the 5th two months back, viewed on the 10th, shows 2 months.
            String timeStr = context.getResources().getQuantityString(R.plurals.time_month, monthDifference, monthDifference);
            return context.getString(R.string.feed_post_duration_ago, timeStr);

        } else if (monthDifference < 0 && yearDifference == 1) { // Months across a year boundary

            // Created in month index 10 last year and viewed in index 2 gives -8, plus 12 makes 4
            // months.
            monthDifference += 12;
            String timeStr = context.getResources().getQuantityString(R.plurals.time_month, monthDifference, monthDifference);
            return context.getString(R.string.feed_post_duration_ago, timeStr);

        } else {

            // A year difference of 1 with a month difference of 0 or more, or any larger
            // difference, shows whole years and ignores the months.
            String timeStr = context.getResources().getQuantityString(R.plurals.time_year, yearDifference, yearDifference);
            return context.getString(R.string.feed_post_duration_ago, timeStr);
        }

    }

    /**
     * Sets the calendar in place to midnight of its current date in its own time zone; HOUR_OF_DAY
     * is used so the AM/PM field has no effect.
     */
    public static void stripTimeFromCalendar(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /*********************************************************************
     *
     *                               Inner Classes
     *
     ********************************************************************/

    public static class FancyFormatBundle {

        private long date;
        private boolean showToday = true;
        /**
         * The default locale is read when the bundle is created, so a later change of default
         * locale does not reach an existing bundle.
         */
        private Locale locale = Locale.getDefault();
        /**
         * "dd" is the token fancyFormatDate replaces; hh:mma is 12-hour time with an AM/PM marker.
         */
        private String baseFormat = "dd MMMM yy - hh:mma";
        private String todayFormat = "dd - hh:mma";

        /*********************************************************************
         *
         *                             Constructors
         *
         ********************************************************************/

        public FancyFormatBundle(long date) {
            this.date = date;
        }

        /*********************************************************************
         *
         *                               Getters & Setters
         *
         ********************************************************************/

        public String getBaseFormat() {
            return baseFormat;
        }

        public long getDate() {
            return date;
        }

        public Locale getLocale() {
            return locale;
        }

        public String getTodayFormat() {
            return todayFormat;
        }

        public boolean isShowToday() {
            return showToday;
        }

        public void setBaseFormat(String baseFormat) {
            this.baseFormat = baseFormat;
        }

        public void setDate(long date) {
            this.date = date;
        }

        public void setLocale(Locale locale) {
            this.locale = locale;
        }

        public void setShowToday(boolean showToday) {
            this.showToday = showToday;
        }

        public void setTodayFormat(String todayFormat) {
            this.todayFormat = todayFormat;
        }

        /*********************************************************************
         *
         *                               Public Classes
         *
         ********************************************************************/

        public static class Builder {

            /**
             * Each builder wraps one bundle and build() returns that same instance, so setters
             * called after build() still change the returned bundle.
             */
            private FancyFormatBundle bundle;

            public Builder(long date) {
                bundle = new FancyFormatBundle(date);
            }

            public FancyFormatBundle build() {
                return bundle;
            }

            public Builder setBaseFormat(String format) {
                bundle.setBaseFormat(format);
                return this;
            }

            public Builder setLocale(Locale locale) {
                bundle.setLocale(locale);
                return this;
            }

            public Builder setShowToday(boolean showToday) {
                bundle.setShowToday(showToday);
                return this;
            }

            public Builder setTodayFormat(String format) {
                bundle.setTodayFormat(format);
                return this;
            }
        }
    }

}
