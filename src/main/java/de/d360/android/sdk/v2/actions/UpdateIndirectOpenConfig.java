/*
 * Sets the default indirect-open window and the disabled flag in shared preferences.
 * ShowNotificationAction falls back to this default when neither the payload nor the context
 * supplies a window.
 */
package de.d360.android.sdk.v2.actions;

import de.d360.android.sdk.v2.utils.D360SdkInternalCore;

import org.json.JSONObject;

public class UpdateIndirectOpenConfig extends AbstractUpdateClientConfigAction {

  private int indirectOpenTimeSeconds = 0;
  private boolean indirectOpenDisabled = false;

  public UpdateIndirectOpenConfig(JSONObject jsonEntry, JSONObject context) {
    super(jsonEntry, context);
  }

  @Override
  public boolean execute() {
    boolean executed = false;

    // Without the preferences store nothing is saved, and execute() returns false.
    if (D360SdkInternalCore.getD360SharedPreferences() != null) {
      D360SdkInternalCore.getD360SharedPreferences().setDefaultIndirectOpenTimeout(
          indirectOpenTimeSeconds);
      D360SdkInternalCore.getD360SharedPreferences().setIndirectOpenDisabled(indirectOpenDisabled);
      executed = true;
    }

    return executed;
  }

  @Override
  protected boolean parseParamsPayload(JSONObject paramsPayload) {
    boolean paramsRead = false;

    if (paramsPayload != null) {
      paramsRead = true;

      indirectOpenTimeSeconds = paramsPayload.optInt("indirectOpenTimeSeconds");
      indirectOpenDisabled = paramsPayload.optBoolean("indirectOpenDisabled");
    }

    return paramsRead;
  }

  @Override
  public boolean validate() {
    // Valid when disabled or when a non-zero window is given. For example,
    // {"indirectOpenDisabled":true} alone passes and stores a timeout of 0.
    return indirectOpenDisabled || indirectOpenTimeSeconds != 0;
  }
}
