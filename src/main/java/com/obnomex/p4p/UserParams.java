/*
 * Immutable holder of the user data for the SSO login page. ServerApi.getUserParams fills it from
 * UserSession and AppConfig, passing the stored account uid as userName and the stored email as
 * both userEmail and contactEmail.
 */
package com.obnomex.p4p;

/** User data handed to the SSO login page. */
public class UserParams {
	private final String userName, userEmail, displayName, contactEmail, appVersion, editionName;

	public UserParams(String userName, String userEmail, String displayName, String contactEmail, String appVersion, String editionName) {
		this.userName = userName;
		this.userEmail = userEmail;
		this.displayName = displayName;
		this.contactEmail = contactEmail;
		this.appVersion = appVersion;
		this.editionName = editionName;
	}

	public String getUserName() { return userName; }
	public String getUserEmail() { return userEmail; }
	public String getDisplayName() { return displayName; }
	public String getContactEmail() { return contactEmail; }
	public String getAppVersion() { return appVersion; }
	public String getEditionName() { return editionName; }
}
