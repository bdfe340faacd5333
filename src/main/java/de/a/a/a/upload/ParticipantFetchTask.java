/*
 * Asks the server whether this device is in a survey sample and, if it is, shows the invitation.
 * doInBackground fetches the participant response through ApiRequester, parses it with
 * SessionParser and uses the stored "is_blocked" flag to decide whether a Participant comes back.
 * onPostExecute builds the InvitationDialog, reports a SHOW measure point and displays the dialog.
 * A static running flag, shared by all instances, makes a second fetch return null while one is in
 * progress.
 */
package de.a.a.a.upload;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.WindowManager;

import de.talrora.sdk.InvitationChoice;
import de.talrora.sdk.data.Participant;
import de.talrora.sdk.data.Participation;
import de.talrora.sdk.ui.InvitationDialog;
import de.a.a.network.ApiRequester;
import de.a.a.util.Logger;
import de.a.a.util.PreferenceStore;
import de.a.a.util.SessionParser;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class ParticipantFetchTask extends AsyncTask<Void, Void, Participant> {

    /**
     * Set at the start of a fetch and cleared after parsing, on any exception, and after the
     * dialog step in onPostExecute.
     */
    private static boolean running = false;
    private static final String TAG = ParticipantFetchTask.class.getCanonicalName();
    private Context context;
    private ApiRequester requester;

    public ParticipantFetchTask(Context context, ApiRequester requester) {
        super();
        this.context = context;
        this.requester = requester;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Participant doInBackground(Void... voids) {
        try {
            // A call made during another fetch returns null, so its onPostExecute does nothing.
            if (running) return null;
            running = true;

            HttpResponse response = requester.fetchResponse();
            String entity = EntityUtils.toString(response.getEntity());
            Logger.debug(TAG, "Response: " + entity);

            Participant result = null;
            try {
                result = SessionParser.parse(context, entity);
            } catch (Exception e) {
                Logger.error(TAG, e.getMessage());
                // A parse failure is treated like a user outside the sample, so the check below
                // returns null.
                PreferenceStore.putBoolean(context, "is_blocked", true);
            }

            running = false;

            // SessionParser sets this flag to false when the response has a participant and to
            // true when it has none. A response without a participant, or one that failed to
            // parse, therefore returns null here. The flag is reset so it does not affect the next
            // fetch.
            if(PreferenceStore.getBoolean(context, "is_blocked")){
                Logger.debug(TAG, "User is locked or not in the sample.");
                PreferenceStore.putBoolean(context, "is_blocked", false);
                return null;
            }

            return result;

        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
            // Reached when the request or reading the body throws; clearing running lets later
            // fetches proceed.
            running = false;
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Participant participant) {
        super.onPostExecute(participant);

        if (context == null) {
            Logger.error(TAG, "No (valid) context provided.");
            return;
        }

        if (participant != null) {
            final Dialog dialog = InvitationDialog.create(context, requester).show(participant.getSample().getConfiguration());
            try {

                // The SHOW measure point is sent before the dialog appears. Network failures
                // happen on the post thread and do not hold back the dialog.
                Participation measurePoint = Participation.create(InvitationChoice.SHOW, context);
                requester.sendMeasurePoint(measurePoint);
                dialog.show();
            } catch (WindowManager.BadTokenException e) {
                // Thrown when the window token behind the context is no longer valid, for example
                // after the activity is gone.
                Logger.error(TAG, e.getMessage());
                Logger.info(TAG, "You have to close the Session, before you start a new one");
            } catch (Exception e) {
                Logger.debug(TAG, e.getMessage());
            } finally {
                running = false;
            }
        }
    }
}
