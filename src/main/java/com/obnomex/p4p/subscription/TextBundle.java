package com.obnomex.p4p.subscription;

/**
 * Seven texts held as Strings. Every argument must be non-null, because each one is converted with
 * toString().
 */
public class TextBundle {
    public final String primary;
    public final String secondary;
    public final String tertiary;
    public final String quaternary;
    public final String quinary;
    public final String senary;
    public final String septenary;
    public TextBundle(CharSequence primary, CharSequence secondary,
                      CharSequence tertiary, CharSequence quaternary,
                      CharSequence quinary, CharSequence senary, CharSequence septenary) {
        this.primary = primary.toString();
        this.secondary = secondary.toString();
        this.tertiary = tertiary.toString();
        this.quaternary = quaternary.toString();
        this.quinary = quinary.toString();
        this.senary = senary.toString();
        this.septenary = septenary.toString();
    }
}
