package com.obnomex.p4p;

/**
 * The application environment can be either STA, PROD or LIVE.
 */
public enum AppEnvironment {
	STA,
	PROD,
	LIVE
}
