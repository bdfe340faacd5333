/*
 * Starts a MeasurePointSendThread with the first context passed to execute and finishes at once,
 * so onPostExecute can run before any queued measure point has been resent.
 */
package de.a.a.a.upload;

import android.content.Context;
import android.os.AsyncTask;

public class MeasurePointTask extends AsyncTask<Context, Void, Void> {

    final static String TAG = MeasurePointTask.class.getCanonicalName();

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Context... contexts) {
        // An execute call with no context throws here, because the array is empty.
        Context context = contexts[0];
        MeasurePointSendThread aMeasurePointSendThread = new MeasurePointSendThread(this, context);
        aMeasurePointSendThread.start();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }

}
