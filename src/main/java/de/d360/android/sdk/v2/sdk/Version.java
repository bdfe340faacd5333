/*
 * Holds the SDK version name and build number and joins them, giving for example 2.0.16build4.
 */
package de.d360.android.sdk.v2.sdk;

@SuppressWarnings({"HardCodedStringLiteral", "UnusedDeclaration"})
public class Version {
    public static final String VERSION_NAME = "2.0.16";
    public static final String VERSION_BUILD = "4";

    public static String getSdkVersion() {
        return VERSION_NAME + "build" + VERSION_BUILD;
    }
}
