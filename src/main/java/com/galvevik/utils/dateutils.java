/*
 * Converts server date strings to epoch milliseconds and formats millisecond values as clock time,
 * full timestamp, relative "time ago" text, same-day checks and hh:mm:ss durations. Parsing
 * returns null instead of throwing, so callers must check for null before passing the result to
 * the formatters, because those unbox their Long argument.
 */
package com.galvevik.utils;

import com.github.marlonlom.utilities.timeago.TimeAgo;
import com.github.marlonlom.utilities.timeago.TimeAgoMessages;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class dateutils {
    public static Long processdate( String date) throws ParseException {
        try {
            // Empty input and the literal text "null" are treated like null and give null.
            if (date != null && !date.isEmpty() && !date.equals("null")) {
                String tz = TimeZone.getDefault().getID();
                // the incoming date carries no zone and is read as UTC
                date = date.concat(" -0000");
                // The AM/PM markers are English whatever the device's language.
                DateFormat dt = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aaa Z", Locale.US);
                dt.setTimeZone(TimeZone.getDefault());
                // Because the string now carries an explicit -0000 offset, the parsed instant is
                // UTC whatever the formatter's zone. Input that does not match the pattern throws
                // inside the try and yields null.
                return dt.parse(date).getTime();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
    public static String getTimeStampFormatDate(Long date) {
        SimpleDateFormat dt = new SimpleDateFormat("hh:mm a");
        return dt.format(new Date(date));
    }
    public static String getformatteddate(Long date) {
        SimpleDateFormat dt = new SimpleDateFormat("yyyy-M-dd hh:mm:ss");
        return dt.format(new Date(date));
    }
    public static String getTimeago(Long date){
        Locale locale = new Locale(Locale.getDefault().getLanguage());
        TimeAgoMessages messages = new TimeAgoMessages.Builder().withLocale(locale).build();
        return TimeAgo.using(date, messages);
    }
    public static  boolean isSameDay(Long msg1,Long msg2){
       SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
        // Both instants are rendered as year, month and day in the device's default zone, so two
        // times an hour apart on either side of local midnight count as different days.
        return  fmt.format(new Date(msg1)).equals(fmt.format(new Date(msg2)));
    }

    public static String formatInterval(final long millis)
    {
        final long hr = TimeUnit.MILLISECONDS.toHours(millis);
        // Hours are not wrapped at 24, while minutes and seconds are taken modulo 60. For example,
        // 3,723,000 ms gives 1 h, 62 % 60 = 2 min and 3723 % 60 = 3 s, so the result is
        // "01:02:03".
        final long min = TimeUnit.MILLISECONDS.toMinutes(millis) % 60;
        final long sec = TimeUnit.MILLISECONDS.toSeconds(millis) % 60;
        final long dur = TimeUnit.MILLISECONDS.toMillis(millis) % 1000;
        return String.format("%02d:%02d:%02d", hr, min, sec);
    }
}
