/*
 * Maps event types to the integer codes 0, 1 and 2 that travel as an intent extra. Any code other
 * than 0 or 1 decodes as VideoPlay, and a null type encodes as 2.
 */
package de.fennolia.android.model;

public enum AgofEventType {
	ViewAppeared, ViewRefresh, VideoPlay;
	
	public static int toCode(AgofEventType type) {
		if(type==ViewAppeared) {
			return 0;
		} else if(type==ViewRefresh) {
			return 1;
		} else {
			return 2;
		}
	}
	
	public static AgofEventType fromCode(int code) {
		if(code==0) {
			return ViewAppeared;
		} else if(code==1) {
			return ViewRefresh;
		} else {
			return VideoPlay;
		}
	}
}
