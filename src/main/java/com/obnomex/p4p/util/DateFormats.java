package com.obnomex.p4p.util;

import java.text.SimpleDateFormat;

public class DateFormats {
	/** Release date of an issue in titles. */
	public static final SimpleDateFormat ISSUE_DATE = new SimpleDateFormat("dd.MM.yyyy");
}
