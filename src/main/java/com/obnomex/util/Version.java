/*
 * Holds the three numeric parts of a dotted version, each 0 until VersionComparator.parse sets it.
 */
package com.obnomex.util;

public class Version {
	int major, minor, patch;
}
