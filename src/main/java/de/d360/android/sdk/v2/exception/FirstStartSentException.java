package de.d360.android.sdk.v2.exception;

/**
 * Thrown when the first start request is asked for after the CRM has already answered it.
 */
public class FirstStartSentException extends Exception {
}
