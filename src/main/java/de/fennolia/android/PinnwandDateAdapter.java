/*
 * Groups favorite articles by calendar month and shows them as a paged, editable list. setArticles
 * fills allArticles and the month map. rebuildDateHeader then rebuilds the rows as one
 * PinnwandHeader row, article rows from appendArticles, and a footer from updateFooter.
 * selectedDate decides which month's list currentArticles returns, falling back to all articles
 * when it is null. In edit mode, clicked articles collect in selectedArticles and are hidden from
 * rows and counts; onDone passes them to the article cache's removeFavorites, while onCancel
 * discards them.
 */
package de.fennolia.android;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.fennolia.android.cell.ArticleClickListener;
import de.fennolia.android.cell.EmptyCell;
import de.fennolia.android.cell.MoreArticlesInfoHolder;
import de.fennolia.android.cell.PinnwandDateHeader;
import de.fennolia.android.cell.PinnwandDateListener;
import de.fennolia.android.cell.RemovableArticleCell;
import de.fennolia.android.list.CellAdapter;
import de.fennolia.android.list.CellItem;
import de.fennolia.android.list.CellType;
import de.fennolia.android.model.Article;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

class PinnwandDateAdapter extends CellAdapter
		implements PinnwandDateListener, ArticleClickListener {
	
	/**
	 * Owner dialog: it supplies the activity for inflation and the list for spacer sizing, and it
	 * receives selector visibility changes.
	 */
	final PinnwandDateDialog owner;
	/**
	 * pageSize is read once from resources. shownCount is the index in currentArticles() where the
	 * next page starts.
	 */
	private int pageSize, shownCount;
	/**
	 * Month key currently shown, or null for all articles; it is reset to null when it is no
	 * longer a key in the map.
	 */
	private Date selectedDate;
	/**
	 * Keys are the first instant of a month, built from year and month only, in the default time
	 * zone.
	 */
	private HashMap<Date, List<Article>> articlesByDate = new HashMap<Date, List<Article>>();
	private List<Article> allArticles = new ArrayList<Article>();
	/**
	 * selecting means removal edit mode is on; selectionMode means the dialog's month selector
	 * panel is shown.
	 */
	private boolean selecting, selectionMode;
	/**
	 * Articles marked for removal during the current edit; they only reach the cache in onDone.
	 */
	private List<Article> selectedArticles = new ArrayList<Article>();

	public PinnwandDateAdapter(PinnwandDateDialog owner, Context context, Date selectedDate) {
		this.owner = owner;
		this.pageSize = context.getResources().getInteger(R.integer.articles_in_pinnwand_date_count);
		this.shownCount = 0;
		this.selectedDate = selectedDate;
		this.selecting = false;
		// Goes through the setter so the owner's selector panel starts hidden.
		this.setSelectionMode(false);
	}
	
	/**
	 * Clears all rows and paging, then adds the header and the first reshowCount articles. With no
	 * dated favorites the map is empty and the list stays empty. The edit callbacks pass
	 * shownCount, which is evaluated before it is reset here, so the visible amount survives
	 * toggling edit mode; 0 falls back to one page.
	 */
	private void rebuildDateHeader(int reshowCount) {
		items.clear();
		shownCount = 0;
		if (articlesByDate.size() > 0) {
			// alle Monate für Navigationsleiste relevant
			SortedSet<Date> dates;
			// On API 9 and later, descendingSet lists the newest month first; older versions keep
			// ascending order.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
				dates = new TreeSet<Date>(articlesByDate.keySet()).descendingSet();
			else
				dates = new TreeSet<Date>(articlesByDate.keySet());
			// Liste der Datum auswerten und Artikel daraus nehmen
			if ((selectedDate != null) && (!dates.contains(selectedDate)))
				selectedDate = null;
			CellItem headerItem = new CellItem(CellType.PinnwandHeader, dates, selectedDate);
			items.add(headerItem);
			appendArticles(reshowCount);
		}
		this.notifyDataSetChanged();
	}
	
	private List<Article> currentArticles() {
		return (selectedDate != null) && articlesByDate.containsKey(selectedDate) ? 
				articlesByDate.get(selectedDate) : allArticles; 
	}
	
	/**
	 * Strips footer rows while counting article rows, then adds a "more" row if more remain, and
	 * always a spacer. Marked articles in the current list do not count toward the total. Example:
	 * 12 articles in the month, 3 marked and 5 rows shown gives a total of 9, which is more than
	 * 5, so a "more" row (5, 9) is added.
	 */
	private void updateFooter() {
		// load more / empty Footer bauen
		int articlesShown = 0;
		for (int i=items.size()-1; i>=0; i--) {
			CellItem item = items.get(i);
			if ((item.type == CellType.MoreArticles) ||
					(item.type == CellType.EmptySpace))
				items.remove(item);
			else if (item.type == CellType.ArticleCell)
				articlesShown++;
		}
		List<Article> displayedArticles = currentArticles();
		// Mehr-Hinweis und leere Zelle
		int totalItemCount = displayedArticles.size();
		// bereits gelöschte Artikel vom Zählen ausschliessen
		for (Article a : selectedArticles)
			totalItemCount = displayedArticles.contains(a) ? totalItemCount-1 : totalItemCount;
		if (totalItemCount > articlesShown) {
			CellItem moreItem = new CellItem(CellType.MoreArticles, articlesShown, totalItemCount);
			items.add(moreItem);
		}
		items.add(new CellItem(CellType.EmptySpace, -1));
	}

	/**
	 * Month keys in the same order the header uses, or null when no article has a date; the dialog
	 * hands them to the month list.
	 */
	public Collection<Date> rebuildViewTypes() {
		if (articlesByDate.size() > 0)
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
				return new TreeSet<Date>(articlesByDate.keySet()).descendingSet();
			else
				return new TreeSet<Date>(articlesByDate.keySet());
		else
			return null;
	}
	
	/**
	 * A newCount above 0 restarts from the first article and shows up to newCount. Otherwise (the
	 * "more" row passes -1) it adds the next page after shownCount. Example: 30 articles, pageSize
	 * 10, shownCount 10 and newCount -1 give indices 10 to 19 and shownCount 20. Marked articles
	 * are skipped in edit mode, but shownCount still advances past them.
	 */
	public void appendArticles(int newCount) {
		List<Article> displayedArticles = currentArticles();
		int newShowCount = 0;
		// Anzahl der anzuzeigenden Artikel bestimmen
		if (newCount > 0) {
			shownCount = 0;
			newShowCount = Math.min(displayedArticles.size(), newCount);
		} else {
			newShowCount = Math.min(displayedArticles.size(), shownCount + pageSize);
		}
		int newShown = shownCount;
		for (int i=shownCount; i<newShowCount; i++) {
			Article article = displayedArticles.get(i);
			if ((selecting) && (selectedArticles.contains(article)))
				// dieser Eintrag wurde gerade gelöscht
				continue;
			CellItem item = new CellItem(CellType.ArticleCell, article);
			items.add(item);
			newShown++;
		}
		shownCount = newShowCount;
		updateFooter();
	}

	@Override
	public void onArticleClick(Article item) {
		// Artikel wird gelöscht
		if (!selectedArticles.contains(item)) {
			selectedArticles.add(item);
			for (CellItem cellItem : items)
				if ((cellItem.type == CellType.ArticleCell) && (cellItem.data.equals(item))) {
					items.remove(cellItem);
					updateFooter();
					// TODO: Warum wird hier kein erneuter RebuildItems ausgelöst?
					notifyDataSetChanged();
					return;
				}
		}
	}

	@Override
	public void onDateChanged(Date newDate) {
		selectedDate = newDate;
		this.setSelectionMode(false);
		this.rebuildDateHeader(pageSize);
	}

	/**
	 * Rebuilds both collections from scratch; null leaves them empty. Articles without a date
	 * appear only under "all". Clearing the calendar before setting year and month makes two dates
	 * in the same month produce equal Date keys.
	 */
	public void setArticles(List<Article> articles) {
		articlesByDate.clear();
		allArticles.clear();
		if (articles != null)
			for (int i=0; i<articles.size(); i++) {
				Article article = articles.get(i);
				allArticles.add(article);
				// Artikel nach Datum zuordnen
				Date articleDate = article.getDate();
				if (articleDate != null) {
					Calendar articleCal = Calendar.getInstance();
					articleCal.setTime(articleDate);
					Calendar monthCal = Calendar.getInstance();
					monthCal.clear();
					monthCal.set(Calendar.YEAR, articleCal.get(Calendar.YEAR));
					monthCal.set(Calendar.MONTH, articleCal.get(Calendar.MONTH));
					Date monthDate = monthCal.getTime();
					if (articlesByDate.containsKey(monthDate)) {
						List<Article> existing = articlesByDate.get(monthDate);
						existing.add(article);
						articlesByDate.put(monthDate, existing);
					} else {
						List<Article> newArticles = new ArrayList<Article>();
						newArticles.add(article);
						articlesByDate.put(monthDate, newArticles);
					}
				}
			};
		// Shows the first page; selectedDate is kept if its month still exists.
		rebuildDateHeader(pageSize);
	}

	public void setSelectionMode(boolean selectionActive) {
		this.selectionMode = selectionActive;
		// Passes the current month so the selector can preselect it.
		owner.setSelectorVisible(this.selectionMode, selectedDate);
	}

	@Override
	public void onEdit() {
		// Entering edit mode forgets earlier marks and rebuilds with the same number of rows, so
		// removal controls appear.
		selecting = true;
		selectedArticles.clear();
		this.rebuildDateHeader(shownCount);
	}

	@Override
	public void onDone() {
		selecting = false;
		// die gelöschten Artikel löschen
		ABApp app = ABApp.getInstance2();
		// Marked favorites are removed through the article cache, and the rows are then rebuilt
		// from this adapter's stored lists.
		app.getArticleCache().removeFavorites(selectedArticles);
		selectedArticles.clear();
		this.rebuildDateHeader(shownCount);
	}

	@Override
	public void onCancel() {
		selecting = false;
		selectedArticles.clear();
		this.rebuildDateHeader(shownCount);
	}

	@Override
	public void onMainDateClick() {
		this.setSelectionMode(true);
		// Redraw so the header reflects the new selectionMode.
		this.notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(owner.activity);
		CellItem item = getItemAt(position);
		CellType type = item.type;
		if (type == CellType.EmptySpace) {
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
				if (value < 0)
					value = getAvailableHeight(owner.listView, true);
				cell.setHeight(value);
			} else {
				cell.setHeight(0);
			}
		} else if (type == CellType.PinnwandHeader) {
			PinnwandDateHeader header;
			if ((convertView != null) && (convertView.getTag() != null) &&
					(convertView.getTag() instanceof PinnwandDateHeader)) {
				header = (PinnwandDateHeader)convertView.getTag();
			} else {
				convertView = inflater.inflate(R.layout.pinnwand_date_header_cell, parent, false);
				header = new PinnwandDateHeader(convertView, this);
				// The title is set only when the header view is created; recycled headers keep it.
				header.setTitle(owner.getContext().getString(R.string.pinnwand_group_title));
				convertView.setTag(header);
			}
			// Dates are recomputed from the map on each bind, in the same order as
			// rebuildDateHeader, rather than taken from the CellItem.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
				header.setDates(new TreeSet<Date>(articlesByDate.keySet()).descendingSet(), selectedDate,
						owner.getContext().getString(R.string.pinnwand_all_dates));
			else
				header.setDates(new TreeSet<Date>(articlesByDate.keySet()), selectedDate,
						owner.getContext().getString(R.string.pinnwand_all_dates));
			header.setEditMode(selecting, selectionMode);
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
		} else if (type == CellType.ArticleCell) {
			RemovableArticleCell cell;
			if ((convertView != null) && (convertView.getTag() != null) &&
					(convertView.getTag() instanceof RemovableArticleCell)) {
				cell = (RemovableArticleCell)convertView.getTag();
			} else {
				convertView = inflater.inflate(R.layout.article_cell_editable, parent, false);
				cell = new RemovableArticleCell(convertView, this);
				convertView.setTag(cell);
			}
			if (item.data instanceof Article) {
				cell.setItem((Article)item.data);
				// The remove control is shown only while selecting.
				cell.setRemovable(selecting);
			} else
				cell.setItem(null);
		}
		
		return convertView;
	}
	
}
