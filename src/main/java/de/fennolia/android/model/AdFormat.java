/*
 * Ad placement formats that SmartAdHelper maps to server format ids.
 */
package de.fennolia.android.model;

public enum AdFormat {
	Banner,
	Footer,
	Sticky
}
