/*
 * Shows search results in pages: a header with the query and total count, article rows added
 * pageSize at a time, a load-more row while articles remain, and a filler row at the end.
 * setArticles copies the list, resets paging and builds the first page. Each later
 * rebuildViewTypes call, made by the item click listener on the load-more row, strips the trailing
 * load-more and filler rows and appends the next page. shownCount links these calls by counting
 * articles already turned into rows.
 */
package de.fennolia.android;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.fennolia.android.cell.ArticleCell;
import de.fennolia.android.cell.EmptyCell;
import de.fennolia.android.cell.MoreArticlesInfoHolder;
import de.fennolia.android.cell.SearchHeader;
import de.fennolia.android.list.CellAdapter;
import de.fennolia.android.list.CellItem;
import de.fennolia.android.list.CellType;
import de.fennolia.android.model.Article;

import java.util.ArrayList;
import java.util.List;

class SearchResultsAdapter extends CellAdapter {

    final SearchResultsActivity activity;
    /**
     * The adapter's own copy of the results, so later changes to the caller's list do not reach
     * it.
     */
    private List<Article> articles;
    /**
     * Number of articles already added as rows. It only grows between setArticles calls and never
     * passes articles.size().
     */
    private int shownCount;
    /**
     * Articles added per page, read from resources.
     */
    private int pageSize;

    public SearchResultsAdapter(SearchResultsActivity uActivity) {
        super();
        articles = new ArrayList<Article>();
        activity = uActivity;
        pageSize = activity.getResources().getInteger(R.integer.articles_on_list_page_count);
        shownCount = 0;
    }
    
    /**
     * Each call appends another page, so it must only run when a page is wanted. Callers then
     * refresh the list: setArticles notifies, and the click listener invalidates.
     */
    public void rebuildViewTypes() {
        // First remove the filler row and the last "load more"
        for(int i = items.size() - 1; i >= 0; i--) {
            CellItem it = items.get(i);
            if(it.type == CellType.EmptySpace) {
                items.remove(it);
                continue;
            }
            if(it.type == CellType.MoreArticles) {
                items.remove(it);
                break;
            }
        }
        
        // Example with 25 articles, page size 10 and 10 shown: min(25, 20) = 20, so rows 10 to 19
        // are added. The next call gives min(25, 30) = 25, and no load-more row follows.
        final int currentIndex = Math.min(articles.size(), shownCount + pageSize);
        
        for(int i = shownCount; i < currentIndex; i++) {
            Article article = articles.get(i);
            items.add(new CellItem(CellType.ArticleCell, article));
        }
        
        shownCount = currentIndex;
        if(articles.size() > shownCount) {
            // data holds the count now shown and extra the total, e.g. 10 and 25, read back in
            // getView.
            items.add(new CellItem(CellType.MoreArticles, shownCount, articles.size()));
        }
        
        // Add a invisible container at the bottom, used for filling empty space
        items.add(new CellItem(CellType.EmptySpace, Integer.valueOf(-1)));
    }
    
    /**
     * Null leaves no rows at all, not even a header. An empty list gives the header with count 0
     * and the filler, but no article or load-more row.
     */
    public void setArticles(List<Article> uArticles) {
        items.clear();
        articles.clear();
        
        shownCount = 0;
        
        if(uArticles != null) {
            articles.addAll(uArticles);
            
            // The header carries the query as it is at this call and the full result count, not
            // the shown count.
            CellItem searchHeader = new CellItem(CellType.SearchHeader, activity.query, articles.size());
            items.add(searchHeader);
            
            rebuildViewTypes();
        }
        
        notifyDataSetChanged();
    }
    
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CellItem item = getItemAt(position);
        CellType type = item.type;
        LayoutInflater inflater = LayoutInflater.from(activity);
        
        if(type == CellType.SearchHeader) {
            SearchHeader headerHolder = null;
            if(convertView != null && convertView.getTag() != null && (convertView.getTag() instanceof SearchHeader)) {
                headerHolder = (SearchHeader) convertView.getTag();
            }
            else {
                convertView = inflater.inflate(R.layout.search_results_header, parent, false);
                headerHolder = new SearchHeader(convertView);
                convertView.setTag(headerHolder);
            }
            if((item.data instanceof String) && (item.extra instanceof Integer)) {
                String query = (String) item.data;
                Integer count = (Integer) item.extra;
                headerHolder.showResults(activity, query, count);
            }
            else {
                // Falls back to a null query and 0 when the data types do not match.
                headerHolder.showResults(activity, null, 0);
            }
        }
        else if(type == CellType.ArticleCell) {
            ArticleCell articleHolder = null;
            if(convertView != null && convertView.getTag() != null && (convertView.getTag() instanceof ArticleCell)) {
                articleHolder = (ArticleCell) convertView.getTag();
            }
            else {
                convertView = inflater.inflate(R.layout.article_cell, parent, false);
                articleHolder = new ArticleCell(convertView);
                convertView.setTag(articleHolder);
            }
            if(item.data instanceof Article) {
                articleHolder.setItem((Article) item.data);
            }
            else {
                articleHolder.setItem(null);
            }
        }
        else if(type == CellType.MoreArticles) {
            MoreArticlesInfoHolder moreHolder = null;
            if(convertView != null && convertView.getTag() != null && (convertView.getTag() instanceof MoreArticlesInfoHolder)) {
                moreHolder = (MoreArticlesInfoHolder) convertView.getTag();
            }
            else {
                convertView = inflater.inflate(R.layout.more_articles_cell, parent, false);
                moreHolder = new MoreArticlesInfoHolder(convertView);
                convertView.setTag(moreHolder);
            }
            if((item.data instanceof Integer) && (item.extra instanceof Integer)) {
                Integer showing = (Integer) item.data;
                Integer total = (Integer) item.extra;
                moreHolder.setArticleCount(showing, total);
            }
            else {
                // Passes -1 for both counts when the data types do not match.
                moreHolder.setArticleCount(-1, -1);
            }
        }
        else if(type == CellType.EmptySpace) {
            EmptyCell ecHolder = null; 
            if(convertView != null && convertView.getTag() != null && (convertView.getTag() instanceof EmptyCell)) {
                ecHolder = (EmptyCell) convertView.getTag();
            }
            else {
                convertView = inflater.inflate(R.layout.empty_space_cell, parent, false);
                ecHolder = new EmptyCell(convertView);
                convertView.setTag(ecHolder);
            }
            
            // A negative value marks the filler row added in rebuildViewTypes; other values are a
            // pixel height.
            if(item.data instanceof Integer) {
                int fractions = ((Integer) item.data).intValue();
                if(fractions < 0) {
                    // This cell has to make up the difference between the cells above it and the height of ListView
                    ecHolder.setHeight(getAvailableHeight(activity.resultsList, true));
                }
                else {
                    ecHolder.setHeight(fractions);
                }
            }
            else {
                ecHolder.setHeight(0);
            }
        }
        
        return convertView;
    }
    
    @Override
    public boolean isEnabled(int position) {
        // Header and filler rows are not clickable, while the load-more row stays enabled so the
        // item click listener can load the next page.
        return items.get(position).type != CellType.SearchHeader && items.get(position).type != CellType.EmptySpace;
    }
}
