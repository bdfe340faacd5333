/*
 * Callbacks that match each LoadState value, for both the main article load and the
 * related-articles load.
 */
package de.fennolia.android.model;

public interface ArticleListener {

	public abstract void onStarted(Article article);
	
	public abstract void onSuccess(Article article);
	
	public abstract void onFailed(Article article);
	
	public abstract void onFinished(Article article);

	public abstract void onRelatedStarted(Article article);
	
	public abstract void onRelatedFinished(Article article);
	
}
