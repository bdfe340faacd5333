/*
 * Holds seven label strings, taken positionally from the constructor arguments in the order the
 * fields are declared.
 */
package com.obnomex.p4p.subscription;

public class TextBundle {
    public final String singlePurchaseLabel;
    public final String probeDayLabel;
    public final String probeDaysLabel;
    public final String daysLabel;
    public final String monthLabel;
    public final String monthsLabel;
    public final String yearLabel;
    /**
     * Each argument is converted with toString, so a null argument throws NullPointerException.
     * The resulting strings are final and set only once.
     */
    public TextBundle(CharSequence primary, CharSequence secondary,
                      CharSequence tertiary, CharSequence quaternary,
                      CharSequence quinary, CharSequence senary, CharSequence septenary) {
        this.singlePurchaseLabel = primary.toString();
        this.probeDayLabel = secondary.toString();
        this.probeDaysLabel = tertiary.toString();
        this.daysLabel = quaternary.toString();
        this.monthLabel = quinary.toString();
        this.monthsLabel = senary.toString();
        this.yearLabel = septenary.toString();
    }
}
