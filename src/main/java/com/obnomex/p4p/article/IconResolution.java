package com.obnomex.p4p.article;

/**
 * Image density classes used to choose and decode media icons.
 */
public enum IconResolution {
	STANDARD, RETINA
}
