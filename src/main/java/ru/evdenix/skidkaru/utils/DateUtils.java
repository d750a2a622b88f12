package ru.evdenix.skidkaru.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    /**
     * Default constructor fot DateUtils class
     */
    private DateUtils(){
        /* The constructor does nothing */
    }

    /**
     * Converts the number of milliseconds into a string
     * with year, month and day
     *
     * @param millis The number of milliseconds
     *
     * @return the date formatted as dd.MM.yyyy
     */
    public static String convertMillisToDate(long millis) {
        // Formats in the device's default time zone, so the same millis can show a different day
        // elsewhere. For example, 0 is 01.01.1970 in UTC.
        Date date = new Date(millis);
        SimpleDateFormat dateFormat =  new SimpleDateFormat("dd.MM.yyyy");
        return dateFormat.format(date);
    }
}
