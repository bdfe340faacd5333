/*
 * Page kinds that SmartAdHelper maps to ad server page ids.
 */
package de.fennolia.android.model;

public enum PageType {
	Home,
	Channel,
	Article
}
