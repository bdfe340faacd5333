package com.obnomex.events;

public interface EventListener {
	/** Returns whether the event was handled. */
	boolean onEvent(String event, Object payload);
}
