/*
 * Stores the business-session settings, a session length in seconds and the event names that
 * extend a session, in shared preferences. parseParamsPayload() collects the names into a JSON
 * array, validate() requires both a non-zero length and at least one name, and execute() saves
 * them.
 */
package de.d360.android.sdk.v2.actions;

import de.d360.android.sdk.v2.utils.D360SdkInternalCore;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateBusinessSessionConfig extends AbstractUpdateClientConfigAction {

  private int sessionTimeSeconds = 0;
  private JSONArray eventNamesProlongingSession = new JSONArray();

  public UpdateBusinessSessionConfig(JSONObject jsonEntry, JSONObject context) {
    super(jsonEntry, context);
  }

  @Override
  public boolean execute() {
    boolean executed = false;

    if (D360SdkInternalCore.getD360SharedPreferences() != null) {
      D360SdkInternalCore.getD360SharedPreferences().setSessionSecondInterval(sessionTimeSeconds);

      // The names are saved as JSON text, for example ["purchase","view"] is stored as the string
      // ["purchase","view"].
      D360SdkInternalCore.getD360SharedPreferences().setSessionEventsNames(
          eventNamesProlongingSession.toString());

      executed = true;
    }

    return executed;
  }

  @Override
  protected boolean parseParamsPayload(JSONObject paramsPayload) {
    boolean paramsRead = false;

    if (paramsPayload != null) {
      paramsRead = true;

      // Missing or non-numeric values read as 0, which validate() then rejects.
      sessionTimeSeconds = paramsPayload.optInt("sessionTimeSeconds");

      JSONArray extractedEventNamesProlongingSession =
          paramsPayload.optJSONArray("eventNamesProlongingSession");

      if (extractedEventNamesProlongingSession != null) {
        for (int i = 0; i < extractedEventNamesProlongingSession.length(); i++) {
          // Entries for which optString yields null are skipped, so only usable names are kept.
          String eventName = extractedEventNamesProlongingSession.optString(i, null);
          if (eventName != null) {
            eventNamesProlongingSession.put(eventName);
          }
        }
      }
    }

    return paramsRead;
  }

  @Override
  public boolean validate() {
    return (sessionTimeSeconds != 0 && eventNamesProlongingSession.length() != 0);
  }
}
