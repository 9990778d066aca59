/*
 * Formats and parses times with a given pattern and the China locale. A new SimpleDateFormat is
 * made per call because that class is not thread-safe.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    public static String getTime(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /**
     * 解析失败返回0
     */
    public static long parseTime(String pattern, String time) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
