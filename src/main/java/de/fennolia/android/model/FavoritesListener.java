package de.fennolia.android.model;

/**
 * Told to refresh when the favourite articles change (ArticleStore.add/removeFavoritesListener).
 */
public interface FavoritesListener extends Refreshable {
}
