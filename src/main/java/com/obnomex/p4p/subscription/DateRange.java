/*
 * Holds a start date, an end date and a day count in final fields, set once by the constructor.
 */
package com.obnomex.p4p.subscription;

import java.util.Date;

public class DateRange {

    public final Date start, end;
    public final int dayCount;

    protected DateRange(Date start, Date end, int dayCount) {
        this.start = start;
        this.end = end;
        this.dayCount = dayCount;
    }
}
