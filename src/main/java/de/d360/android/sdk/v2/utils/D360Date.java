/*
 * Converts between Date objects, strings and epoch-second timestamps, all through one
 * locale-dependent short date-and-time format created fresh on each call. Every method that
 * returns a Date, except getDateFromTimestamp, formats and re-parses the value. The result
 * therefore keeps only what the short format prints, and a failed parse is logged and returned as
 * null.
 */
package de.d360.android.sdk.v2.utils;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class D360Date {
	
	public static Date getCurrentDate() {
		
		DateFormat dateFormat = getDefaultDateFormat();
		
		String currentDate = getCurrentDateString();
				
		Date validDateObject = null;
		try {
			validDateObject = dateFormat.parse(currentDate);
		} catch (ParseException PE) {
			D360Log.e("(D360Date#getCurrentDate()) Invalid date parsed");
		}
		
		return validDateObject;
	}
	
	public static String getCurrentDateString() {
		return getDefaultDateFormat().format(Calendar.getInstance().getTime());
	}

	public static Date getDateFromString(String dateString) {
        DateFormat dateFormat = getDefaultDateFormat();

        Date returnDate = null;
        try {
            returnDate = dateFormat.parse(dateString);
        } catch (ParseException e) {
            D360Log.e("(D360Date#getDateFromString()) ParseException for date: " + dateString + " message: " + e.getMessage());
        }
        return returnDate;
    }

	/**
	 * Takes seconds since the epoch: 1 becomes 1000 ms.
	 */
	public static Date getDateFromTimestamp(long timestamp) {
		return new Date(timestamp*1000);
	}

	/**
	 * A new formatter on each call, so callers never share one SimpleDateFormat instance.
	 */
	public static DateFormat getDefaultDateFormat () {
		return SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT);
	}
	
	public static String getStringDateFromTimestamp(long timeStamp) {
    	Date date = getDateFromTimestamp(timeStamp);
    	return getDefaultDateFormat().format(date);
	}
	
	public static String getStringFromDate(Date date) {
		DateFormat dateFormat = getDefaultDateFormat();
		
		String returnDate = null;
		if (date != null) {
			returnDate = dateFormat.format(date);
		} else {
			D360Log.e("(D360Date#getStringFromDate()) NULL dateObject created");
		}
				
		return returnDate;
	}
	
	/**
	 * Returns whole seconds, dropping milliseconds by integer division, so 1500 ms gives 1; a null
	 * date throws.
	 */
	public static long getTimestampFromDate(Date date) {
		long epoch = date.getTime();
		return new Timestamp(epoch).getTime() / 1000;
	}

	/**
	 * Only positive amounts are applied, so zero or negative arguments leave that field unchanged.
	 * Days are added as 24-hour blocks: days 2 adds 48 hours.
	 */
	public static Date modifyDateForward(Date date, int years, int months, int days) {
		
		DateFormat formatter = getDefaultDateFormat();

		Calendar c = Calendar.getInstance();
		c.setTime(date);
		if (years > 0) {
			c.add(Calendar.YEAR, years);
		}
		if (months > 0) {
			c.add(Calendar.MONTH, months);
		}
		if (days > 0) {
			c.add(Calendar.HOUR, days*24);
		}
				
		return getDateFromString(formatter.format(c.getTime()));
	}
	
	/**
	 * Example: hours 1, minutes 30 and seconds 0 move the date forward 90 minutes before the
	 * format round-trip.
	 */
	public static Date modifyTimeForward(Date date, int hours, int minutes, int seconds) {
		
		DateFormat formatter = getDefaultDateFormat();

		Calendar c = Calendar.getInstance();
		c.setTime(date);
		if (hours > 0) {
			c.add(Calendar.HOUR, hours);
		}
		if (minutes > 0) {
			c.add(Calendar.MINUTE, minutes);
		}
		if (seconds > 0) {
			c.add(Calendar.SECOND, seconds);
		}
				
		return getDateFromString(formatter.format(c.getTime()));
	}
}
