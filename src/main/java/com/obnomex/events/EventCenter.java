package com.obnomex.events;

/** Another name of the one bus, EventManager. */
public class EventCenter extends EventManager {
}
