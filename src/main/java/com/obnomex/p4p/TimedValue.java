/*
 * Value with a sort order and a date, kept both as the received text and as a parsed Date. equals
 * compares all three fields, with null matching only null.
 */
package com.obnomex.p4p;

import java.util.Date;

public class TimedValue {
	public int sortOrder;
	public String dateText;
	public Date date;
	
	public TimedValue(String dateField, int _sortOrder) {
		sortOrder = _sortOrder;
		dateText = dateField;
		try {
			// The shared ServerApi.dateFormat is locked while parsing. If parsing fails the
			// exception is swallowed, date stays null and dateText keeps the raw text.
			synchronized (ServerApi.dateFormat) {
				date = ServerApi.dateFormat.parse(dateText);
			}
		}
		catch (Throwable e) {}
	}

	@Override
	public boolean equals(Object another) {
		if (this == another)
			return true;
		if (another == null)
			return false;
		if (getClass() != another.getClass())
			return false;
		TimedValue other = (TimedValue) another;
		if (sortOrder != other.sortOrder)
			return false;
		if (dateText == null) {
			if (other.dateText != null)
				return false;
		} else if (!dateText.equals(other.dateText))
			return false;
		if (date == null) {
			if (other.date != null)
				return false;
		} else if (!date.equals(other.date))
			return false;
		return true;
	}
	

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes the same three fields that equals compares, so equal values get equal hashes.
		result = prime * result + sortOrder;
		result = prime * result + ((dateText == null) ? 0 : dateText.hashCode());
		result = prime * result + ((date == null) ? 0 : date.hashCode());
		return result;
	}

}
