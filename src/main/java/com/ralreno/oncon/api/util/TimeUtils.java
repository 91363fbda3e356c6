/*
 * Converts times between zones. One method shifts an epoch time by the GMT+08:00 offset minus the
 * default zone's offset at that instant. The other parses "yyyy-MM-dd HH:mm:ss" text in the
 * default zone into epoch milliseconds, returning null when parsing fails.
 */
package com.ralreno.oncon.api.util;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.api.core.im.data.Constants;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtils {

    public static long getStringByTime(long time) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(
                    "yyyy/MM/dd HH:mm:ss");
            TimeZone utcTimeZone = TimeZone.getTimeZone("GMT+08:00");
            TimeZone defaultTimeZone = TimeZone.getDefault();
            // E.g. on a UTC device the difference is 8 hours, so 8 hours are subtracted; on a
            // GMT+08:00 device it is 0 and the time is returned unchanged.
            long cha = utcTimeZone.getOffset(time)
                    - defaultTimeZone.getOffset(time);
            return time - cha;
        } catch (Exception e) {
            Log.error(Constants.LOG_TAG, e.getMessage(), e);
            return -1;
        }
    }

    public static Long getTimeMillis(String time) {
        try {
            DateFormat dateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            Date date = dateFormat.parse(time);
            long millionSeconds = date.getTime();//// 毫秒
            return millionSeconds;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }


}
