/*
 * Environment the build uses by default, set to production.
 */
package com.obnomex.resources;

import com.obnomex.p4p.AppEnvironment;

/**
 * Build defaults.
 */
public final class Defaults {
	public static final AppEnvironment environment = AppEnvironment.PROD;
}
