// Stand-in for the INFOnline library's event types (de.infonline.lib, old 1.x API).
package de.infonline.lib;

public enum IOLEventType {
    ViewAppeared, ViewRefreshed, VideoPlay
}
