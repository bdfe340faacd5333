/*
 * Loads one channel's JSON on a background thread and reports each phase through the news feed.
 * onPreExecute marks the channel as loading and sends Started. The background step fetches the
 * first URL parameter, caches the raw JSON, updates the channel and prunes stored article files.
 * If that yields no articles, it falls back to the cached channel data. onPostExecute clears the
 * loading flag, sends Success or Failed and then Finished, and removes the task from the channel's
 * loadTasks.
 */
package de.fennolia.android.model;

import android.os.AsyncTask;

import com.obnomex.util.Result;

import de.fennolia.android.ABApp;

import org.json.JSONObject;

class ChannelLoadTask extends AsyncTask<String, String, Boolean> {
     final NewsChannel channel;

    public ChannelLoadTask(NewsChannel channel) {
        this.channel = channel;
    }

    protected Boolean loadInBackground(String... params) {
        if (params != null && params.length > 0) {
            String endpointUrl = params[0];
            try {
                Result<String> response = AuthClient.fetchJson(endpointUrl);
                // Parse the result if the request succeeded
                if (response.isOk()) {
                    String jsonData = response.getBody();
                    JSONObject json = new JSONObject(jsonData);
                    // Runs only after the text has parsed as a JSONObject, so only valid JSON is
                    // cached.
                    ABApp.getInstance().getNewsFeed().writeChannelData(channel, jsonData);
                    channel.updateFromJson(json);
                    // Runs after the channel update, so files for articles still listed in the new
                    // data are kept.
                    ABApp.getInstance().getArticleCache().cleanupArticleFiles();
                    if (channel.articles.size() > 0) {
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached when no URL is given, the request is not ok, an exception occurs, or the
        // response has no articles.
        channel.restoreFromCache();
        if (channel.articles.size() > 0) {
            return true;
        }

        return false;

    }

    protected void handleResult(Boolean result) {
        super.onPostExecute(result);
        channel.loading = false;
        if (!result) {
            ABApp.getInstance().getNewsFeed().dispatchChannelEvent(channel, ChannelLoadState.Failed);
        } else {
            ABApp.getInstance().getNewsFeed().dispatchChannelEvent(channel, ChannelLoadState.Success);
        }
        ABApp.getInstance().getNewsFeed().dispatchChannelEvent(channel, ChannelLoadState.Finished);
        // Locks on the channel because NewsChannel.load and cancelLoading change loadTasks under
        // the same lock.
        synchronized (channel) {
            channel.loadTasks.remove(this);
        }
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return loadInBackground(params);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        synchronized (channel) {
            channel.loadTasks.remove(this);
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        handleResult(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        channel.loading = true;
        ABApp.getInstance().getNewsFeed().dispatchChannelEvent(channel, ChannelLoadState.Started);
    }
}
