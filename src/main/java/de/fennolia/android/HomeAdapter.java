package de.fennolia.android;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnomex.uilib.clouddialog.NavigationViewContainer;

import de.fennolia.android.cell.ArticleCell;
import de.fennolia.android.cell.EmptyCell;
import de.fennolia.android.cell.LoadingViewHolder;
import de.fennolia.android.cell.NewsChannelFooterHolder;
import de.fennolia.android.cell.NewsChannelHeaderHolder;
import de.fennolia.android.cell.ScrollControl;
import de.fennolia.android.cell.ScrollTeaserView;
import de.fennolia.android.list.CellAdapter;
import de.fennolia.android.list.CellItem;
import de.fennolia.android.list.CellType;
import de.fennolia.android.model.Article;
import de.fennolia.android.model.ChannelListener;
import de.fennolia.android.model.NewsChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * {@link CellAdapter} implementation for {@link HomeView}
 */
class HomeAdapter extends CellAdapter implements ScrollControl, ChannelListener {
    /**
     * Gives access to the hosting activity's resources, its list view and its navigation
     * container.
     */
    final HomeView owner;

    /**
     * Last page index passed to selectPage; getWidth returns it unchanged.
     */
    private int scrollPosition = 0;
    /**
     * Whether the scroll teaser cell's height currently includes the page control height.
     * getHeight subtracts that part again when this is true.
     */
    private boolean pageControlShown = false;
    private List<NewsChannel> channels = new ArrayList<NewsChannel>();
    private int articlesPerChannel;

    /**
     * Keys are held weakly, so teaser views the list no longer references can drop out of the map.
     * The values are always null.
     */
    private WeakHashMap<ScrollTeaserView, Void> holders;

    /**
     * Constructor for this Adapter
     * @param owner The {@link HomeView} this adapter is delegated for
     */
    public HomeAdapter(HomeView owner) {
        super();

        this.owner = owner;
        // The maximum number of article cells inserted per channel.
        this.articlesPerChannel = owner.activity.getResources().getInteger(R.integer.articles_on_home_count);

        this.holders = new WeakHashMap<ScrollTeaserView, Void>();
    }

    /**
     * Insert {@link Article} items at the desired position in {@link #items}, if they
     * are not already contained in the current {@link #items}
     * @param channel The {@link NewsChannel} to insert the {@link Article} from
     * @param position The position at which to start insert the {@link Article}s in {@link #items}
     */
    private synchronized void insertArticles(NewsChannel channel, int position) {
        // Position may equal the size, which appends. A null channel or an out-of-range position
        // inserts nothing.
        if (channel != null && (position >= 0 && position <= this.items.size())) {
            if (channel.getArticles().size() > 0) {
                int count = 0;
                // Only newly inserted articles count toward the limit, so later articles fill in
                // for skipped duplicates. With a limit of 3 and the first of five articles already
                // shown above, articles 2 to 4 are inserted.
                for (int i = 0; i < channel.getArticles().size() && count < this.articlesPerChannel; i++) {
                    Article article = (Article) channel.getArticles().get(i);

                    // Check whether the article is already contained in the current items
                    boolean contained = false;
                    // Only cells before the insertion point are searched. An article already shown
                    // by an earlier channel is skipped, but cells after position are not checked.
                    for (int j = 0; j < position; j++) {
                        CellItem searchItem = items.get(j);
                        if (searchItem.data != null && article.equals(searchItem.data)) {
                            contained = true;
                            break;
                        }
                    }
                    
                    if (!contained) {
                        count++;
                        // Incrementing position keeps the inserted articles in the channel's
                        // order.
                        this.items.add(position++, new CellItem(CellType.ArticleCell, article, channel));
                    }
                }
            } else { // If no articles could be found for the channel, display a loading-cell within
                CellItem loadingCell = new CellItem(CellType.LoadingCell, channel);
                loadingCell.height = (int) owner.activity.getResources().getDimension(R.dimen.loading_cell_height);

                // The loading cell goes directly after the header, also when a failed load
                // rebuilds the channel's cells.
                this.items.add(position, loadingCell);
            }
        }
    }

    /**
     * Remove the article and loading cells of the {@link NewsChannel} from the {@link #items}
     * and re-insert its {@link Article} items below its header
     * @param channel The {@link NewsChannel} to remove and re-insert the {@link Article} items from
     */
    private synchronized void removeChannelCells(NewsChannel channel) {
        if (channel != null) {
            // Stays -1 when no header for the channel exists, and then nothing is re-inserted.
            int position = -1;
            for (int i = 0; i < this.items.size(); i++) {
                CellItem item = this.items.get(i);
                // equals is called on the cell's item and channel, so these cells need non-null
                // values.
                if (item.type == CellType.NewsChannelHeader && item.data.equals(channel)) {
                    position = i + 1;
                } else if (item.type == CellType.ArticleCell && item.extra.equals(channel)) {
                    // Stepping back after the removal keeps the following cell, which shifted into
                    // this index, from being skipped.
                    this.items.remove(item);
                    i--;
                } else if (item.type == CellType.LoadingCell && item.data.equals(channel)) {
                    this.items.remove(item);
                    i--;
                }
            }

            if (position > -1) {
                // Insertion runs after the loop, so the channel's old cells are already gone and
                // are not counted as duplicates.
                this.insertArticles(channel, position);
            }
        }
    }

    /**
     * Iterate over all registered {@link ScrollTeaserView}s and start their auto-scroll
     */
    public synchronized void rebuildViewTypes() {
        // Both the adapter and the map are locked, while getView registers holders under the
        // adapter lock only.
        synchronized (this.holders) {
            for (ScrollTeaserView holder : this.holders.keySet()) {
                if (holder != null) {
                    holder.startAutoScroll();
                }
            }
        }
    }

    @Override
    public void selectPage(int index) {
        this.scrollPosition = index;
    }

    @Override
    public void setPage(int item, boolean pageControlVisible) {
        for (int i = 0; i < this.items.size(); i++) {
            CellItem cellItem = this.items.get(i);
            // The height only grows: values not larger than the stored height are ignored. The
            // stored height may already include the page control height.
            if (cellItem.type == CellType.ScrollTeaser && item > cellItem.height) {
                cellItem.height = item;

                this.pageControlShown = pageControlVisible;

                if (this.pageControlShown) {
                    // The float dimension is narrowed back to int by the compound assignment.
                    // getHeight subtracts the same dimension.
                    cellItem.height += owner.activity.getResources().getDimension(R.dimen.page_control_height);
                }

                // Runs once for each teaser cell that grew.
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Removes all cells of the given {@link CellType} and inserts a single new cell
     * of that type holding the given {@link View}
     * @param type The {@link CellType} to replace
     * @param view The {@link View} to display in the new cell
     * @param position The number of channel footers and scroll teasers after which the new cell is inserted
     */
    public synchronized void replaceCell(CellType type, View view, int position) {
        CellItem replaceWith = new CellItem(type, view);

        int count = 0;
        int index = -1;

        for (int i = 0; i < this.items.size(); i++) {
            CellItem item = this.items.get(i);

            // Channel footers and scroll teasers are counted as separators. For [Teaser, Header A,
            // Article, Footer A, Header B, ...] with position 2, the new cell goes at index 4,
            // right after Footer A.
            if (item.type == CellType.NewsChannelFooter || item.type == CellType.ScrollTeaser) {
                count++;
                if (count == position) {
                    index = i + 1;
                }
            }

            if (item.type == type) {
                this.items.remove(item);
                i--;
            }
        }

        // Position 0 always puts the cell at the top.
        if (position == 0) {
            index = 0;
        }

        // Falls back to appending when no matching separator exists or the index equals the size.
        if (this.items.size() > index && index > -1) {
            this.items.add(index, replaceWith);
        } else {
            this.items.add(replaceWith);
        }

        notifyDataSetChanged();
    }

    @Override
    public void onChannelStarted(NewsChannel channel) {
        if (this.channels.contains(channel)) {
            // The list view must be notified on the UI thread, so the refresh is posted there.
            owner.activity.runOnUiThread(new ChannelUpdatedNotifier(this));
        }
    }

    @Override
    public void setItem(Object item) {
        if (item instanceof Article) {
            Article article = (Article) item;

            NavigationViewContainer navigation = owner.getContainer();
            // The article view is pushed only when a container exists and openIfPurchased returns
            // true.
            if (navigation != null && ABApp.openIfPurchased(article, owner.activity)) {
                navigation.pushViewController(new ArticleView(owner.activity, article), true);
            }
        }
    }

    /**
     * Set the {@link NewsChannel}s to display within this {@link HomeAdapter}.
     * @param channels The {@link NewsChannel}s to display
     * @param magazine The {@link NewsChannel} shown in the scroll teaser
     */
    public synchronized void setChannels(List<NewsChannel> channels, NewsChannel magazine) {
        // Items are rebuilt from scratch. The magazine is also added to channels, so its callbacks
        // are handled and it gets loaded.
        this.items.clear();
        this.channels.clear();

        if (magazine != null) {
            this.channels.add(magazine);
            this.items.add(new CellItem(CellType.ScrollTeaser, magazine));
        }

        if (channels != null) {
            for (int i = 0; i < channels.size(); i++) {
                NewsChannel channel = channels.get(i);
                this.channels.add(channel);

                CellItem header = new CellItem(CellType.NewsChannelHeader, channel);
                this.items.add(header);

                // The header was just appended, so this index is the current end of items.
                this.insertArticles(channel, this.items.indexOf(header) + 1);

                CellItem footer = new CellItem(CellType.NewsChannelFooter, channel);
                this.items.add(footer);
            }
        }

        // The trailing spacer's -1 height makes getView fill the remaining list height.
        this.items.add(new CellItem(CellType.EmptySpace, -1));

        notifyDataSetChanged();
        // Loading starts only after the cells exist, so channel callbacks find their headers.
        this.refreshChannels();
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Spacer cells are disabled; see isEnabled.
        return false;
    }

    /**
     * Iterate over all registered {@link ScrollTeaserView}s and stop their auto-scroll
     */
    public synchronized void resumeTeasers() {
        synchronized (this.holders) {
            for (ScrollTeaserView holder : this.holders.keySet()) {
                if (holder != null) {
                    holder.stopAutoScroll();
                }
            }
        }
    }

    @Override
    public void onChannelFailed(NewsChannel channel) {
        if (this.channels.contains(channel)) {
            // A channel without articles gets a loading cell again. Once it is no longer loading,
            // that cell shows the failure text.
            this.removeChannelCells(channel);
            owner.activity.runOnUiThread(new ChannelLoadedNotifier(this));
        }
    }

    /**
     * Calls {@link NewsChannel#load(boolean)} for all registered {@link NewsChannel}s
     */
    public void refreshChannels() {
        // Every registered channel is loaded, including the magazine channel.
        for (NewsChannel channel : this.channels) {
            channel.load(false);
        }
    }

    @Override
    public void onChannelSucceeded(NewsChannel channel) {
        if (this.channels.contains(channel)) {
            this.removeChannelCells(channel);
            owner.activity.runOnUiThread(new ChannelErrorNotifier(this));
        }
    }

    /**
     * @return The number of registered {@link NewsChannel}s
     */
    public int getChannelCount() {
        // The count includes the magazine channel when one was set.
        return this.channels.size();
    }

    @Override
    public void onChannelFinished(NewsChannel channel) {
        if (this.channels.contains(channel)) {
            owner.activity.runOnUiThread(new ChannelRefreshNotifier(this));
        }
    }

    @Override
    public int getHeight() {
        // Stays 0 when there is no scroll teaser cell.
        int height = 0;

        for (int i = 0; i < this.items.size(); i++) {
            CellItem item = this.items.get(i);
            if (item.type == CellType.ScrollTeaser) {
                if (this.pageControlShown) {
                    // Removes the page control part added in setPage, leaving only the teaser
                    // content height.
                    height = (int) (item.height - owner.activity.getResources().getDimension(R.dimen.page_control_height));
                } else {
                    height = (int) item.height;
                }
                break;
            }
        }

        return height;
    }

    @Override
    public int getWidth() {
        return this.scrollPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(owner.activity);
        CellItem cell = this.getItemAt(position);

        CellType type = cell.type;

        // Ad cells display the View stored in the cell and ignore the recycled view.
        if (type == CellType.FooterAd || type == CellType.BannerAd) {
            if (cell.data instanceof View) {
                convertView = (View) cell.data;
            }
        } else if (type == CellType.ScrollTeaser) {
            ScrollTeaserView holder;
            // Reuse the view-holder of the recycled view, otherwise inflate a new view
            if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof ScrollTeaserView) {
                holder = (ScrollTeaserView) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.scroll_teaser, parent, false);
                holder = new ScrollTeaserView(owner.activity, convertView, this);
                convertView.setTag(holder);
            }

            // Update data within the view-holder
            if (cell.data instanceof NewsChannel) {
                NewsChannel channel = (NewsChannel) cell.data;

                List<Object> items = new ArrayList<Object>();
                for (Article article : channel.getArticles()) {
                    items.add(article);
                }

                holder.setItems(items);
            } else {
                holder.setItems(null);
            }

            // Register the view-holder so that its auto-scroll can be started and stopped
            synchronized (this) {
                // A reused holder is the same key, so putting it again changes nothing.
                this.holders.put(holder, null);
            }
        } else if (type == CellType.NewsChannelHeader) {
            NewsChannelHeaderHolder holder;
            // Reuse the view-holder of the recycled view, otherwise inflate a new view
            if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof NewsChannelHeaderHolder) {
                holder = (NewsChannelHeaderHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.news_channel_section_header, parent, false);
                holder = new NewsChannelHeaderHolder(convertView);
                convertView.setTag(holder);
            }

            // Update data within the view-holder
            if (cell.data instanceof NewsChannel) {
                holder.setChannel((NewsChannel) cell.data);
            } else {
                holder.setChannel(null);
            }
        } else if (type == CellType.NewsChannelFooter) {
            NewsChannelFooterHolder holder;
            // Reuse the view-holder of the recycled view, otherwise inflate a new view
            if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof NewsChannelFooterHolder) {
                holder = (NewsChannelFooterHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.news_channel_section_footer, parent, false);
                holder = new NewsChannelFooterHolder(convertView);
                convertView.setTag(holder);
            }

            // Update data within the view-holder
            if (cell.data instanceof NewsChannel) {
                holder.setChannel((NewsChannel) cell.data);
            } else {
                holder.setChannel(null);
            }
        } else if (type == CellType.ArticleCell) {
            ArticleCell holder;
            // Reuse the view-holder of the recycled view, otherwise inflate a new view
            if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof ArticleCell) {
                holder = (ArticleCell) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.article_cell, parent, false);
                holder = new ArticleCell(convertView);
                convertView.setTag(holder);
            }

            // Update data within the view-holder
            if (cell.data instanceof Article) {
                holder.setItem((Article) cell.data);
            } else {
                holder.setItem(null);
            }
        } else if (type == CellType.LoadingCell) {
            LoadingViewHolder holder;
            // Reuse the view-holder of the recycled view, otherwise inflate a new view
            if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof LoadingViewHolder) {
                holder = (LoadingViewHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.loading_cell, parent, false);
                holder = new LoadingViewHolder(convertView);
                convertView.setTag(holder);
            }

            // Update data within the view-holder
            if (cell.data instanceof NewsChannel) {
                // Shows progress while the channel loads; otherwise the failure text.
                holder.setLoadingState(((NewsChannel) cell.data).isLoading(), owner.activity.getString(R.string.failed_loading_news_channel));
            } else {
                holder.setLoadingState(false, owner.activity.getString(R.string.failed_loading_news_channel));
            }
        } else if (type == CellType.EmptySpace) {
            EmptyCell holder;
            // Reuse the view-holder of the recycled view, otherwise inflate a new view
            if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof EmptyCell) {
                holder = (EmptyCell) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.empty_space_cell, parent, false);
                holder = new EmptyCell(convertView);
                convertView.setTag(holder);
            }

            // Update data within the view-holder; a negative height fills the available space
            if (cell.data instanceof Integer) {
                int height = (Integer) cell.data;
                if (height < 0) {
                    height = this.getAvailableHeight(owner.listView, true);
                }
                holder.setHeight(height);
            } else {
                holder.setHeight(0);
            }
        }

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Spacer cells can't be clicked or selected.
        return this.items.get(position).type != CellType.EmptySpace;
    }
}
