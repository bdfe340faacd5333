/*
 * Generic server reply holding a success flag, payload and message; success starts as true.
 */
package com.obnomex.p4p;

public class Response<T> {
	public boolean success = true;
	public T data;
	public String message;
}
