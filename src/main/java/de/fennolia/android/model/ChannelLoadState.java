/*
 * Phases of a channel load: Started, then Success or Failed, then Finished.
 */
package de.fennolia.android.model;

public enum ChannelLoadState {
     Started, Success, Failed, Finished
}
