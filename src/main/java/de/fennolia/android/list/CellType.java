/*
 * Kinds of list cells; CellAdapter numbers them as view types by first appearance in its items,
 * not by the order declared here.
 */
package de.fennolia.android.list;

public enum CellType {

	ScrollTeaser,
	NewsChannelHeader,
	ArticleCell,
	NewsChannelFooter,
	LoadingCell,
	FooterAd,
	BannerAd,
	MoreArticles,
	GalleryCell,
	ArticleTextCell,
	MenuSettings,
	MenuFavorites,
	MenuFavoritesSub,
	MenuNewsMain,
	MenuNewsSub,
	SearchHeader,
	GroupedItemsDateCell,
	EmptySpace,
	PinnwandHeader,
	DateCell,
	KioskCell,
	KioskArchiveEmptyCell,
	KioskDocumentCell,
}
