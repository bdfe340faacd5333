/*
 * Declares an empty class with no fields or methods.
 */
package de.fennolia.android.gui;

class EmptyHolder {
}
