/*
 * Reads banner settings from a client-config parameter object, persists them through
 * BannerDataSource and announces the change. parseParamsPayload() fills the fields, validate()
 * requires a source, a placement and an external campaign URL, and execute() stores them. The
 * change event fires only when the stored row is returned as non-null.
 */
package de.d360.android.sdk.v2.actions;

import de.d360.android.sdk.v2.D360Events;
import de.d360.android.sdk.v2.storage.db.datasource.BannerDataSource;
import de.d360.android.sdk.v2.utils.D360Log;

import org.json.JSONObject;

public class UpdateBannerConfig extends
    AbstractUpdateClientConfigAction {

  public static final boolean DEFAULT_ROTATION_ON_FOCUS_ENABLED = true;
  /**
   * Used as the rotation-on-empty value when the key is absent.
   */
  public static final String DEFAULT_ROTATION_ON_EMPTY = "close";

  private String bannerSource = null;
  private String bannerPlacement = null;
  private String bannerExternalCampaignUrl = null;
  private boolean bannerRotationOnFocusEnabled = DEFAULT_ROTATION_ON_FOCUS_ENABLED;
  private String bannerRotationOnEmpty = null;
  private String bannerServiceAuthUser = null;
  private String bannerServiceAuthPass = null;

  public UpdateBannerConfig(JSONObject jsonEntry, JSONObject context) {
    super(jsonEntry, context);
  }

  @Override
  protected boolean parseParamsPayload(JSONObject paramsPayload) {
    boolean paramsRead = false;

    if (paramsPayload != null) {
      paramsRead = true;

      bannerSource =
          paramsPayload.optString("banner.source", null);
      bannerPlacement =
          paramsPayload.optString("banner.placement", null);
      bannerExternalCampaignUrl =
          paramsPayload.optString("banner.external.campaign.url", null);
      bannerRotationOnFocusEnabled =
          paramsPayload.optBoolean("banner.rotation.onfocus.enabled",
              DEFAULT_ROTATION_ON_FOCUS_ENABLED);
      bannerRotationOnEmpty =
          paramsPayload.optString("banner.rotation.onempty",
              DEFAULT_ROTATION_ON_EMPTY);
      // Unlike the other keys there is no null fallback here, so a missing credential is read as
      // the empty string by org.json and stored that way.
      bannerServiceAuthUser =
          paramsPayload.optString("banner.service.auth.user");
      bannerServiceAuthPass =
          paramsPayload.optString("banner.service.auth.pass");
    }

    return paramsRead;
  }

  @Override
  public boolean execute() {
    D360Log.i("(UpdateBannerConfig#execute()) saving banner parameters");

    boolean executed = false;

    // The on-focus flag is stored as the text "true" or "false", while the event receives the
    // boolean itself.
    if (BannerDataSource.getInstance().create(bannerSource, bannerPlacement,
        bannerExternalCampaignUrl,
        Boolean.toString(bannerRotationOnFocusEnabled), bannerRotationOnEmpty,
        bannerServiceAuthUser, bannerServiceAuthPass) != null) {
      D360Events.getInstance()
          .bannerParametersUpdated(bannerSource, bannerPlacement,
              bannerExternalCampaignUrl, bannerRotationOnFocusEnabled,
              bannerRotationOnEmpty);
      executed = true;
    }

    // False when the data source returns null. In that case no event is sent.
    return executed;
  }

  @Override
  public boolean validate() {
    boolean valid = true;

    if (bannerSource == null ||
        bannerPlacement == null ||
        bannerExternalCampaignUrl == null) {
      valid = false;
    }

    return valid;
  }
}
