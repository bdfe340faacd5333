/*
 * Selects the API endpoint set the SDK talks to and exposes it through static methods. APP_ENV
 * holds the chosen environment name and starts at production. Constructing a D360Config, directly
 * or through setEnv, stores the matching EnvInterface implementation in the static env. Every URI
 * getter forwards to that shared env, so switching environments changes the result of every later
 * call.
 */
package de.d360.android.sdk.v2.sdk;

import de.d360.android.sdk.v2.sdk.config.EnvInterface;
import de.d360.android.sdk.v2.sdk.config.Local;
import de.d360.android.sdk.v2.sdk.config.Production;
import de.d360.android.sdk.v2.sdk.config.Staging;

@SuppressWarnings({ "UnusedDeclaration" })
public class D360Config {

	// Environment definitions
	public static final String ENV_STAGING = "staging";
	public static final String ENV_LOCAL = "local";
	public static final String ENV_PRODUCTION = "production";

    // Variable values
    public static final String VARIABLE_APP_INSTANCE = "#appInstanceId#";
	public static final String VARIABLE_RESOURCE_ID = "#resourceId#";
    public static final String VARIABLE_BASE64_ENCODED_STRING = "#base64EncodedString#";

	// Currently selected environment
	public static String APP_ENV = ENV_PRODUCTION;

	// Environment options
	public static EnvInterface env = null;

	// Builds the implementation that matches APP_ENV and stores it in the static env, so creating
	// an instance is what switches environments. The checks are separate ifs, but the three names
	// differ, so at most one of them matches.
	public D360Config() {
        // Load the proper environment
		if (APP_ENV.equals(ENV_PRODUCTION)) {
			env = new Production();
		}

		if (APP_ENV.equals(ENV_STAGING)) {
			env = new Staging();
		}

		if (APP_ENV.equals(ENV_LOCAL)) {
			env = new Local();
		}

		// Set a default
		if ((env == null)) {
			// Reached only when nothing matched and env was still null; if env already held an
			// earlier environment, that one is kept.
			env = new Production();
		}
	}

    // Maps a known name to its constant and then rebuilds env. An unknown name leaves APP_ENV
    // unchanged but still rebuilds env from it, and a null name throws NullPointerException from
    // equals. Example: setEnv("staging") sets APP_ENV to ENV_STAGING and env to a new Staging.
    public static void setEnv(String environt) {
		if (environt.equals(ENV_PRODUCTION)) {
			APP_ENV = ENV_PRODUCTION;
		}

		if (environt.equals(ENV_STAGING)) {
			APP_ENV = ENV_STAGING;
		}

		if (environt.equals(ENV_LOCAL)) {
			APP_ENV = ENV_LOCAL;
		}

        // The instance is discarded; only the constructor's effect on the static env is needed.
        new D360Config();
	}

    // This and each delegate below read env without a null check, so the constructor or setEnv
    // must have run first.
    public static String addRecipientToOverlayUri(String uri) {
        return env.addRecipientToOverlayUri(uri);
    }

    public static String getAppInstanceUri(String appInstanceId) {
		return env.getAppInstanceUri(appInstanceId);
	}

	public static String getDevicesUri(String resourceId) {
		return env.getDevicesUri(resourceId);
	}

	public static String getEnv() {
		return APP_ENV;
	}

    public static String getEventsUri() {
        return env.getEventsUri();
    }

    public static String getNotificationsConfirmUri(String appInstanceId, String notificationBatchId) {
        return env.getNotificationsConfirmUri(appInstanceId, notificationBatchId);
    }

    public static String getNotificationsUri(String appInstanceId) {
        return env.getNotificationsUri(appInstanceId);
    }

    public static String getOverlayForDeviceUri(String overlayId, String base64EncodedDeviceInfo) {
        return env.getOverlayForDeviceUri(overlayId, base64EncodedDeviceInfo);
    }

    public static String getOverlayImageUrlFromFullPath(String fullEntryPoint) {
        return env.getOverlayImageUrlFromFullPath(fullEntryPoint);
    }

    public static String getOverlaysUri(String appInstanceId) {
        return env.getOverlaysUri(appInstanceId);
    }

    public static String getPersonUri(String resourceId) {
		return env.getPersonUri(resourceId);
	}

	public static String getRegistrationUri() {
		return env.getRegistrationUri();
	}

}
