/*
 * Empty final class with no members and no behaviour.
 */
package de.fennolia.android;

public final class Placeholder {
}
