/*
 * Keeps the news channel tree and the user's favorite channel ids, backed by a record store for
 * the favorites and by segmented files in a storage directory for the channel index and
 * per-channel data. loadChannelsFrom parses an index (given or read from the ".index" file) into
 * the channel list and then restores favorites, so the channel list is always filled before
 * defaults are matched against it. Favorites are written to record 1, the last update date is read
 * from record 2 and record 3 flags that default channels were added once. Listeners sit in weak
 * maps and are told about favorite changes and per-channel load progress.
 */
package de.fennolia.android.model;

import com.obnomex.util.RecordStore;

import de.fennolia.android.AppConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoriteChannelStore extends RecordStore {

    /**
     * Told through onStateChanged each time persistFavorites runs; weak keys let a listener be
     * dropped once nothing else refers to it.
     */
    WeakHashMap<DataLoadListener, Void> changeListeners = new WeakHashMap<>();

    WeakHashMap<ArticleListListener, Void> updateListeners = new WeakHashMap<>();

    private NewsChannel mainChannel;

    private boolean refreshing;

    /**
     * Gates refreshChannels: a refresh task is started only while this is false.
     */
    boolean ready;

    /**
     * Ids in the user's order; getFavoriteChannels keeps this order.
     */
    private List<String> favoriteIds;

    private List<NewsChannel> channels;

    private File storageDir;

    private WeakHashMap<ChannelListener, Void> progressListeners = new WeakHashMap<>();

    /**
     * Parsed from record 2 by restoreFavorites; null when the record is missing or unparsable.
     */
    Date lastUpdate;

    public FavoriteChannelStore(String path, byte[] fileKey) {
        // The same path serves as the record store base name (with ".favorites" added) and as the
        // directory for the index and channel files.
        super(path + ".favorites", fileKey);
        this.storageDir = new File(path);
        if(!storageDir.exists()) storageDir.mkdirs();
        this.favoriteIds = new ArrayList<>();
        this.channels = new ArrayList();
        this.ready = false;
    }

    /**
     * Depth-first search through channels and their sub-channels, matching ids case-insensitively;
     * returns the first hit or null.
     */
    private NewsChannel findChannel(String id, List<NewsChannel> list) {
        for(NewsChannel ch : list) {
            if(ch.getId().equalsIgnoreCase(id)) return ch;
            ch = findChannel(id, ch.getSubChannels());
            if(ch != null) return ch;
        }
        return null;
    }

    private void parseChannels(JSONObject index) {
        // The list is cleared before parsing, so a null or malformed index leaves it empty;
        // mainChannel is only replaced when at least one channel is parsed.
        this.channels.clear();
        try {
            JSONArray chlist = index.getJSONArray("channels");
            for(int k=0; k< chlist.length();k++) {
                JSONObject jch = chlist.getJSONObject(k);
                NewsChannel ch = new NewsChannel(jch, null);
                // The first top-level channel is taken as the main channel, which restoreFavorites
                // never adds as a default favorite.
                if (k == 0) this.mainChannel = ch;
                this.channels.add(ch);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Unlike writeChannelData, failures here are rethrown as IOException so the caller learns the
     * index was not stored.
     */
    void writeIndex(String data) throws IOException{
        DataOutputStream dos = null;
        FileOutputStream fos = null;

        try {

            File dataFile = new File(this.storageDir, ".index");

            if(dataFile != null){
                fos = new FileOutputStream(dataFile, false);
                dos = new DataOutputStream(fos);
                int number = 1;
                // restriction to lenght of 64kByte
                // plus space for UTF8 encoding (up to 3 bytes per char)
                int len = 65535 / 3;
                if(data.length() >= len){
                    // When the length is an exact multiple, such as 43690, this yields 3 and the
                    // last segment is empty; readers concatenate it harmlessly. Empty data writes
                    // one empty segment.
                    number = data.length() / len + 1;
                }
                // The segment count comes first so readIndex knows how many writeUTF strings to
                // read back.
                dos.writeInt(number);

                for(int k=0; k<number;k++){
                    int a = k*len;
                    int b = (k+1)*len;
                    if(b > data.length()) b = data.length();
                    String str = data.substring(a, b);
                    dos.writeUTF(str);
                }
            }
        }catch(Throwable e){
            throw new IOException(e);
        }finally{
            if(fos!=null){
                try {

                    fos.close();
                    dos.close();
                } catch (Throwable e) {
                }
            }
        }
    }

    private void persistFavorites() {
        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bout);
            // Layout of record 1: an int count followed by that many UTF ids, the format
            // restoreFavorites reads.
            dos.writeInt(this.favoriteIds.size());
            for(String id : this.favoriteIds) {
                dos.writeUTF(id);
            }
            // record 1 holds the favorite channel ids
            this.putBytes(1, bout.toByteArray());
        } catch (Throwable e) {
        }
        // Listeners are notified even if writing the record failed; the record store is not saved
        // here, callers such as setFavorites call save afterwards.
        for(DataLoadListener list : this.changeListeners.keySet()) {
            if(list != null) list.onStateChanged();
        }
    }

    /**
     * Reverses writeIndex by joining the segments; returns null if the file is missing or any read
     * or JSON step fails.
     */
    private JSONObject readIndex(){
        DataInputStream dis = null;
        FileInputStream fis = null;
        JSONObject o = null;

        try {
            File dataFile = new File(this.storageDir, ".index");
            if(dataFile != null && dataFile.exists()){

                fis = new FileInputStream(dataFile);
                dis = new DataInputStream(fis);
                String s = "";


                int segments = dis.readInt();

                for(int k=0; k<segments; k++){
                    s += dis.readUTF();
                }

                o = new JSONObject(s);

            }
        }catch(Throwable e){
        }finally{
            if(fis!=null){
                try {

                    fis.close();
                    dis.close();
                } catch (Throwable e) {
                }
            }
        }

        return o;
    }

    /**
     * Same segmented format as the index, in a file named after the channel id; null when absent
     * or unreadable.
     */
    public JSONObject readChannelData(NewsChannel channel){
        DataInputStream dis = null;
        FileInputStream fis = null;
        JSONObject o = null;

        try {
            File dataFile = new File(this.storageDir, ".newsChannel" + channel.getId());
            if(dataFile != null && dataFile.exists()){

                fis = new FileInputStream(dataFile);
                dis = new DataInputStream(fis);
                String s = "";


                int segments = dis.readInt();

                for(int k=0; k<segments; k++){
                    s += dis.readUTF();
                }

                o = new JSONObject(s);

            }
        }catch(Throwable e){
        }finally{
            if(fis!=null){
                try {

                    fis.close();
                    dis.close();
                } catch (Throwable e) {
                }
            }
        }

        return o;
    }

    public void addChangeListener(DataLoadListener listener) {
        if (!this.changeListeners.containsKey(listener)) {
            this.changeListeners.put(listener, null);
        }
    }

    public void addUpdateListener(ArticleListListener listner) {
        if (!this.updateListeners.containsKey(listner)) {
            this.updateListeners.put(listner, null);
        }
    }

    /**
     * Maps each load state to the matching callback on every live progress listener.
     */
    public void dispatchChannelEvent(NewsChannel ch, ChannelLoadState state) {
        for(ChannelListener cl : this.progressListeners.keySet()) {
            if(cl != null) {
                switch(state) {
                    case Started:
                        cl.onChannelStarted(ch);
                        break;
                    case Success:
                        cl.onChannelSucceeded(ch);
                        break;
                    case Failed:
                        cl.onChannelFailed(ch);
                        break;
                    case Finished:
                        cl.onChannelFinished(ch);
                        break;
                }
            }
        }
    }

    /**
     * Writes in the same segmented format as writeIndex, but any failure is swallowed and leaves
     * the file as far as it was written.
     */
    public void writeChannelData(NewsChannel channel, String data){
        DataOutputStream dos = null;
        FileOutputStream fos = null;

        try {

            File dataFile = new File(this.storageDir, ".newsChannel" + channel.getId());

            if(dataFile != null){
                fos = new FileOutputStream(dataFile, false);
                dos = new DataOutputStream(fos);
                int number = 1;
                // restriction to lenght of 64kByte
                // plus space for UTF8 encoding (up to 3 bytes per char)
                int len = 65535 / 3;
                if(data.length() >= len){
                    number = data.length() / len + 1;
                }
                dos.writeInt(number);

                for(int k=0; k<number;k++){
                    int a = k*len;
                    int b = (k+1)*len;
                    if(b > data.length()) b = data.length();
                    String str = data.substring(a, b);
                    dos.writeUTF(str);
                }
            }
        }catch(Throwable e){
        }finally{
            if(fos!=null){
                try {

                    fos.close();
                    dos.close();
                } catch (Throwable e) {
                }
            }
        }
    }

    public void addProgressListener(ChannelListener list) {
        if(!this.progressListeners.containsKey(list)) {
            this.progressListeners.put(list, null);
        }
    }

    public void search(String deviceid) {
        // Starts an ArticleListTask with this store and the given device id.
        new ArticleListTask(this, deviceid).execute();
    }

    public void setFavorites(List<NewsChannel> channels) {
        this.favoriteIds.clear();
        for(NewsChannel ch : channels) {
            this.favoriteIds.add(ch.getId());
        }
        // Record 1 is rewritten first, then save stores the record store.
        persistFavorites();
        save();
    }

    public void loadChannels(boolean resetFavorites) {
        loadChannelsFrom(resetFavorites, null);
    }

    public void loadChannelsFrom(boolean resetFavorites, JSONObject o) {
        // Old channels stop loading before parseChannels clears the list; after the clear those
        // objects can no longer be reached to cancel them.
        this.refreshing = false;

        for(NewsChannel ch : this.channels) {
            ch.cancelLoading();
        }

        // A given index takes precedence over the stored ".index" file.
        parseChannels(o == null ? readIndex() : o);
        // Runs after parsing because default favorites are chosen from the freshly parsed channel
        // list.
        restoreFavorites(resetFavorites);
    }

    public void removeChangeListener(DataLoadListener listener) {
        if(this.changeListeners.containsKey(listener)) {
            this.changeListeners.remove(listener);
        }
    }

    public void removeUpdateListener(ArticleListListener listner) {
        if (this.updateListeners.containsKey(listner)) {
            this.updateListeners.remove(listner);
        }
    }

    public void removeProgressListener(ChannelListener list) {
        if(this.progressListeners.containsKey(list)) {
            this.progressListeners.remove(list);
        }
    }

    public void refreshChannels() {
        if(!this.ready) {
            new DataRefreshTask(this).execute(AppConfig.AnalyticsConfig.CHANNELS_URL);
        }
    }

    /**
     * Returns load's result; when it is false no field changes and no defaults are added.
     */
    public synchronized boolean restoreFavorites(boolean addDefaultsIfNotExist) {
        boolean read = load();
        if(read) {
            this.lastUpdate = null;

            try {
                // record 2 holds the date of the last update
                String date = this.getString(2, (String) null);
                if(date != null) {
                    // Expects a "yyyy-MM-dd HH:mm:ss" string; a parse failure is caught and
                    // lastUpdate stays null.
                    this.lastUpdate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMAN).parse(date);
                }
            } catch (Exception e) {
            }

            // Cleared before reading so ids from an earlier load are not kept twice.
            this.favoriteIds.clear();
            try {
                byte[] buffer = this.getBytes(1);
                if (buffer != null) {
                    DataInputStream dis = new DataInputStream(new ByteArrayInputStream(buffer));

                    int cnt = dis.readInt();

                    for (int i = 0; i < cnt; i++) {
                        String id = dis.readUTF();
                        this.favoriteIds.add(id);
                    }

                    // Defaults are merged at most once per store: after record 3 is set, a default
                    // channel the user removed is not added again.
                    if (addDefaultsIfNotExist) {
                        boolean shouldSave = false;

                        // record 3 marks that the default channels have already been added
                        if (!this.getBoolean(3, false)) {
                            for (NewsChannel ch : this.channels) {
                                // Only top-level channels are checked, the main channel is skipped
                                // and ids already present are not duplicated.
                                if (!this.favoriteIds.contains(ch.getId()) && ch != mainChannel && ch.isDefault()) {
                                    this.favoriteIds.add(ch.getId());
                                    shouldSave = true;
                                }
                            }

                            if (shouldSave) {
                                persistFavorites();

                            }

                            // Set even when nothing was added, so the merge is not retried on
                            // later loads.
                            this.putBoolean(3, true);
                            save();
                        }
                    }
                } else {

                    // No record 1 means no favorites were ever stored: every default top-level
                    // channel except the main one becomes a favorite, then record 3 is set.
                    for (NewsChannel ch : this.channels) {
                        if (ch != mainChannel && ch.isDefault()) {
                            this.favoriteIds.add(ch.getId());
                        }
                    }
                    persistFavorites();
                    this.putBoolean(3, true);
                    save();
                }
            } catch (Throwable e) {
            }
        }
        return read;
    }

    public boolean isReady() {
        return this.ready;
    }

    /**
     * Ids whose channel no longer exists in the current tree are skipped, so the result can be
     * shorter than the stored list.
     */
    public List<NewsChannel> getFavoriteChannels() {
        List<NewsChannel> result = new ArrayList<>();
        for(String id : favoriteIds) {
            NewsChannel ch = findChannel(id, channels);
            if(ch != null) {
                result.add(ch);
            }
        }
        return result;
    }

    public List<NewsChannel> getChannels() {
        // Returns the live list, which the next loadChannelsFrom clears and refills.
        return this.channels;
    }

    public NewsChannel getMainChannel() {
        return this.mainChannel;
    }
}
