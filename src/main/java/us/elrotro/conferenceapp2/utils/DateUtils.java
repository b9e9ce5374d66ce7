package us.elrotro.conferenceapp2.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    /**
     * Formats a time given as seconds in a string ("1500000000") with the pattern, in the
     * device's time zone and the locale of the context's configuration.
     */
    public static String longToDateString(Context context, String time, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, context.getResources().getConfiguration().locale);
        return format.format(new Date(Long.parseLong(time) * 1000));
    }

    /**
     * Text relative to now, such as "5 minutes ago" or "Yesterday". Values below 10^12 are taken
     * as seconds, larger ones as milliseconds.
     */
    public static CharSequence getTimeAgo(Context context, long time) {
        if (time < 1000000000000L) {
            time *= 1000;
        }
        return android.text.format.DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(),
                android.text.format.DateUtils.MINUTE_IN_MILLIS);
    }
}
