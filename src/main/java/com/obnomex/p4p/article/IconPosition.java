package com.obnomex.p4p.article;

/**
 * Corners and centre at which a media icon is drawn inside its media rectangle.
 */
public enum IconPosition {
	CENTER, TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
}
