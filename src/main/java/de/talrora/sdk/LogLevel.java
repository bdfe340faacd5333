package de.talrora.sdk;

/** Switches the SDK's logging (de.a.a.util.Logger) on or off. */
public enum LogLevel {
    ON, OFF
}
