/*
 * A text message with a flag telling whether it reports success.
 */
package com.obnomex.p4p;

public class StatusMessage {
	public String text;
	public boolean success;
}
