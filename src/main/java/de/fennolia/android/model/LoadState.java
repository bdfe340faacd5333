/*
 * Article load events that the load tasks dispatch through the article cache.
 */
package de.fennolia.android.model;

public enum LoadState {

	Started,
	
	Success,
	
	Failed,
	
	Finished,

	RelatedStarted,
	
	RelatedFinished
	
	
}
