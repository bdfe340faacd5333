package com.obnomex.util;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {

	/** date moved by the given number of days (negative moves back). */
	public static Date advance(Date date, int days) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTime();
	}
}
