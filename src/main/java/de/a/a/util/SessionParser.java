/*
 * Turns the participant-endpoint JSON into a Participant and stores session values in
 * PreferenceStore along the way. A response with a "participant" object must also carry a sample
 * with a complete sampleConfiguration, or parse throws. A response without one yields an empty
 * Participant and sets "is_blocked" to true, which ParticipantFetchTask reads afterwards. Every
 * response must contain doNotAskUntil. Values written before a throw are kept, because each put is
 * committed right away.
 */
package de.a.a.util;

import android.content.Context;

import de.talrora.sdk.data.InvitationContent;
import de.talrora.sdk.data.Participant;
import de.talrora.sdk.data.Sample;

import org.json.JSONObject;

public class SessionParser {
    public static Participant parse(Context context, String responseEntity) throws Exception {
        JSONObject sessionResponse = new JSONObject(responseEntity);
        Participant result = Participant.create();

        // "is_blocked" is set on both branches, so the caller can tell after parse returns whether
        // the user is in the sample.
        if (sessionResponse.has("participant")) {
            Logger.debug("IRLSession", "User found in the sample.");

            JSONObject participantData = sessionResponse.getJSONObject("participant");
            PreferenceStore.putBoolean(context, "is_blocked", false);
            result.setParticipantIdentifier(participantData.getString("participantIdentifier"));
            PreferenceStore.putString(context, "participantIdentifier", participantData.getString("participantIdentifier"));

            // Missing tester fields default to false and 0, and both are written in this branch,
            // so values from an earlier session are overwritten.
            long testerUntil = 0;
            if (participantData.has("testerUntil")) {
                result.setTesterUntil(participantData.getLong("testerUntil"));
                testerUntil = participantData.getLong("testerUntil");
            }
            boolean tester = false;
            if (participantData.has("tester")) {
                tester = participantData.getBoolean("tester");
            }
            PreferenceStore.putBoolean(context, "tester", tester);
            PreferenceStore.putLong(context, "testerUntil", testerUntil);

            if (sessionResponse.has("sample")) {
                JSONObject sampleData = sessionResponse.getJSONObject("sample");

                if (sampleData.has("sampleConfiguration")) {
                    Sample sample = Sample.create();
                    // Only the presence of sampleConfiguration is checked; a missing
                    // sampleIdentifier or isActive makes getString or getBoolean throw a
                    // JSONException.
                    sample.setSampleIdentifier(sampleData.getString("sampleIdentifier"));
                    PreferenceStore.putString(context, "sampleIdentifier", sample.getSampleIdentifier());
                    sample.setActive(sampleData.getBoolean("isActive"));

                    InvitationContent configuration = parseSampleConfiguration(context, sampleData.getJSONObject("sampleConfiguration"));
                    // parseSampleConfiguration returns null instead of throwing when a
                    // configuration key is missing.
                    if(configuration == null){
                        throw new Exception("Missing Sample Configuration Data.");
                    }
                    sample.setConfiguration(configuration);
                    result.setSample(sample);
                } else {
                    throw new Exception("No sample configuration found in the sample");
                }
            } else {
                throw new Exception("sample not found in response");
            }
        } else {
            // The returned Participant then has no identifier and no sample.
            PreferenceStore.putBoolean(context, "is_blocked", true);
        }

        // Checked after the participant branch, so a response with a participant but no
        // doNotAskUntil still stores the participant values before throwing. LockChecker compares
        // this stored time plus optOutBlockingTime with the current time.
        if (sessionResponse.has("doNotAskUntil")) {
            long doNotAskUntil = sessionResponse.getLong("doNotAskUntil");
            if (sessionResponse.has("surveyInvitationId")) {
                PreferenceStore.putString(context, "surveyInvitationId", sessionResponse.getString("surveyInvitationId"));
            }
            PreferenceStore.putLong(context, "doNotAskUntil", doNotAskUntil);

        } else {
            throw new Exception("Missing DO NOT ASK UNTIL Field");
        }

        return result;
    }

    /**
     * Reads every invitation field with getString or getLong, which throw on a missing key, and
     * the catch turns that into a null result. optOutBlockingTime is written to preferences only
     * when all earlier fields are present.
     */
    private static InvitationContent parseSampleConfiguration(Context context, JSONObject sampleConfiguration) {

        InvitationContent contentConfiguration = null;

        try {
            contentConfiguration = InvitationContent.create();
            contentConfiguration.setSurveyUrl(sampleConfiguration.getString("surveyURL"));
            contentConfiguration.setInvitationText(sampleConfiguration.getString("invitationText"));
            contentConfiguration.setInvitationTitle(sampleConfiguration.getString("invitationTitle"));
            contentConfiguration.setParticipateButtonText(sampleConfiguration.getString("participateButtonText"));
            contentConfiguration.setDoNotParticipateButtonText(sampleConfiguration.getString("doNotParticipateButtonText"));
            contentConfiguration.setBlockingTime(sampleConfiguration.getLong("blockingTime"));
            contentConfiguration.setOptOutButtonText(sampleConfiguration.getString("optOutButtonText"));
            PreferenceStore.putLong(context, "optOutBlockingTime", sampleConfiguration.getLong("optOutBlockingTime"));
        } catch (Exception e) {
            Logger.error("JSON Parser Error", e.getMessage());
            contentConfiguration = null;
        }
        return contentConfiguration;
    }

}
