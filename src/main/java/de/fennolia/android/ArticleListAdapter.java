/*
 * Builds the rows for one channel's article list. setArticles resets the inherited items list to a
 * single channel header row. rebuildItems then appends the next page of article rows, followed by
 * an optional "more" row and a spacer row. Each later rebuildItems call removes the old footer
 * rows and adds up to pageSize further articles, with shownCount marking how many stored articles
 * already have rows. getView binds each CellItem type to a recycled or newly inflated view whose
 * tag holds the matching holder, and isEnabled makes header and spacer rows unclickable.
 */
package de.fennolia.android;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.fennolia.android.cell.ArticleCell;
import de.fennolia.android.cell.EmptyCell;
import de.fennolia.android.cell.MoreArticlesInfoHolder;
import de.fennolia.android.cell.NewsChannelHeaderHolder;
import de.fennolia.android.list.CellAdapter;
import de.fennolia.android.list.CellItem;
import de.fennolia.android.list.CellType;
import de.fennolia.android.model.Article;
import de.fennolia.android.model.NewsChannel;

import java.util.ArrayList;
import java.util.List;

class ArticleListAdapter extends CellAdapter {
	
	/**
	 * Dialog that owns this adapter: it supplies the activity for resources and inflation, the
	 * channel for the header row, and the list used to size the spacer.
	 */
	final ChannelDialog owner;
	/**
	 * Number of articles added by each rebuildItems call, read once from resources.
	 */
	private int pageSize;
	/**
	 * Index into articles of the first article that has no row yet; it stays between 0 and
	 * articles.size().
	 */
	private int shownCount;
	private List<Article> articles = new ArrayList<Article>();

	// einen vordefinierten Kanal ausgeben
	public ArticleListAdapter(ChannelDialog owner) {
		this.owner = owner;
		this.pageSize = owner.activity.getResources().getInteger(R.integer.articles_on_list_page_count);
		this.shownCount = 0;
	}
	
	public int rebuildViewTypes() {
		return articles.size();
	}
	
	/**
	 * Inserts one row of the given type after the headerId-th header or article row, counting
	 * those rows from 1. Any existing rows of that type are removed first, so only one remains.
	 * Example: for header, article, article with headerId 2, the count reaches 2 at index 1, so
	 * the new row goes to index 2, after the first article. headerId 0 puts it at the top.
	 */
	public void addAfterHeader(CellType type, View view, int headerId) {
		CellItem newItem = new CellItem(type, view);
		int pair = 0;
		int header = -1;
		for (int i=0; i<items.size(); i++) {
			CellItem item = items.get(i);
			if ((item.type == CellType.NewsChannelHeader) || (item.type == CellType.ArticleCell)) {
				pair++;
				if (pair == headerId)
					header = i+1;
			}
			if (item.type == type) {
				items.remove(item);
				// Steps back so the element that shifted into slot i after the removal is still
				// examined.
				i--;
			}
		}
		if (headerId == 0)
			header = 0;
		// Appends instead when no counted row matched (header stayed -1) or the target position is
		// at or past the end of the list.
		if ((items.size() > header) && (header > -1))
			items.add(header, newItem);
		else
			items.add(newItem);
		notifyDataSetChanged();
	}
	
	/**
	 * Replaces all content and resets paging, and re-adds the channel header so it is always the
	 * first row. A null list leaves only the header, without even a spacer.
	 */
	public synchronized void setArticles(List<Article> newArticles) {
		items.clear();
		articles.clear();
		shownCount = 0;
		CellItem channelItem = new CellItem(CellType.NewsChannelHeader, owner.channel);
		items.add(channelItem);
		if (newArticles != null) {
			articles.addAll(newArticles);
			rebuildItems();
		}
		notifyDataSetChanged();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * Walks backwards so that removing old "more" and spacer rows does not shift indices not yet
	 * visited, then appends the next page and re-adds the footer. Example: 25 articles, pageSize
	 * 10, shownCount 10 gives rows for indices 10 to 19, shownCount 20, a "more" row (20, 25) and
	 * a spacer.
	 */
	public void rebuildItems() {
		for (int i=items.size()-1; i>=0; i--) {
			CellItem item = items.get(i);
			if ((item.type == CellType.MoreArticles) || (item.type == CellType.EmptySpace))
				items.remove(item);
		}
		int newCount = Math.min(articles.size(), shownCount + pageSize);
		for (int i=shownCount; i<newCount; i++) {
			Article article = articles.get(i);
			CellItem item = new CellItem(CellType.ArticleCell, article);
			items.add(item);
		}
		shownCount = newCount;
		if (articles.size() > shownCount) {
			// The shown count goes in data and the total in extra; getView hands both to
			// MoreArticlesInfoHolder.
			CellItem moreItem = new CellItem(CellType.MoreArticles, shownCount, articles.size());
			items.add(moreItem);
		}
		// Data -1 marks a spacer whose height getView computes from the channel list when it is
		// displayed.
		items.add(new CellItem(CellType.EmptySpace, -1));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(owner.activity);
		CellItem item = getItemAt(position);
		CellType type = item.type;
		// Ad rows carry a ready-made View in data, which is returned as is rather than inflated.
		if (((type == CellType.FooterAd) || (type == CellType.BannerAd)) && 
				(item.data instanceof View)) {
			convertView = ((View)item.data);
		} else if (type == CellType.NewsChannelHeader) {
			NewsChannelHeaderHolder holder;
			// Reuses the recycled view only when its tag is this row type's holder. Otherwise it
			// inflates a fresh view, so a view recycled from another row type is never bound with
			// the wrong holder.
			if ((convertView != null) && (convertView.getTag() != null) &&
					(convertView.getTag() instanceof NewsChannelHeaderHolder)) {
				holder = (NewsChannelHeaderHolder)convertView.getTag();
			} else {
				convertView = inflater.inflate(R.layout.news_channel_section_header, parent, false);
				holder = new NewsChannelHeaderHolder(convertView);
				convertView.setTag(holder);
			}
			if (item.data instanceof NewsChannel)
				holder.setChannel((NewsChannel)item.data);
			else
				holder.setChannel(null);
		} else if (type == CellType.ArticleCell) {
			ArticleCell cell;
			if ((convertView != null) && (convertView.getTag() != null) &&
					(convertView.getTag() instanceof ArticleCell)) {
				cell = (ArticleCell)convertView.getTag();
			} else {
				convertView = inflater.inflate(R.layout.article_cell, parent, false);
				cell = new ArticleCell(convertView);
				convertView.setTag(cell);
			}
			if (item.data instanceof Article)
				cell.setItem((Article)item.data);
			else
				cell.setItem(null);
		} else if (type == CellType.MoreArticles) {
			MoreArticlesInfoHolder holder;
			if ((convertView != null) && (convertView.getTag() != null) &&
					(convertView.getTag() instanceof MoreArticlesInfoHolder)) {
				holder = (MoreArticlesInfoHolder)convertView.getTag();
			} else {
				convertView = inflater.inflate(R.layout.more_articles_cell, parent, false);
				holder = new MoreArticlesInfoHolder(convertView);
				convertView.setTag(holder);
			}
			if ((item.data instanceof Integer) &&
					(item.extra instanceof Integer))
				holder.setArticleCount((Integer)item.data, (Integer)item.extra);
			else
				holder.setArticleCount(-1, -1);
		} else if (type == CellType.EmptySpace) {
			EmptyCell cell;
			if ((convertView != null) && (convertView.getTag() != null) &&
					(convertView.getTag() instanceof EmptyCell)) {
				cell = (EmptyCell)convertView.getTag();
			} else {
				convertView = inflater.inflate(R.layout.empty_space_cell, parent, false);
				cell = new EmptyCell(convertView);
				convertView.setTag(cell);
			}
			if (item.data instanceof Integer) {
				Integer value = (Integer)item.data;
				// A negative value means the spacer takes the available height of the channel
				// list. Non-Integer data collapses it to 0.
				if (value < 0)
					value = getAvailableHeight(owner.channelList, true);
				cell.setHeight(value);
			} else {
				cell.setHeight(0);
			}
		}
		
		// A type that matches no branch gets convertView back unchanged, which may be null.
		return convertView;
	}
	
	/**
	 * Only header and spacer rows are disabled; article, "more" and ad rows react to clicks.
	 */
	@Override
	public boolean isEnabled(int position) {
		// Listenelement klickbar?
		return (items.get(position).type != CellType.NewsChannelHeader) &&
				(items.get(position).type != CellType.EmptySpace);
	}
}
