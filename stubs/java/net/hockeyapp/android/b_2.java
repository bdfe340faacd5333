// Stand-in for HockeyApp's update manager (net.hockeyapp.android, obfuscated name b_2 as called):
// checks nothing and never offers an update.
package net.hockeyapp.android;

import android.app.Activity;

public class b_2 {
    public static void a(Activity activity, String appId, g callbacks) {
    }
}
