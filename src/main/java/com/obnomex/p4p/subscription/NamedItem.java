package com.obnomex.p4p.subscription;

/**
 * Wraps a single private name field, with a getter and no setter.
 */
public class NamedItem {
    private String name;

    public String getName() {
        return name;
    }
}
