/*
 * Helpers for "HH:mm" time strings: zero-padded formatting, adding minutes with wrap past
 * midnight, and comparing two times parsed with SimpleDateFormat. It also offers a blocking sleep
 * and a mm:ss formatter for millisecond counts. A parse failure is caught, printed to standard
 * output and replaced by a fallback result ("00:00" or false).
 */
package com.obdavik.tech.kids_brain_trainer.lib;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CTimeService {

    /**
     * Blocks the calling thread for sec seconds, floored to whole milliseconds (1.5 gives 1500).
     * Any exception, interruption included, is swallowed, so the call can return early without
     * notice.
     */
    public void wait(double sec) {
        try {
            int millis = (int)Math.floor(sec * 1000);
            Thread.currentThread().sleep(millis);
        } 
        catch (Exception ex) {
        }
    }

    /**
     * Pads each part below 10 with one leading zero: (9, 5) gives "09:05". Larger values are
     * written as they are.
     */
    private String fromatTime(int hoursVar, int minutesVar) {
        String hours;
        String minutes;

        hours = "";
        if (hoursVar < 10) {
            hours = "0";
        }
        hours = hours + Integer.toString(hoursVar) + ":"; 

        minutes = "";
        if (minutesVar < 10) {
            minutes = "0";
        }
        minutes = minutes + Integer.toString(minutesVar);
        return hours + minutes;
    }

    public String addMinutes(String time, int minutes) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        try {
            Date dTime = sdf.parse(time); 
            // Converts to minutes since midnight and back: "23:50" plus 20 gives 1450 minutes, so
            // hours = 24 and minutes = 10. The modulo then wraps this to "00:10".
            minutes = dTime.getHours() * 60 + dTime.getMinutes() + minutes;
            int hours = (int)Math.floor(minutes/60);
            minutes = minutes - hours * 60;

            hours = hours % 24;
            return fromatTime(hours, minutes);
        } 
        catch (ParseException e1) {
            System.out.println("Got an exception " + e1.toString() + " while trying to parse a time string; return 00:00!");
            return "00:00";
        }
    }

    /**
     * Both strings parse onto the same base day, so only hour and minute decide equality.
     */
    boolean areEqual(String time1, String time2) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        try {
            Date dTime1 = sdf.parse(time1); 
            Date dTime2 = sdf.parse(time2);
            return dTime1.equals(dTime2);
        } 
        catch (ParseException e1) {
            System.out.println("Got an exception " + e1.toString() + " while trying to parse a time string; return false from areEqual!");
            return false;
        }
    }
    
    /**
     * The deprecated Date getters read the hour and minute in the default time zone.
     */
    public String formatTime(Date time) {
    	int minutes = time.getMinutes();
    	int hours = time.getHours();
    	
    	return fromatTime(hours, minutes);
    }


    /**
     * Gives minutes:seconds and drops hours: 125000 ms is 125 s, which gives "02:05". 3725000 ms
     * is 62 minutes, which wraps to "02:05" as well.
     */
    public String fromatTimeInMinutesSeconds(float m_timer) {
		int timerSeconds = (int) ((float)m_timer / 1000);
		
		int seconds = timerSeconds % 60;
		int minutes = (timerSeconds / 60) % 60;

		return fromatTime(minutes, seconds);
	}

	/**
	 * Strictly after, so equal times give false. A parse failure also gives false, so false alone
	 * does not tell the two cases apart.
	 */
	boolean isAAfterB(String time1, String time2) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        try {
            Date dTime1 = sdf.parse(time1); 
            Date dTime2 = sdf.parse(time2);
            return dTime1.after(dTime2);
        } 
        catch (ParseException e1) {
            System.out.println("Got an exception " + e1.toString() + " while trying to parse a time string; return false from isAAfterB!");
            return false;
        }
    }

     /**
      * Strictly before. Equal times and unparsable input both give false.
      */
     boolean isABeforeB(String time1, String time2) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        try {
            Date dTime1 = sdf.parse(time1); 
            Date dTime2 = sdf.parse(time2);
            return dTime1.before(dTime2);
        } 
        catch (ParseException e1) {
            System.out.println("Got an exception " + e1.toString() + " while trying to parse a time string; return false from isABeforeB!");
            return false;
        }
    }
}
