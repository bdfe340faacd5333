/*
 * Turns a list of articles into list cells for the pin board dialog. The rows are a top padding
 * row, up to a configured number of article rows, a section header, one row per calendar month
 * with the number of articles dated in it, a bottom padding row and a filler row. setArticles
 * rebuilds the items list inherited from CellAdapter and notifies the list. getView then reuses a
 * recycled view when its tag holds the matching holder class, or inflates a new one. Header and
 * padding rows report as disabled, so they cannot be clicked.
 */
package de.fennolia.android;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.fennolia.android.cell.ArticleCell;
import de.fennolia.android.cell.EmptyCell;
import de.fennolia.android.cell.GroupedItemsDateHolder;
import de.fennolia.android.cell.NewsChannelHeaderHolder;
import de.fennolia.android.list.CellAdapter;
import de.fennolia.android.list.CellItem;
import de.fennolia.android.list.CellType;
import de.fennolia.android.model.Article;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

class PinnwandAdapter extends CellAdapter {

	/**
	 * Supplies the activity for inflating and resources, and the list view whose height the filler
	 * row makes up.
	 */
	final PinnwandDialog host;
	/**
	 * Read once from resources. It caps only the article rows; the month counts still include
	 * every article in the list.
	 */
	private int articlesCount;
	
	public PinnwandAdapter(PinnwandDialog host, Context context) {
		super();
		this.host = host;
		
		articlesCount = context.getResources().getInteger(R.integer.articles_in_pinnwand_count);
	}
	
	/**
	 * Null clears the list to zero rows. An empty list still gives both padding rows and the
	 * filler but no header, because the header needs at least one dated article.
	 */
	public void setArticles(List<Article> uArticles) {
		items.clear();
		
		if(uArticles != null) {
		    // 15dp converted to pixels for the current density, e.g. 30 pixels at density 2.0, and
		    // truncated to int below.
		    float fifteenDpInPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, host.activity.getResources().getDisplayMetrics());
		    CellItem verticalPadding = new CellItem(CellType.EmptySpace, Integer.valueOf((int) fifteenDpInPixels));
		    verticalPadding.height = (int) fifteenDpInPixels;
		    items.add(verticalPadding);
			
	        // Maps the first moment of each month to how many articles fall in it; articles
	        // without a date still get a row but are not counted.
	        HashMap<Date, Integer> groups = new HashMap<Date, Integer>();
			
			for(int s = 0; s < uArticles.size(); s++) {
				Article article = uArticles.get(s);

				// Add the first /articlesCount/ articles to display
				if(s < articlesCount)
					items.add(new CellItem(CellType.ArticleCell, article));
				
				Date articleDate = article.getDate();
				if(articleDate != null) {
					// Group articles by month
					Calendar c = Calendar.getInstance();
					c.setTime(articleDate);
					
					// Keep only year and month, everything else is cleared
					Calendar month = Calendar.getInstance();
					// clear() resets every field, so the day falls back to the 1st at midnight.
					// For example, the 3rd and the 28th of one month both become the same key and
					// share one HashMap entry.
					month.clear(); 
					month.set(Calendar.YEAR, c.get(Calendar.YEAR));
					month.set(Calendar.MONTH, c.get(Calendar.MONTH));
					Date modifiedDate = month.getTime(); 
					
					if(groups.containsKey(modifiedDate)) {
						groups.put(modifiedDate, groups.get(modifiedDate) + 1);
					}
					else {
						groups.put(modifiedDate, 1);
					}
				}
			}
			
			boolean hasGroups = (groups.size() > 0);
			
			if(hasGroups) {
				// There are section headers, add such a header
				items.add(new CellItem(CellType.NewsChannelHeader, null));
			}
			
			// Sort the month groups, newest first where supported
			SortedSet<Date> sorted = null;
			// descendingSet needs API level 9, so older devices get the months in ascending order
			// instead of newest first.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				sorted = new TreeSet<Date>(groups.keySet()).descendingSet();
			}
			else {
				sorted = new TreeSet<Date>(groups.keySet());
			}
			
			// Now add the date/item cell
			for(Date date : sorted) {
				Integer totalCount = groups.get(date);
				// The month date goes in data and its count in extra, the pair of types getView
				// checks for.
				items.add(new CellItem(CellType.GroupedItemsDateCell, date, totalCount));
			}
			
			CellItem verticalPadding2 = new CellItem(CellType.EmptySpace, Integer.valueOf((int) fifteenDpInPixels));
			verticalPadding2.height = (int) fifteenDpInPixels;
		    items.add(verticalPadding2);
			
			// -1 marks the filler row; getView computes its height from the list view instead of
			// using a fixed value.
			CellItem emptySpace = new CellItem(CellType.EmptySpace, Integer.valueOf(-1));
			items.add(emptySpace);
		}
		
		// Runs even for null input, so the list also refreshes after being cleared.
		notifyDataSetChanged();
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(host.activity);
		CellItem item = getItemAt(position);
		CellType itemType = item.type;
		
		if(itemType == CellType.EmptySpace) {
			// Empty space item cell... Used to fill up empty spaces with an adjustable height
			EmptyCell ecHolder = null; 
			// A recycled view is reused only if its tag holds an EmptyCell; otherwise a fresh view
			// is inflated and tagged. The same check guards each cell type below.
			if(convertView != null && convertView.getTag() != null && (convertView.getTag() instanceof EmptyCell)) {
				ecHolder = (EmptyCell) convertView.getTag();
			}
			else {
				convertView = inflater.inflate(R.layout.empty_space_cell, parent, false);
				ecHolder = new EmptyCell(convertView);
				convertView.setTag(ecHolder);
			}
			
			if(item.data instanceof Integer) {
				int fractions = ((Integer) item.data).intValue();
				if(fractions < 0) {
					// This cell has to make up the difference between the cells above it and the height of ListView
					ecHolder.setHeight(getAvailableHeight(host.listView, true));
				}
				else {
					// A non-negative value is used as a pixel height as it is, e.g. the padding
					// rows' 15dp value.
					ecHolder.setHeight(fractions);
				}
			}
			else {
				// Any other data collapses the row to zero height.
				ecHolder.setHeight(0);
			}
		}
		else if(itemType == CellType.NewsChannelHeader) {
			NewsChannelHeaderHolder nchHolder = null; 
			if(convertView != null && convertView.getTag() != null && (convertView.getTag() instanceof NewsChannelHeaderHolder)) {
				nchHolder = (NewsChannelHeaderHolder) convertView.getTag();
			}
			else {
				convertView = inflater.inflate(R.layout.news_channel_section_header, parent, false);
				nchHolder = new NewsChannelHeaderHolder(convertView);
				convertView.setTag(nchHolder);
			}
			nchHolder.setTitle(host.activity.getString(R.string.pinnwand_section_title), false);
		}
		else if(itemType == CellType.ArticleCell) {
			ArticleCell acHolder = null;
			if(convertView != null && convertView.getTag() != null && convertView.getTag() instanceof ArticleCell) {
				acHolder = (ArticleCell) convertView.getTag();
			}
			else {
				convertView = inflater.inflate(R.layout.article_cell, parent, false);
				acHolder = new ArticleCell(convertView);
				convertView.setTag(acHolder);
			}
			
			if(item.data instanceof Article) {
				acHolder.setItem((Article) item.data);
			}
			else {
				acHolder.setItem(null);
			}
		}
		else if(itemType == CellType.GroupedItemsDateCell) {
			GroupedItemsDateHolder idHolder = null;
			if(convertView != null && convertView.getTag() != null && convertView.getTag() instanceof GroupedItemsDateHolder) {
				idHolder = (GroupedItemsDateHolder) convertView.getTag();
			}
			else {
				convertView = inflater.inflate(R.layout.grouped_items_date_cell, parent, false);
				idHolder = new GroupedItemsDateHolder(convertView);
				convertView.setTag(idHolder);
			}
			// Both values must have the expected types; otherwise the holder is given nulls.
			if(item.data instanceof Date && item.extra instanceof Integer) {
				idHolder.setValues((Date) item.data, (Integer) item.extra);
			}
			else {
				idHolder.setValues(null, null);
			}
		}
		
		return convertView;
	}
	
	@Override
	public boolean isEnabled(int position) {
	    // Must agree with the types setArticles adds: article and month rows are clickable, header
	    // and padding rows are not.
	    return items.get(position).type != CellType.NewsChannelHeader && items.get(position).type != CellType.EmptySpace;
	}
}
