/*
 * Holds a countdown: the non-negative gap between two "yyyy-MM-dd HH:mm:ss" strings, kept as
 * milliseconds in a Calendar. decTime subtracts ticks from it, and the getters split what is left
 * into total hours, minutes and seconds, with the S getters zero-padding to two digits. When
 * either string fails StringValidator.isValid or fails to parse, clockCal is null, so every getter
 * gives 0 and isZero gives false.
 */
package com.eldedex.commonlibrary.util;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Clock implements Serializable {

    private Calendar clockCal;

    public Clock(String startTime, String endTime) {
        if(StringValidator.isValid(startTime) && StringValidator.isValid(endTime)) {
            clockCal = subtractTime(getTimeFromTimeString(startTime), getTimeFromTimeString(endTime));
        }else{
            clockCal=null;
        }
    }

    private Calendar getTimeFromTimeString(String timeString) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            cal.setTime(simpleDateFormat.parse(timeString));
            return cal;
        }catch (Exception e) {
            // unparseable time string
        }
        return null;
    }

    public Calendar subtractTime(Calendar cal1, Calendar cal2) {
        if(cal1 != null && cal2 != null) {
            Calendar newCal = Calendar.getInstance();
            // Only the epoch millis matter. For example, an end 90061000 ms after the start leaves
            // 90061000, read as 25 hours, 1 minute and 1 second. An end before the start clamps to
            // 0.
            newCal.setTimeInMillis(cal2.getTimeInMillis() - cal1.getTimeInMillis());
            if(newCal.getTimeInMillis() < 0) {
                newCal.setTimeInMillis(0);
            }
            return newCal;
        }
        return null;
    }

    public void decTime(int timeInMs) {
        if(clockCal != null ) {
            clockCal.setTimeInMillis(clockCal.getTimeInMillis() - timeInMs);
        }
    }

    public boolean isZero() {
        if(clockCal != null) {
            // Anything under one second counts as zero, matching the getters, which drop partial
            // seconds.
            return clockCal.getTimeInMillis() < 1000;
        }
        return false;
    }
    public int getDay() {
        // Whole days come from total hours, so 25 hours gives 1.
        return getHour()/24;
    }
    public int getHour() {
        if(clockCal != null) {
            // Hours are a total and are not wrapped at 24, so getSHour can show three digits, for
            // example "100".
            return (int) (clockCal.getTimeInMillis()/(60*60*1000L));
        }
        return 0;
    }

    public int getMinute() {
        if(clockCal != null) {
            return (int) (clockCal.getTimeInMillis()/(60*1000L) % 60);
        }
        return 0;
    }

    public int getSecond() {
        if(clockCal != null) {
            return (int) (clockCal.getTimeInMillis()/1000 % 60);
        }
        return 0;
    }

    public String getSHour() {
        if(getHour() < 10) {
            return "0" + getHour();
        }else{
            return getHour()+"";
        }
    }

    public String getSMinute() {
        if(getMinute() < 10) {
            return "0" + getMinute();
        }else{
            return getMinute()+"";
        }
    }

    public String getSSecond() {
        if(getSecond() < 10) {
            return "0" + getSecond();
        }else{
            return getSecond()+"";
        }
    }
}
