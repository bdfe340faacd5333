package de.d360.android.sdk.v2.sdk.session;

import de.d360.android.sdk.v2.utils.D360Date;
import de.d360.android.sdk.v2.utils.D360Log;
import de.d360.android.sdk.v2.utils.D360SdkInternalCore;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class for handling the sessions
 */

public class Session {

    /**
     * Default interval is 30 minutes
     */
    public static final long DEFAULT_SESSION_SECOND_INTERVAL = 1800;


    /**
     * Package-private constructor, use getInstance()
     */
    Session(){}



    /**
     * Get the singleton instance of the Session class
     * @return The singleton instance for the Session class
     */
    public static Session getInstance(){
        return Session.InstanceHolder.session;
    }



    /**
     * Retrieve the length of the session interval via shared preferences and if not set use the
     * defined default value.
     *
     * @return The length of the session interval in seconds
     */
    public static long getSessionSecondInterval() {

        // A stored 0 means "not set". It is replaced by the 1800-second default, and the default
        // is persisted so later reads return it.
        long sessionSecondInterval = D360SdkInternalCore.getD360SharedPreferences().getSessionSecondInterval();

        if(0 == sessionSecondInterval ){
            sessionSecondInterval = DEFAULT_SESSION_SECOND_INTERVAL;
            D360SdkInternalCore.getD360SharedPreferences().setSessionSecondInterval(DEFAULT_SESSION_SECOND_INTERVAL);
        }

        return sessionSecondInterval;
    }



    /**
     * Check if given payload represents a session relevant request
     *
     * @param payload   String containing the serialized JSON payload of the request
     * @return          Boolean state if payload represents a session relevant request
     */
    private boolean isSessionRequest(String payload){

        // Stays null when the payload has no meta.name or cannot be parsed, and then the method
        // returns false.
        String requestName = null;

        try{

            JSONObject payloadJsonObject = new JSONObject(payload);
            if(payloadJsonObject.has("meta")){
                JSONObject meta = payloadJsonObject.getJSONObject("meta");
                if( meta != null && meta.has("name") ){
                    requestName = meta.getString("name");
                }
            }

        }catch (JSONException e){
            D360Log.e("(Session#isSessionRequest()) Can't parse given payload. Message: " + e.getMessage());
            requestName = null;
        }

        if( requestName != null && D360SdkInternalCore.getD360SharedPreferences() != null ){

            // Stored as a JSON array string, e.g. ["a","b"]; a payload {"meta":{"name":"a"}} then
            // counts as a session request.
            String sessionEventsNames = D360SdkInternalCore.getD360SharedPreferences().getSessionEventsNames();

            if(sessionEventsNames != null) {

                Set<String> sessionEventNamesSet = new HashSet<>();
                try{
                    JSONArray JSONSessionEventsNames = new JSONArray(sessionEventsNames);
                    for(int i=0; i<JSONSessionEventsNames.length(); i++){
                        sessionEventNamesSet.add(JSONSessionEventsNames.getString(i));
                    }
                }catch (JSONException e) {
                    // Names read before a malformed entry stay in the set and are still matched.
                    D360Log.e("(Session#isSessionRequest()) Can't create JSONArray from event names stored in shared preferences. Message: " + e.getMessage());
                }

                if(!sessionEventNamesSet.isEmpty() && sessionEventNamesSet.contains(requestName)){
                    D360Log.i("(Session#isSessionRequest()) Contains: " + requestName);
                    return true;
                }else{
                    D360Log.i("(Session#isSessionRequest()) Not Contains: " + requestName);
                }

            }
        }
        return false;
    }



    /**
     * Set session interval length parameter internally
     *
     * @param sessionSecondInterval     The length of the session interval in seconds
     */
    public static void setSessionSecondInterval(long sessionSecondInterval) {
        // Ignored when preferences are unavailable. Storing 0 makes the next
        // getSessionSecondInterval() fall back to the default.
        if(D360SdkInternalCore.getD360SharedPreferences() != null) {
            D360SdkInternalCore.getD360SharedPreferences().setSessionSecondInterval(sessionSecondInterval);
        }
    }



    /**
     * Update the current session or start or close and start a new session according to the provided parameter and the session parameters stored in preferences
     *
     * @param payload   String containing the serialized JSON payload of the request
     */
    public void checkSession(  String payload ){

        // Requests whose name is not in the stored session event list leave all session state
        // untouched.
        boolean isSessionRequest = isSessionRequest(payload);

        try{

            if(isSessionRequest) {

                boolean sessionStart = false;

                Date currentDate = new Date();
                long sessionInterval = getSessionSecondInterval();
                long currentTimestamp = D360Date.getTimestampFromDate(currentDate);
                long sessionEndTimestamp = D360SdkInternalCore.getD360SharedPreferences().getSessionEndTimestamp();
                long sessionStartTimestamp = D360SdkInternalCore.getD360SharedPreferences().getSessionStartTimestamp();

                int sessionCounter = D360SdkInternalCore.getD360SharedPreferences().getSessionCounter();

                D360Log.i("(Session#checkSession()) (1) DEBUG: currentTimestamp: " + currentTimestamp + " sessionInterval: " + sessionInterval + " sessionStart: " + sessionStartTimestamp + " sessionEnd: " + sessionEndTimestamp + " sessionCounter: " + sessionCounter);

                // Check for scenario when sessionEnd timestamp is less than sessionStart one
                if (sessionEndTimestamp < sessionStartTimestamp) {

                    D360Log.i( "(Session#checkSession()) " + "(2) DEBUG: sessionEnd is less than sessionStart");
                    // Repairs an end before the start, e.g. start 1000 and interval 1800 give end
                    // 2800.
                    sessionEndTimestamp = sessionStartTimestamp + sessionInterval;
                    D360SdkInternalCore.getD360SharedPreferences().setSessionEndTimestamp(sessionEndTimestamp);

                }

                // Check for first start scenario
                if (0 == sessionCounter) {

                    // A counter of 0 means no session has ever run; the first session is number
                    // 1.
                    sessionCounter = 1;
                    D360SdkInternalCore.getD360SharedPreferences().setSessionCounter(sessionCounter);

                    D360Log.i( "(Session#checkSession()) " + "(3) DEBUG: Session counter incremented from 0 to 1");

                }


                long previousSessionEnd = 0;
                long previousSessionStart= 0;

                // Only a time strictly after the end starts a new session; equal times prolong.
                // E.g. end 2800 and now 2801 give start 2801 and end 4601.
                if (currentTimestamp > sessionEndTimestamp) {

                    sessionStart = true;

                    String sessionInfo = "sessionStart: " + sessionStartTimestamp + ", sessionEnd: " + sessionEndTimestamp;

                    D360SdkInternalCore.getD360SharedPreferences().setSessionCounter(sessionCounter);
                    D360Log.i( "(Session#checkSession()) " + "(4) DEBUG: Start new session (" + sessionCounter + "), last session: " + sessionInfo);

                    // The old bounds are kept so the finished session can be reported with them
                    // below.
                    previousSessionEnd = sessionEndTimestamp; // Update previous session end timestamp
                    previousSessionStart = sessionStartTimestamp;

                    sessionEndTimestamp = currentTimestamp + sessionInterval;
                    sessionStartTimestamp = currentTimestamp;

                    D360SdkInternalCore.getD360SharedPreferences().setSessionStartTimestamp(sessionStartTimestamp);
                    D360SdkInternalCore.getD360SharedPreferences().setSessionEndTimestamp(sessionEndTimestamp);

                }

                if (sessionStart) {

                    // Check if not first start (no earlier session has ended)
                    if (previousSessionEnd != 0) {

                        D360Log.i( "(Session#checkSession()) " + "(5) DEBUG: Finishing session");

                        D360SdkInternalCore.getEventsService().sdkSessionEnd(previousSessionStart,previousSessionEnd);
                        sessionCounter++;
                    }

                    D360Log.i( "(Session#checkSession()) " + "(6) DEBUG: Starting session");

                    D360SdkInternalCore.getD360SharedPreferences().setSessionCounter(sessionCounter);
                    D360SdkInternalCore.getEventsService().sdkSessionStart();

                } else {

                    // Prolong the current session
                    Date updatedDate = new Date();
                    long updatedCurrentTimestamp = D360Date.getTimestampFromDate(updatedDate);

                    sessionEndTimestamp = updatedCurrentTimestamp + sessionInterval;
                    D360Log.i( "(Session#checkSession()) " + "(7) DEBUG: Prolonging session with: currentTimestamp: " + currentTimestamp + ", updatedCurrentTimestamp: " + updatedCurrentTimestamp + ", sum: " + sessionEndTimestamp);
                    D360SdkInternalCore.getD360SharedPreferences().setSessionEndTimestamp(sessionEndTimestamp);

                }
                D360Log.i( "(Session#checkSession()) " + "(8) DEBUG: currentTimestamp: " + currentTimestamp + " sessionInterval: " + sessionInterval + " sessionStart: " + sessionStartTimestamp + " sessionEnd: " + sessionEndTimestamp + " sessionCounter: " + sessionCounter);
                D360Log.i( "(Session#checkSession()) " + "(8) DEBUG: ---------------------------------------------------------------");
            }

        } catch (Exception e) {
            // Any failure, such as unavailable preferences, is only logged; preference writes made
            // before it stay persisted.
            D360Log.e("(Session#checkSession()) Exception caught: " + e.getMessage());
        }
    }



    protected static class InstanceHolder {
        public static final Session session = new Session();
    }
}
